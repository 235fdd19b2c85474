/*
 * Static string checks for form input, plus an unrelated Converter implementation; the two share
 * no state. The checks cover two letter-and-digit ID formats with weighted check digits, password
 * shape, two-digit expiry years and year/month pairs, card numbers by the Luhn sum, several
 * code-prefix and checksum rules, and a comparison with the installed app version. The instance
 * side only holds four codecs and encoders, which the three-argument constructor builds and the
 * Converter getters hand out.
 */
package app.payment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

public final class PasswordRules implements Converter<StreamDescriptorHolder, ResourceData> {

    private Codec<File, ResourceData> fileLoader;
    private Codec<StreamDescriptorHolder, ResourceData> dataLoader;
    private StreamEncoder<ResourceData> cacheEncoder;
    private StreamEncoder<StreamDescriptorHolder> sourceEncoder;

    /**
     * Accepts one uppercase letter then nine digits; the pattern rejects lowercase, so toUpperCase
     * changes nothing. The letter's index in the sorted aryIDEn, found by binary search, picks its
     * value from aryIDNum.
     */
    public static boolean isValidTwId(String twId) {

        if (!Pattern.compile("^[A-Z]{1}[0-9]{9}$").matcher(twId).matches()) {
            return false;
        }

        String id = twId.toUpperCase();
        char[] aryIDEn = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        int[] aryIDNum = {1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38, 47,
                56, 65, 74, 83, 21, 3, 12, 30};
        int intEnNum = Arrays.binarySearch(aryIDEn, id.charAt(0));
        int ID2 = 8;
        int intTotal = 0;
        // Digits 1 to 8 get weights 8 down to 1, and digit 9 gets weight 0, so the check digit
        // itself adds nothing to the total.
        for (int i = 1; i < 10; i++) {
            intTotal += Integer.parseInt(Character.toString(id.charAt(i))) * ID2;
            ID2--;
        }
        // Example A123456789: the letter value is 1 and the weighted digits are
        // 8+14+18+20+20+18+14+8 = 120, so the total is 121. The check is (10 - 1) % 10 = 9, which
        // matches the last digit, so the ID passes.
        int intCheckNum = (10 - (aryIDNum[intEnNum] + intTotal) % 10) % 10;
        return Integer.parseInt(Character.toString(id.charAt(9))) == intCheckNum ? true : false;
    }

    /**
     * Accepts a letter, then A to D, then eight digits, the last being a check digit. matches()
     * requires the whole string to fit even without anchors.
     */
    public static boolean isValidResidentId(String creditId) {

        if (!Pattern.compile("[A-Z]{1}[A-D]{1}[0-9]{8}").matcher(creditId).matches()) {
            return false;
        }

        char[] aryIDEn = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        int[] aryIDNum1 = {1, 10, 9, 8, 7, 6, 5, 4, 9, 3, 2, 2, 11, 10, 8, 9, 8, 7, 6, 5, 4, 3,
                11, 3, 12, 10};
        int[] aryIDNum2 = {0, 8, 6, 4, 2, 0, 8, 6, 2, 4, 2, 0, 8, 6, 0, 4, 2, 0, 8, 6, 4, 2, 6, 0,
                8, 4};
        char[] ID = creditId.toUpperCase().toCharArray();
        int intEnNum1 = Arrays.binarySearch(aryIDEn, ID[0]);
        int intEnNum2 = Arrays.binarySearch(aryIDEn, ID[1]);
        int ID2 = 7;
        // The two letters contribute through separate tables, then digits 2 to 8 are weighted 7
        // down to 1. Example AA12345675: 1 + 0 + (7+12+15+16+15+12+7) = 85, and the check is (10 -
        // 5) % 10 = 5, equal to the last digit.
        int intSum = aryIDNum1[intEnNum1] + aryIDNum2[intEnNum2];
        for (int i = 2; i < 9; i++) {
            intSum += Character.digit(ID[i], 10) * ID2;
            ID2--;
        }
        int intCheckNum = (10 - intSum % 10) % 10;
        return intCheckNum == Character.digit(ID[9], 10) ? true : false;
    }

