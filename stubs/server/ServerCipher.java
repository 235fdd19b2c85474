package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the app's server: the server's side of the app's cipher
 * (app.payment.AccountCipher). A key is cut to its first 16 characters and hashed with SHA-256;
 * the text is AES/CBC with a zero IV and PKCS#5/7 padding, sent as Base64.
 */
final class ServerCipher {

    /**
     * The date pattern of the app's day key (DeviceUtil.getTodayKey) is a hidden string that
     * stands empty in the app, so the stand-in formats the day with the same empty pattern.
     */
    static final String DAY_PATTERN = "";

    private ServerCipher() {
    }

    static String encrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sealed);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the plain text, or null when the text was not sealed with this key.
     */
    static String decrypt(String key, String sealed) {
        if (sealed == null || sealed.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(sealed));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Today's, yesterday's and tomorrow's keys, as the app tries them.
     */
    static Set<String> dayKeys() {
        Set<String> keys = new LinkedHashSet<>();
        for (int offset : new int[]{0, -1, 1}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, offset);
            keys.add(new SimpleDateFormat(DAY_PATTERN).format(day.getTime()) + "00000000");
        }
        return keys;
    }

    static String todayKey() {
        return dayKeys().iterator().next();
    }

    static String sha1(String text) {
        if (text.isEmpty()) {
            return "";
        }
        return hex(digest("SHA-1", text));
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        String cut = key.substring(0, Math.min(16, key.length()));
        SecretKeySpec secret = new SecretKeySpec(digest("SHA-256", cut), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        cipher.init(mode, secret, new IvParameterSpec(new byte[16]));
        return cipher;
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm, "SUN").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
