/*
 * Keeps the signed-in user's profile as one cached instance, loaded lazily from encrypted
 * preferences and written back by save. getInstance builds the instance on the first call. When a
 * cipher key is stored under "C2", it decrypts each field from its own preference key. clear drops
 * the cached instance, so the next getInstance reloads from storage. save encrypts the same fields
 * under the same keys. Both getInstance and save report exceptions through AppUtil.reportException
 * instead of throwing, so a failed load can leave a partly filled instance.
 */
package tw.com.quavazo.android.pi.rows;

import android.text.TextUtils;

import java.io.File;

import app.payment.AccountCipher;
import app.payment.AppUtil;

public class ProfileRow extends Row {

    /**
     * Values for otherDeviceLogin; the "N" constant is also the fallback for auth cert status when
     * its key is absent.
     */
    public static final String DISABLE_OTHER_DEVICE_LOGIN = "N";

    public static final String ENABLE_OTHER_DEVICE_LOGIN = "Y";

    /**
     * Null until the first getInstance and again after clear.
     */
    private static ProfileRow sInstance;

    private String id = "";
    private String realname = "";
    private String nickname = "";
    private String idno = "";
    private String mobilePhone = "";
    private String email = "";
    /**
     * Neither save nor getInstance touches this field, so it lasts only while this instance stays
     * cached.
     */
    private String avatar = "";
    private String otherDeviceLogin = "";
    private String autCertStatus = "";
    private boolean passwdSet = false;
    private boolean deviceNotificationTrans = false;
    private boolean emailNotificationTrans = false;
    private boolean deviceNotificationTransLastRemind = false;
    private boolean emailNotificationTransLastRemind = false;
    private boolean havePayPassward = false;

    /**
     * Private, so instances come only from getInstance.
     */
    private ProfileRow() {
    }

    public static ProfileRow getInstance() {
        try {
            // Only the first call after start or clear reads storage; later calls return the
            // cached object even if preferences have since changed.
            if (sInstance == null) {
                sInstance = new ProfileRow();
                AppUtil application = AppUtil.getInstance();
                // Built the same way in save, so reads and writes go to the same store.
                final AppUtil.EncryptedPrefs prefs = application.new EncryptedPrefs((byte) 0);
                String key = prefs.getString("C2", "");
                // With no stored key, the instance keeps its defaults: empty strings and false
                // flags.
                if (!key.equals("")) {
                    final AccountCipher cryptoUtils = new AccountCipher(key);
                    sInstance.setId(cryptoUtils.decrypt(prefs.getString("P10",
                            "")));
                    sInstance.setRealname(cryptoUtils.decrypt(prefs.getString
                            ("P4", "")));
                    sInstance.setNickname(cryptoUtils.decrypt(prefs.getString
                            ("P11", "")));
                    sInstance.setIdno(cryptoUtils.decrypt(prefs.getString
                            ("P3", "")));
                    sInstance.setMobilePhone(cryptoUtils.decrypt(prefs.getString
                            ("P0", "")));
                    sInstance.setEmail(cryptoUtils.decrypt(prefs.getString
                            ("P5", "")));
                    sInstance.setOtherDeviceLogin(cryptoUtils.decrypt(prefs.getString("P12", "")));
                    // Boolean.parseBoolean is true only for "true", ignoring case, so any other
                    // decrypted text becomes false.
                    sInstance.setPasswdSet(Boolean.parseBoolean(cryptoUtils.decrypt(prefs.getString("P21", ""))));
                    sInstance.setDeviceNotificationTrans(Boolean.parseBoolean(cryptoUtils.decrypt(prefs.getString("P6", ""))));
                    sInstance.setEmailNotificationTrans(Boolean.parseBoolean(cryptoUtils.decrypt(prefs.getString("P7", ""))));
                    sInstance.setDeviceNotificationTransLastRemind(Boolean.parseBoolean(cryptoUtils.decrypt(prefs.getString("P8", ""))));
                    sInstance.setEmailNotificationTransLastRemind(Boolean.parseBoolean(cryptoUtils.decrypt(prefs.getString("P9", ""))));
                    // The only flag whose missing-key default is the text "true", which still
                    // passes through decrypt before parsing.
                    sInstance.setHavePayPassward(Boolean.parseBoolean(cryptoUtils.decrypt(prefs.getString("P15", "true"))));
                    sInstance.setAuthCertStatus(cryptoUtils.decrypt(prefs.getString("P16", ProfileRow.DISABLE_OTHER_DEVICE_LOGIN)));
                }
            }
        } catch (Exception e) {
            // The instance was assigned before loading began, so after a failure it is still
            // returned with whatever fields were set.
            AppUtil.reportException(e);
        }
        return sInstance;
    }

