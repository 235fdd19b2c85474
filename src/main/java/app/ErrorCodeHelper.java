/*
 * Maps server error codes, mostly as strings and a few as ints, to yes/no category checks and to
 * Traditional Chinese user messages. The static predicates test a code against fixed arrays or
 * literal codes and keep no state. Messages go through a shared instance: getInstance returns it,
 * withErrorMessage stores the server's err_message text on it, and getErrorMessage picks a table
 * message, which that stored text overrides when it is not empty. The text stays on the shared
 * object, so withErrorMessage should run before getErrorMessage for each error, or a message kept
 * from an earlier response is returned.
 */
package app;

import app.payment.AppUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so the implicit public one lets callers create separate instances,
 * each with its own errorMessage; getInstance hands out the single shared one.
 */
public final class ErrorCodeHelper {
    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static ErrorCodeHelper instance = null;

    /**
     * 36xxxxxx繳費模組的錯誤代碼
     */
    private static String[] billErrorCodes = {"36001", "36002", "36003", "36004", "36005", "36006", "36007", "36008", "36009", "36010", "36011", "36012", "36013"};
    /**
     * 37xxxxxx繳費模組的錯誤代碼
     */
    private static String[] accountErrorCodes = {"37001", "37002", "37003", "37004", "37005", "37006", "37007", "37008", "37009"};
    /**
     * 18xxxxxx車輛管理相關/交易的錯誤代碼
     */
    private static String[] vehicleErrorCodes = {"18001", "18002", "18003", "18004", "18005", "18006", "18007", "18008", "18009", "18010", "18016", "18017", "18046", "18047", "18062", "18101", "18102", "18103", "18104", "18105", "18106", "18107", "18200", "18201"};
    /**
     * 10xxxxxx店碼Storecode相關
     */
    private static String[] storeErrorCodes = {"10001", "10005"};
    /**
     * Codes in the 80xxx range. getErrorMessage gives 80001-80003 one shared text and 80004
     * another. The order of entries does not matter, because lookup is an equality scan.
     */
    private static String[] cardErrorCodes = {"80001", "80002", "80004", "80003"};
    /**
     * 12xxxxxx訂單相關
     */
    private static String[] orderErrorCodes = {"12004", "12022", "12023", "12025", "12027", "12029", "12034", "12035", "12036", "12043", "12045", "12057"};
    /**
     * Codes in the 22xxx range; each of the eight has its own message branch in getErrorMessage.
     */
    private static String[] memberErrorCodes = {"22001", "22002", "22003", "22004", "22005", "22006", "22007", "22008"};
    /**
     * Short numeric codes; 821 also has a dedicated check in isCode821.
     */
    private static String[] paymentErrorCodes = {"123", "601", "610", "612", "613", "614", "821", "826"};
    /**
     * 954xxxxx邀請好友相關
     */
    private static String[] inviteErrorCodes = {"95400001", "95400002", "95400003", "95400004"};
    /**
     * Includes the negative code "-2099". Comparisons are on the string form, so the input must
     * carry the minus sign to match.
     */
    private static String[] miscErrorCodes = {"6201", "10000", "10007", "-2099"};
    /**
     * Mixes positive codes with "-2003"; the string "2003" without the sign matches nothing here.
     */
    private static String[] transferErrorCodes = {"2001", "2002", "-2003", "2004", "2005", "2006", "2007", "2012", "2051", "2052", "2053", "2101", "2102", "2103"};
    /**
     * 1201-1203 are also the codes isTransactionCode tests, and 1219 is one of the int codes in
     * isUnpayableParkingBill.
     */
    private static String[] parkingErrorCodes = {"1005", "1006", "1010", "1025", "1026", "1027", "1028", "1101", "1102", "1103", "1201", "1202", "1203", "1204", "1205", "1206", "1207", "1208", "1219"};
    /**
     * 16xxx and 18xxx codes kept apart from vehicleErrorCodes; isKnownErrorCode still counts them
     * as known.
     */
    private static String[] otherErrorCodes = {"16001", "16002", "18037", "18041", "18049", "18052"};

    /**
     * 伺服器回傳的錯誤訊息
     */
    public String errorMessage = "";

