/*
 * Reads and writes BillRow records through the shared PiDatabaseHelper, keyed by merchant trade
 * number. Each static method first fills the helper's cached billDao field if it is still null, so
 * whichever method runs first creates the DAO and the others reuse it. Lookups never return null.
 * Single saves report and rethrow SQL failures, while batch saves only report them.
 */
package app.payment;

import java.sql.SQLException;
import java.util.List;

import tw.com.quavazo.android.pi.rows.BillRow;

public final class BillDao {
    private static BillDao instance;

    static {
        new DaoBatchWriter<>();
    }

    public static BillDao getInstance() {
        if (instance == null)
            instance = new BillDao();
        return instance;
    }

    private BillDao() {}
    public static BillRow findBill(String merchant_trade_no){
        BillRow billRow = null;
        try{
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.billDao == null)
                databaseHelper.billDao = databaseHelper.getDao(BillRow.class);
            // queryForId uses merchant_trade_no as the primary key; a missing row yields null,
            // which the finally block replaces.
            billRow = databaseHelper.billDao.queryForId(merchant_trade_no);
        }catch (SQLException e) {
            AppUtil.reportException(e);
        }catch (Throwable e) {
        }finally {
            // Because the return sits in finally, a missing row and each caught failure all end
            // here with a fresh empty BillRow, so callers must check the row's content rather than
            // test for null.
            if(billRow == null) {
                billRow = new BillRow();
            }
            return billRow;
        }
    }
    public static void save(BillRow billRow)
            throws SQLException {

        try
        {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.billDao == null)
                databaseHelper.billDao = databaseHelper.getDao(BillRow.class);
            databaseHelper.billDao.createOrUpdate(billRow);
        }
        catch (SQLException e)
        {
            AppUtil.reportException(e);
            // Rethrown after reporting so the caller also sees the failure.
            throw e;
        }

    }
    public static void saveAll(List<BillRow> billRows) {

            try {
                    PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                    if (databaseHelper.billDao == null)
                    databaseHelper.billDao = databaseHelper.getDao(BillRow.class);
                    // All rows go through DaoBatchWriter in one call; an SQLException is reported
                    // and not passed on to the caller.
                    DaoBatchWriter.saveInTransaction(databaseHelper.billDao , billRows);
            } catch (SQLException e) {
                AppUtil.reportException(e);

            }

    }
}
