/*
 * Keeps the cart's temporary product rows in the local database and transforms each row's JSON
 * text with a cipher keyed by the device id. getInstance must run before protectProduct or
 * restoreProduct, because it is the only place the static cipher is set; without it those calls
 * fail, report the error and return the row unchanged. getAllTempProducts passes every row it
 * reads through protectProduct, while findProductById returns the row as stored. Deletions go
 * through removeProduct, which can also enqueue a product update.
 */
package app.payment;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.TempProductRow;

public final class TempProductStore {

    /**
     * Set only by the first getInstance call; it stays null if building it failed.
     */
    private static AccountCipher cipher;

    private static TempProductStore instance;

    public static TempProductStore getInstance() {
        if (instance == null) {
            // instance is assigned before the cipher is built, so when building fails the error is
            // only printed and later calls do not try again.
            instance = new TempProductStore();

            try {
                final String key = DeviceUtil.getDeviceId();
                cipher = new AccountCipher(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return instance;
    }

    private TempProductStore() {}


    /**
     * Reads all temporary products, each passed through {@link #protectProduct}.
     * @return the products read so far; on failure possibly incomplete
     */
    public static CopyOnWriteArrayList<TempProductRow> getAllTempProducts() {
        final CopyOnWriteArrayList<TempProductRow> tempRows = new CopyOnWriteArrayList<>();

        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.tempProductDao == null) {
                helper.tempProductDao = helper.getDao(TempProductRow.class);
            }
            Dao<TempProductRow, String> pDao = helper.tempProductDao;
            QueryBuilder<TempProductRow, String> queryBuilder =
                    pDao.queryBuilder();
            PreparedQuery<TempProductRow> preparedQuery = queryBuilder.prepare();

            final List<TempProductRow> rows = pDao.query(preparedQuery);

            for (TempProductRow row : rows) {
                // Rows are changed in place, each one's JSON text replaced by cipher.decrypt of
                // it. A row whose transform fails is reported and added unchanged.
                tempRows.add(protectProduct(row));
            }
        } catch (SQLException ex) {
            // SQL errors are reported; anything else is dropped silently. In both cases the method
            // returns whatever was added before the failure.
            AppUtil.reportException(ex);
        } catch (Throwable th) {
            // ignore any exception
        }

        return tempRows;
    }

    /**
     * Looks up a temporary product by id.
     * @return the product, or null if it cannot be read
     */
    public static TempProductRow findProductById(String id) {
        try {
            try {
                PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                if (helper.tempProductDao == null) {
                    helper.tempProductDao = helper.getDao(TempProductRow.class);
                }
                Dao<TempProductRow, String> pDao = helper.tempProductDao;
                // queryForId gives null when no row has this id. A found row's JSON text is
                // returned as stored, without protectProduct.
                TempProductRow tempRow = pDao.queryForId(id);
                return tempRow;
            } catch (SQLException ex) {
                AppUtil.reportException(ex);
                // Rethrown only so the outer catch can swallow it; the method then returns null.
                throw ex;
            }
        } catch (Throwable th) {
            // ignore any exception
            // returns null
        }

        return null;
    }

    /**
     * Deletes a temporary product.
     * @param context if not null, a product update is enqueued afterwards
     */
    public static void removeProduct(TempProductRow tempRow, Context context) throws SQLException {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.tempProductDao == null) {
                helper.tempProductDao = helper.getDao(TempProductRow.class);
            }
            Dao<TempProductRow, String> pDao = helper.tempProductDao;
            pDao.delete(tempRow);

            // A null context skips the update. clearAllProducts passes null, so it enqueues no
            // update while deleting row by row.
            if(context != null) {
                ProductUpdateService.enqueueProductUpdate(context);
            }
        } catch (SQLException ex) {
            AppUtil.reportException(ex);
            throw ex;
        }

    }

    /**
     * Deletes all temporary products; the returned list is always empty.
     */
    public static CopyOnWriteArrayList<TempProductRow> clearAllProducts() throws SQLException {
        final CopyOnWriteArrayList<TempProductRow> tempRows = new CopyOnWriteArrayList<>();

        try {
            try {
                PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                if (helper.tempProductDao == null) {
                    helper.tempProductDao = helper.getDao(TempProductRow.class);
                }
                Dao<TempProductRow, String> pDao = helper.tempProductDao;
                QueryBuilder<TempProductRow, String> queryBuilder =
                        pDao.queryBuilder();

                PreparedQuery<TempProductRow> preparedQuery = queryBuilder.prepare();

                final List<TempProductRow> rows = pDao.query(preparedQuery);

                // Rows are deleted one by one. A failure stops midway, leaving the remaining rows,
                // and is rethrown to the caller.
                for (TempProductRow tempRow : rows) {
                    removeProduct(tempRow, null);
                }
            } catch (SQLException ex) {
                // A failure from removeProduct has already been reported there, so it is reported
                // a second time here before the rethrow.
                AppUtil.reportException(ex);
                throw ex;
            }
        } catch (SQLException ex) {
            // SQL errors reach the caller, while any other throwable is swallowed and the empty
            // list is still returned.
            throw ex;
        } catch (Throwable th) {
            // ignore any exception
        }

        return tempRows;
    }

    public static TempProductRow restoreProduct(TempProductRow row) {
        try {
            final String jsonString = row.getJsonProduct();
            // Replaces the JSON text with cipher.encrypt of it, the reverse of protectProduct. The
            // same row object is modified and returned, also when the transform fails.
            row.setJsonProduct(cipher.encrypt(jsonString));
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }

        return row;
    }

    public static TempProductRow protectProduct(TempProductRow row) {
        try {
            final String jsonString = row.getJsonProduct();
            // Replaces the JSON text with cipher.decrypt of it, in place. On failure the error is
            // reported and the row comes back with its text unchanged.
            row.setJsonProduct(cipher.decrypt(jsonString));
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }

        return row;
    }
}
