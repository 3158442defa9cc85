#!/bin/bash
# Makes the Android libraries (AARs) usable by Maven: unpacks their classes into target/classes,
# links their resources and the app's with Debian's aapt2 against the framework's resources,
# writes R for the app and for each library package whose classes read their R, and writes the
# config Robolectric reads to find the manifest and the linked resources.
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$(pwd)
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
LINK=()
PACKAGES=()
for AAR in $(tr ':' ' ' < "$T/aars.txt"); do
    NAME=$(basename "$AAR" .aar)
    DIR=$T/aar/$NAME
    if [ ! -d "$DIR" ]; then
        unzip -q -o "$AAR" -d "$DIR"
        mkdir -p "$DIR/jar"
        for JAR in "$DIR"/classes.jar "$DIR"/libs/*.jar; do
            if [ -f "$JAR" ]; then unzip -q -o "$JAR" -d "$DIR/jar"; fi
        done
        rm -rf "$DIR/jar/META-INF"
        if [ -d "$DIR/res" ] && [ -n "$(ls -A "$DIR/res")" ]; then
            aapt2 compile --dir "$DIR/res" -o "$DIR/res.zip"
        fi
    fi
    cp -r "$DIR/jar/." "$T/classes/"
    [ -f "$DIR/res.zip" ] && LINK+=(-R "$DIR/res.zip")
    PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$DIR/AndroidManifest.xml" | head -1)
    if [ -n "$PKG" ] && grep -rqa "${PKG//./\/}/R\\$" "$DIR/jar"; then
        PACKAGES+=("$PKG")
    fi
done
aapt2 compile --dir src/main/res -o "$T/app-res.zip"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${LINK[@]}" -R "$T/app-res.zip" -o "$T/resources.ap_" \
    --java "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"}
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.selmevia.aljazeera
PROPS
