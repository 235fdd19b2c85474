package app.payment;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;

/**
 * The user's balance withdrawals. load() reads every stored row, newest first, into a list that
 * the screens then read without touching the database again; store() adds one row to both.
 * SQLExceptions are reported and not rethrown.
 */
public final class BalanceWithdrawStore {
    private static BalanceWithdrawStore instance;
    private static CopyOnWriteArrayList<BalanceWithdrawRow> rows = new CopyOnWriteArrayList<>();

    private BalanceWithdrawStore() {
    }

    public static BalanceWithdrawStore getInstance() {
        if (instance == null) {
            instance = new BalanceWithdrawStore();
        }
        return instance;
    }

    /**
     * Replaces the loaded list with the stored rows, newest created_at first. On failure the list
     * is left as it was.
     */
    public static void load() {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.balanceWithdrawDao == null) {
                helper.balanceWithdrawDao = helper.getDao(BalanceWithdrawRow.class);
            }
            QueryBuilder<BalanceWithdrawRow, String> queryBuilder = helper.balanceWithdrawDao.queryBuilder();
            queryBuilder.orderBy("created_at", false);
            rows = new CopyOnWriteArrayList<>(helper.balanceWithdrawDao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * The rows of the last load(), newest first.
     */
    public static CopyOnWriteArrayList<BalanceWithdrawRow> getRows() {
        return rows;
    }

    /**
     * Loaded rows still in progress: created or accepted by the bank, not yet carried.
     */
    public static CopyOnWriteArrayList<BalanceWithdrawRow> getPendingWithdraws() {
        CopyOnWriteArrayList<BalanceWithdrawRow> pending = new CopyOnWriteArrayList<>();
        for (BalanceWithdrawRow row : rows) {
            if (BalanceWithdrawRow.STATUS_CREATED.equals(row.getStatus())
                    || BalanceWithdrawRow.STATUS_ACCEPTED.equals(row.getStatus())) {
                pending.add(row);
            }
        }
        return pending;
    }

    /**
     * Null when no row has this id.
     */
    public static BalanceWithdrawRow getById(String id) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.balanceWithdrawDao == null) {
                helper.balanceWithdrawDao = helper.getDao(BalanceWithdrawRow.class);
            }
            return helper.balanceWithdrawDao.queryForId(id);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
        return null;
    }

    /**
     * A withdrawal reaches the bank on the next weekday, and never before a pending one that was
     * asked for earlier: the loaded records decide the date.
     */
    public static Date estimateCarryAt(BalanceWithdrawRow withdrawRow) {
        Calendar carry = Calendar.getInstance();
        carry.setTime(withdrawRow.getCreatedAt());
        do {
            carry.add(Calendar.DAY_OF_MONTH, 1);
        } while (carry.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || carry.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        Date estimate = carry.getTime();
        for (BalanceWithdrawRow pending : getPendingWithdraws()) {
            if (pending.getCreatedAt() != null && pending.getCreatedAt().before(withdrawRow.getCreatedAt())
                    && pending.getEstimatedCarryAt() != null && pending.getEstimatedCarryAt().after(estimate)) {
                estimate = pending.getEstimatedCarryAt();
            }
        }
        return estimate;
    }

    /**
     * Saves a new withdrawal and puts it first in the loaded list.
     */
    public static void store(BalanceWithdrawRow withdrawRow) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.balanceWithdrawDao == null) {
                helper.balanceWithdrawDao = helper.getDao(BalanceWithdrawRow.class);
            }
            helper.balanceWithdrawDao.createOrUpdate(withdrawRow);
            rows.remove(withdrawRow);
            rows.add(0, withdrawRow);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Adds synced records and replaces those already stored, in one transaction.
     */
    public static void saveAll(List<BalanceWithdrawRow> withdrawRows) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.balanceWithdrawDao == null) {
                helper.balanceWithdrawDao = helper.getDao(BalanceWithdrawRow.class);
            }
            DaoBatchWriter.saveInTransaction(helper.balanceWithdrawDao, withdrawRows);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }
}
