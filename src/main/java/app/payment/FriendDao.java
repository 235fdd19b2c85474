/*
 * Looks up and stores friend rows through the shared PiDatabaseHelper's ORMLite DAO, checking a
 * HashMap per lookup key before going to the database. On a cache miss, each finder queries,
 * decrypts the phone in place and caches the row under that finder's key only. save drops the
 * row's cache entries, encrypts the phone, writes the row with createOrUpdate and then restores
 * the plaintext on the caller's object. The finders report and swallow failures, while save
 * rethrows SQLException. The static cipher built in getInstance serves encryptRow and decryptRow.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;

import tw.com.quavazo.android.pi.rows.FriendRow;

/**
 * Process-wide cache of FriendRow objects in four maps. In the database, rows keep the mobile
 * phone encrypted; rows returned from lookups have it decrypted.
 */
public final class FriendDao {
    private static FriendDao instance;
    /**
     * Built from the device id on the first getInstance call. If construction throws, it stays
     * null and encryptRow and decryptRow then report an exception on each call.
     */
    private static AccountCipher cipher;
    /**
     * Public, so code outside this class can read or change these caches directly.
     */
    public HashMap<String, FriendRow> byId = new HashMap<>();
    public HashMap<String, FriendRow> byUserId = new HashMap<>();
    public HashMap<String, FriendRow> byMobilePhone = new HashMap<>();
    /**
     * Keyed by the talk room id passed to findByTalkRoomId, not by any field of the row.
     */
    private HashMap<String, FriendRow> byTalkRoomId = new HashMap<>();

    private FriendDao() {
    }

