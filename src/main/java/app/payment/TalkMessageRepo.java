/*
 * Reads and writes TalkMessageRow records through the DAO cached on the shared PiDatabaseHelper,
 * and every method creates that DAO on first use. Lookups never throw, because failures are
 * reported and turned into null or a list. save and updateId report and rethrow SQLException,
 * while saveAll reports and swallows it. List results are returned as fresh CopyOnWriteArrayList
 * copies of the query results.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.TalkMessageRow;

public final class TalkMessageRepo {
    private static TalkMessageRepo instance;

    static {
        // The instance is not kept; saveInTransaction is static.
        new DaoBatchWriter<>();
    }

    public static TalkMessageRepo getInstance() {
        if (instance == null) {
            instance = new TalkMessageRepo();
        }
        return instance;
    }

    private TalkMessageRepo() {}

    public static TalkMessageRow findById(String str) {
        // Errors are reported, then the caller gets null.
        try {
            // Throwables other than SQLException skip reporting and also yield null, and an id
            // with no matching row yields null from queryForId.
            try {
                PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                if (databaseHelper.talkMessageDao == null) {
                    databaseHelper.talkMessageDao = databaseHelper.getDao(TalkMessageRow.class);
                }
                return databaseHelper.talkMessageDao.queryForId(str);
            } catch (SQLException e) {
                AppUtil.reportException(e);
                throw e;
            }
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns only the rows whose status column is "3", in the order the database returns them.
     */
    public static CopyOnWriteArrayList<TalkMessageRow> findAll() {
        CopyOnWriteArrayList<TalkMessageRow> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        try {
            try {
                PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                if (databaseHelper.talkMessageDao == null) {
                    databaseHelper.talkMessageDao = databaseHelper.getDao(TalkMessageRow.class);
                }
                Dao<TalkMessageRow, String> dao = databaseHelper.talkMessageDao;
                QueryBuilder<TalkMessageRow, String> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("status", "3");
                Iterator<TalkMessageRow> it = dao.query(queryBuilder.prepare()).iterator();
                while (it.hasNext()) {
                    copyOnWriteArrayList.add(it.next());
                }
                return copyOnWriteArrayList;
            } catch (SQLException e) {
                AppUtil.reportException(e);
                throw e;
            }
        } catch (Throwable th) {
            // On failure the caller gets the list built so far, which is empty if the query itself
            // failed.
            return copyOnWriteArrayList;
        }
    }

    /**
     * Returns the messages of one room, oldest first by ascending created_at; a room with no
     * messages gives an empty list.
     */
    public static CopyOnWriteArrayList<TalkMessageRow> findByRoomId(String str) {
        CopyOnWriteArrayList<TalkMessageRow> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        try {
            try {
                PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
                if (databaseHelper.talkMessageDao == null) {
                    databaseHelper.talkMessageDao = databaseHelper.getDao(TalkMessageRow.class);
                }
                Dao<TalkMessageRow, String> dao = databaseHelper.talkMessageDao;
                QueryBuilder<TalkMessageRow, String> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("room_id", str);
                queryBuilder.orderBy("created_at", true);
                Iterator<TalkMessageRow> it = dao.query(queryBuilder.prepare()).iterator();
                while (it.hasNext()) {
                    copyOnWriteArrayList.add(it.next());
                }
                return copyOnWriteArrayList;
            } catch (SQLException e) {
                AppUtil.reportException(e);
                throw e;
            }
        } catch (Throwable th) {
            return copyOnWriteArrayList;
        }
    }

    /**
     * createOrUpdate inserts when no row has this id and updates the existing row otherwise;
     * failures are reported and then rethrown.
     */
    public static void save(final TalkMessageRow talkMessageRow) throws SQLException {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.talkMessageDao == null) {
                databaseHelper.talkMessageDao = databaseHelper.getDao(TalkMessageRow.class);
            }
            databaseHelper.talkMessageDao.createOrUpdate(talkMessageRow);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }

    /**
     * Unlike save, this reports failures and swallows them, so a failed batch is not visible to
     * the caller.
     */
    public static void saveAll(List<TalkMessageRow> list) {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.talkMessageDao == null) {
                databaseHelper.talkMessageDao = databaseHelper.getDao(TalkMessageRow.class);
            }
            DaoBatchWriter.saveInTransaction(databaseHelper.talkMessageDao, list);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Moves a row to a new primary key, then marks it with status "4"; failures are reported and
     * rethrown.
     */
    public static void updateId(TalkMessageRow talkMessageRow, String str) throws SQLException {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            if (databaseHelper.talkMessageDao == null) {
                databaseHelper.talkMessageDao = databaseHelper.getDao(TalkMessageRow.class);
            }
            Dao<TalkMessageRow, String> dao = databaseHelper.talkMessageDao;
            // updateId runs first, so the following update, which matches on id, targets the row
            // under its new key.
            dao.updateId(talkMessageRow, str);
            talkMessageRow.setStatus("4");
            dao.update(talkMessageRow);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        }
    }
}
