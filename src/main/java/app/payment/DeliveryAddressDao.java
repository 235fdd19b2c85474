/*
 * Static helpers read and write DeliveryAddressRow records through an ORMLite Dao, keyed by a
 * String id, that PiDatabaseHelper holds. Each method first gets the shared PiDatabaseHelper. If
 * its deliveryAddressDao field is still null, the method creates it with getDao, so whichever
 * method runs first fills the cache that the others reuse. createOrUpdate reports and rethrows a
 * SQLException, while getAll and getById report it and return what they have so far: a list,
 * possibly empty, or null. The instance from getInstance holds no state of its own.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.DeliveryAddressRow;

public final class DeliveryAddressDao {
  public static DeliveryAddressDao instance;

  /**
   * Returns the single instance, creating it on the first call.
   */
  public static DeliveryAddressDao getInstance() {
    if (instance == null) {
      instance = new DeliveryAddressDao();
    }
    return instance;
  }

  /**
   * Adds the row, or replaces the one with the same id. A SQLException is reported and rethrown.
   */
  public static void createOrUpdate(final DeliveryAddressRow row) throws SQLException {
    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.deliveryAddressDao == null) {
        helper.deliveryAddressDao = helper.getDao(DeliveryAddressRow.class);
      }
      helper.deliveryAddressDao.createOrUpdate(row);
    } catch (SQLException e) {
      AppUtil.reportException(e);
      throw e;
    }
  }

  public static CopyOnWriteArrayList<DeliveryAddressRow> getAll() {

    CopyOnWriteArrayList<DeliveryAddressRow> list = new CopyOnWriteArrayList<>();

    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.deliveryAddressDao == null) {
        helper.deliveryAddressDao = helper.getDao(DeliveryAddressRow.class);
      }
      final Dao<DeliveryAddressRow, String> deliveryAddressDao = helper.deliveryAddressDao;
      // The builder gets no where clause and no ordering, so the prepared query selects every row
      // in whatever order the database returns.
      final QueryBuilder<DeliveryAddressRow, String> builder = deliveryAddressDao.queryBuilder();
      final PreparedQuery<DeliveryAddressRow> query = builder.prepare();
      final List<DeliveryAddressRow> rows = deliveryAddressDao.query(query);
      // Rows are copied into a CopyOnWriteArrayList, whose iterators work on a snapshot, so a
      // caller can iterate while another thread changes the list.
      for (DeliveryAddressRow row : rows) {
        list.add(row);
      }
    } catch (SQLException e) {
      AppUtil.reportException(e);
    } catch (Throwable tr) {
    }

    return list;
  }

  public static DeliveryAddressRow getById(final String id) {

    DeliveryAddressRow row = null;

    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.deliveryAddressDao == null) {
        helper.deliveryAddressDao = helper.getDao(DeliveryAddressRow.class);
      }
      final Dao<DeliveryAddressRow, String> deliveryAddressDao = helper.deliveryAddressDao;
      // queryForId gives null when no row has this id, and a failure also leaves row null, so null
      // stands for both cases.
      row = deliveryAddressDao.queryForId(id);
    } catch (SQLException e) {
      AppUtil.reportException(e);
    } catch (Throwable tr) {
    }

    return row;
  }

  public static CopyOnWriteArrayList<DeliveryAddressRow> deleteAll() {

    CopyOnWriteArrayList<DeliveryAddressRow> list = new CopyOnWriteArrayList<>();

    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.deliveryAddressDao == null) {
        helper.deliveryAddressDao = helper.getDao(DeliveryAddressRow.class);
      }
      final Dao<DeliveryAddressRow, String> deliveryAddressDao = helper.deliveryAddressDao;
      final QueryBuilder<DeliveryAddressRow, String> builder = deliveryAddressDao.queryBuilder();
      final PreparedQuery<DeliveryAddressRow> query = builder.prepare();
      // Every row is loaded first and then deleted one at a time through the cached Dao.
      final List<DeliveryAddressRow> rows = deliveryAddressDao.query(query);
      for (DeliveryAddressRow row : rows) {
        try {
          final PiDatabaseHelper helper2 = PiDatabaseHelper.getInstance();
          if (helper2.deliveryAddressDao == null) {
            helper2.deliveryAddressDao = helper2.getDao(DeliveryAddressRow.class);
          }
          helper2.deliveryAddressDao.delete(row);
        } catch (SQLException e) {
          AppUtil.reportException(e);
          // A failed delete is reported here, rethrown, and reported again by the outer catch,
          // which ends the loop at that row.
          throw e;
        }
      }
    } catch (SQLException e) {
      AppUtil.reportException(e);
    } catch (Throwable tr) {
    }

    return list;
  }
}
