/*
 * Reads and writes card fees and their settlements through ORMLite DAOs kept on the shared
 * PiDatabaseHelper. Every method first makes sure its DAO exists on the helper, creating it from
 * the row class when the field is null. The DAO then stays there for every later call on either
 * row type. Fee queries filter by settlement id and sort by creation time. The settlement list
 * filters from a month cutoff three months back and sorts by settlement time. Saves go through
 * DaoBatchWriter, so callers get no failure signal.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.TransactionFeeRow;
import tw.com.quavazo.android.pi.rows.TransactionFeeSettlementRow;

/**
 * Static access to stored card fees and the settlements that group them. Each method creates its
 * DAO on the shared PiDatabaseHelper when it is still null. Readers report a SQLException and
 * return null or an empty list; writers report and swallow it.
 */
public final class TransactionFeeRepository {
    private static TransactionFeeRepository instance;

    private TransactionFeeRepository() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards. Every data
     * method is static and needs no instance.
     */
    public static TransactionFeeRepository getInstance() {
        if (instance == null) {
            instance = new TransactionFeeRepository();
        }
        return instance;
    }

    /**
     * Null when no fee has this id.
     */
    public static TransactionFeeRow getFeeById(String id) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            // The DAO is cached on the helper, so getFeesBySettlementId and saveFeeRows reuse the
            // one made here, and the reverse.
            if (helper.transactionFeeDao == null) {
                helper.transactionFeeDao = helper.getDao(TransactionFeeRow.class);
            }
            return helper.transactionFeeDao.queryForId(id);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
        // Also reached when the query throws, so null means either no row or a database error.
        return null;
    }

    /**
     * The fees of one settlement, oldest first.
     */
    public static CopyOnWriteArrayList<TransactionFeeRow> getFeesBySettlementId(String settlementId) {
        // Created before the try, so a failure gives an empty list rather than null. A
        // CopyOnWriteArrayList lets a caller iterate it while another thread adds to it.
        CopyOnWriteArrayList<TransactionFeeRow> rows = new CopyOnWriteArrayList<>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionFeeDao == null) {
                helper.transactionFeeDao = helper.getDao(TransactionFeeRow.class);
            }
            Dao<TransactionFeeRow, String> dao = helper.transactionFeeDao;
            QueryBuilder<TransactionFeeRow, String> queryBuilder = dao.queryBuilder();
            // SelectArg binds the id as a query parameter rather than writing it into the SQL
            // text.
            queryBuilder.where().eq("fee_settlement_id", new SelectArg(settlementId));
            queryBuilder.orderBy("created_at", true);
            rows.addAll(dao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
        return rows;
    }

    /**
     * Adds new fees and replaces changed ones, in one transaction.
     */
    public static void saveFeeRows(ArrayList<TransactionFeeRow> rows) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionFeeDao == null) {
                helper.transactionFeeDao = helper.getDao(TransactionFeeRow.class);
            }
            // A failure is reported and swallowed, so the caller cannot tell whether the rows were
            // stored.
            DaoBatchWriter.saveInTransaction(helper.transactionFeeDao, rows);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Null when no settlement has this id.
     */
    public static TransactionFeeSettlementRow getSettlementById(String id) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionFeeSettlementDao == null) {
                helper.transactionFeeSettlementDao = helper.getDao(TransactionFeeSettlementRow.class);
            }
            return helper.transactionFeeSettlementDao.queryForId(id);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
        return null;
    }

    /**
     * Settlements created after the start of the month three months back, as for transactions,
     * newest settlement first.
     */
    public static CopyOnWriteArrayList<TransactionFeeSettlementRow> getRecentSettlements() {
        CopyOnWriteArrayList<TransactionFeeSettlementRow> rows = new CopyOnWriteArrayList<>();
        try {
            // Example: at 10:30 on 15 May, add -3 months gives 15 Feb, and the sets below give 1
            // Feb 00:00:00.000. On 31 May, Calendar first clamps to the last day of February, and
            // setting the day still yields 1 Feb.
            Calendar cutoff = Calendar.getInstance();
            cutoff.add(Calendar.MONTH, -3);
            cutoff.set(Calendar.DAY_OF_MONTH, 1);
            cutoff.set(Calendar.HOUR_OF_DAY, 0);
            cutoff.set(Calendar.MINUTE, 0);
            cutoff.set(Calendar.SECOND, 0);
            cutoff.set(Calendar.MILLISECOND, 0);
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionFeeSettlementDao == null) {
                helper.transactionFeeSettlementDao = helper.getDao(TransactionFeeSettlementRow.class);
            }
            Dao<TransactionFeeSettlementRow, String> dao = helper.transactionFeeSettlementDao;
            QueryBuilder<TransactionFeeSettlementRow, String> queryBuilder = dao.queryBuilder();
            // gt is strict, so a settlement created exactly at the cutoff instant is left out. The
            // filter uses created_at while the order uses settled_at.
            queryBuilder.where().gt("created_at", new SelectArg(cutoff.getTime()));
            // false sorts descending, newest settled_at first.
            queryBuilder.orderBy("settled_at", false);
            rows.addAll(dao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
        return rows;
    }

    /**
     * Adds new settlements and replaces changed ones, in one transaction.
     */
    public static void saveSettlementRows(ArrayList<TransactionFeeSettlementRow> rows) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transactionFeeSettlementDao == null) {
                helper.transactionFeeSettlementDao = helper.getDao(TransactionFeeSettlementRow.class);
            }
            // As with fees, an error is only reported; the caller sees a normal return.
            DaoBatchWriter.saveInTransaction(helper.transactionFeeSettlementDao, rows);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }
}
