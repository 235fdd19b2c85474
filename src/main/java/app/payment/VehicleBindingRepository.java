/*
 * Persists and reads vehicle binding status rows through an ORMLite Dao cached on
 * PiDatabaseHelper. Whichever method first finds the Dao null creates it. Saving a batch and
 * deleting by vehicle number and type are inner Callable tasks that report an SQLException and
 * rethrow it. The public instance methods run those tasks directly on the caller's thread. The
 * static reads report SQLExceptions but swallow every Throwable, returning an empty or partial
 * list, or null. ReplaceVehicleCallable writes a VehicleRow through VehicleRowStore instead.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;
import tw.com.quavazo.android.pi.rows.VehicleRow;

public final class VehicleBindingRepository {
    /**
     * A non-static inner class, so it can only be created through a repository instance, as
     * saveBindings does. call() simply runs execute().
     */
    public final class SaveBindingsTask implements Callable {
        @Override
        public final Object call() throws SQLException {
            return execute();
        }

        private VehicleBindingRepository repository;
        private ArrayList<VehicleBindingStatusRow> bindings;

        public SaveBindingsTask(ArrayList<VehicleBindingStatusRow> bindings) {
            this.repository = VehicleBindingRepository.this;
            this.bindings = bindings;
        }

        private Void execute() throws SQLException {
            try {
                PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                // Caches the Dao on the shared helper, so later calls from any method in this
                // class reuse it.
                if (databaseHelper.vehicleBindingStatusDao == null) {
                    databaseHelper.vehicleBindingStatusDao = databaseHelper.getDao(VehicleBindingStatusRow.class);
                }
                Dao<VehicleBindingStatusRow, String> dao = databaseHelper.vehicleBindingStatusDao;
                // Hands the whole held list to the static DaoBatchWriter, which every instance and
                // task shares.
                VehicleBindingRepository.bindingCache.saveInTransaction(dao, this.bindings);
            } catch (SQLException e) {
                AppUtil.reportException(e);
                // Rethrown after reporting, so call() or saveBindings surfaces the failure to its
                // caller.
                throw e;
            }
            return null;
        }
    }

    /**
     * Same shape as SaveBindingsTask. It must be created through an instance and runs on whatever
     * thread invokes call() or execute().
     */
    public final class DeleteBindingsTask implements Callable {
        @Override
        public final Object call() throws SQLException {
            return execute();
        }

        private VehicleBindingRepository repository;
        private String vehicleNo;
        private String type;

        public DeleteBindingsTask(String vehicleNo, String type) {
            this.repository = VehicleBindingRepository.this;
            this.vehicleNo = vehicleNo;
            this.type = type;
        }

        private Void execute() throws SQLException {
            try {
                PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                if (databaseHelper.vehicleBindingStatusDao == null) {
                    databaseHelper.vehicleBindingStatusDao = databaseHelper.getDao(VehicleBindingStatusRow.class);
                }
                Dao<VehicleBindingStatusRow, String> dao = databaseHelper.vehicleBindingStatusDao;

                QueryBuilder<VehicleBindingStatusRow, String> qb = dao.queryBuilder();
                // Only rows matching both the number and the type are selected. Rows with the same
                // number but another type stay.
                qb.where().eq("vehicle_no", this.vehicleNo).and().eq("vehicle_type", this.type);

                // Loads the matching rows first, then deletes exactly that collection.
                dao.delete(dao.query(qb.prepare()));
            } catch (SQLException e) {
                AppUtil.reportException(e);
                throw e;
            }
            return null;
        }
    }

    /**
     * Stores a newly added vehicle, replacing the row of the same type and number. call()
     * reports any SQLException and then rethrows it.
     */
    public final class ReplaceVehicleCallable implements Callable {
        private String vehicleNo;
        private String vehicleType;

        public ReplaceVehicleCallable(String vehicleNo, String vehicleType) {
            this.vehicleNo = vehicleNo;
            this.vehicleType = vehicleType;
        }

        @Override
        public final Object call() throws SQLException {
            // The new row carries only the number and type. Every other VehicleRow field keeps its
            // default.
            VehicleRow vehicle = new VehicleRow();
            vehicle.setVehicleNo(this.vehicleNo);
            vehicle.setVehicleType(this.vehicleType);
            VehicleRowStore.save(vehicle);
            return null;
        }
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance, which is
     * created on the first call.
     */
    private static VehicleBindingRepository instance;
    private static DaoBatchWriter<VehicleBindingStatusRow> bindingCache = new DaoBatchWriter<VehicleBindingStatusRow>();

    public static VehicleBindingRepository getInstance() {
        if (instance == null) {
            instance = new VehicleBindingRepository();
        }
        return instance;
    }

    private VehicleBindingRepository() {
    }

    /**
     * Deletes the stored bindings of one vehicle number and type, as DeleteBindingsTask does, on
     * the caller's thread.
     */
    public void deleteBindings(String vehicleNo, String vehicleType) throws SQLException {
        new DeleteBindingsTask(vehicleNo, vehicleType).execute();
    }

    /**
     * Saves the given bindings in one batch, as SaveBindingsTask does, on the caller's thread.
     */
    public void saveBindings(List<VehicleBindingStatusRow> bindings) throws SQLException {
        // Copied because SaveBindingsTask takes an ArrayList. The save completes before this
        // method returns.
        new SaveBindingsTask(new ArrayList<>(bindings)).execute();
    }

    public static CopyOnWriteArrayList<VehicleBindingStatusRow> queryBindings(String vehicleNo, String vehicleType) {
        CopyOnWriteArrayList<VehicleBindingStatusRow> result = new CopyOnWriteArrayList<>();
        try {
            try {
                PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                if (databaseHelper.vehicleBindingStatusDao == null) {
                    databaseHelper.vehicleBindingStatusDao = databaseHelper.getDao(VehicleBindingStatusRow.class);
                }
                Dao<VehicleBindingStatusRow, String> dao = databaseHelper.vehicleBindingStatusDao;

                QueryBuilder<VehicleBindingStatusRow, String> qb = dao.queryBuilder();
                // Filters on both vehicle number and vehicle type.
                qb.where()
                        .eq("vehicle_no", vehicleNo)
                        .and().eq("vehicle_type", vehicleType);
                // Ascending order, so rows with gov_order 3, 1, 2 come back as 1, 2, 3.
                qb.orderBy("gov_order", true);

                for (VehicleBindingStatusRow row : dao.query(qb.prepare())) {
                    result.add(row);
                }
            } catch (SQLException e) {
                AppUtil.reportException(e);
                // This rethrow only reaches the outer catch below, so callers never see an
                // exception and the report is the only trace of the failure.
                throw e;
            }
        } catch (Throwable e) {
            // failures return what was collected so far
        }
        return result;
    }

    /**
     * Returns the first row matching number, type and gov source, or null when nothing matches or
     * any error occurs. With no orderBy, the database decides which of several matches comes
     * first.
     */
    public static VehicleBindingStatusRow queryBinding(String vehicleNo, String vehicleType, String govSource) {
        VehicleBindingStatusRow result = null;
        try {
            try {
                PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                if (databaseHelper.vehicleBindingStatusDao == null) {
                    databaseHelper.vehicleBindingStatusDao = databaseHelper.getDao(VehicleBindingStatusRow.class);
                }
                Dao<VehicleBindingStatusRow, String> dao = databaseHelper.vehicleBindingStatusDao;

                QueryBuilder<VehicleBindingStatusRow, String> qb = dao.queryBuilder();
                qb.where()
                        .eq("vehicle_no", vehicleNo)
                        .and().eq("vehicle_type", vehicleType)
                        .and().eq("gov_source", govSource);

                result = dao.queryForFirst(qb.prepare());
            } catch (SQLException e) {
                // As in queryBindings, the outer catch swallows this rethrow, so a failure reaches
                // the caller only as a null result.
                AppUtil.reportException(e);
                throw e;
            }
        } catch (Throwable e) {
            // failures yield no row
        }
        return result;
    }
}
