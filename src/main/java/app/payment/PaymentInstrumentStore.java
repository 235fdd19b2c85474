/*
 * Reads stored payment instrument rows through an ORMLite DAO that is created on first use and
 * cached on the shared database helper. Both readers are static; they catch every failure, report
 * it and fall back to a default result instead of throwing.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;

public final class PaymentInstrumentStore {
  private static PaymentInstrumentStore instance;
  public static DaoBatchWriter<PaymentInstrumentRow> cache = new DaoBatchWriter<PaymentInstrumentRow>();
  private PaymentInstrumentStore() {
  }
  /**
   * Creates the instance on the first call and returns that same one afterwards.
   */
  public static PaymentInstrumentStore getInstance() {
    if (instance == null)
        instance = new PaymentInstrumentStore();
    return instance;
  }

  public static ArrayList<PaymentInstrumentRow> getAll() {
    ArrayList<PaymentInstrumentRow> arrayList = new ArrayList<PaymentInstrumentRow>();

    try{
    PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
    // The DAO is built once and stored on the helper, so later calls here and in getById reuse it.
    if (helper.paymentInstrumentDao == null)
        helper.paymentInstrumentDao = helper.getDao(PaymentInstrumentRow.class);
    Dao<PaymentInstrumentRow, String> paymentInstrumentDao = helper.paymentInstrumentDao;
    QueryBuilder<PaymentInstrumentRow, String> localPaymentInstrumentRow = paymentInstrumentDao.queryBuilder();
    // false means descending order, so the newest created_at comes first.
    localPaymentInstrumentRow.orderBy("created_at", false);
    List<PaymentInstrumentRow> localList = paymentInstrumentDao.query(localPaymentInstrumentRow.prepare());
    for (final PaymentInstrumentRow message : localList) {
        arrayList.add(message);
    }

    } catch (final SQLException ex) {
        // On any failure the returned list is empty, never null. Every failure is reported.
        AppUtil.reportException(ex);
    } catch (final Throwable t) {
        // any other failure also yields the rows read so far
        AppUtil.reportException(new Exception(t));
    }
    return arrayList;
  }

  public static PaymentInstrumentRow getById(String id){
      try {
          PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
          if (helper.paymentInstrumentDao == null)
              helper.paymentInstrumentDao = helper.getDao(PaymentInstrumentRow.class);
          // queryForId returns null when no row has that id, so a null result means either not
          // found or a failure.
          return helper.paymentInstrumentDao.queryForId(id);
      } catch (final SQLException e) {
          AppUtil.reportException(e);
      } catch (final Throwable t) {
          // any other failure is treated as not found
          AppUtil.reportException(new Exception(t));
      }
      return null;
  }

}