    /**
     * Requires 6 to 15 characters from the first class, at least one from the letter class and at
     * least one digit. For example, abc123 passes, while abcdef and 123456 fail.
     */
    public static boolean isValidPassword(String password) {
        if (!Pattern.compile("^[0-9a-zA-z]{6,15}$").matcher(password).matches()) {
            return false;
        }

        if (!Pattern.compile(".*[a-zA-z]{1}.*").matcher(password).matches()) {
            return false;
        }

        if (!Pattern.compile(".*[0-9]{1}.*").matcher(password).matches()) {
            return false;
        }

        return true;
    }

    /**
     * Adds 2000 to the input and accepts the result only if it lies between the current year and
     * 20 years later, inclusive. An empty string gives false; other non-numeric text throws
     * NumberFormatException.
     */
    public static boolean isValidExpiryYear(String year) {
        boolean valid = false;
        if (!year.equals("")) {
            int iYear = Integer.parseInt(year) + 2000;
            Calendar now = Calendar.getInstance();
            if (iYear >= now.get(Calendar.YEAR) && iYear <= now.get(Calendar.YEAR) + 20)
                valid = true;
        }
        return valid;
    }

    /**
     * Calendar.MONTH is zero-based, so month 3 moves the copy of now to the fourth month, and 12
     * rolls leniently into January of the next year. Day and time stay as now, so the result is
     * true until that same day and time in the month after the given one. An empty year or month
     * gives false.
     */
    public static boolean isFutureYearMonth(String year, String month) {
        boolean valid = false;
        if (!year.equals("")) {
            if (!month.equals("")) {
                int iYear = Integer.parseInt(year) + 2000;
                int iMonth = Integer.parseInt(month);
                Calendar now = Calendar.getInstance();
                Calendar expiry = Calendar.getInstance();

                expiry.set(Calendar.YEAR, iYear);
                expiry.set(Calendar.MONTH, iMonth);

                if (expiry.getTimeInMillis() > now.getTimeInMillis()) valid = true;
            }
        }

        return valid;
    }

