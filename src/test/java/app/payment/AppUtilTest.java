package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application is created from the manifest; its encrypted preferences keep each value under a
 * salted hash of its name, encrypted with a cipher keyed by the device id, and read it back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void encryptedPreferencesHideNameAndValueAndReadThemBack() throws Exception {
        AppUtil app = (AppUtil) RuntimeEnvironment.getApplication();
        assertSame(app, AppUtil.getInstance());

        app.new EncryptedPrefs().putString("P13", "0912345678").save();

        SharedPreferences stored = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertFalse(stored.contains("P13"));
        String cipherText = stored.getString(AccountCipher.sha256Salted("P13"), "");
        assertNotEquals("", cipherText);
        assertNotEquals("0912345678", cipherText);
        assertEquals("0912345678", new AccountCipher(DeviceUtil.getDeviceId()).decrypt(cipherText));

        assertEquals("0912345678", app.new EncryptedPrefs().getString("P13", "none"));
        assertEquals("none", app.new EncryptedPrefs().getString("P14", "none"));
    }
}
