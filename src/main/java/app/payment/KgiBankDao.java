/*
 * Static query and write helpers for KgiBankRow records, stored through an ORMLite Dao that
 * PiDatabaseHelper caches in its kgiBankDao field. Each method creates that Dao on first use if
 * the field is null. getAll lists rows by ascending sort, getByCode picks the first row for a
 * code, search matches a key against code, name and codeandname, saveAll hands a list to
 * DaoBatchWriter, and deleteAll removes every row. The readers and saveAll report a SQLException
 * and carry on, while deleteAll rethrows it.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.KgiBankRow;

public final class KgiBankDao {

  private static KgiBankDao instance;

  static {
    // Runs once, when the class is first loaded; the DaoBatchWriter it creates is not kept.
    new DaoBatchWriter<>();
  }

  private KgiBankDao() {
  }

  public static KgiBankDao getInstance() {
    if (instance == null) {
      instance = new KgiBankDao();
    }

    return instance;
  }

  public static CopyOnWriteArrayList<KgiBankRow> getAll() {

    CopyOnWriteArrayList<KgiBankRow> list = new CopyOnWriteArrayList<>();

    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.kgiBankDao == null) {
        helper.kgiBankDao = helper.getDao(KgiBankRow.class);
      }
      final Dao<KgiBankRow, String> kgiBankDao = helper.kgiBankDao;
      final QueryBuilder<KgiBankRow, String> builder = kgiBankDao.queryBuilder();
      // Ascending by the sort column; search orders descending instead.
      builder.orderBy("sort", true);
      final PreparedQuery<KgiBankRow> query = builder.prepare();
      final List<KgiBankRow> rows = kgiBankDao.query(query);
      for (KgiBankRow row : rows) {
        list.add(row);
      }
    } catch (SQLException e) {
      AppUtil.reportException(e);
    } catch (Throwable tr) {
    }

    return list;
  }

  public static KgiBankRow getByCode(final String code) {

    // Starts as an empty row, so callers get a non-null result even when the query fails.
    KgiBankRow row = new KgiBankRow();

    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.kgiBankDao == null) {
        helper.kgiBankDao = helper.getDao(KgiBankRow.class);
      }
      final Dao<KgiBankRow, String> kgiBankDao = helper.kgiBankDao;
      final QueryBuilder<KgiBankRow, String> builder = kgiBankDao.queryBuilder();
      // A null or empty code adds no filter, so the result is then the first row of the whole
      // table by sort.
      if (code != null && code.length() > 0) {
        builder.where().eq("code", new SelectArg(code));
      }

      builder.orderBy("sort", true);
      List<KgiBankRow> rows = kgiBankDao.query(builder.prepare());
      // With no match, get(0) throws IndexOutOfBoundsException, and the Throwable catch swallows
      // it, leaving the empty row created above.
      row = rows.get(0);
    } catch (SQLException e) {
      AppUtil.reportException(e);
    } catch (Throwable tr) {
    }

    return row;
  }

  public static CopyOnWriteArrayList<KgiBankRow> search(final String key) {

    CopyOnWriteArrayList<KgiBankRow> list = new CopyOnWriteArrayList<>();

    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.kgiBankDao == null) {
        helper.kgiBankDao = helper.getDao(KgiBankRow.class);
      }
      final Dao<KgiBankRow, String> kgiBankDao = helper.kgiBankDao;
      final QueryBuilder<KgiBankRow, String> builder = kgiBankDao.queryBuilder();
      // SelectArg binds the pattern as an argument rather than as text inside the SQL. The key
      // "08" gives %08% and matches rows whose code, name or codeandname contains 08. A null or
      // empty key adds no filter and matches all rows.
      if (key != null && key.length() > 0) {
        Where<KgiBankRow, String> where = builder.where();
        where.like("code", new SelectArg("%" + key + "%"));
        where.or().like("name", new SelectArg("%" + key + "%"));
        where.or().like("codeandname", new SelectArg("%" + key + "%"));
      }

      // false orders by sort descending.
      builder.orderBy("sort", false);
      final PreparedQuery<KgiBankRow> query = builder.prepare();

      list.addAll(kgiBankDao.query(query));
    } catch (SQLException e) {
      AppUtil.reportException(e);
    } catch (Throwable tr) {
    }

    return list;
  }

  public static void saveAll(final List<KgiBankRow> list)  {
    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.kgiBankDao == null) {
        helper.kgiBankDao = helper.getDao(KgiBankRow.class);
      }
      // Failures are reported but not rethrown, so a caller cannot tell a failed save from a
      // successful one.
      DaoBatchWriter.saveInTransaction(helper.kgiBankDao, list);
    } catch (SQLException e) {
      AppUtil.reportException(e);
    }
  }

  public static void deleteAll() throws SQLException {
    try {
      final PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
      if (helper.kgiBankDao == null) {
        helper.kgiBankDao = helper.getDao(KgiBankRow.class);
      }
      final Dao<KgiBankRow, String> kgiBankDao = helper.kgiBankDao;
      final QueryBuilder<KgiBankRow, String> builder = kgiBankDao.queryBuilder();
      final PreparedQuery<KgiBankRow> query = builder.prepare();
      final List<KgiBankRow> rows = kgiBankDao.query(query);
      // All rows are loaded and then passed to a single delete call as one collection.
      kgiBankDao.delete(rows);
    } catch (SQLException e) {
      AppUtil.reportException(e);
      // Rethrown after reporting, unlike the readers, so the caller sees the failure.
      throw e;
    }
  }
}
