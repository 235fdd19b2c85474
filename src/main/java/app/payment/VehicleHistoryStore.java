package app.payment;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.VehicleQueryHistoryRow;

/**
 * The plate numbers searched for on the vehicle search screen. Searching a number again moves it
 * to the top, since the number is the row's key.
 */
public final class VehicleHistoryStore {
    private static VehicleHistoryStore instance;

    private VehicleHistoryStore() {
    }

    public static VehicleHistoryStore getInstance() {
        if (instance == null) {
            instance = new VehicleHistoryStore();
        }
        return instance;
    }

    /**
     * Adds the number, or renews its time. A SQLException is reported and rethrown.
     */
    public void add(VehicleQueryHistoryRow row) throws SQLException {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.vehicleQueryHistoryDao == null) {
                helper.vehicleQueryHistoryDao = helper.getDao(VehicleQueryHistoryRow.class);
            }
            helper.vehicleQueryHistoryDao.createOrUpdate(row);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }

    /**
     * Newest search first; empty after a failure.
     */
    public CopyOnWriteArrayList<VehicleQueryHistoryRow> getHistory() {
        CopyOnWriteArrayList<VehicleQueryHistoryRow> rows = new CopyOnWriteArrayList<>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.vehicleQueryHistoryDao == null) {
                helper.vehicleQueryHistoryDao = helper.getDao(VehicleQueryHistoryRow.class);
            }
            QueryBuilder<VehicleQueryHistoryRow, String> queryBuilder = helper.vehicleQueryHistoryDao.queryBuilder();
            queryBuilder.orderBy("created_at", false);
            rows.addAll(helper.vehicleQueryHistoryDao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
        return rows;
    }

    /**
     * Removes every entry. A SQLException is reported and rethrown.
     */
    public void clear() throws SQLException {
        try {
            TableUtils.clearTable(PiDatabaseHelper.getInstance().getConnectionSource(), VehicleQueryHistoryRow.class);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }
}
