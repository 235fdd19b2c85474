/*
 * Reads and writes VehicleRow records through an ORMLite DAO held on the shared database helper,
 * and each method creates that DAO lazily if it is missing. Both list queries return rows newest
 * first by created_at in a CopyOnWriteArrayList. The read methods report SQL errors and return an
 * empty list or null instead of throwing. save and delete report and rethrow SQL errors, while
 * saveAll only reports them. Every method is static, so the singleton instance carries no state.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.VehicleRow;

public final class VehicleRowStore {

    /**
     * The instance is created lazily without locking; it holds no fields and every method is
     * static.
     */
    private static VehicleRowStore instance;

    static {
        new DaoBatchWriter<>();
    }

    public static VehicleRowStore getInstance() {
        if(instance == null) {
            instance = new VehicleRowStore();
        }

        return instance;
    }

    private VehicleRowStore() {
    }

    public static CopyOnWriteArrayList<VehicleRow> getAllVehicles() {
        CopyOnWriteArrayList<VehicleRow> result = new CopyOnWriteArrayList();

        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();

            // The DAO is fetched once and cached on the helper, and every method repeats this
            // check before using it.
            if (dbHelper.vehicleDao == null) {
                dbHelper.vehicleDao = dbHelper.getDao(tw.com.quavazo.android.pi.rows.VehicleRow.class);
            }

            Dao<tw.com.quavazo.android.pi.rows.VehicleRow, String> vehicleDao = dbHelper.vehicleDao;
            QueryBuilder<VehicleRow, String> q = vehicleDao.queryBuilder();
            // false means descending order, so the newest created_at comes first.
            q.orderBy("created_at", false);
            PreparedQuery<VehicleRow> query = q.prepare();

            // Rows are copied into a CopyOnWriteArrayList, which callers can iterate while other
            // code modifies it.
            for (VehicleRow vehicleRow : vehicleDao.query(query)) {
                result.add(vehicleRow);
            }

        } catch (SQLException e) {
            // SQL errors are reported and give an empty list instead of propagating to the caller.
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // any other failure still returns the rows read so far
        }

        return result;
    }

    public static CopyOnWriteArrayList<VehicleRow> getVehiclesByType(String vehicleType) {
        CopyOnWriteArrayList<VehicleRow> result = new CopyOnWriteArrayList();

        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();

            if (dbHelper.vehicleDao == null) {
                dbHelper.vehicleDao = dbHelper.getDao(tw.com.quavazo.android.pi.rows.VehicleRow.class);
            }

            Dao<tw.com.quavazo.android.pi.rows.VehicleRow, String> vehicleDao = dbHelper.vehicleDao;
            QueryBuilder<VehicleRow, String> q = vehicleDao.queryBuilder();
            // The query filters by vehicle_type before applying the same newest-first order, and a
            // type with no rows gives an empty list.
            q.where().eq("vehicle_type", vehicleType);
            q.orderBy("created_at", false);
            PreparedQuery<VehicleRow> query = q.prepare();

            for (VehicleRow vehicleRow : vehicleDao.query(query)) {
                result.add(vehicleRow);
            }

        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // any other failure still returns the rows read so far
        }

        return result;
    }

    public static VehicleRow getVehicle(String vehicleType, String licenseId) {
        VehicleRow result = null;
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();

            if (dbHelper.vehicleDao == null) {
                dbHelper.vehicleDao = dbHelper.getDao(tw.com.quavazo.android.pi.rows.VehicleRow.class);
            }

            // The id is the type and the license joined by an underscore; for example, type car
            // and license ABC123 look up car_ABC123. A missing id returns null.
            result = dbHelper.vehicleDao.queryForId(vehicleType + "_" + licenseId);

        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // any other failure yields no row
        }

        return result;
    }

    public static void save(VehicleRow vehicleRow) throws SQLException {
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            if (dbHelper.vehicleDao == null) {
                dbHelper.vehicleDao = dbHelper.getDao(tw.com.quavazo.android.pi.rows.VehicleRow.class);
            }

            // createOrUpdate inserts the row or replaces the one with the same id, so saving twice
            // updates a single row.
            dbHelper.vehicleDao.createOrUpdate(vehicleRow);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            // The error is rethrown after reporting, so callers of save must handle SQLException.
            throw e;
        }
    }

    public static void saveAll(List<VehicleRow> vehicleRows) {
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            if (dbHelper.vehicleDao == null) {
                dbHelper.vehicleDao = dbHelper.getDao(VehicleRow.class);
            }
            // The whole list is handed to DaoBatchWriter.saveInTransaction. Unlike save and
            // delete, an SQLException here is reported but not rethrown.
            DaoBatchWriter.saveInTransaction(dbHelper.vehicleDao, vehicleRows);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    public static void delete(VehicleRow vehicleRow) throws SQLException {
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            if (dbHelper.vehicleDao == null) {
                dbHelper.vehicleDao = dbHelper.getDao(tw.com.quavazo.android.pi.rows.VehicleRow.class);
            }

            // The row is deleted by its id. As in save, an SQL error is reported and then rethrown
            // to the caller.
            dbHelper.vehicleDao.delete(vehicleRow);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }
}
