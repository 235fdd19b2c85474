/*
 * Holds bank reference data as four parallel arrays that share one index, so position i in each
 * array describes the same bank. findBankCodeIndex turns a bank code into that index, and callers
 * use it to read the matching name, prompt text and input type.
 */
package app.payment;

public final class CardBankTable {
    /**
     * Codes are matched with String.equals, so leading zeros count: "005" matches but "5" does
     * not.
     */
    public static String[] bankCodes = new String[]{"809", "808", "005", "006", "007", "008", "009", "011", "012", "013", "016", "017", "021", "050", "053", "081", "103", "108", "803", "805", "806", "807", "810", "812", "815", "816", "822", "960"};
    public static String[] names = new String[]{"凱基銀行信用卡", "玉山信用卡", "土地銀行信用卡", "合作金庫信用卡", "第一銀行信用卡", "華南信用卡", "彰化銀行信用卡", "上海銀行信用卡", "富邦信用卡", "國泰信用卡", "高雄銀行信用卡", "兆豐信用卡", "花旗信用卡", "臺灣中小企銀信用卡", "台中商銀信用卡", "匯豐信用卡", "新光信用卡", "陽信商銀信用卡", "聯邦信用卡", "遠東信用卡", "元大信用卡", "永豐信用卡", "星展信用卡", "台新信用卡", "日盛信用卡", "安泰信用卡", "中國信託信用卡", "樂天信用卡"};
    public static String[] bankPrompts = new String[]{"輸入888+身分證字母代碼2碼+後9碼", "輸入99777+身分證字母代碼2碼+後9碼", "輸入16位繳費編號", "輸入99666+身分證字母代碼2碼+後9碼或16位卡號", "輸入帳單之存戶編號或輸入16位卡號", "輸入帳單之繳款編號", "輸入帳單之ATM轉帳繳款帳號", "輸入帳單之金融卡轉帳帳號", "輸入帳單之12碼金融卡轉帳帳號", "輸入26660+身分證字母代碼2碼+後9碼或16位卡號", "輸入16位卡號", "輸入帳單之14位繳款編號", "輸入16位卡號", "輸入500+身分證字母代碼2碼+後9碼\n外僑人士輸入51+正卡持卡人居留證字母代碼+後8碼\n商務卡輸入520000+公司統一編號", "輸入999+身分證字母代碼2碼+後9碼", "輸入16位卡號", "輸入316+身分證字母代碼2碼+後9碼", "填16888+身分證字母代碼2碼+後9碼", "輸入16位卡號", "輸入529+身分證字母代碼2碼+後9碼", "輸入66+身分證字母代碼2碼+後9碼", "輸入00598+身分證字母代碼2碼+後9碼或16位卡號", "輸入16位卡號", "輸入901+身分證字母代碼2碼+後9碼", "輸入777+身分證字母代碼2碼+後9碼", "輸入888+身分證字母代碼2碼+後9碼", "輸入48+身分證字母代碼2碼+後9碼或16位卡號", "輸入帳單之繳款編號"};
    /**
     * Type codes are kept as strings, and the table holds only "0", "10" and "12".
     */
    public static String[] bankInputTypes = new String[]{"10", "10", "10", "0", "10", "0", "10", "10", "12", "10", "0", "10", "10", "10", "10", "0", "0", "0", "10", "0", "10", "0", "0", "10", "0", "0", "10", "0"};

    // Falls back to the first entry when the code is not listed.
    public static int findBankCodeIndex(String bankCode) {
        // Starts at 0 and scans in order, so the first match wins. An unlisted or null code also
        // returns 0, the same index as "809", so callers can't tell a miss from a hit.
        int idx = 0;
        for (int i = 0; i < CardBankTable.bankCodes.length; i++) {
            if (CardBankTable.bankCodes[i].equals(bankCode)) {
                idx = i;
                break;
            }
        }
        return idx;
    }
}
