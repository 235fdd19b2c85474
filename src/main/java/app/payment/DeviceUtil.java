/*
 * Gathers device identifiers (IMEI or subscriber id, Bluetooth address, Android id, SIM serial,
 * model) and date-based keys for the payment code, and checks for signs of root. buildDeviceInfo
 * and getDeviceId read the same identifiers in the same order: the first nests them in a JSON
 * object, the second joins them with "||" and hashes the result. Every lookup goes through the
 * application object from AppUtil.getInstance(), and failed lookups become "" or "NULL" rather
 * than exceptions. The JSON keys are built at run time by decodeString from the shared xorKey.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public final class DeviceUtil {

    /**
     * Formats the current local time and appends a fixed eight-zero suffix, so the three day keys
     * differ only in the formatted date part.
     */
    public static String getTodayKey() {
        Calendar calendar = Calendar.getInstance();
        DateFormat formatter = new SimpleDateFormat("");
        return new StringBuilder().append(formatter.format(calendar.getTime())).append("00000000").toString();
    }

    public static String getTomorrowKey() {
        Calendar instance = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so this moves one day forward and carries across month and
        // year ends.
        instance.add(5, 1);
        DateFormat dateFormat = new SimpleDateFormat("");
        return new StringBuilder().append(dateFormat.format(instance.getTime())).append("00000000").toString();
    }

    public static String getYesterdayKey() {
        Calendar instance = Calendar.getInstance();
        // Moves back one day in the same way, so on the first of a month the key carries the
        // previous month's last day.
        instance.add(5, -1);
        DateFormat format = new SimpleDateFormat("");
        return new StringBuilder().append(format.format(instance.getTime())).append("00000000").toString();
    }

    /**
     * Any exception while building, including one from a key lookup, is caught and yields an empty
     * object instead of a partial one.
     */
    public static JSONObject buildDeviceInfo(String collectedDate) {
        try {
            JSONObject objectInfo = new JSONObject();
            objectInfo.put(decodeString(new char[]{}).intern(), getImei());
            // A literal "NULL" fills the second identifier slot, matching the "||NULL||" segment
            // in getDeviceId.
            objectInfo.put(decodeString(new char[]{}).intern(), "NULL");
            objectInfo.put(decodeString(new char[]{}).intern(), getBluetoothAddress());
            objectInfo.put(decodeString(new char[]{}).intern(), Settings.Secure.getString(AppUtil.getInstance().getContentResolver(), "android_id"));
            objectInfo.put(decodeString(new char[]{}).intern(), getSimSerialNumber());

            JSONObject result = new JSONObject();
            result.put(decodeString(new char[]{}).intern(), objectInfo);
            String modelKey = decodeString(new char[]{}).intern();
            // The "android " prefix takes 8 of the 50 characters, so a model name longer than 42
            // characters is cut short.
            String manufactureMaker = new StringBuilder("android ").append(Build.MODEL).toString();
            // the model entry is limited to 50 characters
            if (manufactureMaker.length() > 50) {
                manufactureMaker = manufactureMaker.substring(0, 50);
            }
            result.put(modelKey, manufactureMaker);
            result.put(decodeString(new char[]{}).intern(), getSimSerialNumber());
            result.put(decodeString(new char[]{}).intern(), collectedDate);
            result.put(decodeString(new char[]{}).intern(), "");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static String getDeviceId() {
        StringBuilder stringBuilder = new StringBuilder();
        // The field order and "||" separators decide the hash, so changing either gives every
        // device a new id.
        stringBuilder.append(getImei()).append("||NULL||").append(getBluetoothAddress()).append("||").append(Settings.Secure.getString(AppUtil.getInstance().getContentResolver(), "android_id")).append("||").append(getSimSerialNumber());
        // The joined string goes to AccountCipher.sha256Salted and only its result leaves this
        // method.
        String uniqueProperty = AccountCipher.sha256Salted(stringBuilder.toString());
        return uniqueProperty;
    }

    public static String getImei() {
        try {
            TelephonyManager tManager = (TelephonyManager) AppUtil.getInstance().getSystemService("phone");
            // A null device id throws at length() below and ends in the catch, which returns "".
            String imeiStr = tManager.getDeviceId();
            if (imeiStr.length() > 0) {
                return imeiStr;
            }
            // fall back to the subscriber id when there is no device id
            String subscriberId = tManager.getSubscriberId();
            if (subscriberId.length() > 0) {
                return subscriberId;
            }
            return "";
        } catch (Exception e) {
            AppUtil.reportFailure();
            return "";
        }
    }

    /**
     * Always returns a non-null string, with "" standing for an address that is unavailable.
     */
    private static String getBluetoothAddress() {
        String bluetoothAddress;
        // Android 6.0 and later read the address from the secure settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothAddress = Settings.Secure.getString(AppUtil.getInstance().getContentResolver(), "bluetooth_address");
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                bluetoothAddress = "";
            } else {
                bluetoothAddress = bluetoothAdapter.getAddress();
            }
        }
        // Both branches can leave null, from a missing setting or adapter address, so it is
        // normalised once here.
        if (bluetoothAddress == null) {
            bluetoothAddress = "";
        }
        return bluetoothAddress;
    }

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(AppUtil.getInstance().getContentResolver(), "android_id");
        return androidId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The Android release and build of this device, for example "9/5012345".
     */
    public static String getOsInfo(Context context) {
        // Reads only Build constants, so the value is the same on every call.
        return Build.VERSION.RELEASE + "/" + Build.VERSION.INCREMENTAL;
    }

    /**
     * 0 while the device shows no sign of being rooted; 1 when an su binary sits on one of the
     * usual paths. The start screen refuses to go on unless this is 0.
     */
    public static int getStatus(Context context) {
        // Returns as soon as one path exists, so the order of the paths does not change the
        // result.
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    @SuppressLint("HardwareIds")
    private static String getSimSerialNumber() {
        TelephonyManager telManager = (TelephonyManager) AppUtil.getInstance().getSystemService("phone");
        // Without the phone-state permission the placeholder "NULL" is returned before any
        // telephony call.
        if (ActivityCompat.checkSelfPermission(AppUtil.getInstance(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return "NULL";
        }
        String serialNum = null;
        if (telManager != null) {
            try {
                serialNum = telManager.getSimSerialNumber();
            } catch (Exception e) {
                AppUtil.reportException(e);
                return "NULL";
            }
        }
        // A missing service, a null serial and an empty serial all become "NULL", so callers never
        // see "" from this method.
        if (serialNum == null || serialNum.equals("")) {
            serialNum = "NULL";
        }
        return serialNum;
    }

    private static long xorKey;

    static {
        // Set in the static initializer, so it is ready before any static method can call
        // decodeString.
        xorKey = -2605124845725483021L;
    }

    // The first char is the shift; every following char is XOR-masked with its index times the shift and the key.
    private static String decodeString(char[] s) {
        char shift = s[0];
        char[] result = new char[s.length - 1];
        for (int i = 1; i < s.length; ++i) {
            // The cast to char keeps only the low 16 bits, so only the low 16 bits of xorKey
            // affect the output, and the result is one char shorter than the input.
            result[i - 1] = (char) (int) (s[i] ^ (i * shift) ^ xorKey);
        }
        String decoded = new String(result);
        return decoded;
    }
}