    /**
     * Returns true when errCode passes the six-character 9487 test or equals an entry in any of
     * the thirteen arrays. It scans the arrays one by one and returns at the first hit. Matching
     * is exact on the string, so "036001" or " 36001" is unknown. A null errCode throws
     * NullPointerException at the contains call. Example: "18102" fails the pattern, misses
     * billErrorCodes and accountErrorCodes, then hits vehicleErrorCodes and returns true; "607"
     * checks every array and ends false.
     */
    public static boolean isKnownErrorCode(String errCode) {
        boolean is_known_err_code = false;
        // Both tests are needed. "9487" may sit anywhere in the string, but the total length must
        // be exactly six: "194870" passes, and "9487" alone (length four) does not.
        // getErrorMessage uses the same test to send these codes to the server text.
        if (errCode.contains("9487") && errCode.length() == 6) {
            is_known_err_code = true;
            return is_known_err_code;
        }
        // Each loop returns true on its first equality, so the order of the loops changes only how
        // many comparisons run, not the result.
        for (String code : billErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : accountErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : vehicleErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : storeErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : cardErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : orderErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : memberErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : transferErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : paymentErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : inviteErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : miscErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : parkingErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        for (String code : otherErrorCodes) {
            if (errCode.equals(code)) {
                is_known_err_code = true;
                return is_known_err_code;
            }
        }
        // Reached only when neither the pattern nor any array entry matched, so the flag is still
        // false.
        return is_known_err_code;
    }

    /**
     * 是否為錯誤代碼 18102（已為您記下這張停車單）
     *
     * @param errCode 錯誤碼
     * @return true - 是 / false - 否
     */
    public static boolean isDuplicateParkingOrder(String errCode) {
        boolean result = false;

        // equals is called on errCode, so a null code throws instead of returning false; any
        // string other than exactly "18102" gives false.
        if (errCode.equals("18102")) {
            result = true;
        }

        return result;
    }

    /**
     * 是否為錯誤代碼 18016、18200、18106
     *
     * @param errCode 錯誤碼
     * @return true - 是 / false - 否
     */
    public static boolean isParkingBillError(String errCode) {
        boolean result = false;

        // All three codes are also in vehicleErrorCodes, so each of them also counts as known in
        // isKnownErrorCode.
        if (errCode.equals("18016") || errCode.equals("18200") || errCode.equals("18106")) {
            result = true;
        }

        return result;
    }

    /**
     * 是否為錯誤代碼 18101、18103、18104、18105、18201、18107
     *
     * @param errCode 錯誤代碼
     * @return true - 是 / false - 否
     */
    public static boolean isVehicleInputError(String errCode) {
        boolean result = false;

        // Overlaps isParkingBillNotPayable on 18101, 18103, 18104 and 18107. It adds 18105 and
        // 18201 and leaves out 18102, so "18105" counts as an input error here but is not tested
        // by isParkingBillNotPayable.
        if (errCode.equals("18101") || errCode.equals("18103") || errCode.equals("18104") || errCode.equals("18105") || errCode.equals("18201") || errCode.equals("18107")) {
            result = true;
        }

        return result;
    }

    /**
     * 是否為查詢或付款失敗
     * -3030 查詢失敗
     * -4030 繳費失敗
     * 12035 QR code 已逾期
     *
     * @param errCode 錯誤碼
     * @return true - 是 / false - 否
     */
    public static boolean isQueryOrPaymentFailure(int errCode) {
        boolean result;

        // Compares int values, so a caller holding a string code must parse it first. For example,
        // "-3030" parsed to -3030 gives true, and 18102 gives false. Neither -3030 nor -4030 is in
        // any array, so isKnownErrorCode("-3030") is false even though getErrorMessage has text
        // for it.
        result = (errCode == -3030) || (errCode == -4030) || (errCode == 12035);

        return result;
    }

    /**
     * 是否為無法支付的錯誤
     * -3030 查詢失敗
     * -4030 繳費失敗
     * 1219 此停車單無法繳費
     *
     * @param errCode 錯誤碼
     * @return true - 是 / false - 否
     */
    public static boolean isUnpayableParkingBill(int errCode) {
        boolean result;

        // Shares -3030 and -4030 with isQueryOrPaymentFailure and differs only in the third code:
        // 1219 here, 12035 there.
        result = (errCode == -3030) || (errCode == -4030) || (errCode == 1219);

        return result;
    }

    /**
     * 是否為支付密碼錯誤 821
     * 821 支付密碼錯誤請重新操作
     *
     * @param errorCode 錯誤代碼
     * @return true - 是 / false - 否
     */
    public static boolean isCode821(String errorCode) {
        // Plain string equality, so "0821" or "821 " do not match, and a null errorCode throws.
        return errorCode.equals("821");
    }

    /**
     * 是否為目前無已綁定電號 36006
     *
     * @param errorCode 錯誤碼
     * @return true - 是 / false - 否
     */
    public static boolean isNoBoundPhone(String errorCode) {
        // 36006 is also in billErrorCodes and has its own no-bound-number text in getErrorMessage.
        return errorCode.equals("36006");
    }

    /**
     * 是否為錯誤代碼 607
     *
     * @param errorCode 錯誤代碼
     * @return true - 是 / false - 否
     */
    public static boolean isCode607(String errorCode) {
        // 607, 609 and 819 are in none of the code arrays, so isKnownErrorCode returns false for
        // them. getErrorMessage gives them the default text unless errorMessage is set.
        return errorCode.equals("607");
    }

    /**
     * 是否為錯誤代碼 609
     *
     * @param errorCode 錯誤代碼
     * @return true - 是 / false - 否
     */
    public static boolean isCode609(String errorCode) {
        return errorCode.equals("609");
    }

    /**
     * 是否為錯誤代碼 819
     *
     * @param errorCode 錯誤代碼
     * @return true - 是 / false - 否
     */
    public static boolean isCode819(String errorCode) {
        return errorCode.equals("819");
    }

    /**
     * 是否為錯誤代碼 1201、1202、1203
     *
     * @param errorCode 錯誤代碼
     * @return true - 是 / false - 否
     */
    public static boolean isTransactionCode(String errorCode) {
        // These three codes also share one parking-data text in getErrorMessage, together with
        // 1204, 1206 and 1207.
        return errorCode.equals("1201") || errorCode.equals("1202") || errorCode.equals("1203");
    }

    /**
     * 是否為錯誤代碼 18101、18102、18103、18104、18107
     *
     * @param errorCode 錯誤代碼
     * @return true - 是 / false - 否
     */
    public static boolean isParkingBillNotPayable(String errorCode) {
        // Includes 18102, the code isDuplicateParkingOrder tests, along with 18101, 18103, 18104
        // and 18107.
        return errorCode.equals("18101") || errorCode.equals("18102") || errorCode.equals("18103") || errorCode.equals("18104") || errorCode.equals("18107");
    }

    public static ErrorCodeHelper getInstance() {
        // The first call creates the object; once the field is set, later calls return that same
        // object, along with whatever errorMessage it holds.
        if (instance == null) {
            instance = new ErrorCodeHelper();
        }
        return instance;
    }

    /**
     * Reads the "err_message" key from a server JSON object into errorMessage and returns this, so
     * getInstance().withErrorMessage(json).getErrorMessage(code) can be chained. If the key is
     * absent, or getString throws JSONException, errorMessage is reset to "", which clears text
     * left by an earlier response. A null errorObject throws NullPointerException.
     */
    public final ErrorCodeHelper withErrorMessage(JSONObject errorObject) {
        String errMsg = "";
        if (errorObject.has("err_message")) {
            try {
                errMsg = errorObject.getString("err_message");
            } catch (JSONException e) {
                // The exception is printed and swallowed; errMsg stays "", so the assignment below
                // still runs.
                e.printStackTrace();
            }
        }

        // The assignment runs on every call, so each call replaces the previous message, even with
        // "".
        this.errorMessage = errMsg;
        return this;
    }

    /**
     * Tests errCode against an if/else chain in which the first matching branch wins; if nothing
     * matches, the generic retry-or-contact-support text set here is kept. After the chain, a
     * non-empty errorMessage replaces the chosen text, so the table text appears only when
     * withErrorMessage last stored "". Example: "36009" with errorMessage "" returns the no-bills
     * text; the same code with errorMessage "X" returns "X". A null errCode throws.
     */
    public final String getErrorMessage(String errCode) {
        String message = "資料處理發生錯誤，請重新操作或聯絡客服。";
        // These five codes share one cannot-pay explanation; 36006-36013 each have a branch of
        // their own below.
        if (errCode.equals("36001") || errCode.equals("36002") || errCode.equals("36003")
                || errCode.equals("36004") || errCode.equals("36005")) {
            message = "無法繳費，可能原因為銀行代繳戶、已終止用電契約戶、包燈戶、高壓戶或非正常繳費情況等。";
        } else if (errCode.equals("36006")) {
            message = "目前無已綁定電號。";
        } else if (errCode.equals("36007")) {
            message = "此電號已向其他代繳機構約定繳費，因此無法繳費。";
        } else if (errCode.equals("36008")) {
            message = "此帳單目前無法繳費，如有疑問請洽台電公司處理。";
        } else if (errCode.equals("36009")) {
            message = "目前查無任何需繳費的帳單，請確認資料是否正確或重新操作。";
        } else if (errCode.equals("36010")) {
            message = "發生錯誤，請重新操作。";
        } else if (errCode.equals("36011")) {
            message = "本App可繳費的金額上限為$20,000，此帳單金額超過可繳費上限，請改至其他代繳機構繳費。";
        } else if (errCode.equals("36012")) {
            message = "發生錯誤，請重新操作。";
        } else if (errCode.equals("36013")) {
            message = "您的前一期帳單尚未繳納，請優先繳納該期帳單。";
        } else if (errCode.equals("37001")) {
            message = "每帳號限約定5個水號，您已達上限，無法再約定。";
        } else if (errCode.equals("37002")) {
            message = "您已約定過此水號，請勿重複約定，或請確認輸入是否正確。";
        } else if (errCode.equals("37005")) {
            message = "此水號查無未繳帳單。";
        } else if (errCode.equals("37006")) {
            message = "繳費作業已逾時，請重新操作。";
        } else if (errCode.equals("18001")) {
            message = "此車號已被其他代繳機構約定繳款，請確認車號輸入是否正確。";
        } else if (errCode.equals("18002")) {
            message = "約定車號數量已達上限，若有任何問題請聯絡客服。";
        } else if (errCode.equals("18003")) {
            message = "刪除車號作業異常，請聯絡客服為您處理。";
        } else if (errCode.equals("18004")) {
            message = "請先解除每個縣市之約定繳費服務後才可刪除車號資料。如遇約定中或解約處理中，需待作業完成後才可再變更狀態及刪除車號。";
        } else if (errCode.equals("18005")) {
            message = "資料處理發生錯誤，請重新操作。";
        } else if (errCode.equals("18006")) {
            message = "資料處理發生錯誤，請重新操作。";
        } else if (errCode.equals("18007")) {
            // Returned with %s unfilled, so any value for the placeholder has to be filled in by
            // the caller, for example with String.format, before display.
            message = "此車號無法在%s進行約定繳費作業，如有疑問請與客服聯繫。";
        } else if (errCode.equals("18008")) {
            message = "解除約定作業異常，請聯絡客服為您處理。";
        } else if (errCode.equals("18009")) {
            message = "此車號已被約定繳款，無法重複約定。若有任何問題請與聯絡客服聯繫。";
        } else if (errCode.equals("18010")) {
            message = "此車號已被約定繳款，無法重複約定。若有任何問題請與客服聯繫。";
        } else if (errCode.equals("18016")) {
            message = "您輸入的車號有誤，請確認輸入是否正確。";
        } else if (errCode.equals("18017")) {
            message = "您選擇的車別有誤，請重新選擇。";
        } else if (errCode.equals("18046")) {
            AppUtil.getInstance();
            message = "不可以連續發相同訂單。";
        }else if (errCode.equals("18047")) {
            AppUtil.getInstance();
            message = "此店家目前未開店";
        } else if (errCode.equals("18062")) {
            message = "您的點餐超過此店目前可服務金額上限";
        } else if (errCode.equals("18016") || errCode.equals("18102") || errCode.equals("18200")) {
            message = "資料處理發生錯誤，請重新操作。";
        } else if (errCode.equals("10001")) {
            message = "此商店不存在\n請確認條碼是否正確";
        } else if (errCode.equals("10005")) {
            message = "資料有誤\n請再操作一次或更換條碼/代碼";
        } else if (errCode.equals("12004")) {
            message = "廠商資料尚未更新，\n無法進行付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12022")) {
            message = "資料有誤\n請再操作一次或更換條碼/代碼";
        } else if (errCode.equals("12023")) {
            message = "廠商資料尚未更新，\n查無此訂單資料，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12025")) {
            message = "此訂單付款未完成，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12027")) {
            message = "廠商資料回傳發生錯誤，\n此筆訂單無法付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12029")) {
            message = "廠商資料回傳發生錯誤，\n此筆訂單無法付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12034")) {
            message = "此單已被付款過，\n無法再次付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12035")) {
            message = "交易失敗\n此單付款期限已過，\n無法進行付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12036")) {
            message = "此單已被付款過，\n無法再次付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12043")) {
            message = "廠商資料回傳發生錯誤，\n此筆訂單無法付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12045")) {
            message = "發生錯誤，\n請重新操作";
        } else if (errCode.equals("12057")) {
            message = "此訂單已付款，\n請勿重覆繳款";
        } else if (errCode.equals("80001") || errCode.equals("80002") || errCode.equals("80003")) {
            // 80001-80003 share the ID-mismatch text; 80004 is handled on its own by the next
            // branch.
            message = "您輸入的資料有誤，此功能限用本人借閱證，如原註冊身分證/居留證號有誤請前往「帳號設定」變更。";
        } else if (errCode.equals("80004")) {
            message = "您選擇的車別有誤，請重新選擇。";
        } else if (errCode.equals("22001")) {
            message = "資料處理失敗，請重新操作或聯絡客服。";
        } else if (errCode.equals("22002")) {
            message = "此帳單身分證/居留證號與帳戶不同無法繳款限繳本人帳單";
        } else if (errCode.equals("22003")) {
            message = "繳費作業已逾時無法繳款，建議重新進行繳費作業";
        } else if (errCode.equals("22004")) {
            message = "扣款帳戶帳號輸入錯誤，請確認輸入資訊是否正確";
        } else if (errCode.equals("22005")) {
            message = "帳戶餘額不足，請確認帳戶餘額足以繳款";
        } else if (errCode.equals("22006")) {
            message = "查無待繳帳單或是帳單資料(銷帳編號)輸入錯誤，請確認輸入資訊是否正確";
        } else if (errCode.equals("22007")) {
            message = "查無待繳帳單";
        } else if (errCode.equals("22008")) {
            message = "銷帳編號輸入錯誤，請確認輸入資訊是否正確";
        } else if (errCode.equals("2101")) {
            message = "為確保帳號安全，登入功能\n已鎖定，請30分鐘後再試或\n與客服聯繫。";
        } else if (errCode.equals("2102") || errCode.equals("2103")) {
            message = "帳號鎖定中\n\n您的帳號為被鎖定狀態，\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("2051") || errCode.equals("2052")) {
            message = "為避免違反相關法規，\n請勿與個人會員頻繁進行交易。";
        } else if (errCode.equals("2053")) {
            message = "收款方累積收款金額已達上限，\n本次交易已取消。";
        } else if (errCode.equals("2012") || errCode.equals("2103")) {
            message = "您的帳號為被鎖定狀態，\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("601")) {
            message = "手機號碼或身分證/居留證號有誤，請確認資料是否正確或洽客服為您處理。";
        } else if (errCode.equals("610")) {
            message = "您尚無 Pi 信用卡，請確認是否已核卡或洽玉山客服處理。";
        } else if (errCode.equals("612")) {
            message = "銀行系統忙碌中請稍候再試";
        } else if (errCode.equals("613")) {
            message = "您的 Pi 拍錢包信用卡已綁定過，請勿重複綁卡，如有疑問請洽客服處理。";
        } else if (errCode.equals("614")) {
            message = "身分證/居留證號或手機驗證多次失敗，請明日再試，如有疑問請洽客服處理。";
        } else if (errCode.equals("821")) {
            message = "支付密碼錯誤請重新操作";
        } else if (errCode.equals("95400001")) {
            // Like 18007, these invite texts carry %s unformatted, and the caller fills it in for
            // the friend.
            message = "好友%s已是會員，\n無法再被邀請註冊。";
        } else if (errCode.equals("95400002")) {
            message = "好友%s已被您邀請過了。";
        } else if (errCode.equals("95400003")) {
            message = "您不可邀請自己加入會員喔。";
        } else if (errCode.equals("95400004")) {
            message = "好友%s已被其他會員邀請過，\n不可重複邀請喔。";
        } else if (errCode.equals("6201")) {
            message = "發生錯誤，\n請重新操作";
        } else if (errCode.equals("1010")) {
            message = "資料處理失敗\n請重新操作或聯絡客服";
        } else if (errCode.equals("1025")) {
            message = "很抱歉，您目前無法進行付款，\n若有疑問請與客服聯繫。";
        } else if (errCode.equals("1026")) {
            message = "很抱歉，此收款方目前無法交易，\n若有疑問請與客服聯繫。";
        } else if (errCode.equals("1027")) {
            message = "很抱歉，目前無法處理此交易，\n若有疑問請與客服聯繫。";
        } else if (errCode.equals("1028")) {
            message = "此商店暫時無法提供服務，\n若有疑問請與客服聯繫。";
        } else if (errCode.equals("1101") || errCode.equals("1102")) {
            message = "此商品目前暫時無法購買，\n若有疑問請與客服聯繫。";
        } else if (errCode.equals("1103")) {
            message = "您的PChome線上購物會員資料\n有誤， 若有疑問請與客服聯繫。";
        } else if (errCode.equals("1201") || errCode.equals("1202") || errCode.equals("1203") || errCode.equals("1204") || errCode.equals("1206") || errCode.equals("1207")) {
            message = "停車單資料處理異常，\n請確認資料是否正確或重新操作。\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("1208")) {
            message = "此停車單繳費失敗，可能因為信用卡授權或付款作業失敗或繳費資料處理異常，如有疑問請與客服聯繫。";
        } else if (errCode.equals("1217")) {
            message = "此單已繳款完成，請勿重複繳費。";
        } else if (errCode.equals("1218")) {
            message = "此繳費單可能因逾期無法繳款，或資料查詢異常。";
        } else if (errCode.equals("-2003")) {
            message = "查詢失敗，請重新操作。";
        } else if (errCode.equals("2001") || errCode.equals("2002") || errCode.equals("-2003") || errCode.equals("2004") || errCode.equals("2005") || errCode.equals("2006") || errCode.equals("2007")) {
            message = "您的累積付款金額已達上限，\n如有疑問請參閱 Pi 拍錢包官網\n說明中心或與客服聯繫。";
        } else if (errCode.equals("-2099")) {
            message = "資料處理失敗，請重新操作。";
        } else if (errCode.equals("12004")) {
            message = "廠商資料尚未更新，\n無法進行付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12022")) {
            message = "資料有誤\n請再操作一次或更換條碼/代碼";
        } else if (errCode.equals("12023")) {
            message = "廠商資料尚未更新，\n查無此訂單資料，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12025")) {
            message = "此訂單付款未完成，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12027")) {
            message = "廠商資料回傳發生錯誤，\n此筆訂單無法付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12029")) {
            message = "廠商資料回傳發生錯誤，\n此筆訂單無法付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12034")) {
            message = "此單已被付款過，\n無法再次付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12035")) {
            message = "此單付款期限已過，\n無法進行付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12036")) {
            message = "此單已被付款過，\n無法再次付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12043")) {
            message = "廠商資料回傳發生錯誤，\n此筆訂單無法付款，\n如有疑問請與廠商聯繫。";
        } else if (errCode.equals("12025")) {
            message = "此單付款未完成，\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("10000")) {
            message = "此單付款未完成，\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("10001") || errCode.equals("10005")) {
            message = "無法辨識此代碼\n請確認資料是否正確\n或重新輸入";
        } else if (errCode.equals("10007")) {
            message = "此單付款未完成，\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("18101")) {
            message = "停車單資料處理異常，\n請確認資料是否正確或重新操作。\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("18103")) {
            message = "此單已繳款完成，請勿重複繳費。\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("18104")) {
            message = "請確認此單繳款狀態，以避免重複繳費。\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("18105")) {
            message = "此單已繳款完成，請勿重複繳費。\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("18201")) {
            message = "停車單資料處理異常，\n請確認資料是否正確或重新操作。\n如有疑問請與客服聯繫。";
        } else if (errCode.equals("826")) {
            message = "不可以付款給自己喔。";
        } else if (errCode.equals("18049")) {
            message = "查無此訂單，\n請重新操作或聯絡客服。";
        } else if (errCode.equals("18037") || errCode.equals("18041") || errCode.equals("18052")) {
            message = "店家忙碌中，請稍後再試喔！";
        } else if (errCode.equals("1005")) {
            message = "身分證/居留證號資料錯誤，\n請確認輸入是否正確或重新操作。";
        } else if (errCode.equals("1006")) {
            message = "車號資料錯誤，\n請確認輸入是否正確或重新操作。";
        } else if (errCode.equals("16001") || errCode.equals("16002")) {
            message = "資料處理發生錯誤，請重新操作。";
        } else if (errCode.contains("9487") && errCode.length() == 6) {
            // 使用伺服器回傳的錯誤訊息
            message = errorMessage;
        } else if (errCode.contains("37003") || errCode.contains("37004") || errCode.contains("37007")
                || errCode.contains("37008") || errCode.contains("37009")) {
            message = "資料處理錯誤，請重新操作。";
        } else if (errCode.equals("1205")) {
            message = "已為您記下這張停車單\n\n目前還無法查詢到此筆停車紀錄，很可能是因為開單員尚未上傳此筆資訊，或已繳費完成，我們將記下此單號，待查詢到資料後立即通知您完成繳費，如有疑問請與客服聯繫。";
        } else if (errCode.equals("1219")) {
            message = "此停車單無法繳費\n\n目前還無法查詢到此筆停車紀錄，很可能是因為開單員尚未上傳此筆資訊，或已繳費完成，如有疑問請與客服聯繫。";
        } else if (errCode.equals("123")) {
            AppUtil.getInstance();
            message = "此停車單非臺北市繳費通知單，無法使用掃描繳費功能，請確認資料是否正確或請重新操作。如有疑問請與客服連繫。";
        } else if (errCode.equals("-3030")) {
            AppUtil.getInstance();
            message = "目前查無此繳費單相關資訊，請確認繳費單是否已在其他地方完成繳費，建議您重新操作，或請洽各負責機關。";
        } else if (errCode.equals("-4030")) {
            AppUtil.getInstance();
            message = "目前查無任何需繳費的帳單，請確認資料是否正確或重新操作。";
        } else if (errCode.equals("12035")) {
            AppUtil.getInstance();
            message = "此 Qrcode 已逾期，請重新產生 Qrcode 再進行掃描付款作業，若有任何問題請與客服聯繫";
        }

        // Runs after whichever branch matched, so a non-empty server message wins over any table
        // text, including the default.
        if (!this.errorMessage.equals("")) {
            message = errorMessage;
        }

        return message;
    }

    /**
     * 回傳簡短錯誤訊息
     *
     * @param errCode 錯誤代碼
     * @return String 簡短錯誤訊息
     */
    public static String getBriefErrorMessage(String errCode) {
        // Static and independent of errorMessage. Only the ten codes below get a short label; any
        // other code, such as "36006", returns "", so an empty result means there is no brief text
        // rather than an error.
        String message = "";
        if (errCode.equals("-3030")) {
            message = "查詢失敗";
        } else if (errCode.equals("-4030")) {
            message = "繳費失敗";
        } else if (errCode.equals("12035")) {
            message = "QR code 已逾期";
        } else if (errCode.equals("18101")) {
            message = "資料取得失敗";
        } else if (errCode.equals("18102")) {
            message = "已為您記下這張停車單";
        } else if (errCode.equals("18103")) {
            message = "此停車單不可繳費";
        } else if (errCode.equals("18104")) {
            message = "此停車單不可繳費";
        } else if (errCode.equals("18105")) {
            message = "此停車單不可繳費";
        } else if (errCode.equals("18107")) {
            message = "此停車單不可繳費";
        } else if (errCode.equals("18201")) {
            message = "交易失敗";
        }

        return message;
    }
}
