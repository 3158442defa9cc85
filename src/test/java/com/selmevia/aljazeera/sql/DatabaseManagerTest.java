/*
 * Exercises DatabaseManager with a Robolectric application context. Customer rows are keyed by the
 * encrypted customer code, so a second save under the same code updates the row. Password checks
 * read that row, either for a code that is passed in or for the code that SessionManager holds.
 * The settings row is likewise updated in place when it is saved again with the same id.
 */
package com.selmevia.aljazeera.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selmevia.aljazeera.heplers.CommonUtils;
import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.model.SettingsModel;
import com.selmevia.aljazeera.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static UserModel user(String code, String password, String mobile) {
        UserModel user = new UserModel();
        user.setCustCode(code);
        user.setPassword(password);
        user.setMobile_no(mobile);
        return user;
    }

    @Test
    public void usersAreAddedThenUpdatedByCustomerCodeAndChecked() {
        // Both codes are encrypted before use, and every lookup below passes that encrypted form,
        // except the plain C3, which matches no row.
        String c1 = CommonUtils.encryptData("C1");
        String c2 = CommonUtils.encryptData("C2");
        UserModel first = user(c1, "secret", "97455512345");
        first.setName("Ahmed");
        first.setCurrency_code1("QAR");
        first.setMpin("1234");
        DatabaseManager.saveUser(context, first);
        DatabaseManager.saveUser(context, user(c2, "other", "97455500000"));
        // This uses the same code as first, so the asserts below expect it to update the existing
        // row. The name, currency and mobile are kept, since this save leaves them unset or null,
        // and the password is replaced.
        DatabaseManager.saveUser(context, user(c1, "changed", null));

        List<UserModel> stored = DatabaseManager.getUser(context, c1);
        assertEquals(1, stored.size());
        // Neither the password nor the MPIN is stored as given, yet checkUser below still matches
        // the plain password.
        assertNotEquals("changed", stored.get(0).getPassword());
        assertNotEquals("1234", stored.get(0).getMpin());
        assertEquals("Ahmed", stored.get(0).getName());
        assertEquals("97455512345", stored.get(0).getMobile_no());
        assertEquals("QAR", stored.get(0).getCurrency_code1());
        assertNull(stored.get(0).getCurrency_code2());
        assertTrue(DatabaseManager.getUser(context, "C3").isEmpty());

        assertTrue(DatabaseManager.checkUser(context, c1, "changed"));
        assertFalse(DatabaseManager.checkUser(context, c1, "secret"));
        assertFalse(DatabaseManager.checkUser(context, c2, "changed"));
        assertTrue(DatabaseManager.getRegisteredUser(context, c2));
        assertFalse(DatabaseManager.getRegisteredUser(context, "C3"));
        // The session is given the plain code C1 while the row is stored under its encrypted form,
        // and checkOldPasswd is expected to find that row from the session.
        new SessionManager(context).setCustCode("C1");
        assertTrue(DatabaseManager.checkOldPasswd(context, "changed"));
        assertFalse(DatabaseManager.checkOldPasswd(context, "other"));
        assertFalse(DatabaseManager.checkOldPasswd(context, "secret"));
    }

    @Test
    public void theSettingsRowIsAddedThenUpdated() {
        SettingsModel settings = new SettingsModel();
        // Both saves carry id 1, so the second must update that row rather than add another, as
        // the size check of 1 shows.
        settings.setId(1);
        settings.setDevice_type("ANDROID");
        settings.setSession_id("S1");
        DatabaseManager.addSettingsInfo(context, settings);
        settings.setSession_id("S2");
        settings.setLock_out_time("300");
        DatabaseManager.addSettingsInfo(context, settings);

        List<SettingsModel> stored = DatabaseManager.getSettings(context);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getId());
        assertEquals("ANDROID", stored.get(0).getDevice_type());
        assertEquals("S2", stored.get(0).getSession_id());
        assertEquals("300", stored.get(0).getLock_out_time());
    }
}
