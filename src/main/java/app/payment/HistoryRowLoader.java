package app.payment;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.KgiBankHistoryRow;

/**
 * Loads the latest history rows for display; callers always get a list, never null.
 */
public final class HistoryRowLoader {
    public static HistoryRowLoader instance;

    public static HistoryRowLoader getInstance() {
        if (instance == null) {
            instance = new HistoryRowLoader();
        }
        return instance;
    }

    /**
     * Adds the bank to the history, or moves it up: the bank code is the key, so a bank used
     * again gets its created_at renewed. A SQL error is reported and rethrown.
     */
    public static void save(KgiBankHistoryRow row) throws SQLException {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.kgiBankHistoryDao == null) {
                databaseHelper.kgiBankHistoryDao = databaseHelper.getDao(KgiBankHistoryRow.class);
            }
            databaseHelper.kgiBankHistoryDao.createOrUpdate(row);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }

    /**
     * Returns the 5 most recently created KgiBankHistoryRow rows from the database.
     */
    public static CopyOnWriteArrayList<KgiBankHistoryRow> loadRecentRows() {
        PiDatabaseHelper databaseHelper; // ormlite helper
        QueryBuilder<KgiBankHistoryRow, String> queryBuilder; // query builder
        CopyOnWriteArrayList<KgiBankHistoryRow> historyRows = new CopyOnWriteArrayList<>(); // rows

        try {
            databaseHelper = PiDatabaseHelper.getInstance();
            // The DAO is created on first use and kept on the shared helper, so later calls reuse
            // it.
            if (databaseHelper.kgiBankHistoryDao == null) {
                databaseHelper.kgiBankHistoryDao = databaseHelper.getDao(KgiBankHistoryRow.class);
            }
            queryBuilder = databaseHelper.kgiBankHistoryDao.queryBuilder();

            // Newest first by created_at, capped at 5 rows; an empty table gives an empty list.
            queryBuilder.orderBy("created_at", false);
            queryBuilder.limit(5L);

            for (KgiBankHistoryRow kgiBankHistoryRow : databaseHelper.kgiBankHistoryDao.query(queryBuilder.prepare())) {
                historyRows.add(kgiBankHistoryRow);
            }

        } catch (SQLException ex) {
            // On failure the list keeps whatever rows were added before the error, possibly none.
            AppUtil.reportException(ex);
        } catch (Throwable e) {
            // Any other failure: return what was collected so far
        }

        return historyRows;
    }
}
