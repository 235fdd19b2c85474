/*
 * Reads and writes notification rows through ORMLite and splits them into two groups by type: "9",
 * "6" and "11" form the special group, and every other type the regular group.
 * getRegularNotifications and getSpecialNotifications keep only status "1", while the ByDate
 * variants ignore status and sort newest first. markOlderAsRead sets status "2", so it removes
 * rows from the first pair of queries only. Writes go through save for one row or through
 * DaoBatchWriter for a list.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.NotificationRow;

/**
 * Static access to NotificationRow storage. The DAO is created lazily and cached on
 * PiDatabaseHelper. Readers report SQLException, swallow every other Throwable, and return null or
 * an empty list instead of throwing.
 */
public final class NotificationRepository {
    private static NotificationRepository instance;

    static {
        // Runs once when the class is first loaded; the DaoBatchWriter it builds is not kept.
        new DaoBatchWriter<NotificationRow>();
    }

    /**
     * The instance has no fields and every method is static, so this only gives callers a shared
     * object to hold. The first call creates it.
     */
    public static NotificationRepository getInstance() {
        if(instance == null) {
            instance = new NotificationRepository();
        }

        return instance;
    }

    private NotificationRepository() {
    }

    /**
     * Returns null both when no row has this id and when the lookup fails, so callers cannot tell
     * the two cases apart.
     */
    public static NotificationRow findById(String id) {
        NotificationRow row = null;
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if(helper.notificationDao == null) {
                helper.notificationDao = helper.getDao(NotificationRow.class);
            }
            Dao<NotificationRow, String> dao = helper.notificationDao;
            row = dao.queryForId(id);
        } catch (SQLException sqlException) {
            AppUtil.reportException(sqlException);
        } catch (Throwable t) {

        }

