/*
 * Builds payment barcode serial and validation strings from one-time OTP rows kept in a local
 * ORMLite table, and manages that table. To make a barcode, it takes an OTP row and combines the
 * row's key, expiry and token with two EncryptedPrefs values, the C10 time offset and the amount.
 * pollNextOtpRow supplies that row by removing the one with the earliest expiry more than seven
 * minutes away, or the caller passes one in. The sums pass through base-36 or base-62 encoding,
 * md5 and the scramble character picker. The two builders differ in how they encode the timestamp
 * and in what goes into the validation string. The other static methods load, save and delete OTP
 * rows through a DAO cached lazily on the shared PiDatabaseHelper.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.PaybarcodeOtpRow;
import tw.com.quavazo.android.pi.rows.PaybarcodeRow;

public final class PaybarcodeGenerator {
    /**
     * Created on the first getInstance call and reused after that; every other member is static,
     * so the instance holds no state of its own.
     */
    private static PaybarcodeGenerator instance = null;
    /**
     * Shared writer, used only by saveOtpRows.
     */
    private static DaoBatchWriter<PaybarcodeOtpRow> dbwOtpRow = new DaoBatchWriter<>();

    /**
     * Digit order for base 62: '0'-'9' are 0-9, 'a'-'z' are 10-35 and 'A'-'Z' are 36-61, so 'a' is
     * 10 and 'A' is 36. Used by the encode loop in buildPaybarcodeFromRow and by decodeBase62.
     */
    private static String BASE62_ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static PaybarcodeGenerator getInstance(){
        if (instance == null){
            instance = new PaybarcodeGenerator();
        }
        return instance;
    }

    private PaybarcodeGenerator() {
    }

    /**
     * Serial is "AAA" + row id + the base-36 timestamp; validation is onceToken + validation +
     * check character + a three-character amount code. Any exception is reported and gives a null
     * return, such as a null row when no row qualifies, an empty C3 or C0 value, or an amount code
     * that does not fit.
     */
    public static PaybarcodeRow generatePaybarcode(String amount) {
        try {
            PaybarcodeRow row = new PaybarcodeRow();
            String serial = "";
            String validation = "";
            String onceToken = "";
            String sessionKey = "";
            String personId = "";

            AppUtil app = AppUtil.getInstance();
            AppUtil.EncryptedPrefs enpref = app.new EncryptedPrefs();
            personId = enpref.getString("C3", "");
            sessionKey = enpref.getString("C0", "");

            // The row is deleted from the table inside this call, so a failure later in this
            // method still uses it up.
            PaybarcodeOtpRow otpRow = PaybarcodeGenerator.pollNextOtpRow();
            String otpTS = "";
            AppUtil app1 = AppUtil.getInstance();
            Number currentTimeFromC10 = app1.getC10Value();
            Number key_ts = Long.parseLong(otpRow.getKey(), 36) %10000000;
            Number exp_ts = otpRow.getExpiredAt().getTime() / 1000;
            Number local_ts = Calendar.getInstance().getTime().getTime() / 1000 - currentTimeFromC10.longValue();
            // local_ts is the current time in seconds minus the C10 value, and serialTS = exp_ts -
            // local_ts + key_ts. For example, exp 1000, local 400 and key part 5 give 605, which
            // is "GT" in upper-case base 36.
            Number serialTS = exp_ts.longValue() - local_ts.longValue() + key_ts.longValue();
            otpTS = Long.toString(serialTS.longValue(), 36);
            otpTS = otpTS.toUpperCase();
            // Sums the key, C3 and the timestamp as base-36 numbers; an empty or non-base-36 C3
            // makes parseLong throw.
            Number tempPart = Long.parseLong(otpRow.getKey(), 36) + Long.parseLong(personId, 36) + Long.parseLong(otpTS, 36);
            String newToken = Long.toString(tempPart.longValue(), 36);
            newToken = newToken.toUpperCase();
            newToken = AccountCipher.md5(newToken);
            newToken = newToken.toUpperCase();
            // scramble always returns six characters, so onceToken is six characters of the md5 of
            // the sum, picked by the double md5 of otpTS.
            onceToken = scramble(newToken, AccountCipher.md5(AccountCipher.md5(otpTS).toUpperCase()).toUpperCase());

            // Drops the first four characters of C0 before parsing; a value shorter than four
            // characters throws.
            sessionKey = sessionKey.substring(4);
            tempPart = Long.parseLong(otpRow.getKey(), 36) + Long.parseLong(sessionKey, 36) + Long.parseLong(otpTS, 36);
            String newValidation = Long.toString(tempPart.longValue(), 36);
            newValidation = newValidation.toUpperCase();
            newValidation = AccountCipher.md5(newValidation);
            newValidation = newValidation.toUpperCase();
            // Same scheme as onceToken, using the trimmed C0 and a triple md5 of otpTS as the
            // picker, which gives a second six-character string.
            validation = scramble(newValidation, AccountCipher.md5(AccountCipher.md5(AccountCipher.md5(otpTS).toUpperCase()).toUpperCase()).toUpperCase());

            // Check character: last key character + 10 (the value of "A") + last otpTS character,
            // all in base 36, keeping only the last digit of the sum. For example, Z (35) + 10 + 5
            // = 50 = "1E", so the check character is "E".
            String codeA = otpRow.getKey().substring(otpRow.getKey().length()- 1, otpRow.getKey().length());
            String codeB = otpTS.substring(otpTS.length()- 1, otpTS.length());
            tempPart = Long.parseLong(codeA, 36) + Long.parseLong("A", 36) + Long.parseLong(codeB, 36);
            String pool = Long.toString(tempPart.longValue(), 36);
            pool = pool.toUpperCase();
            String checkChar = pool.substring(pool.length()-1, pool.length());

            int otpKeyInt;
            String keyIndex;
            String analyzedIndex;
            String smTemp = "";
            String otpKey = otpRow.getKey();
            String otpKeyRev = new StringBuilder(otpKey).reverse().toString();
            // Each of otpTS's first four characters, read in base 36 and taken modulo the source
            // length, indexes the reversed source, so it counts from the source's end. Each pick
            // is prepended, so the result reads: validation pick, onceToken pick, second key pick,
            // first key pick. An otpTS shorter than four characters makes substring throw.
            otpKeyInt = Integer.parseInt(otpTS.substring(0, 1), 36) % otpKey.length();
            keyIndex = otpKeyRev.substring(otpKeyInt, otpKeyInt+1);
            analyzedIndex = keyIndex + smTemp;
            smTemp = analyzedIndex;
            otpKeyInt = Integer.parseInt(otpTS.substring(1, 2), 36) % otpKey.length();
            keyIndex = otpKeyRev.substring(otpKeyInt, otpKeyInt+1);
            analyzedIndex = keyIndex +smTemp;
            smTemp = analyzedIndex;

            String safeCode = onceToken;
            String safeCodeRev = new StringBuilder(safeCode).reverse().toString();
            otpKeyInt = Integer.parseInt(otpTS.substring(2, 3), 36) % safeCode.length();
            keyIndex = safeCodeRev.substring(otpKeyInt, otpKeyInt+1);
            analyzedIndex = keyIndex +smTemp;
            smTemp = analyzedIndex;
            safeCode = validation;
            safeCodeRev = new StringBuilder(safeCode).reverse().toString();
            otpKeyInt = Integer.parseInt(otpTS.substring(3, 4), 36) % safeCode.length();
            keyIndex = safeCodeRev.substring(otpKeyInt, otpKeyInt+1);
            analyzedIndex = keyIndex +smTemp;
            smTemp = analyzedIndex;
            // The fixed "A" prefix takes the place of the header parameter that
            // buildPaybarcodeFromRow uses.
            smTemp = "A"+smTemp;
            newValidation = smTemp;

            Number ultimate = 0L;
            // A missing or empty token leaves the offset at zero; otherwise the token's base-36
            // value modulo 35000 is added into the amount code.
            if (otpRow.getToken() != null && !otpRow.getToken().isEmpty()) {
                ultimate = Long.parseLong(otpRow.getToken(), 36) % 35000L;
            }
            smTemp = AccountCipher.md5(newValidation).toUpperCase();
            // Amount code is the last two md5 characters read in base 36, plus the decimal amount,
            // plus the token offset. For example, "1F" (51) + 100 + 0 = 151 = "47", padded to
            // "047". A sum above 46655 needs four base-36 digits, which makes "000".substring
            // throw.
            Integer sm_temp = Integer.parseInt(smTemp.substring(smTemp.length() - 2), 36);
            sm_temp += Integer.parseInt(amount.toString());
            sm_temp += ultimate.intValue();
            smTemp = Integer.toString(sm_temp, 36).toUpperCase();
            amount = "000".substring(smTemp.length()) + smTemp;
            newValidation = onceToken + validation + checkChar + amount;

            serial = "AAA" + otpRow.getId() + otpTS;
            validation = newValidation;
            row.setSerial(serial);
            row.setValidation(validation);
            row.getSerial();
            row.getValidation();
            AppUtil.releaseResources();
            return row;
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        return null;
    }

    /**
     * Same pipeline as generatePaybarcode, but for a row passed in by the caller, which is not
     * removed from the table here; header defaults to "A". The timestamp is in base 62, padded to
     * four characters, and the validation is only the check character plus the amount code. A null
     * row returns null; any other failure is reported and also returns null.
     */
    public static PaybarcodeRow buildPaybarcodeFromRow(String amount, String header,
                                                        PaybarcodeOtpRow otpRow) {
        try {
            PaybarcodeRow row = new PaybarcodeRow();
            String serial = "";
            String validation = "";
            String onceToken = "";
            String sessionKey = "";
            String personId = "";
            AppUtil app = AppUtil.getInstance();
            AppUtil.EncryptedPrefs enpref = app.new EncryptedPrefs();
            personId = enpref.getString("C3", "");
            sessionKey = enpref.getString("C0", "");

            if (otpRow == null) {
                return null;
            }

            if (header == null) {
                header = "A";
            }
            String otpTS = "";
            AppUtil app1 = AppUtil.getInstance();
            Number currentTimeFromC10 = app1.getC10Value();
            // Here the key part is the base-36 key modulo 1,000,000, while generatePaybarcode uses
            // 10,000,000, so the two builders give different timestamps for the same row.
            Number key_ts = Long.parseLong(otpRow.getKey(), 36) % 1000000L;
            Number exp_ts = otpRow.getExpiredAt().getTime() / 1000;
            Number local_ts = Calendar.getInstance().getTime().getTime() / 1000 - currentTimeFromC10.longValue();
            long serialTS_long  = exp_ts.longValue() - local_ts.longValue() + key_ts.longValue();
            StringBuffer serial_bf = new StringBuffer("");
            Stack<Character> serial_stack = new Stack<Character>();
            long serialTS_tmp = serialTS_long;
            // Encodes in base 62 by repeated division, pushing remainders on a stack and popping
            // them so the most significant digit comes first. For example, 72 pushes 'a' (10) and
            // then '1', which pop as "1a". A zero skips the loop and leaves an empty string. A
            // negative value gives a negative remainder, so charAt throws and the method returns
            // null.
            while (serialTS_tmp != 0) {
                //Pushing the remainder to stack
                serial_stack.push(BASE62_ALPHABET.charAt( (int) (serialTS_tmp % 62L)) );
                //Updating the number
                serialTS_tmp = serialTS_tmp / 62L;
            }
            //Poping the stack
            while (!serial_stack.isEmpty()) {
                serial_bf.append( serial_stack.pop() );
            }
            otpTS = serial_bf.toString();
            int otpTS_strlen = otpTS.length();
            //Add 0's in front of otpTS to meet the length requirement, which is 4
            StringBuilder add_str = new StringBuilder();
            // Pads to four characters, so "1a" becomes "001a" and zero becomes "0000". A value of
            // 62^4 or more already has five characters and is left unchanged, and the picks below
            // read only its first four.
            for (int i=0; i<(4-otpTS_strlen); i++) {
                add_str.append('0');
            }
            add_str.append(otpTS);
            otpTS = add_str.toString();
            AppUtil.refreshTimeBase();
            // The timestamp enters the sum as its base-62 value through decodeBase62, while the
            // md5 pickers below hash the base-62 text itself.
            Number tempPart = Long.parseLong(otpRow.getKey(), 36) + Long.parseLong(personId, 36) + Long.valueOf(decodeBase62(otpTS));
            String newToken = Long.toString(tempPart.longValue(), 36);
            newToken = newToken.toUpperCase();
            newToken = AccountCipher.md5(newToken);
            newToken = newToken.toUpperCase();
            onceToken = scramble(newToken, AccountCipher.md5(AccountCipher.md5(otpTS).toUpperCase()).toUpperCase());

            sessionKey = sessionKey.substring(4);
            tempPart = Long.parseLong(otpRow.getKey(), 36) + Long.parseLong(sessionKey, 36) + Long.valueOf(decodeBase62(otpTS));
            String newValidation = Long.toString(tempPart.longValue(), 36);
            newValidation = newValidation.toUpperCase();
            newValidation = AccountCipher.md5(newValidation);
            newValidation = newValidation.toUpperCase();
            validation = scramble(newValidation, AccountCipher.md5(AccountCipher.md5(AccountCipher.md5(otpTS).toUpperCase()).toUpperCase()).toUpperCase());

            String codeA = otpRow.getKey().substring(otpRow.getKey().length()- 1, otpRow.getKey().length());
            String codeB = otpTS.substring(otpTS.length() - 1, otpTS.length());
            // The header's base-36 value replaces the constant "A", and the last otpTS character
            // is read in base 62. For example, key 'Z' (35) + 'b' (11) + header 'A' (10) = 56 =
            // "1K", so the check character is "K". A header that is not base 36 throws.
            tempPart = Long.parseLong(codeA, 36) + Long.valueOf(decodeBase62(codeB)) + Long.parseLong(header, 36);
            String pool = Long.toString(tempPart.longValue(), 36);
            pool = pool.toUpperCase();
            String checkChar = pool.substring(pool.length()-1, pool.length());

            int otpKeyInt;
            String keyIndex;
            String analyzedIndex;
            String smTemp = "";
            String otpKey = otpRow.getKey();
            String otpKeyRev = new StringBuilder(otpKey).reverse().toString();
            // otpTS characters are read in base 62 here, so a position can be as high as 61 before
            // the modulo.
            otpKeyInt = Integer.valueOf(decodeBase62(otpTS.substring(0, 1))) % otpKey.length();
            keyIndex = otpKeyRev.substring(otpKeyInt, otpKeyInt+1);
            analyzedIndex = keyIndex + smTemp;
            smTemp = analyzedIndex;
            otpKeyInt = Integer.valueOf(decodeBase62(otpTS.substring(1, 2))) % otpKey.length();
            keyIndex = otpKeyRev.substring(otpKeyInt, otpKeyInt+1);
            analyzedIndex = keyIndex +smTemp;
            smTemp = analyzedIndex;

            String safeCode = onceToken;
            String safeCodeRev = new StringBuilder(safeCode).reverse().toString();
            otpKeyInt = Integer.valueOf(decodeBase62(otpTS.substring(2, 3))) % safeCode.length();
            keyIndex = safeCodeRev.substring(otpKeyInt, otpKeyInt+1);
            analyzedIndex = keyIndex +smTemp;
            smTemp = analyzedIndex;
            safeCode = validation;
            safeCodeRev = new StringBuilder(safeCode).reverse().toString();
            otpKeyInt = Integer.valueOf(decodeBase62(otpTS.substring(3, 4))) % safeCode.length();
            keyIndex = safeCodeRev.substring(otpKeyInt, otpKeyInt+1);
            analyzedIndex = keyIndex +smTemp;
            smTemp = analyzedIndex;
            // The header prefix changes the md5 input, and through it the amount code.
            smTemp = header + smTemp;
            newValidation = smTemp;

            Number ultimate = 0L;
            if (otpRow.getToken() != null && otpRow.getToken().isEmpty() != true) {
                ultimate = Long.parseLong(otpRow.getToken(), 36) % 35000L;
            }
            smTemp = AccountCipher.md5(newValidation).toUpperCase();
            Integer sm_temp = Integer.parseInt(smTemp.substring(smTemp.length() - 2), 36);
            sm_temp += Integer.parseInt(amount);
            sm_temp += ultimate.intValue();
            smTemp = Integer.toString(sm_temp, 36).toUpperCase();
            amount = "000".substring(smTemp.length()) + smTemp;
            // onceToken and validation are left out of the result; they only steer the character
            // picks that feed the md5 above.
            newValidation = checkChar + amount;

            // Serial is "PI" + row id + the base-62 timestamp of four or more characters.
            serial = "PI" + otpRow.getId() + otpTS;
            validation = newValidation;
            row.setSerial(serial);
            row.setValidation(validation);
            row.getSerial();
            row.getValidation();
            AppUtil.releaseResources();
            return row;
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        return null;
    }

    /**
     * Picks six characters of newToken and returns them in reverse order of picking. Each pick
     * reads one of the last six characters of the second argument in base 36, takes it modulo
     * newToken's length, and counts that far from newToken's end. For example, with a 32-character
     * newToken, a last character 'Z' (35) selects the fourth character from the end. A second
     * argument shorter than six characters or containing a non-base-36 character throws, and so
     * does an empty newToken (modulo zero).
     */
    private static String scramble(String newToken, String onceToken) {
        int iTemp = 0;
        int ublen = 6;
        String newOnceToken = "";
        String xTmp = "";
        int newTokenLen = newToken.length();

        String reverse_otpToken = new StringBuilder(newToken).reverse().toString();
        String reverse_recoverToken = new StringBuilder(onceToken).reverse().toString();
        for (int i = 0; i < ublen; i++) {
            iTemp = Integer.parseInt(reverse_recoverToken.substring(i, i + 1), 36) % newTokenLen;
            xTmp = reverse_otpToken.substring(iTemp, iTemp + 1);
            newOnceToken += xTmp;
        }
        newOnceToken = new StringBuilder(newOnceToken).reverse().toString();
        return newOnceToken;
    }

    /**
     * Deletes each row whose expiry is earlier than seven minutes from now, which are the rows
     * pollNextOtpRow would not choose. Rows are fetched and deleted one at a time; a SQLException
     * stops the loop and is reported, leaving the remaining rows in place.
     */
    public static void deleteExpiredRows() {
        try {
            Calendar curDateTime = Calendar.getInstance();
            curDateTime.add(Calendar.MINUTE, 7);
            Date expiredThreshold = curDateTime.getTime();

            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            // The DAO is cached on the shared helper, so whichever of these methods runs first
            // creates it and the others reuse it.
            if (helper.paybarcodeOtpDao == null){
                helper.paybarcodeOtpDao = helper.getDao(PaybarcodeOtpRow.class);
            }
            Dao<PaybarcodeOtpRow, String> otpDao = helper.paybarcodeOtpDao;
            QueryBuilder<PaybarcodeOtpRow, String> qb = otpDao.queryBuilder();
            qb.where().lt("expired_at", expiredThreshold);
            PreparedQuery<PaybarcodeOtpRow> prepQuery = qb.prepare();
            List<PaybarcodeOtpRow> rowList = otpDao.query(prepQuery);
            for (final PaybarcodeOtpRow row : rowList){
                otpDao.delete(row);
            }
        } catch (SQLException ex) {
            AppUtil.reportException(ex);
        }
    }

    /**
     * Same query as deleteExpiredRows without a where clause, so it removes every OTP row one at a
     * time.
     */
    public static void deleteAllRows() {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.paybarcodeOtpDao == null){
                helper.paybarcodeOtpDao = helper.getDao(PaybarcodeOtpRow.class);
            }
            Dao<PaybarcodeOtpRow, String> otpDao = helper.paybarcodeOtpDao;
            QueryBuilder<PaybarcodeOtpRow, String> qb = otpDao.queryBuilder();
            PreparedQuery<PaybarcodeOtpRow> prepQuery = qb.prepare();
            List<PaybarcodeOtpRow> rowList = otpDao.query(prepQuery);
            for (final PaybarcodeOtpRow row : rowList){
                otpDao.delete(row);
            }
        } catch (SQLException ex) {
            AppUtil.reportException(ex);
        }
    }

    /**
     * Hands the rows and the cached DAO to the shared batch writer; only SQLException is caught
     * here.
     */
    public static void saveOtpRows(List<PaybarcodeOtpRow> rowList){
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.paybarcodeOtpDao == null){
                helper.paybarcodeOtpDao = helper.getDao(PaybarcodeOtpRow.class);
            }
            dbwOtpRow.saveInTransaction(helper.paybarcodeOtpDao, rowList);
        } catch (SQLException e){
            AppUtil.reportException(e);
        }
    }

    /**
     * Copies the query result into a CopyOnWriteArrayList; after a failure the list is empty or
     * holds only the rows added so far.
     */
    public static CopyOnWriteArrayList<PaybarcodeOtpRow> loadAllOtpRows() {
        CopyOnWriteArrayList<PaybarcodeOtpRow> rowList = new CopyOnWriteArrayList<>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.paybarcodeOtpDao == null) {
                helper.paybarcodeOtpDao = helper.getDao(PaybarcodeOtpRow.class);
            }
            List<PaybarcodeOtpRow> qRes = helper.paybarcodeOtpDao.queryForAll();
            for (final PaybarcodeOtpRow row : qRes) {
                rowList.add(row);
            }
        } catch (SQLException ex){
            AppUtil.reportException(ex);
        }
        finally {
            // A return inside finally discards any exception from the try block, not only
            // SQLException, so callers get a list and never null.
            return rowList;
        }
    }

    /**
     * Picks the row with the earliest expiry that is more than seven minutes away and deletes it,
     * so each row is handed out once. Returns null when no row qualifies or on any exception.
     */
    public static PaybarcodeOtpRow pollNextOtpRow(){
        PaybarcodeOtpRow popOtpRow = null;
        try {
            Calendar curDateTime = Calendar.getInstance();
            curDateTime.add(Calendar.MINUTE, +7);
            Date expiredThreshold = curDateTime.getTime();

            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.paybarcodeOtpDao == null){
                helper.paybarcodeOtpDao = helper.getDao(PaybarcodeOtpRow.class);
            }
            Dao<PaybarcodeOtpRow, String> otpDao = helper.paybarcodeOtpDao;
            QueryBuilder<PaybarcodeOtpRow, String> qb = otpDao.queryBuilder();
            qb.where().gt("expired_at", expiredThreshold);
            qb.orderBy("expired_at", true);
            PreparedQuery<PaybarcodeOtpRow> prepQuery = qb.prepare();
            List<PaybarcodeOtpRow> qRes = otpDao.query(prepQuery);
            if (qRes.size() > 0) {
                // pick the first row
                popOtpRow = qRes.get(0);
                otpDao.delete(popOtpRow);
            }
            return popOtpRow;
        } catch (Exception ex) {
            AppUtil.reportException(ex);
            return null;
        }
    }

    /**
     * Turns a base-62 string into its decimal text; for example, "1a" = 1×62 + 10, giving "72".
     * Null, empty, or any character outside 0-9, a-z and A-Z yields "-1", which callers parse as
     * the number -1.
     */
    private static String decodeBase62(String value) {
        // Check the value
        if(value == null || value.isEmpty()) {
            return "-1";
        }
        if(!value.matches("[0-9a-zA-Z]+")) {
            return "-1";
        }

        // Convert to value array
        char values[] = value.toCharArray();

        // Count value
        long result = 0;
        for(int i = 0; i < values.length; i++) {
            int digit = BASE62_ALPHABET.indexOf(values[i]);
            // Math.pow returns a double, and the compound += casts the sum back to long.
            result += digit * Math.pow(62, (values.length - i - 1));
        }

        // Return the result
        return String.valueOf(result);
    }
}
