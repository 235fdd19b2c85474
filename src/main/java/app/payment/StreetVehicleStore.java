/*
 * Static save, read and delete operations on StreetVehicleRow records through the ORMLite DAO
 * cached on PiDatabaseHelper. saveRow, deleteRow and deleteAll report an SQLException and rethrow
 * it; saveAll reports it and swallows it; the two reads report it and return the rows gathered so
 * far. Reads return a new CopyOnWriteArrayList ordered by created_at, newest first.
 */
package app.payment;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.StreetVehicleRow;

/**
 * Static access to stored StreetVehicleRow records. Each method creates the DAO on PiDatabaseHelper
 * when it is null, so no call has to run first.
 */
public final class StreetVehicleStore {
    /**
     * Created on the first getInstance call; none of the static methods read it.
     */
    private static StreetVehicleStore instance = null;

    static {
        // Runs once, when the class is loaded. The created DaoBatchWriter is not kept.
        new DaoBatchWriter<>();
    }

    private StreetVehicleStore() {
    }

    public static StreetVehicleStore getInstance() {
        if (instance == null) {
            instance = new StreetVehicleStore();
        }
        return instance;
    }

    public static void saveRow(StreetVehicleRow row) throws SQLException {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.streetVehicleDao == null) {
                databaseHelper.streetVehicleDao = databaseHelper.getDao(StreetVehicleRow.class);
            }

            // createOrUpdate inserts the row when its id is not stored yet and updates it
            // otherwise.
            databaseHelper.streetVehicleDao.createOrUpdate(row);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }

    public static void saveAll(List<StreetVehicleRow> rows) {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.streetVehicleDao == null) {
                databaseHelper.streetVehicleDao = databaseHelper.getDao(StreetVehicleRow.class);
            }

            // A failure is reported but not rethrown, so the caller gets no exception when the
            // batch save fails.
            DaoBatchWriter.saveInTransaction(databaseHelper.streetVehicleDao, rows);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    public static CopyOnWriteArrayList<StreetVehicleRow> getAll() {
        CopyOnWriteArrayList<StreetVehicleRow> rows = new CopyOnWriteArrayList<>();

        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.streetVehicleDao == null) {
                databaseHelper.streetVehicleDao = databaseHelper.getDao(StreetVehicleRow.class);
            }

            QueryBuilder<StreetVehicleRow, String> qb = databaseHelper.streetVehicleDao.queryBuilder();
            // The false flag means descending order, so the newest created_at comes first.
            qb.orderBy("created_at", false);
            List<StreetVehicleRow> tmp = databaseHelper.streetVehicleDao.query(qb.prepare());

            for (StreetVehicleRow row : tmp) {
                rows.add(row);
            }
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } finally {
            // Returning from finally gives the caller an empty list after a failure, and it also
            // discards any unchecked exception raised in the try.
            return rows;
        }
    }

    public static CopyOnWriteArrayList<StreetVehicleRow> findByCarNoAndType(String carNo, String carType){
        CopyOnWriteArrayList<StreetVehicleRow> rows = new CopyOnWriteArrayList<>();

        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.streetVehicleDao == null) {
                databaseHelper.streetVehicleDao = databaseHelper.getDao(StreetVehicleRow.class);
            }

            QueryBuilder<StreetVehicleRow, String> qb = databaseHelper.streetVehicleDao.queryBuilder();
            // A row is returned only when both columns match the given values.
            qb.where().eq("car_no", carNo).and().eq("car_type", carType);
            qb.orderBy("created_at", false);
            List<StreetVehicleRow> tmp = databaseHelper.streetVehicleDao.query(qb.prepare());

            for (StreetVehicleRow row : tmp) {
                rows.add(row);
            }
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } finally {
            return rows;
        }
    }

    public static void deleteRow(StreetVehicleRow rows) throws SQLException {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.streetVehicleDao == null) {
                databaseHelper.streetVehicleDao = databaseHelper.getDao(StreetVehicleRow.class);
            }
            // ORMLite deletes by the row's id.
            databaseHelper.streetVehicleDao.delete(rows);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }

    public static void deleteAll() throws SQLException {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.streetVehicleDao == null) {
                databaseHelper.streetVehicleDao = databaseHelper.getDao(StreetVehicleRow.class);
            }

            // Loads every row first and then deletes that list, so the whole table is read into
            // memory.
            databaseHelper.streetVehicleDao.delete(databaseHelper.streetVehicleDao.query(
                    databaseHelper.streetVehicleDao.queryBuilder().prepare()
            ));
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }
}
