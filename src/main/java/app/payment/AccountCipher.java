/*
 * Static helpers for hashing to hex (MD5, SHA-1, salted SHA-256), masking phone, ID and account
 * strings for display, and checking a code against a stored value, plus instance-level AES text
 * encryption. An instance holds a Cipher, key and IV that setKey derives from a key string.
 * encrypt and decrypt reuse them and re-initialise the cipher on every call.
 * decryptWithFallbackKeys calls setKey for each attempt, so it changes the key that later calls on
 * the same instance use.
 */
package app.payment;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AccountCipher {
    /**
     * Created by setKey; encrypt and decrypt initialise it with the current secretKey and ivSpec
     * before every use.
     */
    private Cipher cipher;
    private String key;
    private SecretKeySpec secretKey;
    private AlgorithmParameterSpec ivSpec;

    /**
     * The key and IV are derived at once, so encrypt and decrypt can be called straight away; a
     * null key throws inside setKey.
     */
    public AccountCipher(String key) {

        setKey(key);
    }

    /**
     * Each character is picked independently from 36 digits and lowercase letters; length 0 gives
     * an empty string, and a negative length fails when the StringBuilder is created.
     */
    public static String randomString(int length) {
        String str = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random rnd = new Random();

        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(str.charAt(rnd.nextInt(str.length())));
        return sb.toString();
    }

    public static String md5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Values below 0x10 get a leading zero, e.g. 0x0a becomes "0a" rather than "a", so the
            // 16-byte digest always yields 32 characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    /**
     * Empty input returns an empty string instead of a hash, and a missing SHA-1 provider returns
     * null; the bytes use the platform default charset, unlike md5 and sha256Salted, which use
     * UTF-8.
     */
    public static String sha1(String str) {
        if (str.equals(""))
            return "";
        String sha1;
        byte[] bytes = str.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(bytes);
            byte[] mDigest = md.digest();
            sha1 = "";
            for (int i = 0; i < mDigest.length; i++) {
                String x = Integer.toHexString(mDigest[i] & 0xFF);
                if (x.length() == 1) sha1 += "0";
                sha1 += x;
            }
        } catch (NoSuchAlgorithmException e) {
            sha1 = null;
        }
        return sha1;
    }

    public static String sha256Salted(String pw) {
        // The salt is derived from the password itself: its MD5 hex plus its length in decimal, so
        // "abc" is hashed as "abc" + md5("abc") + "3" and the same password always gives the same
        // result.
        String salt = md5(pw) + String.valueOf(pw.length());
        String saltedPw = pw + salt;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(saltedPw.getBytes(Charset.forName("UTF-8")));
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                // %02x prints each byte, negative ones included, as two lowercase hex digits,
                // giving 64 characters.
                hexString.append(String.format("%02x", hash[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns an empty string rather than throwing when SHA-256 is unavailable.
            return "";
        }
    }

    public static String maskPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 7)
            return "";

        // Keeps indices 0 to 3 and everything from index 7 on, hiding the three characters at 4 to
        // 6: "0912345678" becomes "0912***678", and a seven-character input keeps only its first
        // four characters plus the stars.
        return phoneNumber.substring(0, 4) + "***" + phoneNumber.substring(7, phoneNumber.length());
    }

    public static String maskInner(String idCode) {
        if (TextUtils.isEmpty(idCode)) {
            return "";
        }
        // With three or more characters, all but the first and last are replaced, so "ABCDE"
        // becomes "A***E".
        if (idCode.length() > 2) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < idCode.length(); i++) {
                if (i == 0 || i == idCode.length() - 1)
                    sb.append(idCode.charAt(i));
                else
                    sb.append("*");
            }
            return sb.toString();
        } else {
            // One- and two-character inputs both become the first character plus one star: "A" and
            // "AB" each give "A*".
            return idCode.substring(0, 1) + "*";
        }
    }

    public static String maskTaiwanMobile(String mobile) {
        if (mobile == null)
            return "";

        // Only ten-digit strings starting with 09 match; anything else, including numbers with
        // spaces or dashes, returns an empty string.
        Pattern p = Pattern.compile("^09[0-9]{8}$");
        if (p.matcher(mobile).matches()) {
            return mobile.substring(0, 4) + "***" + mobile.substring(7, 10);
        }
        return "";
    }

    /**
     * Same masking as maskPhone, but null and length are checked directly instead of through
     * TextUtils; both return the same result for every input.
     */
    public static String maskPhoneSafe(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() < 7)
            return "";

        return phoneNumber.substring(0, 4) + "***" + phoneNumber.substring(7, phoneNumber.length());
    }

    public static String maskLeading(String idCode) {
        if (idCode == null || idCode.length() <= 0) {
            return "";
        }

        // The loop covers indices 0 to length-5, so "12345678" becomes "****5678"; with four
        // characters or fewer it never runs and the input comes back unchanged.
        StringBuilder sb = new StringBuilder(idCode);

        // keeps only the last four characters visible
        for (int i = 0; i <= sb.length() - 5; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    public static String maskAccount(String accountNo) {
        if (accountNo == null || accountNo.length() < 5) {
            return "";
        }
        // The first five and last three characters overlap when the input is shorter than eight,
        // e.g. "123456" gives "12345***456".
        return accountNo.substring(0, 5) + "***" + accountNo.substring(accountNo.length() - 3, accountNo.length());
    }

    /**
     * When "P1" is missing or empty, every code passes; otherwise reduceHex folds the code and the
     * result must equal P1 exactly. A non-hex character makes reduceHex throw
     * NumberFormatException, and an empty code stays empty and fails.
     */
    public static boolean verifyCode(String code) {
        AppUtil appUtil = AppUtil.getInstance();
        AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs();
        String p1 = prefs.getString("P1", "");
        if (p1.isEmpty()) {
            return true;
        }
        String p2 = code;
        int idx = 0;
        // idx++ < 10 caps the loop at ten reductions, so a code longer than eleven digits is
        // compared while it still has more than one digit.
        while (p2.length() > 1 && idx++ < 10) {
            p2 = reduceHex(p2);
        }
        if (p2.equals(p1)) {
            return true;
        }
        return false;
    }

    // Each pair of neighbouring hex digits is joined as decimal text and reduced mod 16,
    // so the result is one digit shorter than the input.
    private static String reduceHex(String p) {
        String ret = "";
        int i;
        String i2 = Integer.toString(Integer.parseInt(p.substring(0, 1), 16));
        for (i = 1; i < p.length(); i++) {
            String i3 = Integer.toString(Integer.parseInt(p.substring(i, i + 1), 16));
            // For "3a" the digits give "3" and "10", joined as "310"; 310 % 16 = 6, so the result
            // is "6".
            ret += Integer.toString(Integer.parseInt(i2 + i3) % 16, 16);
            i2 = i3;
        }
        return ret;
    }

    private void setKey(String password) {
        // The untruncated value is stored in key, while only the truncated real_key is hashed.
        String real_key = key = password;

        // Only the first 16 characters count. A shorter key is used whole: the day key and an
        // unset "C2" key are short here, because their hidden parts stand empty.
        real_key = real_key.substring(0, Math.min(16, real_key.length()));

        MessageDigest digest;

        try {
            // SHA-256 turns the key text, whatever its length, into exactly 32 bytes, which become
            // the AES-256 key.
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(real_key.getBytes("UTF-8"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

        byte finalKey[] = new byte[32];

        try {
            System.arraycopy(digest.digest(), 0, finalKey, 0, 32);
        } catch (Throwable e) {
            throw e;
        }

        // The IV is the same for every call, so decrypting needs only the same key text that
        // encrypt used.
        byte iv[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

        secretKey = new SecretKeySpec(finalKey, "AES");
        ivSpec = new IvParameterSpec(iv);
    }

    public final String encrypt(String str) {
        String s = "";
        if (str != null && str.length() != 0) {
            try {
                // Mode 1 is Cipher.ENCRYPT_MODE. Base64 flag 0 is Base64.DEFAULT, which adds line
                // breaks, so the returned text ends in a newline; null or empty input returns ""
                // without encrypting.
                cipher.init(1, secretKey, ivSpec);
                byte encrypted[] = cipher.doFinal(str.getBytes("UTF-8"));
                byte strin[] = Base64.encode(encrypted, 0);
                s = new String(strin, "UTF-8");
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
        return s;
    }

    public final String decrypt(String cipher) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        String s = "";
        if (cipher == null || cipher.length() == 0) {
            return s;
        }
        try {
            // The parameter named cipher hides the field, so the field is reached through
            // this.cipher; mode 2 is Cipher.DECRYPT_MODE.
            this.cipher.init(2, secretKey, ivSpec);
            byte binstr[] = Base64.decode(cipher, 0);
            byte ret[] = this.cipher.doFinal(binstr);
            s = new String(ret, "UTF-8");

        } catch (Exception e) {
            // On any failure, such as bad Base64, a wrong key or bad padding, the message and the
            // input text are logged and the same exception is rethrown.
            AppUtil.logError("[" + e.getMessage() + "] ");
            AppUtil.logError("\"" + cipher + "\"");
            throw e;
        }
        return s;
    }

    /**
     * Tries today's, then tomorrow's, then yesterday's key, moving on whenever decryption throws
     * or yields an empty string; it returns the first non-empty result, or "" when all three fail.
     */
    public final String decryptWithFallbackKeys(String str) {
        String s = "";

        try {
            // setKey replaces the instance's key, so afterwards the object keeps the last day key
            // tried, and later encrypt or decrypt calls use it.
            setKey(DeviceUtil.getTodayKey());
            s = decrypt(str);
        } catch (Exception ex) {
            s = "";
        }

        if (s.length() == 0) {
            s = "";
            try {
                setKey(DeviceUtil.getTomorrowKey());
                s = decrypt(str);
            } catch (Exception ex) {
                s = "";
            }
        }

        if (s.length() == 0) {
            s = "";
            try {
                setKey(DeviceUtil.getYesterdayKey());
                s = decrypt(str);
            } catch (Exception ex) {
                s = "";
            }
        }
        return s;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception escapes unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
