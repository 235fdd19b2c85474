/*
 * Reads and writes TaiwanWaterRow records through an ORMLite Dao held on the PiDatabaseHelper
 * singleton. Each static method fetches the Dao lazily and caches it back on the helper's
 * taiwanWaterDao field before use. Reads swallow errors and return an empty list, and saves report
 * errors without throwing. Deletes report errors and rethrow the SQLException.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tw.com.quavazo.android.pi.rows.TaiwanWaterRow;

public final class TaiwanWaterRepository {
    static {
        new DaoBatchWriter();
    }
    private static TaiwanWaterRepository instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static TaiwanWaterRepository getInstance() {
        if (instance == null) {
            instance = new TaiwanWaterRepository();
        }
        return instance;
    }

    private TaiwanWaterRepository() {
    }

    /**
     * Returns rows in descending created_at order. A SQLException is reported and rethrown, then
     * caught by the outer Throwable handler. So on any failure callers get an empty list, which
     * they cannot tell apart from a table with no rows.
     */
    public static ArrayList<TaiwanWaterRow> getAllRows() {
        ArrayList<TaiwanWaterRow> taiwanWaterRowList = new ArrayList<>();
        try {
            try {
                PiDatabaseHelper mDatabaseHelper = PiDatabaseHelper.getInstance();
                if (mDatabaseHelper.taiwanWaterDao == null) {
                    mDatabaseHelper.taiwanWaterDao = mDatabaseHelper.getDao(TaiwanWaterRow.class);
                }
                Dao<TaiwanWaterRow, String> taiwanWaterDao = mDatabaseHelper.taiwanWaterDao;
                QueryBuilder queryBuilder = taiwanWaterDao.queryBuilder();
                queryBuilder.orderBy("created_at", false);
                Iterator<TaiwanWaterRow> it = taiwanWaterDao.query(queryBuilder.prepare()).iterator();
                while (it.hasNext()) {
                    TaiwanWaterRow row = it.next();
                    taiwanWaterRowList.add(row);
                }
            } catch (SQLException e) {
                AppUtil.reportException(e);
                throw e;
            }
        } catch (Throwable ignored) {
        }
        return taiwanWaterRowList;
    }

    /**
     * Hands the whole list to DaoBatchWriter.saveInTransaction. A SQLException in this block is
     * reported but not rethrown, so the caller is not told of the failure.
     */
    public static void saveAll(List<TaiwanWaterRow> taiwanWaterRowList) {
        try {
            PiDatabaseHelper mDatabaseHelper = PiDatabaseHelper.getInstance();
            if (mDatabaseHelper.taiwanWaterDao == null) {
                mDatabaseHelper.taiwanWaterDao = mDatabaseHelper.getDao(TaiwanWaterRow.class);
            }
            DaoBatchWriter.saveInTransaction(mDatabaseHelper.taiwanWaterDao, taiwanWaterRowList);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Deletes in two steps: it queries every row whose utility_no equals the given idno, then
     * deletes that result collection. Failures are reported and rethrown.
     */
    public static void deleteByUtilityNo(String idno) throws SQLException {
        try {
            PiDatabaseHelper mDatabaseHelper = PiDatabaseHelper.getInstance();
            if (mDatabaseHelper.taiwanWaterDao == null) {
                mDatabaseHelper.taiwanWaterDao = mDatabaseHelper.getDao(TaiwanWaterRow.class);
            }
            Dao<TaiwanWaterRow, String> taiwanWaterDao = mDatabaseHelper.taiwanWaterDao;
            QueryBuilder queryBuilder = taiwanWaterDao.queryBuilder();
            queryBuilder.where().eq("utility_no", idno);
            taiwanWaterDao.delete(taiwanWaterDao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }

    /**
     * Removes all rows by querying every row and deleting the returned collection, so the whole
     * table is loaded first. Failures are reported and rethrown.
     */
    public static void deleteAll() throws SQLException {
        try {
            PiDatabaseHelper mDatabaseHelper = PiDatabaseHelper.getInstance();
            if (mDatabaseHelper.taiwanWaterDao == null) {
                mDatabaseHelper.taiwanWaterDao = mDatabaseHelper.getDao(TaiwanWaterRow.class);
            }
            Dao<TaiwanWaterRow, String> taiwanWaterDao = mDatabaseHelper.taiwanWaterDao;
            taiwanWaterDao.delete(taiwanWaterDao.query(taiwanWaterDao.queryBuilder().prepare()));
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }
}