    public static FriendDao getInstance() {
        // The instance and the cipher are created together on the first call. If the cipher fails,
        // the trace is printed and the instance is still returned.
        if (instance == null) {
            instance = new FriendDao();

            try {
                String deviceId = DeviceUtil.getDeviceId();
                cipher = new AccountCipher(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public final FriendRow findById(final String id) {
        FriendRow friend = null;

        try {
            try {
                friend = byId.get(id);

                if (friend == null) {

                    PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                    // The DAO is fetched once and kept on the helper, so every later finder and
                    // save reuses it.
                    if (helper.friendDao == null) {
                        helper.friendDao = helper.getDao(FriendRow.class);
                    }
                    // queryForId returns null when no row has this id, and nothing is cached then.
                    friend = helper.friendDao.queryForId(id);

                    if (friend != null) {
                        decryptRow(friend);
                        // Cached only in byId, so a later findByUserId for the same friend still
                        // goes to the database.
                        byId.put(friend.getId(), friend);
                    }
                }
            } catch (SQLException e) {
                AppUtil.reportException(e);
                // The rethrown exception is caught by the outer catch below, so callers only ever
                // see a returned value.
                throw e;
            }
        } catch (Throwable ignored) {
            // failures are reported above; the caller gets whatever was found so far
            return friend;
        }

        return friend;
    }

    public final void save(FriendRow newFriend) throws SQLException {
        // Kept so the caller's object gets its readable phone back in the finally block.
        final String plainMobilePhone = newFriend.getMobilePhone();
        try {
            // remove the friend from each cache
            byId.remove(newFriend.getId());
            byUserId.remove(newFriend.getUserId());
            // Uses the plaintext phone, because encryption happens only after this step.
            byMobilePhone.remove(newFriend.getMobilePhone());
            // This map is keyed by requested talk room ids, so it is emptied entirely rather than
            // by one key.
            byTalkRoomId.clear();

            // encrypt mobile phone
            encryptRow(newFriend);

            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.friendDao == null) {
                helper.friendDao = helper.getDao(FriendRow.class);
            }
            // createOrUpdate inserts or updates by id. The saved row is not put back into any
            // cache, so the next lookup reloads it from the database.
            helper.friendDao.createOrUpdate(newFriend);


        } catch (SQLException e) {
            AppUtil.reportException(e);
            throw e;
        } finally {
            // Runs whether or not the write failed, so the caller never keeps the encrypted phone.
            newFriend.setMobilePhone(plainMobilePhone);
        }
    }

    public final FriendRow findByUserId(final String userId) {
        FriendRow friend = null;

        // A null or empty user id returns null without touching the cache or the database.
        if (userId == null || userId.length() == 0) {
            return null;
        }

        try {
            try {
                friend = byUserId.get(userId);

                if (friend == null) {

                    PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                    if (helper.friendDao == null) {
                        helper.friendDao = helper.getDao(FriendRow.class);
                    }
                    Dao<FriendRow, String> friendDao = helper.friendDao;

                    QueryBuilder<FriendRow, String> queryBuilder = friendDao.queryBuilder();
                    queryBuilder.where().eq("user_id", userId);

                    PreparedQuery<FriendRow> query = queryBuilder.prepare();
                    // queryForFirst returns null when nothing matches, and only the first row when
                    // several share the user id.
                    friend = friendDao.queryForFirst(query);


                    if (friend != null) {
                        decryptRow(friend);
                        // Cached under the row's own user id, which matches the requested one
                        // because the query filtered on it.
                        byUserId.put(friend.getUserId(), friend);
                    }
                }
            } catch (SQLException e) {
                AppUtil.reportException(e);
                throw e;
            }
        } catch (Throwable ignored) {
            return friend;
        }

        return friend;
    }

    public final FriendRow findByTalkRoomId(final String talkRoomID) {
        FriendRow friend = null;

        // A null or empty talk room id returns null without touching the cache or the database.
        if (talkRoomID == null || talkRoomID.length() == 0) {
            return null;
        }

        try {
            try {
                // Talk-room lookups use their own map, keyed by the talk room id.
                friend = byTalkRoomId.get(talkRoomID);

                if (friend == null) {

                    PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                    if (helper.friendDao == null) {
                        helper.friendDao = helper.getDao(FriendRow.class);
                    }
                    Dao<FriendRow, String> friendDao = helper.friendDao;

                    QueryBuilder<FriendRow, String> queryBuilder = friendDao.queryBuilder();
                    queryBuilder.where().eq("talk_room_id", talkRoomID);

                    PreparedQuery<FriendRow> query = queryBuilder.prepare();
                    friend = friendDao.queryForFirst(query);


                    if (friend != null) {
                        decryptRow(friend);
                        // Stored under the requested id, which is also the key used by the lookup
                        // above.
                        byTalkRoomId.put(talkRoomID, friend);
                    }
                }
            } catch (SQLException e) {
                AppUtil.reportException(e);
                throw e;
            }
        } catch (Throwable ignored) {
            return friend;
        }

        return friend;
    }

    public final FriendRow findByMobilePhone(final String mobilePhone) {
        FriendRow friend = null;

        try {
            try {
                // A fresh cipher is built from the device id for each call. If building it fails,
                // the outer catch returns null.
                AccountCipher cipher = new AccountCipher(DeviceUtil.getDeviceId());
                String mobilePhoneEncrypted = cipher.encrypt(mobilePhone);
                // The input is encrypted first so the same value can be matched against the stored
                // mobile_phone column below.
                friend = byMobilePhone.get(mobilePhoneEncrypted);

                if (friend == null) {
                    PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                    if (helper.friendDao == null) {
                        helper.friendDao = helper.getDao(FriendRow.class);
                    }
                    Dao<FriendRow, String> friendDao = helper.friendDao;

                    QueryBuilder<FriendRow, String> queryBuilder = friendDao.queryBuilder();
                    // This match works only because save stores the phone encrypted under the same
                    // device id, with equal input giving equal ciphertext.
                    queryBuilder.where().eq("mobile_phone", mobilePhoneEncrypted);

                    PreparedQuery<FriendRow> query = queryBuilder.prepare();
                    friend = friendDao.queryForFirst(query);

                    if (friend != null) {
                        decryptRow(friend);
                        byMobilePhone.put(friend.getMobilePhone(), friend);
                    }
                }
            } catch (SQLException e) {
                AppUtil.reportException(e);
                throw e;
            }
        } catch (Throwable ignored) {
            return friend;
        }

        return friend;
    }


    /**
     * Empties the friends table and the caches, as on sign-out. A failure is reported, not
     * thrown.
     */
    public final void clearFriend() {
        // The caches are emptied before the table, so they end up empty even when clearing the
        // table fails.
        byId.clear();
        byUserId.clear();
        byMobilePhone.clear();
        byTalkRoomId.clear();
        try {
            TableUtils.clearTable(PiDatabaseHelper.getInstance().getConnectionSource(), FriendRow.class);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Changes the row in place and returns the same object. Any failure is reported and leaves the
     * phone as it was.
     */
    private static FriendRow encryptRow(FriendRow friend) {
        try {
            String mobile_phone = friend.getMobilePhone();
            mobile_phone = cipher.encrypt(mobile_phone);

            friend.setMobilePhone(mobile_phone);
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }

        return friend;
    }

    /**
     * Changes the row in place and returns the same object. Any failure is reported and leaves the
     * phone still encrypted.
     */
    private static FriendRow decryptRow(FriendRow friend) {
        try {

            String mobie_phone = friend.getMobilePhone();

            mobie_phone = cipher.decrypt(mobie_phone);
            friend.setMobilePhone(mobie_phone);
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }

        return friend;
    }
}
