/*
 * Reads, replaces and clears the locally stored shop rows through the helper's shared shopInfoDao,
 * which every method creates on first use. getAllShops lists distinct name and icon pairs. The two
 * search methods first list distinct shop names and then pick, for each name, one row whose use
 * code or provider matches the given value, so each name yields at most one result. deleteAllShops
 * and saveShops change the table. Errors are reported, but only some methods pass them on to the
 * caller.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tw.com.quavazo.android.pi.rows.ShopInfoRow;

/**
 * POS shop information kept in the local database.
 */
public final class ShopInfoStore {

    private static ShopInfoStore instance;

    static {
        new DaoBatchWriter<>();
    }

    /**
     * Lazily creates the single instance; the query methods are static and do not use it.
     */
    public static ShopInfoStore getInstance() {
        if (instance == null) {
            instance = new ShopInfoStore();
        }

        return instance;
    }

    private ShopInfoStore() {}

    /**
     * @return Configured shop information
     */
    public static ArrayList<ShopInfoRow> getAllShops() {
        ArrayList<ShopInfoRow> rows = new ArrayList<>();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            // The DAO is cached on the shared helper. Every method repeats this check, so none of
            // them depends on another having run first.
            if (helper.shopInfoDao == null) {
                helper.shopInfoDao = helper.getDao(ShopInfoRow.class);
            }
            Dao<ShopInfoRow, String> shopInfoDao = helper.shopInfoDao;
            // Only shopName and iconUrl are selected, so each returned row carries just those two
            // fields, and distinct collapses rows that share both.
            QueryBuilder<ShopInfoRow, String> queryBuilder = shopInfoDao.queryBuilder()
                    .distinct().selectColumns("shopName").selectColumns("iconUrl");
            // In SQL a not-equal test is never true for NULL, so rows with no shopName are left
            // out along with the one excluded name.
            queryBuilder.where().ne("shopName", "7-11");

            PreparedQuery<ShopInfoRow> preparedQuery = queryBuilder.prepare();

            List<ShopInfoRow> list = shopInfoDao.query(preparedQuery);

            Iterator<ShopInfoRow> iterator = list.iterator();

            while (iterator.hasNext()) {
                ShopInfoRow row = iterator.next();
                rows.add(row);
            }
        } catch (SQLException ex) {
            // SQL failures are reported and any other throwable is swallowed. Either way the
            // caller gets a list, possibly empty, and never an exception.
            AppUtil.reportException(ex);
        } catch (Throwable th) {
            // ignore any exception
            // return the rows collected so far
        }

