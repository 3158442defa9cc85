#!/bin/bash
# Installs Debian's aapt2 and the Android framework resources the build links against, when missing.
set -euo pipefail
if ! command -v aapt2 >/dev/null || ! command -v unzip >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    apt-get install -y aapt android-framework-res unzip
fi
