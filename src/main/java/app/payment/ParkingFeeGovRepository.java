/*
 * Reads and writes ParkingFeeGovRow records through an ORMLite DAO held on the shared
 * PiDatabaseHelper. Each static method first creates that DAO if the helper doesn't have one yet,
 * then saves a batch, deletes every row, or returns the rows that support vehicle queries. They
 * handle failures differently: saving reports SQL errors and swallows them, deleting reports and
 * rethrows them, and the query reports them and returns what it has gathered.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.ParkingFeeGovRow;

public final class ParkingFeeGovRepository {
    private static ParkingFeeGovRepository instance;
    private ParkingFeeGovRepository() { }

    /**
     * Creates the single instance on the first call; the data methods are static and don't need
     * it.
     */
    public static ParkingFeeGovRepository getInstance(){
        if(instance == null){
            instance = new ParkingFeeGovRepository();
        }
        return instance;
    }

    static
    {
        new DaoBatchWriter<ParkingFeeGovRow>();
    }

    public static void saveRows(List<ParkingFeeGovRow> rows)
    {
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            if (dbHelper.parkingFeeGovDao == null) {
                dbHelper.parkingFeeGovDao = dbHelper.getDao(ParkingFeeGovRow.class);
            }
            // DaoBatchWriter writes all the given rows inside one transaction.
            DaoBatchWriter.saveInTransaction(dbHelper.parkingFeeGovDao, rows);
        } catch (SQLException sqle) {
            AppUtil.reportException(sqle);
        }
    }

    public static void deleteAll() throws SQLException {
        try {
            PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
            if (dbHelper.parkingFeeGovDao == null) {
                dbHelper.parkingFeeGovDao = dbHelper.getDao(ParkingFeeGovRow.class);
            }
            Dao<ParkingFeeGovRow, String> dao = dbHelper.parkingFeeGovDao;
            // Every row is loaded first and then deleted as one list; an empty table deletes
            // nothing.
            PreparedQuery<ParkingFeeGovRow> query = dao.queryBuilder().prepare();
            List<ParkingFeeGovRow> rows = dao.query(query);
            dao.delete(rows);
        } catch (SQLException sqle) {
            AppUtil.reportException(sqle);
            throw sqle;
        }
    }

    /**
     * Keeps only rows whose hasVehicleQueryFunction returns true. Any failure ends in the outer
     * catch, so callers get a list, possibly empty or partial, rather than an exception.
     */
    public static CopyOnWriteArrayList<ParkingFeeGovRow> getVehicleFunctionRows() {
        CopyOnWriteArrayList<ParkingFeeGovRow> result = new CopyOnWriteArrayList<>();
        try {
            try {
                PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
                if (dbHelper.parkingFeeGovDao == null) {
                    dbHelper.parkingFeeGovDao = dbHelper.getDao(ParkingFeeGovRow.class);
                }
                Dao<ParkingFeeGovRow, String> dao = dbHelper.parkingFeeGovDao;
                PreparedQuery<ParkingFeeGovRow> query = dao.queryBuilder().prepare();
                List<ParkingFeeGovRow> rows = dao.query(query);
                for(ParkingFeeGovRow govRow : rows){
                    if(govRow.hasVehicleQueryFunction()) {
                        result.add(govRow);
                    }
                }
            } catch (SQLException sqle) {
                AppUtil.reportException(sqle);
                // Rethrown only so that it reaches the outer catch after it has been reported.
                throw sqle;
            }
        } catch(Throwable throwable) {

        }
        return result;
    }
}
