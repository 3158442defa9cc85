/*
 * Persists customer and settings rows through the ContentResolver at the UserTable and
 * SettingsTable URIs, and copies cursor rows back into UserModel and SettingsModel objects. The
 * two save methods query by key first, then update or insert using ContentValues builders that
 * skip null fields. Passwords and MPINs pass through hashSecret both when written and when
 * checked. A login check therefore matches only if the same customer code string was the salt on
 * both sides. Every cursor is closed before returning.
 */
package com.selmevia.aljazeera.sql;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.selmevia.aljazeera.heplers.CommonUtils;
import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.model.SettingsModel;
import com.selmevia.aljazeera.model.UserModel;
import com.selmevia.aljazeera.sql.db.model.SettingsTable;
import com.selmevia.aljazeera.sql.db.model.UserTable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * SQLite Database manager.
 */
public class DatabaseManager {
    /**
     * Upserts by cust_code: a match is updated, otherwise a row is inserted. The values omit null
     * fields, so updating with a model that holds only custCode and name changes cust_name and
     * leaves the stored password hash, MPIN and the other columns as they were.
     */
    public static void saveUser(Context context, UserModel userModel) {
        ContentResolver mResolver = context.getContentResolver();
        ContentValues values = getContentValuesUserTable(context, userModel);

        String selection = "cust_code=?";
        String[] selectionArgs = new String[]{String.valueOf(userModel.getCustCode())};
        Cursor c = mResolver.query(UserTable.CONTENT_URI, null, selection, selectionArgs, null);
        if (c != null && c.getCount() > 0) {
            mResolver.update(UserTable.CONTENT_URI, values, selection, selectionArgs);
        } else {
            mResolver.insert(UserTable.CONTENT_URI, values);
        }
        if (c != null) {
            c.close();
        }

    }
    /**
     * Upserts the settings row whose id equals the model's id, with the id concatenated into the
     * selection text. The update call passes no selection, so which settings rows it changes is
     * left to the provider.
     */
    public static void addSettingsInfo(Context context, SettingsModel settingsModel) {
        ContentResolver mResolver = context.getContentResolver();
        ContentValues values = getContentValuesSettingsTable(context, settingsModel);

        String selection = "id= " + settingsModel.getId();
        Cursor c = mResolver.query(SettingsTable.CONTENT_URI, null, selection, null, null);
        if (c != null && c.getCount() > 0) {
            mResolver.update(SettingsTable.CONTENT_URI, values, null, null);
        } else {

            mResolver.insert(SettingsTable.CONTENT_URI, values);
            if (c != null) {
                c.getColumnCount();
            }

        }
        if (c != null) {
            c.close();
        }
    }




