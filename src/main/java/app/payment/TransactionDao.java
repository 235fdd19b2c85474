/*
 * Reads and writes TransactionRow records through the ORMLite DAO held by PiDatabaseHelper, and
 * creates that DAO on first use. Payer and receiver accounts are encrypted with an AccountCipher
 * keyed by the device id before saving, and decrypted after each query. Reads decrypt with a
 * static cipher that only getInstance creates. Until it exists, decryptAccounts reports the
 * failure and rows keep their stored account values. The save paths build their own cipher. List
 * queries come back as CopyOnWriteArrayLists ordered newest first, and read methods report SQL
 * errors and return whatever they had collected.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class TransactionDao {
    /**
     * Created lazily by getInstance; the static methods below do not use it.
     */
    private static TransactionDao instance;
    /**
     * Used only for decrypting in the read methods. It is set once by getInstance and stays null
     * if its construction throws.
     */
    private static AccountCipher accountCipher;

    static {
        new DaoBatchWriter<>();
    }

    public static TransactionDao getInstance() {
        if (instance == null) {
            instance = new TransactionDao();
            // The cipher is built only on the first call, while instance is still null. A failure
            // is printed, and later calls do not retry because instance is already set.
            try {
                accountCipher = new AccountCipher(DeviceUtil.getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private TransactionDao() {
    }

    public static TransactionRow findById(String str) {
        TransactionRow transactionRow = null;
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            // The DAO is cached on the helper, so whichever method runs first creates it for the
            // rest.
            if (helper.transactionDao == null) {
                helper.transactionDao = helper.getDao(TransactionRow.class);
            }
            transactionRow = helper.transactionDao.queryForId(str);
            if (transactionRow != null) {
                // An unknown id gives null, which is returned without decrypting.
                decryptAccounts(transactionRow, accountCipher);
            }
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable ignored) {
            // any other failure returns what was found so far
        }
        return transactionRow;
    }

    public static CopyOnWriteArrayList<TransactionRow> getRecentTransactions() {
        CopyOnWriteArrayList<TransactionRow> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        try {
            // start of the month three months back
            Calendar instance = Calendar.getInstance();
            // Stepping back three months before setting day 1 and midnight gives the first instant
            // of that month.
            instance.add(Calendar.MONTH, -3);
            instance.set(Calendar.DAY_OF_MONTH, 1);
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            Date time = instance.getTime();
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionDao == null) {
                helper.transactionDao = helper.getDao(TransactionRow.class);
            }
            Dao<TransactionRow, String> dao = helper.transactionDao;
            QueryBuilder<TransactionRow, String> queryBuilder = dao.queryBuilder();
            // gt leaves out a row stamped exactly at that instant; orderBy with false sorts newest
            // first.
            queryBuilder.where().gt("created_at", time);
            queryBuilder.orderBy("created_at", false);
            // Each row is decrypted in place before it is added; a failure partway through leaves
            // the rows already added.
            for (TransactionRow transactionRow : dao.query(queryBuilder.prepare())) {
                decryptAccounts(transactionRow, accountCipher);
                copyOnWriteArrayList.add(transactionRow);
            }
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable ignored) {
            // any other failure returns what was collected so far
        }
        return copyOnWriteArrayList;
    }

    public static void saveAll(List<TransactionRow> list) {
        // Encryption changes the rows passed in, so after saving the caller's objects hold
        // encrypted accounts, unlike with save. If the cipher fails partway, only the rows handled
        // before the failure are returned and written.
        List<TransactionRow> encrypted = encryptAccounts(list);
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionDao == null) {
                helper.transactionDao = helper.getDao(TransactionRow.class);
            }
            // A SQLException from the DAO lookup or the batch write is reported, not passed on.
            DaoBatchWriter.saveInTransaction(helper.transactionDao, encrypted);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    public static CopyOnWriteArrayList<TransactionRow> getReceivedTransactions() {
        CopyOnWriteArrayList<TransactionRow> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionDao == null) {
                helper.transactionDao = helper.getDao(TransactionRow.class);
            }
            Dao<TransactionRow, String> dao = helper.transactionDao;
            QueryBuilder<TransactionRow, String> queryBuilder = dao.queryBuilder();
            // Matches rows whose receiver is the current profile and whose status is "4", newest
            // first.
            Where<TransactionRow, String> where = queryBuilder.where();
            where.eq("receiver_id", ProfileRow.getInstance().getId());
            where.and();
            where.eq("status", "4");
            queryBuilder.orderBy("created_at", false);
            for (TransactionRow transactionRow : dao.query(queryBuilder.prepare())) {
                decryptAccounts(transactionRow, accountCipher);
                copyOnWriteArrayList.add(transactionRow);
            }
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable ignored) {
            // any other failure returns what was collected so far
        }
        return copyOnWriteArrayList;
    }

    public static CopyOnWriteArrayList<TransactionRow> getPaidTransactions() {
        CopyOnWriteArrayList<TransactionRow> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionDao == null) {
                helper.transactionDao = helper.getDao(TransactionRow.class);
            }
            Dao<TransactionRow, String> dao = helper.transactionDao;
            QueryBuilder<TransactionRow, String> queryBuilder = dao.queryBuilder();
            // Same as the received query but for rows this profile paid, with a fee above 0 also
            // required.
            Where<TransactionRow, String> where = queryBuilder.where();
            where.eq("payer_id", ProfileRow.getInstance().getId());
            where.and();
            where.eq("status", "4");
            where.and();
            where.gt("fee", 0);
            queryBuilder.orderBy("created_at", false);
            for (TransactionRow transactionRow : dao.query(queryBuilder.prepare())) {
                decryptAccounts(transactionRow, accountCipher);
                copyOnWriteArrayList.add(transactionRow);
            }
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable ignored) {
            // any other failure returns what was collected so far
        }
        return copyOnWriteArrayList;
    }

    private static List<TransactionRow> encryptAccounts(List<TransactionRow> list) {
        // One cipher is built per call. Its construction failing gives an empty list, and a
        // failure on any row stops the loop.
        ArrayList<TransactionRow> arrayList = new ArrayList<>();
        try {
            AccountCipher accountCipher2 = new AccountCipher(DeviceUtil.getDeviceId());
            for (TransactionRow transactionRow : list) {
                String encryptedPayer = accountCipher2.encrypt(transactionRow.getPayerAccount());
                String encryptedReceiver = accountCipher2.encrypt(transactionRow.getReceiverAccount());
                transactionRow.setPayerAccount(encryptedPayer);
                transactionRow.setReceiverAccount(encryptedReceiver);
                arrayList.add(transactionRow);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        return arrayList;
    }

    public static TransactionRow save(TransactionRow transactionRow) throws SQLException {
        // The plain values are kept so the finally block can restore them on the caller's row,
        // whether or not the write succeeds.
        String payerAccount = transactionRow.getPayerAccount();
        String receiverAccount = transactionRow.getReceiverAccount();
        try {
            AccountCipher accountCipher2 = new AccountCipher(DeviceUtil.getDeviceId());
            // Both encrypts run before either setter, so a cipher failure leaves the row untouched
            // before finally runs.
            String encryptedPayer = accountCipher2.encrypt(transactionRow.getPayerAccount());
            String encryptedReceiver = accountCipher2.encrypt(transactionRow.getReceiverAccount());
            transactionRow.setPayerAccount(encryptedPayer);
            transactionRow.setReceiverAccount(encryptedReceiver);
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionDao == null) {
                helper.transactionDao = helper.getDao(TransactionRow.class);
            }
            // createOrUpdate inserts the row or updates the one with the same id.
            helper.transactionDao.createOrUpdate(transactionRow);
        } catch (SQLException e) {
            // database errors reach the caller, which catches SQLException
            throw sneakyThrow(e);
        } catch (Exception e) {
            // Any other exception is reported and the same row is returned; finally still puts the
            // plain accounts back.
            AppUtil.reportException(e);
            return transactionRow;
        } finally {
            // the caller keeps the plain account numbers
            transactionRow.setPayerAccount(payerAccount);
            transactionRow.setReceiverAccount(receiverAccount);
        }
        return transactionRow;
    }

    /**
     * Both values are decrypted before either setter runs, so a failure on either leaves both
     * stored values in place. The same row object is returned.
     */
    private static TransactionRow decryptAccounts(TransactionRow transactionRow, AccountCipher accountCipher2) {
        try {
            String payerAccount = transactionRow.getPayerAccount();
            String receiverAccount = transactionRow.getReceiverAccount();
            String decryptedPayer = accountCipher2.decrypt(payerAccount);
            String decryptedReceiver = accountCipher2.decrypt(receiverAccount);
            transactionRow.setPayerAccount(decryptedPayer);
            transactionRow.setReceiverAccount(decryptedReceiver);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        return transactionRow;
    }

    /**
     * Casting to the unchecked type parameter lets a checked exception leave save unwrapped. The
     * method always throws, and its RuntimeException return type only lets callers write throw in
     * front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