        return rows;
    }

    /**
     * @return Shop information for default method of payment
     */
    public static ArrayList<ShopInfoRow> searchShopsByName(String productName) throws SQLException {

        ArrayList<ShopInfoRow> rows = new ArrayList<>();

        PiDatabaseHelper helper = PiDatabaseHelper.getInstance();

        if (helper.shopInfoDao == null) {
            helper.shopInfoDao = helper.getDao(ShopInfoRow.class);
        }

        Dao<ShopInfoRow, String> shopInfoDao = helper.shopInfoDao;
        QueryBuilder<ShopInfoRow, String> builder = shopInfoDao.queryBuilder();
        // The distinct query returns rows holding only shopName. Each name then costs one more
        // query in findMatchingShop, and SQL errors from either query reach the caller.
        builder = builder.distinct().selectColumns("shopName");

        PreparedQuery<ShopInfoRow> preparedQuery = builder.prepare();

        List<ShopInfoRow> list = shopInfoDao.query(preparedQuery);

        Iterator<ShopInfoRow> iterator = list.iterator();

        while (iterator.hasNext()) {
            ShopInfoRow row = iterator.next();

            String shopName = row.getShopName();

            // productName is compared with each row's use code. E.g. a shop whose rows have use
            // codes "A" and "" yields its "A" row for "A" and its "" row for any other value; a
            // shop with neither kind of row is left out.
            row = findMatchingShop(shopName, productName);

            if (row != null) {
                rows.add(row);
            }

        }

        return rows;
    }

    /**
     * Query shop by shop name and POS system
     *
     * @param shopName           shop name
     * @param defaultPosProvider default POS system
     * @return Shop information for default method of payment
     */
    private static ShopInfoRow findMatchingShop(String shopName, String defaultPosProvider)
            throws SQLException {

        final ArrayList<ShopInfoRow> rows = new ArrayList<>();

        PiDatabaseHelper helper = PiDatabaseHelper.getInstance();

        if (helper.shopInfoDao == null) {
            helper.shopInfoDao = helper.getDao(ShopInfoRow.class);
        }

        //shop info
        Dao<ShopInfoRow, String> shopInfoDao = helper.shopInfoDao;
        QueryBuilder<ShopInfoRow, String> builder = shopInfoDao.queryBuilder();
        builder.where().eq("shopName", shopName);
        PreparedQuery<ShopInfoRow> preparedQuery = builder.prepare();
        List<ShopInfoRow> list = shopInfoDao.query(preparedQuery);
        Iterator<ShopInfoRow> iterator = list.iterator();
        // Holds the empty-code fallback until an exact match replaces it. E.g. codes in query
        // order "", "B", "A" give the "A" row when asked for "A" and the "" row when asked for
        // "C"; if every code is null the result is null.
        ShopInfoRow shopInfoRow = null;

        while (iterator.hasNext()) {

            ShopInfoRow row = iterator.next();

            if (row != null) {
                //default pos system
                String posType = row.getUseCode();
                // Provider rows carry no use code; they are matched by findShopByProvider.
                if (posType == null) {
                    continue;
                }
                // An exact match wins. Otherwise the first row with an empty use code is taken as
                // a fallback.
                if (posType.equals(defaultPosProvider)) {
                    shopInfoRow = row;
                    break;
                } else if (posType.equals("") && shopInfoRow == null) {
                    shopInfoRow = row;
                }
            }
        }//while

        return shopInfoRow;
    }


    /**
     * Query shop by shop name and POS system
     * @param posProvider POS system
     * @return Shop information for default method of payment
     */
    public static ArrayList<ShopInfoRow> searchShopsByProvider(String posProvider)throws SQLException {

        ArrayList<ShopInfoRow> rows = new ArrayList<>();

        PiDatabaseHelper helper = PiDatabaseHelper.getInstance();

        if (helper.shopInfoDao == null) {
            helper.shopInfoDao = helper.getDao(ShopInfoRow.class);
        }

        Dao<ShopInfoRow, String> shopInfoDao = helper.shopInfoDao;
        QueryBuilder<ShopInfoRow, String> builder = shopInfoDao.queryBuilder();
        // Same two-step shape as searchShopsByName, except that each name's row is chosen by its
        // provider, with no fallback.
        builder = builder.distinct().selectColumns("shopName");

        PreparedQuery<ShopInfoRow> preparedQuery = builder.prepare();

        List<ShopInfoRow> list = shopInfoDao.query(preparedQuery);

        Iterator<ShopInfoRow> iterator = list.iterator();

        while (iterator.hasNext()) {
            ShopInfoRow row = iterator.next();

            String shopName = row.getShopName();

            row = findShopByProvider(shopName, posProvider);

            if (row != null) {
                rows.add(row);
            }
        }

        return rows;
    }

    /**
     * Query shop by shop name and POS system
     *
     * @param shopName           shop name
     * @param defaultPosProvider default POS system
     * @return Shop information for default method of payment
     */
    private static ShopInfoRow findShopByProvider(String shopName, String defaultPosProvider)
            throws SQLException {

        final ArrayList<ShopInfoRow> rows = new ArrayList<>();

        PiDatabaseHelper helper = PiDatabaseHelper.getInstance();

        if (helper.shopInfoDao == null) {
            helper.shopInfoDao = helper.getDao(ShopInfoRow.class);
        }

        //shop info
        Dao<ShopInfoRow, String> shopInfoDao = helper.shopInfoDao;
        QueryBuilder<ShopInfoRow, String> builder = shopInfoDao.queryBuilder();
        builder.where().eq("shopName", shopName);
        PreparedQuery<ShopInfoRow> preparedQuery = builder.prepare();
        List<ShopInfoRow> list = shopInfoDao.query(preparedQuery);
        Iterator<ShopInfoRow> iterator = list.iterator();
        ShopInfoRow shopInfoRow = null;

        while (iterator.hasNext()) {

            ShopInfoRow row = iterator.next();

            // Rows without a provider are skipped, and the first row whose provider equals
            // defaultPosProvider wins. A null defaultPosProvider therefore never matches, and the
            // result is null.
            if(row.getUseProvider()!=null) {
                // default provider
                String posType = row.getUseProvider();
                if (posType.equals(defaultPosProvider)) {
                    shopInfoRow = row;
                    break;
                }
            }
        }//while

        return shopInfoRow;
    }

    /**
     * Clear Shop List
     */
    public static void deleteAllShops() throws SQLException {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();

            if (helper.shopInfoDao == null) {
                helper.shopInfoDao = helper.getDao(ShopInfoRow.class);
            }

            Dao<ShopInfoRow, String> posDao = helper.shopInfoDao;
            QueryBuilder<ShopInfoRow, String> queryBuilder = posDao.queryBuilder();
            PreparedQuery<ShopInfoRow> preparedQuery = queryBuilder.prepare();

            // All rows are loaded and then deleted as one collection; a failure is reported and
            // rethrown.
            List<ShopInfoRow> rows = posDao.query(preparedQuery);

            posDao.delete(rows);
        } catch (SQLException ex) {
            AppUtil.reportException(ex);
            throw ex;
        }
    }

    /**
     * Save Shop List
     * @param rows ArrayList of ShopInfoRow
     */
    public static void saveShops(ArrayList<ShopInfoRow> rows) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();

            if (helper.shopInfoDao == null) {
                helper.shopInfoDao = helper.getDao(ShopInfoRow.class);
            }

            // Failures, including a failure to get the DAO, are reported but not rethrown, so a
            // caller cannot tell whether the rows were saved.
            DaoBatchWriter.saveInTransaction(helper.shopInfoDao, rows);
        } catch (SQLException ex) {
            AppUtil.reportException(ex);
        }
    }

}