    /**
     * Returns every row whose cust_code equals custCode, each copied into a new UserModel. The
     * list is empty, never null, when nothing matches or the cursor is null. Password and MPIN
     * come back as the stored Base64 hashes, and is_first_login and is_active_user are not read.
     */
    public static List<UserModel> getUser(Context context, String custCode) {
        ContentResolver mResolver = context.getContentResolver();
        List<UserModel> userDetailsArr = new ArrayList<>();

        String selection = "cust_code= ?";
        Cursor c = mResolver.query(UserTable.CONTENT_URI, null, selection,
                new String[]{String.valueOf(custCode)}, null);
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    UserModel userModel = new UserModel();
                    userModel.setCustCode(c.getString(c.getColumnIndex("cust_code")));
                    userModel.setName(c.getString(c.getColumnIndex("cust_name")));
                    userModel.setPassword(c.getString(c.getColumnIndex("user_password")));
                    userModel.setMpin(c.getString(c.getColumnIndex("mpin")));
                    userModel.setCountry_code(c.getString(c.getColumnIndex("country_code")));
                    userModel.setMobile_no(c.getString(c.getColumnIndex("mobile_no")));
                    userModel.setCurrency_code1(c.getString(c.getColumnIndex("currency_code1")));
                    userModel.setCurrency_code2(c.getString(c.getColumnIndex("currency_code2")));
                    userModel.setCurrency_code3(c.getString(c.getColumnIndex("currency_code3")));

                    userDetailsArr.add(userModel);
                } while (c.moveToNext());
            }
        }
        if (c != null) {
            c.close();
        }
        return userDetailsArr;
    }

    /**
     * Reads only the settings row with id 1, so it sees what addSettingsInfo saved only for a
     * model with id 1. The column name devie_type must stay spelled the same here and in
     * getContentValuesSettingsTable, and time_stamp is written but not read back.
     */
    public static List<SettingsModel> getSettings(Context context ) {
        ContentResolver mResolver = context.getContentResolver();
        List<SettingsModel> settingsArr = new ArrayList<>();

        String selection = "id= '1'";
        Cursor c = mResolver.query(SettingsTable.CONTENT_URI, null, selection, null, null);
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    SettingsModel settingsModel = new SettingsModel();
                    settingsModel.setId(c.getInt(c.getColumnIndex("id")));

                    settingsModel.setDevice_type(c.getString(c.getColumnIndex("devie_type")));
                    settingsModel.setDevice_token(c.getString(c.getColumnIndex("device_token")));
                    settingsModel.setFcm_token(c.getString(c.getColumnIndex("fcm_token")));
                    settingsModel.setSession_id(c.getString(c.getColumnIndex("session_id")));
                    settingsModel.setLock_out_time(c.getString(c.getColumnIndex("lock_out_time")));
                    settingsModel.setActive_user(c.getString(c.getColumnIndex("active_user")));

                    settingsArr.add(settingsModel);
                } while (c.moveToNext());
            }
        }
        if (c != null) {
            c.close();
        }
        return settingsArr;
    }

    /**
     * Hashes userPassword with customerCode as the salt, then counts rows matching both the code
     * and the hash; true means at least one match. The salt must be the same string saveUser had
     * as custCode, or the hashes differ.
     */
    public static boolean checkUser(Context mContext, String customerCode, String userPassword) {
        ContentResolver mResolver = mContext.getContentResolver();
        boolean user = false;
        String selection = "cust_code = ? AND user_password=?";
        String[] selectionArgs = new String[]{String.valueOf(customerCode), hashSecret(customerCode, userPassword)};
        Cursor cursorLogin = mResolver.query(UserTable.CONTENT_URI, null, selection, selectionArgs, null);
        if(cursorLogin.getCount() >= 1){
            user = true;
            cursorLogin.close();
            return user;
        }
        cursorLogin.close();
        return user;
    }
    /**
     * Checks only that a row with this cust_code exists, without looking at the password; the
     * cursor is closed on both return paths.
     */
    public static Boolean getRegisteredUser(Context context, String custCode) {
        ContentResolver mResolver = context.getContentResolver();
        Cursor cursor = mResolver.query(UserTable.CONTENT_URI, null,
                "cust_code = ?", new String[]{String.valueOf(custCode)}, null);
        if ((cursor.getCount() > 0)) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
    // Checks the password of the logged-in customer, whose row is keyed by the encrypted customer code.
    public static boolean checkOldPasswd(Context context, String oldPassword) {
        ContentResolver mResolver = context.getContentResolver();
        boolean user = false;
        // The encrypted code serves both as the lookup key and as the hash salt. This matches only
        // rows saved by saveUser from a UserModel whose custCode already held this same encrypted
        // string.
        String custCode = CommonUtils.encryptData(new SessionManager(context).getCustCode());
        Cursor cursorLogin = mResolver.query(UserTable.CONTENT_URI, null, "cust_code = ? AND user_password = ?",
                new String[]{String.valueOf(custCode), hashSecret(custCode, oldPassword)}, null);
        if(cursorLogin.getCount() > 0){
            user = true;
            cursorLogin.close();
            return user;
        }
        cursorLogin.close();
        return user;
    }

    /**
     * Puts only the non-null fields, so an insert leaves absent columns to the table's defaults
     * and an update leaves them unchanged. Password and MPIN are stored only as hashSecret output
     * salted with the model's custCode. A null custCode still yields a salt through
     * String.valueOf, and the checks would have to reproduce it.
     */
    private static ContentValues getContentValuesUserTable(Context context, UserModel userModel) {
        ContentValues values = new ContentValues();

        if (userModel.getCustCode() != null) {
            values.put("cust_code", userModel.getCustCode());
        }
        if (userModel.getName() != null) {
            values.put("cust_name", userModel.getName());
        }
        if (userModel.getPassword() != null) {
            values.put("user_password", hashSecret(userModel.getCustCode(), userModel.getPassword()));
        }
        if (userModel.getMpin() != null) {
            values.put("mpin", hashSecret(userModel.getCustCode(), userModel.getMpin()));
        }
        if (userModel.getCountry_code() != null) {
            values.put("country_code", userModel.getCountry_code());
        }
        if (userModel.getMobile_no() != null) {
            values.put("mobile_no", userModel.getMobile_no());
        }
        if (userModel.getCurrency_code1() != null) {
            values.put("currency_code1", userModel.getCurrency_code1());
        }
        if (userModel.getCurrency_code2() != null) {
            values.put("currency_code2", userModel.getCurrency_code2());
        }
        if (userModel.getCurrency_code3() != null) {
            values.put("currency_code3", userModel.getCurrency_code3());
        }
        if (userModel.getIs_first_login() != null) {
            values.put("is_first_login", userModel.getIs_first_login());
        }
        if (userModel.getIs_active_user() != null) {
            values.put("is_active_user", userModel.getIs_active_user());
        }

        return values;
    }
    /**
     * An id of 0 counts as unset and is not put, just as null strings are skipped.
     */
    private static ContentValues getContentValuesSettingsTable(Context context, SettingsModel settingsModel) {
        ContentValues values = new ContentValues();

        if (settingsModel.getId() != 0) {
            values.put("id", settingsModel.getId());
        }
        if (settingsModel.getDevice_type() != null) {
            values.put("devie_type", settingsModel.getDevice_type());
        }
        if (settingsModel.getDevice_token() != null) {
            values.put("device_token", settingsModel.getDevice_token());
        }
        if (settingsModel.getFcm_token() != null) {
            values.put("fcm_token", settingsModel.getFcm_token());
        }
        if (settingsModel.getSession_id() != null) {
            values.put("session_id", settingsModel.getSession_id());
        }
        if (settingsModel.getLock_out_time() != null) {
            values.put("lock_out_time", settingsModel.getLock_out_time());
        }
        if (settingsModel.getTime_stamp() != null) {
            values.put("time_stamp", settingsModel.getTime_stamp());
        }
        if (settingsModel.getActive_user() != null) {
            values.put("active_user", settingsModel.getActive_user());
        }

        return values;
    }

    // The password and MPIN are stored and compared only as a PBKDF2 hash salted with the customer code.
    private static String hashSecret(String custCode, String secret) {
        try {
            // PBKDF2 with 10000 iterations and a 256-bit key yields 32 bytes, which Base64 with
            // NO_WRAP turns into a 44-character string with no line break. The output is the same
            // for the same secret and salt, which is what lets the SQL equality in checkUser and
            // checkOldPasswd find the row.
            PBEKeySpec spec = new PBEKeySpec(String.valueOf(secret).toCharArray(),
                    String.valueOf(custCode).getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as the algorithm being unavailable, is rethrown unchecked, so a
            // caller never writes or compares a missing hash.
            throw new IllegalStateException(e);
        }
    }
}
