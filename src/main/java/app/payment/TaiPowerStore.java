/*
 * Reads and writes TaiPowerRow records in the local database through one ORMLite DAO, which each
 * method takes from PiDatabaseHelper and stores there on first use. Reads return rows newest first
 * by created_at, and saves go through DaoBatchWriter.saveInTransaction. Deletes first query the
 * matching rows and then delete those objects. Read and save errors are reported and swallowed,
 * while both delete methods report a SQLException and then rethrow it to the caller.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.rows.TaiPowerRow;

public final class TaiPowerStore {
    private static TaiPowerStore instance;

    static {
        new DaoBatchWriter<TaiPowerRow>();
    }

    private TaiPowerStore() {
    }

    /**
     * Creates the single instance lazily on the first call; every other method is static and does
     * not need it.
     */
    public static TaiPowerStore getInstance() {
        if (null == instance) {
            instance = new TaiPowerStore();
        }
        return instance;
    }

    /**
     * Never returns null: if the query fails, the list holds whatever was copied so far, usually
     * nothing. A SQLException is reported, while any other Throwable is dropped without a report.
     */
    public static ArrayList<TaiPowerRow> getAllTaiPowerRows() {

        ArrayList<TaiPowerRow> rows = new ArrayList<>();

        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            // The DAO is created lazily and cached on PiDatabaseHelper, so every method here shares
            // one instance.
            if (databaseHelper.taiPowerDao == null) {
                databaseHelper.taiPowerDao = databaseHelper.getDao(TaiPowerRow.class);
            }
            Dao<TaiPowerRow, String> taiPowerDao = databaseHelper.taiPowerDao;
            QueryBuilder<TaiPowerRow, String> taiPowerQueryBuilder = taiPowerDao
                    .queryBuilder();
            // false sorts descending, so the row with the latest created_at comes first.
            taiPowerQueryBuilder.orderBy("created_at", false);
            List<TaiPowerRow> taiPowerQueryResults = taiPowerDao
                    .query(taiPowerQueryBuilder.prepare());

            for (TaiPowerRow taiPowerRow : taiPowerQueryResults) {
                rows.add(taiPowerRow);
            }

        } catch (SQLException e) {
            // 回報非預期例外
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // 其他例外直接回傳已取得的資料
        }

        return rows;
    }

    /**
     * A SQLException is reported and not passed on, so a caller cannot tell from this method
     * whether the rows were saved.
     */
    public static void saveTaiPowerRows(List<TaiPowerRow> taiPowerRows) {

        try {

            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.taiPowerDao == null) {
                databaseHelper.taiPowerDao = databaseHelper.getDao(TaiPowerRow.class);
            }
            DaoBatchWriter.saveInTransaction(databaseHelper.taiPowerDao, taiPowerRows);

        } catch (SQLException e) {
            // 回報非預期例外
            AppUtil.reportException(e);
        }
    }

    /**
     * Loads every row whose electric_no equals the argument and passes that list to delete. A
     * SQLException is reported and then rethrown to the caller.
     */
    public static void deleteByElectricNo(String electricNo) throws SQLException {
        try {

            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.taiPowerDao == null) {
                databaseHelper.taiPowerDao = databaseHelper.getDao(TaiPowerRow.class);
            }
            Dao<TaiPowerRow, String> taiPowerDao = databaseHelper.taiPowerDao;
            QueryBuilder<TaiPowerRow, String> taiPowerQueryBuilder = taiPowerDao
                    .queryBuilder();

            taiPowerQueryBuilder.where().eq("electric_no", electricNo);
            List<TaiPowerRow> taiPowerQueryResults = taiPowerDao
                    .query(taiPowerQueryBuilder.prepare());
            taiPowerDao.delete(taiPowerQueryResults);

        } catch (SQLException e) {
            // 回報非預期例外
            AppUtil.reportException(e);
            throw e;
        }
    }

    public static void deleteAllTaiPowerRows() throws SQLException {
        try {

            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.taiPowerDao == null) {
                databaseHelper.taiPowerDao = databaseHelper.getDao(TaiPowerRow.class);
            }
            Dao<TaiPowerRow, String> taiPowerDao = databaseHelper.taiPowerDao;
            QueryBuilder<TaiPowerRow, String> taiPowerQueryBuilder = taiPowerDao
                    .queryBuilder();

            // The query builder has no where clause, so the prepared query returns every row, and
            // all of them are deleted.
            List<TaiPowerRow> taiPowerQueryResults = taiPowerDao
                    .query(taiPowerQueryBuilder.prepare());
            taiPowerDao.delete(taiPowerQueryResults);

        } catch (SQLException e) {
            // 回報非預期例外
            AppUtil.reportException(e);
            throw e;
        }
    }

}