    private static boolean isCjkChar(char mChar) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(mChar);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * Stops at the first non-CJK character; an empty string yields true.
     */
    public static boolean isAllCjk(String cjkText) {
        boolean valid = true;
        char[] arr = cjkText.toCharArray();
        for (int i = 0; i < cjkText.length(); i++) {
            isCjkChar(arr[i]);
            AppUtil.logDebug();
            if (!isCjkChar(arr[i])) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * A long holds all 16 digits. sumLuhnDigits doubles every second digit from the right, and the
     * loop below adds the rest starting at the last digit; the number passes when the combined sum
     * ends in 0. Example 4111111111111111: 7 × 2 + 8 = 22 plus 8 plain ones gives 30, so true.
     */
    public static boolean isValidLuhn(String creditNo) {
        boolean valid = false;
        if (Pattern.compile("[0-9]{15,16}").matcher(creditNo).matches()) {
            long number = Long.parseLong(creditNo);
            int sum1 = sumLuhnDigits(number);
            int sum2 = 0;
            while (number > 0) {
                sum2 += (int) (number % 10);
                number /= 100;
            }
            int sum = (sum1 + sum2) % 10;
            valid = (sum == 0);
        }
        return valid;
    }

    /**
     * Dropping the last digit first makes the loop start at the second-rightmost digit and take
     * every second one. A doubled value of 10 or more has its digits added, so 7 becomes 14 and
     * then 5.
     */
    private static int sumLuhnDigits(long number) {
        number = number / 10;
        int sum = 0;
        while (number > 0) {
            int digit2 = (int) (number % 10) * 2;
            if (digit2 >= 10) digit2 = (digit2 / 10) + (digit2 % 10);
            sum += digit2;
            number /= 100;
        }
        return sum;
    }

    /**
     * Compares the dotted versions segment by segment as integers and returns true only when the
     * first differing segment is larger in currentVersion; 1.2.10 against an installed 1.2.9 is
     * true. Null, empty, equal or differently segmented input gives false. Only
     * NameNotFoundException is caught, so a non-numeric segment throws NumberFormatException.
     */
    public static boolean isVersionGreater(String currentVersion) {

        try {

            if (currentVersion == null || currentVersion.isEmpty())
                return false;

            PackageInfo pInfo = AppUtil.getInstance()
                    .getPackageManager()
                    .getPackageInfo(AppUtil.getInstance().getPackageName(), 0);

            String lastVersion = pInfo.versionName;

            String[] currentArr = currentVersion.split("\\.");
            String[] lastArr = lastVersion.split("\\.");

            if (currentArr.length != lastArr.length)
                return false;

            for (int i = 0; i < currentArr.length; i++) {
                int c = Integer.parseInt(currentArr[i]);
                int l = Integer.parseInt(lastArr[i]);

                if (c > l)
                    return true;
                else if (c < l)
                    return false;
            }

            return false;

        } catch (PackageManager.NameNotFoundException e) {
            AppUtil.reportException(e);
            return false;
        }
    }

    /**
     * True only for strings of length 11, 15 or 16 that contain none of the listed characters,
     * including space; any single match makes counter nonzero.
     */
    public static boolean hasNoSpecialChars(String creditNo) {

        if (creditNo.length() == 15 || creditNo.length() == 16 || creditNo.length() == 11) {
            int counter = 0;
            String[] specialChars = {"+", "-", "/", "%", "*", ".", "$", " "};
            for (int k = 0; k < specialChars.length; k++) {
                if (creditNo.contains(specialChars[k])) {
                    counter++;
                }
            }
            return (counter == 0);
        } else
            return false;
    }

    /**
     * Weights the eight digits by 1,2,1,2,1,2,4,1 and passes when the digit sums of the products
     * total a multiple of 10. Any exception, such as one from a non-digit or a string shorter than
     * eight characters, returns false.
     */
    public static boolean isValidChecksum8(String checksum) {
        try {

            int[] coefficient = {1, 2, 1, 2, 1, 2, 4, 1};

            int[] intArray = new int[8];
            int[] intTotal = new int[8];

            for (int i = 0; i < 8; i++) {
                intArray[i] = Integer.parseInt(String.valueOf(checksum.charAt(i)));
            }

            for (int i = 0; i < 8; i++) {
                intArray[i] *= coefficient[i];
            }

            // total case <10 then as default
            // total case >=10 then tens digit + unit digit
            for (int i = 0; i < 8; ++i) {
                if (intArray[i] < 10)
                    intTotal[i] = intArray[i];
                else {
                    intTotal[i] = Integer.parseInt(String.valueOf(intArray[i]).substring(0, 1)) +
                            Integer.parseInt(String.valueOf(intArray[i]).substring(1, 2));
                }
            }

            int intSum = 0;
            for (int i = 0; i < 8; i++) {
                intSum += intTotal[i];
            }

            if (intSum % 10 == 0) {
                return true;
            } else {

                // special case when the digit at index 6 is 7
                if (checksum.charAt(6) == '7') {

                    // With a 7 at index 6 the product is 28, whose digit sum is 10. case1 counts
                    // that position as 0 and case2 as 1, and either total ending in 0 passes.
                    int case1 = intTotal[0] +
                            intTotal[1] +
                            intTotal[2] +
                            intTotal[3] +
                            intTotal[4] +
                            intTotal[5] +
                            intTotal[7];

                    int case2 = intTotal[0] +
                            intTotal[1] +
                            intTotal[2] +
                            intTotal[3] +
                            intTotal[4] +
                            intTotal[5] +
                            1 +
                            intTotal[7];

                    if (case1 % 10 == 0 || case2 % 10 == 0)
                        return true;
                    else
                        return false;

                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Needs exactly 15 characters. The first two pass when they are two digits above 14, or when
     * they hold at least one letter and otherwise only digits: 15 and A1 pass, while 07 and two
     * symbols fail. A non-numeric section leaves admCode at 0.
     */
    public static boolean isValidCode15(String checksum) {
        if (checksum.length() != 15)
            return false;

        String admSection = checksum.substring(0, 2);
        int admCode = 0;
        if (Pattern.compile("^[0-9]{2}$").matcher(admSection).matches()) {
            admCode = Integer.parseInt(admSection);
        }

        if (admCode > 14 || Pattern.compile("[0-9]*[a-zA-Z]+[0-9]*").matcher(admSection).matches()) {
            return true;
        }

        return false;
    }

    /**
     * Needs at least 16 characters. It passes when the first character is 0, otherwise only when
     * the first three characters are one of the nine listed prefixes.
     */
    public static boolean isValidCode16Prefix(String checksum) {

        if (checksum.length() < 16)
            return false;

        String admSection = checksum.substring(0, 1);

        if (admSection.startsWith("0"))
            return true;

        ArrayList<String> admCodes = new ArrayList<>();

        admCodes.add("ZZZ");
        admCodes.add("AZZ");
        admCodes.add("HZZ");
        admCodes.add("BZZ");
        admCodes.add("CZZ");
        admCodes.add("EZZ");
        admCodes.add("DZZ");
        admCodes.add("FZZ");
        admCodes.add("GZZ");

        String prefix = checksum.substring(0, 3);
        return admCodes.contains(prefix);
    }

    /**
     * The first character must be an uppercase letter or 1, 2 or 3, and the second one of H, K, L,
     * M, N, P, Q, R, S or T. An empty input, or one character that passes the first check, throws
     * StringIndexOutOfBoundsException from substring.
     */
    public static boolean isValidPrefixPair(String checksum) {

        ArrayList<String> admCodes = new ArrayList<>();
        admCodes.add("A");
        admCodes.add("E");
        admCodes.add("I");
        admCodes.add("B");
        admCodes.add("M");
        admCodes.add("R");
        admCodes.add("H");
        admCodes.add("O");
        admCodes.add("C");
        admCodes.add("F");
        admCodes.add("G");
        admCodes.add("K");
        admCodes.add("P");
        admCodes.add("J");
        admCodes.add("N");
        admCodes.add("D");
        admCodes.add("U");
        admCodes.add("L");
        admCodes.add("Q");
        admCodes.add("T");
        admCodes.add("V");
        admCodes.add("W");
        admCodes.add("X");
        admCodes.add("Y");
        admCodes.add("Z");
        admCodes.add("S");
        admCodes.add("1");
        admCodes.add("2");
        admCodes.add("3");

        String admSection = checksum.substring(0, 1);
        if (!admCodes.contains(admSection))
            return false;

        ArrayList<String> pairAdmCodes = new ArrayList<>();
        pairAdmCodes.add("H");
        pairAdmCodes.add("K");
        pairAdmCodes.add("L");
        pairAdmCodes.add("M");
        pairAdmCodes.add("N");
        pairAdmCodes.add("P");
        pairAdmCodes.add("Q");
        pairAdmCodes.add("R");
        pairAdmCodes.add("S");
        pairAdmCodes.add("T");

        String nextLetter = checksum.substring(1, 2);
        return pairAdmCodes.contains(nextLetter);
    }

    /**
     * Leaves all four codecs null, so the Converter getters return null for an instance built this
     * way.
     */
    public PasswordRules() {
    }

    /**
     * One ResourceDataLoader, built from both converters' source decoders and the pool, serves as
     * the source decoder. Wrapped in ImageStreamLoader and FileModelLoader, it also serves as the
     * cache decoder. The cache encoder pairs both converters' encoders, while the source encoder
     * comes from the bitmap converter alone.
     */
    public PasswordRules(final Converter<StreamDescriptorHolder, Bitmap> bitmapConverter, final Converter<InputStream, GifDrawable> gifConverter, final BitmapPool bitmapPool) {
        ResourceDataLoader imageStreamLoader = new ResourceDataLoader(bitmapConverter.getSourceDecoder(), gifConverter.getSourceDecoder(), bitmapPool);
        fileLoader = new FileModelLoader<>(new ImageStreamLoader(imageStreamLoader));
        dataLoader = imageStreamLoader;

        cacheEncoder = new ImageEncoder(bitmapConverter.getEncoder(), gifConverter.getEncoder());
        sourceEncoder = bitmapConverter.getSourceEncoder();
    }

    @Override
    public Codec<File, ResourceData> getCacheDecoder() {
        return fileLoader;
    }

    @Override
    public Codec<StreamDescriptorHolder, ResourceData> getSourceDecoder() {
        return dataLoader;
    }

    @Override
    public StreamEncoder<StreamDescriptorHolder> getSourceEncoder() {
        return sourceEncoder;
    }

    @Override
    public StreamEncoder<ResourceData> getEncoder() {
        return cacheEncoder;
    }

}
