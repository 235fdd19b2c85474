/*
 * Reads and writes credit card rows through the ORMLite DAO held by PiDatabaseHelper, and picks
 * cards for payment by status, priority, creation time and bank. Every DB method is static and
 * first fills helper.creditCardDao if it is still null, so whichever method runs first creates the
 * DAO that later calls share. markDeleted writes status "2", and the enabled lists keep only
 * status "1". getPrimaryCard and findCard run a query first and fall back to getEnabledCards when
 * nothing fits; getEnabledCards in turn filters getNonDeletedCards in memory. Readers report an
 * SQLException and return null, false, 0, an empty list or the result found so far; save rethrows
 * instead.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.CreditCardRow;

public final class CreditCardRepository {
    /**
     * Shared batch writer for card rows, built once by the static initializer when the class
     * loads.
     */
    public static DaoBatchWriter<CreditCardRow> cache;
    /**
     * Created lazily by getInstance; the query methods are static and do not go through it.
     */
    private static CreditCardRepository instance;

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private CreditCardRepository() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static CreditCardRepository getInstance() {
        if (instance == null) {
            instance = new CreditCardRepository();
        }
        return instance;
    }

    static {
        cache = new DaoBatchWriter();
    }

    /**
     * Returns the card to treat as primary: a row with status "1" and priority "1" if the query
     * finds one, otherwise a pick from the enabled cards; null when there are none or the lookup
     * fails before a pick.
     */
    public static CreditCardRow getPrimaryCard() {
        CreditCardRow mCard = null;

        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            Dao<CreditCardRow, String> dao = helper.creditCardDao;
            QueryBuilder<CreditCardRow, String> queryB = dao.queryBuilder();
            Where<CreditCardRow, String> where = queryB.where();
            where.eq("status", "1").and().eq("priority", "1");
            // No ordering is set, so when several rows match, the database's row order decides
            // which one is taken.
            List<CreditCardRow> list = dao.query(queryB.prepare());
            if (list.size() > 0) {
                mCard = list.get(0);
            }
            // Fallback when no primary row was found.
            if ((mCard == null) || (!"1".equals(mCard.getStatus()))) {
                // Enabled cards come newest first.
                CopyOnWriteArrayList<CreditCardRow> mCards = getEnabledCards();
                for (int i = 0; i < mCards.size(); i++) {
                    CreditCardRow aPrimaryCard = mCards.get(i);
                    // The newest card is the default pick, but the first isChinaTrust card
                    // replaces it and ends the loop. For example, cards A (newest, not
                    // ChinaTrust), B (ChinaTrust) and C (ChinaTrust) give B, while three
                    // non-ChinaTrust cards give A.
                    if ((i == 0) || (aPrimaryCard.isChinaTrust())) {
                        mCard = aPrimaryCard;
                    }
                    if (aPrimaryCard.isChinaTrust()) {
                        break;
                    }
                }
            }
        } catch (SQLException localSQLException) {
            // SQL errors are reported and then also reach the return below.
            AppUtil.reportException(localSQLException);
        } catch (Throwable ignored) {
            // any other failure falls back to the result found so far
        }
        return mCard;
    }

    /**
     * Returns a status "1" card whose bank suits paymentType. It searches only primary cards when
     * onlyPrimary is true, then all enabled cards if none suits. Returns null when nothing suits
     * or the lookup fails.
     */
    public static CreditCardRow findCard(int paymentType, Boolean onlyPrimary) {
        CreditCardRow mCard = null;
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            Dao<CreditCardRow, String> dao = helper.creditCardDao;
            QueryBuilder<CreditCardRow, String> queryB = dao.queryBuilder();
            Where<CreditCardRow, String> where = queryB.where();
            where.eq("status", "1");
            if (onlyPrimary)
                where.and().eq("priority", "1");
            // Newest first, so the loop below takes the most recently created suitable card.
            queryB.orderBy("created_at", false);
            List<CreditCardRow> list = dao.query(queryB.prepare());
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    CreditCardRow mTempCard = list.get(i);
                    // Bank tests per type: 3 takes isTaishin; 4 adds isChinaTrust; 5 adds
                    // isChinaTrust and isEsun; 6 adds isEsun; 7 adds isChinaTrust, isEsun and
                    // isUbot; 8 adds isEsun and isUbot; 2 takes only isEsun; any other value takes
                    // the first row.
                    if (paymentType == 3) {
                        if (mTempCard.isTaishin()) {
                            mCard = mTempCard;
                            break;
                        }
                    } else if (paymentType == 4) {
                        if (mTempCard.isTaishin() || mTempCard.isChinaTrust()) {
                            mCard = mTempCard;
                            break;
                        }
                    } else if (paymentType == 5) {
                        if (mTempCard.isTaishin() || mTempCard.isChinaTrust() || mTempCard.isEsun()) {
                            mCard = mTempCard;
                            break;
                        }
                    } else if (paymentType == 6) {
                        if (mTempCard.isTaishin() || mTempCard.isEsun()) {
                            mCard = mTempCard;
                            break;
                        }
                    } else if (paymentType == 7) {
                        if (mTempCard.isTaishin() || mTempCard.isChinaTrust() || mTempCard.isEsun() || mTempCard.isUbot()) {
                            mCard = mTempCard;
                            break;
                        }
                    } else if (paymentType == 8) {
                        if (mTempCard.isTaishin() || mTempCard.isEsun() || mTempCard.isUbot()) {
                            mCard = mTempCard;
                            break;
                        }
                    } else if (paymentType == 2) {
                        if (mTempCard.isEsun()) {
                            mCard = mTempCard;
                            break;
                        }
                    } else {
                        mCard = mTempCard;
                        break;
                    }
                }
            }
            // Second pass over every enabled card, ignoring priority, when the first pass found
            // nothing; with onlyPrimary false it scans the same status "1" rows again.
            if ((mCard == null) || (!"1".equals(mCard.getStatus()))) {
                CopyOnWriteArrayList<CreditCardRow> mCards = getEnabledCards();
                // Cards are checked newest first, and for types 3 through 8 the tests mirror the
                // first pass. The newest card passing any test wins, not a card of a bank tested
                // earlier. Any type outside 3 through 8 returns the first enabled card. Example:
                // type 6 with cards [ChinaTrust, Esun, Taishin] returns the Esun card.
                for (int i = 0; i < mCards.size(); i++) {
                    CreditCardRow mTempCard = mCards.get(i);
                    if (paymentType == 3) {
                        if (mTempCard.isTaishin()) {
                            return mTempCard;
                        }
                    } else if (paymentType == 4) {
                        if (mTempCard.isTaishin()) {
                            return mTempCard;
                        }
                        if (mTempCard.isChinaTrust()) {
                            return mTempCard;
                        }
                    } else if (paymentType == 5) {
                        if (mTempCard.isTaishin()) {
                            return mTempCard;
                        }
                        if (mTempCard.isChinaTrust()) {
                            return mTempCard;
                        }
                        if (mTempCard.isEsun()) {
                            return mTempCard;
                        }
                    } else if (paymentType == 6) {
                        if (mTempCard.isTaishin()) {
                            return mTempCard;
                        }
                        if (mTempCard.isEsun()) {
                            return mTempCard;
                        }
                    } else if (paymentType == 7) {
                        if (mTempCard.isTaishin()) {
                            return mTempCard;
                        }
                        if (mTempCard.isChinaTrust()) {
                            return mTempCard;
                        }
                        if (mTempCard.isEsun()) {
                            return mTempCard;
                        }
                        if (mTempCard.isUbot()) {
                            return mTempCard;
                        }
                    } else if (paymentType == 8) {
                        if (mTempCard.isTaishin()) {
                            return mTempCard;
                        }
                        if (mTempCard.isEsun()) {
                            return mTempCard;
                        }
                        if (mTempCard.isUbot()) {
                            return mTempCard;
                        }
                    } else {
                        return mTempCard;
                    }
                }
            }
        } catch (SQLException localSQLException) {
            // Reported, then the card found so far, possibly null, is returned.
            AppUtil.reportException(localSQLException);
        } catch (Throwable ignored) {
        }
        return mCard;
    }

    /**
     * Returns every row whose status is not "2", newest first; the list is empty if the query
     * fails.
     */
    public static CopyOnWriteArrayList<CreditCardRow> getNonDeletedCards() {
        CopyOnWriteArrayList<CreditCardRow> mCards = new CopyOnWriteArrayList();

        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            Dao<CreditCardRow, String> dao = helper.creditCardDao;
            QueryBuilder<CreditCardRow, String> queryB = dao.queryBuilder();
            Where<CreditCardRow, String> where = queryB.where();
            where.ne("status", "2");
            queryB.orderBy("created_at", false);
            for (CreditCardRow card : dao.query(queryB.prepare())) {
                mCards.add(card);
            }
        } catch (SQLException localSQLException) {
            AppUtil.reportException(localSQLException);
        } catch (Throwable ignored) {
        }
        return mCards;
    }

    /**
     * Returns status "1" rows oldest first, the reverse of getEnabledCards' order; empty when the
     * query fails.
     */
    public static CopyOnWriteArrayList<CreditCardRow> getEnabledCardsByDate() {
        CopyOnWriteArrayList<CreditCardRow> mCards = new CopyOnWriteArrayList();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            Dao<CreditCardRow, String> dao = helper.creditCardDao;
            QueryBuilder<CreditCardRow, String> queryB = dao.queryBuilder();
            Where<CreditCardRow, String> where = queryB.where();
            where.eq("status", "1");
            queryB.orderBy("created_at", true);
            for (CreditCardRow card : dao.query(queryB.prepare()))
                mCards.add(card);
        } catch (SQLException localSQLException) {
            AppUtil.reportException(localSQLException);
        } catch (Throwable ignored) {
        }
        return mCards;
    }

    /**
     * True when at least one status "1" row exists; false when none does or the query fails.
     */
    public static boolean hasEnabledCard() {
        CopyOnWriteArrayList<CreditCardRow> mCards = new CopyOnWriteArrayList();

        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            Dao<CreditCardRow, String> dao = helper.creditCardDao;
            QueryBuilder<CreditCardRow, String> queryB = dao.queryBuilder();
            Where<CreditCardRow, String> where = queryB.where();
            where.eq("status", "1");
            return dao.query(queryB.prepare()).size() > 0;
        } catch (SQLException localSQLException) {
            AppUtil.reportException(localSQLException);
        } catch (Throwable ignored) {
        }
       return false;
    }

    /**
     * Filters getNonDeletedCards to status "1" in memory and keeps its newest-first order. A new
     * list is built on each call, and it is empty if the query underneath failed.
     */
    public static CopyOnWriteArrayList<CreditCardRow> getEnabledCards() {
        CopyOnWriteArrayList<CreditCardRow> mCards = new CopyOnWriteArrayList();
        
        for (CreditCardRow card : getNonDeletedCards()) {
            if ("1".equals(card.getStatus())) {
                mCards.add(card);
            }
        }
        return mCards;
    }

    /**
     * Inserts the card, or updates the row with its id. A failure is not swallowed here: the
     * SQLException is reported and rethrown unchecked, and other exceptions are not caught at all.
     */
    public static void save(CreditCardRow card) {
        try {
        	PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            helper.creditCardDao.createOrUpdate(card);
        } catch (SQLException localSQLException) {
            AppUtil.reportException(localSQLException);
            // sneakyThrow throws the original SQLException itself; the throw keyword only
            // satisfies the compiler. Callers that want to catch it must catch Exception or
            // Throwable, because javac rejects a catch of SQLException around a call that does not
            // declare it.
            throw CreditCardRepository.<RuntimeException>sneakyThrow(localSQLException);
        }
    }

    /**
     * Looks up a row by its id; null when no row has that id or the lookup fails.
     */
    public static CreditCardRow findById(String id) {
        try {
        	PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            return helper.creditCardDao.queryForId(id);
        } catch (SQLException localSQLException) {
            AppUtil.reportException(localSQLException);
        } catch (Throwable ignored) {
        }
		return null;
    }

    /**
     * Soft-deletes a card by writing status "2" and returns the number of rows updated, or 0 on
     * failure.
     */
    public static int markDeleted(CreditCardRow mCard) {
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            Dao<CreditCardRow, String> dao = helper.creditCardDao;
            // The status is changed on the passed object first, so it reads "2" even when the
            // update then fails.
            mCard.setStatus("2");
            return dao.update(mCard);
        } catch (SQLException localSQLException) {
            AppUtil.reportException(localSQLException);
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Sets priority "0" on each non-deleted card, one at a time, through save. If a save throws,
     * the loop ends and cards already saved keep the change.
     */
    public static void clearPriorities() {
        for (CreditCardRow mCard : getNonDeletedCards()) {
            mCard.setPriority("0");
            save(mCard);
        }
    }

    /**
     * True only when every non-deleted card passes isChinaTrust. It is also true when there are no
     * such cards, including when the query fails and the list is empty.
     */
    public static boolean allChinaTrust() {
        boolean mFlag = true;
        for (CreditCardRow mCard : getNonDeletedCards()) {
            // The non-short-circuit & still calls isChinaTrust on each card after the flag turns
            // false.
            mFlag = (mFlag) & (mCard.isChinaTrust());
        }
        return mFlag;
    }

    /**
     * True when some status "1" row has the given bank_code; false otherwise or on failure.
     */
    public static boolean hasActiveCardForBank(String bankCode) {
        CopyOnWriteArrayList<CreditCardRow> mCards = new CopyOnWriteArrayList();
        try {
            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
            if (helper.creditCardDao == null)
                helper.creditCardDao = helper.getDao(CreditCardRow.class);
            Dao<CreditCardRow, String> dao = helper.creditCardDao;
            QueryBuilder<CreditCardRow, String> queryB = dao.queryBuilder();
            Where<CreditCardRow, String> where = queryB.where();
            where.eq("bank_code", bankCode).and().eq("status", "1");
            return dao.query(queryB.prepare()).size() > 0;
        } catch (SQLException localSQLException) {
            AppUtil.reportException(localSQLException);
        } catch (Throwable ignored) {
        }
		return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing at run time and the original exception is thrown
        // as is. The RuntimeException return type is never produced; it only lets callers write
        // throw.
        throw (T) thrown;
    }
}