        return row;
    }

    public static CopyOnWriteArrayList<NotificationRow> getRegularNotifications() {
        CopyOnWriteArrayList<NotificationRow> rows = new CopyOnWriteArrayList<>();

        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if(helper.notificationDao == null) {
                helper.notificationDao = helper.getDao(NotificationRow.class);
            }
            Dao<NotificationRow, String> dao = helper.notificationDao;
            QueryBuilder<NotificationRow, String> queryBuilder = dao.queryBuilder();
            // Excludes the three special types and keeps only status "1". No orderBy is set, so
            // rows come in whatever order the database returns.
            Where<NotificationRow, String> where = queryBuilder.where();
            where.ne("type", "9")
                    .and().ne("type", "6")
                    .and().ne("type", "11")
                    .and().eq("status", "1");

            PreparedQuery<NotificationRow> query = queryBuilder.prepare();
            rows.addAll(dao.query(query));
        } catch (SQLException sqlException) {
            AppUtil.reportException(sqlException);
        } catch (Throwable t) {

        }

        return rows;
    }

    public static CopyOnWriteArrayList<NotificationRow> getSpecialNotifications() {
        CopyOnWriteArrayList<NotificationRow> rows = new CopyOnWriteArrayList<>();

        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if(helper.notificationDao == null) {
                helper.notificationDao = helper.getDao(NotificationRow.class);
            }
            Dao<NotificationRow, String> dao = helper.notificationDao;
            QueryBuilder<NotificationRow, String> queryBuilder = dao.queryBuilder();
            // Selects the three special types, with the status "1" test chained after them as in
            // getRegularNotifications. No ordering is applied.
            Where<NotificationRow, String> where = queryBuilder.where();
            where.eq("type", "9")
                    .or().eq("type", "6")
                    .or().eq("type", "11")
                    .and().eq("status", "1");

            PreparedQuery<NotificationRow> query = queryBuilder.prepare();
            rows.addAll(dao.query(query));
        } catch (SQLException sqlException) {
            AppUtil.reportException(sqlException);
        } catch (Throwable t) {

        }

        return rows;
    }

    public static CopyOnWriteArrayList<NotificationRow> getRegularNotificationsByDate() {
        CopyOnWriteArrayList<NotificationRow> rows = new CopyOnWriteArrayList<>();

        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if(helper.notificationDao == null) {
                helper.notificationDao = helper.getDao(NotificationRow.class);
            }
            Dao<NotificationRow, String> dao = helper.notificationDao;
            QueryBuilder<NotificationRow, String> queryBuilder = dao.queryBuilder();
            // false means descending, so the newest created_at comes first. There is no status
            // filter, so rows already set to "2" are included.
            queryBuilder.orderBy("created_at", false);
            Where<NotificationRow, String> where = queryBuilder.where();
            where.ne("type", "9")
                    .and().ne("type", "6")
                    .and().ne("type", "11");

            PreparedQuery<NotificationRow> query = queryBuilder.prepare();
            rows.addAll(dao.query(query));
        } catch (SQLException sqlException) {
            AppUtil.reportException(sqlException);
        } catch (Throwable t) {

        }

        return rows;
    }

    public static CopyOnWriteArrayList<NotificationRow> getSpecialNotificationsByDate() {
        CopyOnWriteArrayList<NotificationRow> rows = new CopyOnWriteArrayList<>();

        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if(helper.notificationDao == null) {
                helper.notificationDao = helper.getDao(NotificationRow.class);
            }
            Dao<NotificationRow, String> dao = helper.notificationDao;
            QueryBuilder<NotificationRow, String> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("created_at", false);
            // Same three types as getSpecialNotifications, listed in a different order, which does
            // not change the match. Results are newest first, with any status.
            Where<NotificationRow, String> where = queryBuilder.where();
            where.eq("type", "6")
                    .or().eq("type", "9")
                    .or().eq("type", "11");

            PreparedQuery<NotificationRow> query = queryBuilder.prepare();
            rows.addAll(dao.query(query));
        } catch (SQLException sqlException) {
            AppUtil.reportException(sqlException);
        } catch (Throwable t) {

        }

        return rows;
    }

    public static void save(NotificationRow row) throws SQLException {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if(helper.notificationDao == null) {
                helper.notificationDao = helper.getDao(NotificationRow.class);
            }
            Dao<NotificationRow, String> dao = helper.notificationDao;
            // Creates the table when it is missing, so a first save works on a fresh database. The
            // readers have no such check, so before any save they report an SQLException and
            // return null or an empty list.
            if(!dao.isTableExists()) {
                TableUtils.createTable(PiDatabaseHelper.getInstance().getConnectionSource(), NotificationRow.class);
            }
            // createOrUpdate inserts the row, or updates it when a row with the same id exists, so
            // saving a duplicate id replaces that row's stored fields.
            dao.createOrUpdate(row);
        } catch (SQLException sqlException) {
            AppUtil.reportException(sqlException);
            // Unlike the other methods, this one rethrows a database error after reporting it, so
            // callers must handle it.
            throw sqlException;
        }
    }

    public static void saveAll(List<NotificationRow> rows) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if(helper.notificationDao == null) {
                helper.notificationDao = helper.getDao(NotificationRow.class);
            }
            // Delegates the whole list to DaoBatchWriter.saveInTransaction. An SQLException is
            // reported, not thrown, and unlike save this method does no table check itself.
            DaoBatchWriter.saveInTransaction(helper.notificationDao, rows);
        } catch (SQLException sqlException) {
            AppUtil.reportException(sqlException);
        }
    }

    public static void markOlderAsRead(Date date) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if(helper.notificationDao == null) {
                helper.notificationDao = helper.getDao(NotificationRow.class);
            }
            UpdateBuilder<NotificationRow, String> updateBuilder = helper.notificationDao.updateBuilder();
            // le is inclusive, so a row created exactly at date is marked too. The update applies
            // to every type, regular and special.
            updateBuilder.where().le("created_at", date);
            updateBuilder.updateColumnValue("status", "2");
            updateBuilder.update();
        } catch (SQLException sqlException) {
            AppUtil.reportException(sqlException);
        }
    }
}
