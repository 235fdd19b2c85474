/*
 * Keeps a capped history of bill-id rows in the local database through an ORMLite DAO that is
 * stored on the shared PiDatabaseHelper. Each static method gets that helper, creates the DAO on
 * first use and then works through it, so save, read and clear can be called in any order. save
 * stores one row and clear deletes every row; both report a SQLException and then throw it again.
 * getBillIdHistory returns at most the 30 newest rows and never throws; on any failure it returns
 * whatever list it holds.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;

public final class BillIdHistory {
    public static BillIdHistory instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BillIdHistory getInstance() {
        if (instance == null) {
            instance = new BillIdHistory();
        }
        return instance;
    }

    /**
     * Adds or replaces the row under its id (bank code plus bill id). A SQL error is reported and
     * rethrown.
     */
    public static void save(KgiBillIdHistoryRow row) throws SQLException {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            // The DAO is cached in a helper field shared by all three methods, so whichever method
            // runs first creates it and the others reuse it.
            if (databaseHelper.kgiBillIdHistoryDao == null) {
                databaseHelper.kgiBillIdHistoryDao = databaseHelper.getDao(KgiBillIdHistoryRow.class);
            }
            databaseHelper.kgiBillIdHistoryDao.createOrUpdate(row);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }

    public static ArrayList<KgiBillIdHistoryRow> getBillIdHistory()
    {
        ArrayList<KgiBillIdHistoryRow> list = new ArrayList<>();
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            try
            {
                if (databaseHelper.kgiBillIdHistoryDao == null) {
                    databaseHelper.kgiBillIdHistoryDao = databaseHelper.getDao(KgiBillIdHistoryRow.class);
                }
                Dao<KgiBillIdHistoryRow, String> dao = databaseHelper.kgiBillIdHistoryDao;

                QueryBuilder<KgiBillIdHistoryRow, String> queryBuilder = dao.queryBuilder();
                // false means descending, so rows come newest first by created_at; with the limit
                // of 30, a table of 45 rows yields only its 30 most recent.
                queryBuilder.orderBy("created_at",false);
                queryBuilder.limit(30L);
                PreparedQuery<KgiBillIdHistoryRow> preparedQuery = queryBuilder.prepare();

                for (KgiBillIdHistoryRow item : dao.query(preparedQuery)) {
                    list.add(item);
                }

                return list;
            }
            catch (SQLException e) {
                AppUtil.reportException(e);
                // The rethrown exception is caught by the outer Throwable handler below, so
                // callers of this method never see it.
                throw e;
            }
        }
        catch (Throwable t)
        {
            // Any failure, including the DAO lookup, ends here and returns the list, which is
            // empty when the query did not complete.
            return list;
        }
    }

    public static void clearBillIdHistory() throws SQLException {
        PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
        try
        {
            if (databaseHelper.kgiBillIdHistoryDao == null) {
                databaseHelper.kgiBillIdHistoryDao = databaseHelper.getDao(KgiBillIdHistoryRow.class);
            }
            Dao<KgiBillIdHistoryRow, String> dao = databaseHelper.kgiBillIdHistoryDao;

            QueryBuilder<KgiBillIdHistoryRow, String> queryBuilder = dao.queryBuilder();
            PreparedQuery<KgiBillIdHistoryRow> preparedQuery = queryBuilder.prepare();
            // A prepared query with no conditions loads every row; these are then deleted together
            // in one call.
            List<KgiBillIdHistoryRow> rows = dao.query(preparedQuery);
            dao.delete(rows);
        }
        catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }
}
