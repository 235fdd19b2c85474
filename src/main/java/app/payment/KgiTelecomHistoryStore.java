/*
 * Reads telecom history rows through an ORMLite DAO that is cached on the shared database helper.
 * loadHistory returns the 30 newest rows by created_at. hasPhone tells whether any row has a given
 * phone. Both methods create the DAO on the helper the first time either one needs it.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import tw.com.quavazo.android.pi.rows.KgiTelecomHistoryRow;

public final class KgiTelecomHistoryStore {

    public static KgiTelecomHistoryStore instance;

    public static ArrayList<KgiTelecomHistoryRow> loadHistory() {
        ArrayList<KgiTelecomHistoryRow> transHistory = new ArrayList<KgiTelecomHistoryRow>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            // The DAO is stored on the helper, so later calls from either method reuse it.
            if (helper.kgiTelecomHistoryDao == null) {
                helper.kgiTelecomHistoryDao = helper.getDao(KgiTelecomHistoryRow.class);
            }
            Dao<KgiTelecomHistoryRow, String> dao = helper.kgiTelecomHistoryDao;
            QueryBuilder<KgiTelecomHistoryRow, String> queryBuilder = dao.queryBuilder();
            // false means descending order, so the newest rows come first.
            queryBuilder.orderBy("created_at", false);
            queryBuilder.limit(Long.valueOf(30));
            PreparedQuery<KgiTelecomHistoryRow> preparedQuery = queryBuilder.prepare();
            Iterator<KgiTelecomHistoryRow> iterator = dao.query(preparedQuery).iterator();
            while (iterator.hasNext()) {
                KgiTelecomHistoryRow row = iterator.next();
                transHistory.add(row);
            }
        }
        catch (SQLException e) {
            AppUtil.reportException(e);
        }
        finally {
            // Returning from finally means callers always get a list; after a SQL failure it holds
            // whatever was added before, usually nothing.
            return transHistory;
        }
    }

    public static boolean hasPhone(String phone) throws SQLException {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.kgiTelecomHistoryDao == null) {
                helper.kgiTelecomHistoryDao = helper.getDao(KgiTelecomHistoryRow.class);
            }
            Dao<KgiTelecomHistoryRow, String> dao = helper.kgiTelecomHistoryDao;
            QueryBuilder<KgiTelecomHistoryRow, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("phone", phone);
            PreparedQuery<KgiTelecomHistoryRow> preparedQuery = queryBuilder.prepare();
            // Loads every matching row and checks that the count is above zero.
            return dao.query(preparedQuery).size() > 0;
        }
        catch (SQLException e) {
            AppUtil.reportException(e);
            // The exception is reported and then rethrown, so unlike loadHistory the caller still
            // sees the failure.
            throw e;
        }
    }
}
