/*
 * Reads and writes the user's session and device flags in one private SharedPreferences file.
 * Every SessionManager built from any Context opens that same file, so a value written through one
 * instance is visible to a fresh one. Each setter stores a single key through its own editor, and
 * getters fall back to false for flags and null for strings that were never written. Instances
 * hold no state beyond the preferences handle, so creating them freely, as other classes do, is
 * fine.
 */
package com.selmevia.aljazeera.heplers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session and device settings, kept in shared preferences.
 */
public class SessionManager {

    /**
     * All keys live in this one file. Renaming the file or a key constant leaves values already
     * stored under the old name unreachable.
     */
    private static final String PREF_NAME = "AljazeeraSession";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_FINGERPRINT_ENABLED = "fingerprintEnabled";
    private static final String KEY_FINGERPRINT_CHECKED = "fingerprintChecked";
    private static final String KEY_SESSION_OUT = "isSessionOut";
    private static final String KEY_DEVICE_SUPPORTS_FINGERPRINT = "deviceSupportsFingerprint";
    private static final String KEY_MOBILE_NO = "mobileNo";
    private static final String KEY_ID_NO = "idNo";
    private static final String KEY_SERV_NO = "servNo";
    private static final String KEY_CUST_CODE = "custCode";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_DOC_UPLOADED = "docUploaded";
    private static final String KEY_PAGE_FLAG = "pageFlag";
    private static final String KEY_PAGE_FLAG_MORE = "pageFlagMore";
    private static final String KEY_HOME_FLAG = "homeFlag";
    private static final String KEY_USER_WELCOMED = "userWelcomed";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        // MODE_PRIVATE makes the file readable and writable only by this app.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each put opens its own editor and uses apply(). That updates the in-memory copy at once and
     * writes to disk in the background, so a read right after already sees the new value.
     */
    private void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * Int values are stored with putInt. Reading one back as a boolean or a string would throw
     * ClassCastException, so the matching getter type must be used.
     */
    private void put(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public void setDeviceId(String deviceId) {
        put(KEY_DEVICE_ID, deviceId);
    }

    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install counts as not logged in.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLogin(boolean isLoggedIn) {
        put(KEY_IS_LOGGED_IN, isLoggedIn);
    }

    public boolean isFingerprintEnabled() {
        return pref.getBoolean(KEY_FINGERPRINT_ENABLED, false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        put(KEY_FINGERPRINT_ENABLED, enabled);
    }

    public boolean isFingetprintChecked() {
        return pref.getBoolean(KEY_FINGERPRINT_CHECKED, false);
    }

    public void setFingerprintChecked(boolean checked) {
        put(KEY_FINGERPRINT_CHECKED, checked);
    }

    public boolean getIsSessionOut() {
        // Defaults to false until MainActivity.sessionOut sets it to true. Only
        // setIsSessionOut(false) clears it again.
        return pref.getBoolean(KEY_SESSION_OUT, false);
    }

    public void setIsSessionOut(boolean sessionOut) {
        put(KEY_SESSION_OUT, sessionOut);
    }

    public boolean getIsDeviceSupportFingerprint() {
        return pref.getBoolean(KEY_DEVICE_SUPPORTS_FINGERPRINT, false);
    }

    public void setIsDeviceSupportFingerprint(boolean supported) {
        put(KEY_DEVICE_SUPPORTS_FINGERPRINT, supported);
    }

    public void setKeyMobileNo(String mobileNo) {
        put(KEY_MOBILE_NO, mobileNo);
    }

    public void setKeyIdno(String idNo) {
        put(KEY_ID_NO, idNo);
    }

    public void setKeyServNo(String servNo) {
        put(KEY_SERV_NO, servNo);
    }

    public String getCustCode() {
        // Null until setCustCode has run. HomeBeneficiaryListFragment sends it as-is in the
        // beneficiary request.
        return pref.getString(KEY_CUST_CODE, null);
    }

    public void setCustCode(String custCode) {
        put(KEY_CUST_CODE, custCode);
    }

    public String getSessionId() {
        // Null until setSessionId has run, in which case requests built from it carry a null
        // session id.
        return pref.getString(KEY_SESSION_ID, null);
    }

    public void setSessionId(String sessionId) {
        put(KEY_SESSION_ID, sessionId);
    }

    public void setDocUploaded(String docUploaded) {
        put(KEY_DOC_UPLOADED, docUploaded);
    }

    public void setPageFlag(int pageFlag) {
        put(KEY_PAGE_FLAG, pageFlag);
    }

    public void setPageFlagMore(int pageFlag) {
        put(KEY_PAGE_FLAG_MORE, pageFlag);
    }

    public void setHomeFlag(int homeFlag) {
        put(KEY_HOME_FLAG, homeFlag);
    }

    public boolean isUserWelcomed() {
        return pref.getBoolean(KEY_USER_WELCOMED, false);
    }

    public void setUserWelcomed(boolean welcomed) {
        put(KEY_USER_WELCOMED, welcomed);
    }
}