    public static void clear() {
        // Only forgets the cached object; stored preferences are untouched.
        sInstance = null;
    }

    public void save() {
        try {
            AppUtil application = AppUtil.getInstance();
            final AppUtil.EncryptedPrefs prefs = application.new EncryptedPrefs((byte) 0);
            String key = prefs.getString("C2", "");
            final AccountCipher cryptoUtils = new AccountCipher(key);
            // Each field goes to the key that getInstance reads it from. Booleans are written as
            // "true" or "false" text so that parseBoolean restores them.
            prefs.putString("P10", cryptoUtils.encrypt(this.getId()));
            prefs.putString("P4", cryptoUtils.encrypt(this.getRealname()));
            prefs.putString("P11", cryptoUtils.encrypt(this.getNickname()));
            prefs.putString("P3", cryptoUtils.encrypt(this.getIdno()));
            prefs.putString("P0", cryptoUtils.encrypt(this.getMobilePhone()));
            prefs.putString("P5", cryptoUtils.encrypt(this.getEmail()));
            prefs.putString("P21", cryptoUtils.encrypt(String.valueOf(this
                    .isPasswdSet())));
            prefs.putString("P12", cryptoUtils.encrypt(this
                    .getOtherDeviceLogin()));
            prefs.putString("P6", cryptoUtils.encrypt(String.valueOf(this.getDeviceNotificationTrans())));
            prefs.putString("P7", cryptoUtils.encrypt(String.valueOf(this.getEmailNotificationTrans())));
            prefs.putString("P8", cryptoUtils.encrypt(String.valueOf(this.getDeviceNotificationTransLastRemind())));
            prefs.putString("P9", cryptoUtils.encrypt(String.valueOf(this.getEmailNotificationTransLastRemind())));
            prefs.putString("P15", cryptoUtils.encrypt(String.valueOf(this.isHavePayPassward())));
            prefs.putString("P16", cryptoUtils.encrypt(this.getAuthCertStatus()));

            // The queued edits are applied only when the wrapper holds an editor.
            if (prefs.editor != null) {
                prefs.editor.apply();
            }
        } catch (Exception e) {
            // Reported, not thrown, so callers get no signal that saving failed.
            AppUtil.reportException(e);
        }
    }

    /**
     * Starts as "" rather than null, so Row.isDbRow is true unless a null is set.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDisplayName() {
        // Prefers a non-empty nickname; otherwise it drops the first character of the real name,
        // so "ABC" gives "BC".
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        } else {
            return realname.substring(1);
        }
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public boolean getDeviceNotificationTrans() {
        return deviceNotificationTrans;
    }

    public void setDeviceNotificationTrans(boolean deviceNotificationTrans) {
        this.deviceNotificationTrans = deviceNotificationTrans;
    }

    public boolean getEmailNotificationTrans() {
        return emailNotificationTrans;
    }

    public void setEmailNotificationTrans(boolean emailNotificationTrans) {
        this.emailNotificationTrans = emailNotificationTrans;
    }

    public boolean getDeviceNotificationTransLastRemind() {
        return deviceNotificationTransLastRemind;
    }

    public void setDeviceNotificationTransLastRemind(boolean deviceNotificationTransLastRemind) {
        this.deviceNotificationTransLastRemind = deviceNotificationTransLastRemind;
    }

    public boolean getEmailNotificationTransLastRemind() {
        return emailNotificationTransLastRemind;
    }

    public void setEmailNotificationTransLastRemind(boolean emailNotificationTransLastRemind) {
        this.emailNotificationTransLastRemind = emailNotificationTransLastRemind;
    }

    public boolean isHavePayPassward() {
        return havePayPassward;
    }

    public void setHavePayPassward(boolean havePayPassward) {
        this.havePayPassward = havePayPassward;
    }

    public boolean isPasswdSet() {
        return passwdSet;
    }

    /**
     * Reads the same field as isPasswdSet.
     */
    public boolean getPasswdSet() {
        return passwdSet;
    }

    public void setPasswdSet(boolean passwdSet) {
        this.passwdSet = passwdSet;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public File getAvatarFile() {
        // A fixed path, avatar.jpg, in the app's internal files directory; building the File does
        // not create it, and it is separate from the avatar string.
        File outFile = new File(AppUtil.getInstance().getFilesDir(), "avatar.jpg");
        return outFile;
    }

    public String getOtherDeviceLogin() {
        return otherDeviceLogin;
    }

    public void setOtherDeviceLogin(String otherDeviceLogin) {
        this.otherDeviceLogin = otherDeviceLogin;
    }

    public String getAuthCertStatus() {
        return autCertStatus;
    }

    public void setAuthCertStatus(String autCertStatus) {
        this.autCertStatus = autCertStatus;
    }
}
