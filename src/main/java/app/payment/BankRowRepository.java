/*
 * Reads and writes BalanceBankRow records through an ORMLite DAO, which each method fetches on
 * first use and caches on the shared PiDatabaseHelper. getActiveRows returns rows whose status is
 * "1", newest created_at first. invalidate sets status "2" so the row drops out of that query, and
 * resetPriorities sets each active row's priority to "0" through save. getActiveRows, saveAll,
 * getById and invalidate report SQLExceptions via AppUtil and swallow them, while save and
 * resetPriorities let them reach the caller.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;

/**
 * Data access helpers for BalanceBankRow entities.
 */
public final class BankRowRepository {

    private static BankRowRepository instance;

    static {
        new DaoBatchWriter<>();
    }

    public static BankRowRepository getInstance() {
        if (instance == null) {
            instance = new BankRowRepository();
        }
        return instance;
    }

    private BankRowRepository() {
    }

    public static CopyOnWriteArrayList<BalanceBankRow> getActiveRows() {
        CopyOnWriteArrayList<BalanceBankRow> results = new CopyOnWriteArrayList<>();
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            // The DAO is created once and stored on the helper, so every later call in any of
            // these methods reuses it.
            if (dbHelper.balanceBankDao == null) {
                dbHelper.balanceBankDao = dbHelper.getDao(BalanceBankRow.class);
            }

            Dao<BalanceBankRow, String> dao = dbHelper.balanceBankDao;
            QueryBuilder<BalanceBankRow, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("status", "1");
            // Passing false makes the order descending, so the most recently created row comes
            // first.
            queryBuilder.orderBy("created_at", false);
            PreparedQuery<BalanceBankRow> preparedQuery = queryBuilder.prepare();
            List<BalanceBankRow> rows = dao.query(preparedQuery);

            for (BalanceBankRow row : rows) {
                results.add(row);
            }
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // Any other failure returns the rows collected so far.
        }
        return results;
    }

    public static void save(BalanceBankRow row) throws SQLException {
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            if (dbHelper.balanceBankDao == null) {
                dbHelper.balanceBankDao = dbHelper.getDao(BalanceBankRow.class);
            }
            dbHelper.balanceBankDao.createOrUpdate(row);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            // The exception is rethrown after reporting, so callers such as invalidate and
            // resetPriorities see the failure.
            throw e;
        }
    }

    /**
     * Saves multiple rows using the batch writer.
     */
    public static void saveAll(List<BalanceBankRow> rows) {
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            if (dbHelper.balanceBankDao == null) {
                dbHelper.balanceBankDao = dbHelper.getDao(BalanceBankRow.class);
            }
            // Unlike save, a failure here is only reported, so callers cannot tell whether the
            // rows were written.
            DaoBatchWriter.saveInTransaction(dbHelper.balanceBankDao, rows);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    public static BalanceBankRow getById(String id) {
        BalanceBankRow row = null;
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            if (dbHelper.balanceBankDao == null) {
                dbHelper.balanceBankDao = dbHelper.getDao(BalanceBankRow.class);
            }
            // queryForId returns null when no row has this id, so callers get null both for a
            // missing row and for a failure.
            row = dbHelper.balanceBankDao.queryForId(id);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // Any other failure yields null.
        }
        return row;
    }

    public static int invalidate(BalanceBankRow row) {
        try {
            // Status "2" removes the row from getActiveRows, which matches only status "1". The
            // status is set on the passed object before saving, so that object keeps it even if
            // the save fails.
            row.setStatus("2");
            save(row);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // Failures are ignored; the result is always 0.
        }
        return 0;
    }

    public static void resetPriorities() throws SQLException {
        CopyOnWriteArrayList<BalanceBankRow> activeRows = getActiveRows();
        for (BalanceBankRow row : activeRows) {
            row.setPriority("0");
            // Each row is saved separately, so an exception stops the loop and leaves the earlier
            // rows already saved with priority "0".
            save(row);
        }
    }
}
