/*
 * Holds the balance and points data as one shared in-memory instance. getInstance loads it once
 * from encrypted preferences: it reads a cipher key, then decrypts the account id, receivable
 * amount, deposited amount, point id and point amount. Callers change fields through setters and
 * call save to encrypt them back under the same keys. clear drops the cached instance, so the next
 * getInstance rereads storage. The 30-day expiring points and the balance-used flag live only in
 * memory and are neither loaded nor saved.
 */
package tw.com.quavazo.android.pi.rows;

import app.payment.AccountCipher;
import app.payment.AppUtil;

public class BalanceRow extends PaymentModeRow {

    private String id = "";
    /**
     * getAmount does not read this field; it sums the two parts instead.
     */
    private int amount = 0;
    private int receivableAmount = 0;
    private int depositedAmount = 0;
    private String pointStatsId = "";
    private int pointsAmout = 0;
    private int pointExpireIn30Days = 0;
    private boolean isBalanceUsed = false;

    // Singleton
    private BalanceRow() {}

    /**
     * Null until the first load, after clear, or after a failed load.
     */
    private static BalanceRow sInstance;

    /**
     * Loads on the first call. sInstance is assigned before its fields are read, so if decryption
     * or parsing throws, the exception is reported and the partly filled instance is returned but
     * not kept, so the next call loads again.
     */
    public static BalanceRow getInstance() {
        boolean loadFailed = false;
        try {
            if (sInstance == null) {

                sInstance = new BalanceRow();

                int pointAmount_integer = 0;
                AppUtil appUtil = AppUtil.getInstance();
                AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs((byte) 0);

                // Stored values are encrypted with this key
                String key = prefs.getString("C2", "");
                // save uses the same key and cipher, so values it writes decrypt here.
                AccountCipher cryptoUtils = new AccountCipher(key);

                // Get/Set ID
                String id_str = cryptoUtils.decrypt(prefs.getString("B4", ""));
                sInstance.setId(id_str);

                String receivableAmount = cryptoUtils.decrypt(prefs.getString("B2", ""));
                // An empty decrypted value counts as zero; anything non-numeric throws
                // NumberFormatException, which the catch below reports.
                if (receivableAmount.length() == 0) {
                    receivableAmount = "0";
                }

                String depositedAmount = cryptoUtils.decrypt(prefs.getString("B3", ""));
                if (depositedAmount.length() == 0) {
                    depositedAmount = "0";
                }

                sInstance.setReceivableAmount(Integer.parseInt(receivableAmount));
                sInstance.setDepositedAmount(Integer.parseInt(depositedAmount));

                String pointId_str =  cryptoUtils.decrypt(prefs.getString("point_id", ""));
                String pointAmount_str =  cryptoUtils.decrypt(prefs.getString("point_amount", ""));
                // Point amount follows the same empty-means-zero rule, while the point id is kept
                // even when empty.
                if (pointAmount_str.equals("")){
                    pointAmount_integer = 0;
                } else {
                    pointAmount_integer = Integer.parseInt(pointAmount_str);

                }
                sInstance.setPointID(pointId_str);
                sInstance.setPointAmount(pointAmount_integer);
            }
        } catch (Exception ex) {
            AppUtil.reportException(ex);
            loadFailed = true;
        } finally {
            // Returning from finally means callers always get an instance and never see an
            // exception.
            BalanceRow instance = sInstance;
            if (loadFailed) {
                sInstance = null;
            }
            return instance;
        }
    }

    /**
     * Forces the next getInstance to reload from storage; any caller still holding the old
     * instance can keep using it.
     */
    public static void clear() {
        sInstance = null;
    }

    /**
     * Writes the five persisted fields under the keys getInstance reads, each encrypted with the
     * key stored under C2, with amounts as decimal strings. Any failure is reported and swallowed,
     * so the caller cannot tell whether the write happened.
     */
    public void save() {
        // Get new SharePreference editor
        try {
            AppUtil appUtil = AppUtil.getInstance();
            AppUtil.EncryptedPrefs encryptedPrefs = appUtil.new EncryptedPrefs((byte) 0);

            String key = encryptedPrefs.getString("C2", "");
            AccountCipher cryptoUtils = new AccountCipher(key);

            encryptedPrefs.putString2("B4", cryptoUtils.encrypt(this.getId()));
            encryptedPrefs.putString2("B2", cryptoUtils.encrypt(String.valueOf(this.getReceivableAmount())));
            encryptedPrefs.putString2("B3", cryptoUtils.encrypt(String.valueOf(this.getDepositedAmount())));
            encryptedPrefs.putString2("point_id", cryptoUtils.encrypt(String.valueOf(this.getPointId())));
            encryptedPrefs.putString2("point_amount", cryptoUtils.encrypt(String.valueOf(this.getPointsAmout())));
            // apply commits the batched writes asynchronously, and it runs only when an editor
            // exists.
            if (encryptedPrefs.editor != null) {
                encryptedPrefs.editor.apply();
            }

        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        // This payment mode has no title of its own.
        return null;
    }

    /**
     * The total is derived, not stored: receivable 1200 plus deposited 300 gives 1500.
     */
    public int getAmount() {
        return this.receivableAmount + this.depositedAmount;
    }

    public int getReceivableAmount() {
        return this.receivableAmount;
    }

    public void setReceivableAmount(int receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public int getDepositedAmount() {
        return this.depositedAmount;
    }

    public void setDepositedAmount(int depositedAmount) {
        this.depositedAmount = depositedAmount;
    }

    public String getAmountText() {
        // Groups digits by the default locale, so 1500 becomes 1,500; the dollar variants below
        // put a dollar sign and a space in front of that.
        return String.format("%,d", this.getAmount());
    }

    public String getReceivableAmountText() {
        return String.format("%,d", this.receivableAmount);
    }

    public String getDepositedAmountText() {
        return String.format("%,d", this.depositedAmount);
    }

    public String getAmountDollarText() {
        return "$ " + this.getAmountText();
    }

    public String getReceivableAmountDollarText() {
        return "$ " + this.getReceivableAmountText();
    }

    public String getDepositedAmountDollarText() {
        return "$ " + this.getDepositedAmountText();
    }

    public String getPointId(){
        return pointStatsId;
    }

    public void setPointID(String pointID){
        this.pointStatsId = pointID;
    }

    public int getPointExpireIn30Days() {
        return pointExpireIn30Days;
    }

    public void setPointExpireIn30Days(int pointExpireIn30Days) {
        this.pointExpireIn30Days = pointExpireIn30Days;
    }

    public String getPointExpireIn30Days_text() {
        return pointExpireIn30Days+"";
    }

    public int getPointsAmout(){
        return pointsAmout;
    }

    public String getPointsAmoutText() {
        String pointAmount_string = this.getPointsAmout() + "";
        return pointAmount_string;
    }

    public void setPointAmount(int pointsAmout){
        this.pointsAmout = pointsAmout;
    }

    public void setBalanceUsed(boolean isUsed) {
        this.isBalanceUsed = isUsed;
    }

    public boolean isBalanceUsed() {
        return this.isBalanceUsed;
    }
}
