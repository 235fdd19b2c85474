/*
 * Reads, writes and clears TransPurContentRow records through an ORMLite DAO held on the
 * PiDatabaseHelper singleton. Both read methods order by the sort column ascending and return an
 * empty list or null instead of throwing. saveAll hands the whole list to DaoBatchWriter's
 * transactional save, while deleteAll is the one method that reports and then rethrows SQL errors.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.TransPurContentRow;

/**
 * Static access to stored TransPurContentRow records. Each method fetches the DAO on first use and
 * caches it on the shared PiDatabaseHelper for later calls.
 */
public final class TransPurContentStore {
    private static TransPurContentStore sInstance;

    static {
        new DaoBatchWriter<TransPurContentRow>();
    }

    private TransPurContentStore() {
    }

    public static TransPurContentStore getInstance() {
        if (sInstance == null)
            sInstance = new TransPurContentStore();
        return sInstance;
    }

    /**
     * Never returns null: on any failure the list comes back empty. SQLExceptions are reported;
     * any other Throwable gives the same empty result with no report.
     */
    public static CopyOnWriteArrayList<TransPurContentRow> loadAll() {
        CopyOnWriteArrayList<TransPurContentRow> rows = new CopyOnWriteArrayList<TransPurContentRow>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transPurContentDao == null)
                helper.transPurContentDao = helper.getDao(TransPurContentRow.class);

            Dao<TransPurContentRow, String> dao = helper.transPurContentDao;
            QueryBuilder<TransPurContentRow, String> queryBuilder = dao.queryBuilder();
            // Sort by sort field ascending
            queryBuilder.orderBy("sort", true);
            PreparedQuery<TransPurContentRow> preparedQuery = queryBuilder.prepare();
            List<TransPurContentRow> results = dao.query(preparedQuery);
            // Results are copied into a CopyOnWriteArrayList, whose iterators keep working on a
            // snapshot even if the list is later modified.
            for (TransPurContentRow row : results)
                rows.add(row);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
        }

        return rows;
    }

    /**
     * Returns the row with the smallest sort value. ORMLite's queryForFirst yields null for an
     * empty table, and a failed query also leaves null.
     */
    public static TransPurContentRow loadFirst() {
        TransPurContentRow row = null;
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transPurContentDao == null)
                helper.transPurContentDao = helper.getDao(TransPurContentRow.class);

            Dao<TransPurContentRow, String> dao = helper.transPurContentDao;
            QueryBuilder<TransPurContentRow, String> queryBuilder = dao.queryBuilder();
            // Sort by sort field ascending
            queryBuilder.orderBy("sort", true);
            PreparedQuery<TransPurContentRow> preparedQuery = queryBuilder.prepare();
            row = dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
        }

        return row;
    }

    /**
     * SQLExceptions, such as from getDao, are reported and not passed to the caller. Other
     * exceptions are not caught here.
     */
    public static void saveAll(List<TransPurContentRow> rowList) {
        PiDatabaseHelper helper = null;
        try {
            helper = PiDatabaseHelper.getInstance();
            if (helper.transPurContentDao == null)
                helper.transPurContentDao = helper.getDao(TransPurContentRow.class);

            DaoBatchWriter.saveInTransaction(helper.transPurContentDao, rowList);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    public static void deleteAll() throws SQLException {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.transPurContentDao == null)
                helper.transPurContentDao = helper.getDao(TransPurContentRow.class);

            Dao<TransPurContentRow, String> dao = helper.transPurContentDao;
            QueryBuilder<TransPurContentRow, String> queryBuilder = dao.queryBuilder();
            // The builder has no where clause, so the query fetches every row. For example, with 3
            // stored rows, delete receives all 3 and removes each one.
            PreparedQuery<TransPurContentRow> preparedQuery = queryBuilder.prepare();

            dao.delete(dao.query(preparedQuery));
        } catch (SQLException e) {
            AppUtil.reportException(e);
            // Rethrown after reporting so the caller can see that the clear failed, unlike the
            // read and save methods.
            throw e;
        }
    }
}
