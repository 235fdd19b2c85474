/*
 * Reads and writes TalkRoomRow records through an ORMLite DAO held on the shared PiDatabaseHelper.
 * Every method gets the helper, fills its talkRoomDao field when empty, and then runs one query or
 * write on it, so all methods share that one DAO. Reads never throw: they report SQLExceptions and
 * return an empty list or null. saveTalkRoom reports and rethrows, while saveTalkRooms only
 * reports.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.TalkRoomRow;

/**
 * Static access to stored talk rooms. Each method creates the TalkRoomRow DAO on first use and
 * caches it on PiDatabaseHelper.
 */
public final class RoomStore {

    private static RoomStore instance = null;

    static {
        // Builds one DaoBatchWriter when the class loads; the instance is not stored.
        new DaoBatchWriter<>();
    }

    public static RoomStore getInstance() {
        // Created lazily on the first call, after which every call returns the same object, though
        // all data methods are static and need no instance.
        if (instance == null) {
            instance = new RoomStore();
        }
        return instance;
    }

    private RoomStore() {}

    public static CopyOnWriteArrayList<TalkRoomRow> searchTalkRooms(String searchText){
        CopyOnWriteArrayList<TalkRoomRow> list = new CopyOnWriteArrayList<>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.talkRoomDao == null) {
                helper.talkRoomDao = helper.getDao(TalkRoomRow.class);
            }
            Dao<TalkRoomRow, String> dao = helper.talkRoomDao;

            QueryBuilder<TalkRoomRow, String> qb = dao.queryBuilder();

            // A null or empty searchText adds no filter, so every room is returned. Otherwise the
            // title must contain the text anywhere, so "pay" matches "Repayment".
            if(searchText !=null && searchText.length()>0)
            {
                qb.where().like("title", "%" + searchText + "%");
            }
            // Passing false sorts by updated_at descending, so the newest rooms come first.
            qb.orderBy("updated_at", false);
            list.addAll(dao.query(qb.prepare()));
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // any failure falls back to the rows collected so far
        }
        return list;
    }

    public static ArrayList<TalkRoomRow> getAllTalkRooms(){
        ArrayList<TalkRoomRow> list = new ArrayList<>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.talkRoomDao == null) {
                helper.talkRoomDao = helper.getDao(TalkRoomRow.class);
            }
            Dao<TalkRoomRow, String> dao = helper.talkRoomDao;

            QueryBuilder<TalkRoomRow, String> qb = dao.queryBuilder();
            qb.orderBy("updated_at",false);
            List<TalkRoomRow> contacts = dao.query(qb.prepare());

            // The null guard means the caller always gets a list, which is empty when nothing is
            // stored.
            if (null != contacts) {
                list.addAll(contacts);
            }
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // any failure falls back to the rows collected so far
        }
        return list;
    }

    public static void saveTalkRoom(TalkRoomRow room) throws SQLException {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.talkRoomDao == null) {
                helper.talkRoomDao = helper.getDao(TalkRoomRow.class);
            }
            helper.talkRoomDao.createOrUpdate(room);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            // Rethrown after reporting so the caller learns that this single save failed.
            throw e;
        }
    }

    /**
     * Saves the whole list through one DaoBatchWriter transaction call. Failures are reported, not
     * thrown.
     */
    public static void saveTalkRooms(List<TalkRoomRow> rooms) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.talkRoomDao == null) {
                helper.talkRoomDao = helper.getDao(TalkRoomRow.class);
            }
            DaoBatchWriter.saveInTransaction(helper.talkRoomDao, rooms);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    public static TalkRoomRow findTalkRoom(String id){
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.talkRoomDao == null) {
                helper.talkRoomDao = helper.getDao(TalkRoomRow.class);
            }
            Dao<TalkRoomRow, String> dao = helper.talkRoomDao;
            // Looks the room up by primary key; ORMLite returns null for an unknown id.
            return dao.queryForId(id);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        } catch (Throwable e) {
            // any failure is reported to the caller as "not found"
        }
        return null;
    }


}
