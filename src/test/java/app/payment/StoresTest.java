/*
 * Exercises the app's local stores and repositories against a real SQLite database under
 * Robolectric. Rows are built either from JSON shaped like the server's records or through their
 * setters. Each test writes through a store's static or singleton entry point and reads back
 * through that same store's queries. The helper opened before each test gives direct DAO access to
 * what actually sits on disk, such as row counts and encrypted columns. Every test gets a fresh
 * helper that is closed afterwards, so a DAO taken from it is only good within one test.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.j256.ormlite.dao.Dao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.KgiBankRow;
import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;
import tw.com.quavazo.android.pi.rows.PiPointRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TempProductRow;
import tw.com.quavazo.android.pi.rows.TransactionFeeRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import tw.com.quavazo.android.pi.rows.VehicleQueryHistoryRow;

/**
 * The rules of the stores that the app's jobs rest on, through PiDatabaseHelper on Robolectric's
 * SQLite, with rows built from JSON in the server's shape.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * Gives daysAgo the same "yyyy-MM-dd HH:mm:ss" shape as the created_at, updated_at and
     * expire_at strings in the JSON built below.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Used only to reach ORMLite DAOs directly, going around the stores, so tests can inspect raw
     * stored rows and counts.
     */
    private PiDatabaseHelper helper;

    @Before
    public void open() {
        // A new helper for each test, built on the Robolectric application context.
        helper = new PiDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // Releases the database connection before the next test opens its own helper.
        helper.close();
    }

    /**
     * Takes the current local time, moves it back by whole days and formats it. For example,
     * daysAgo(0) is now and daysAgo(200) is about two hundred days back, which the
     * recent-transactions check must leave out.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return FORMAT.format(calendar.getTime());
    }

    /**
     * One transaction from payer "u1" to receiver "u2" for 150, type "1". The single timestamp
     * fills expire_at, created_at and updated_at, so one argument places the whole record in time.
     */
    private static JSONObject transactionJson(String id, String createdAt) throws Exception {
        return new JSONObject()
                .put("id", id).put("payer_user_id", "u1").put("payer_account", "0912345678")
                .put("receiver_user_id", "u2").put("receiver_account", "0987654321")
                .put("type", "1").put("purpose", "1").put("status", "2").put("trans_mode", "1")
                .put("money", "150").put("message", "午餐").put("source", "app")
                .put("expire_at", createdAt).put("created_at", createdAt).put("updated_at", createdAt);
    }

    @Test
    public void transactionsFromTheServerAreReadBackByIdAndByDate() throws Exception {
        // The signed-in profile is set to the payer id used by transactionJson before any row is
        // built or saved.
        ProfileRow.getInstance().setId("u1");
        // Obtained only to initialise the DAO singleton before its static methods are called; the
        // instance itself is dropped.
        TransactionDao.getInstance();
        // One row goes through save and two through saveAll, so both write paths feed the same
        // table.
        TransactionDao.save(new TransactionRow(transactionJson("t-old", daysAgo(200))));
        TransactionDao.saveAll(Arrays.asList(
                new TransactionRow(transactionJson("t-yesterday", daysAgo(1))),
                new TransactionRow(transactionJson("t-today", daysAgo(0)))));

        // Read back through the DAO, the row comes out with money as the int 150 and the payer
        // account in plain text.
        TransactionRow today = TransactionDao.findById("t-today");
        assertEquals(150, today.getMoney());
        assertEquals("0912345678", today.getPayerAccount());
        assertEquals(TransactionRow.TYPE_PAYMENT_TO, today.getType());
        // Accounts are kept encrypted on disk.
        Dao<TransactionRow, String> dao = helper.getDao(TransactionRow.class);
        // The raw ORMLite read skips the DAO's decryption, so the stored payer account must not
        // equal the plain number.
        assertNotEquals("0912345678", dao.queryForId("t-today").getPayerAccount());

        List<String> recent = new ArrayList<>();
        for (TransactionRow row : TransactionDao.getRecentTransactions()) {
            recent.add(row.getId());
        }
        // Only the two recent ids are expected, newest first: "t-today" before "t-yesterday",
        // while the 200-day-old "t-old" is left out.
        assertEquals(Arrays.asList("t-today", "t-yesterday"), recent);
    }

    @Test
    public void aCardSyncedAgainReplacesItsRow() throws Exception {
        JSONObject card = new JSONObject()
                .put("id", "c1").put("card_type", "1").put("last_4_code", "1234").put("bank_code", "822")
                .put("valid_year", "99").put("valid_month", "12").put("is_cobranded", "N").put("card_face", "")
                .put("status", "1").put("created_at", daysAgo(3)).put("updated_at", daysAgo(3));
        CreditCardRepository.save(new CreditCardRow(card));
        // put mutates the same JSONObject in place, so the second row keeps id "c1" but has a new
        // last_4_code and a nickname; saving it must replace the first row.
        CreditCardRepository.save(new CreditCardRow(card.put("last_4_code", "5678").put("nickname", "薪轉卡")));

        // A count of one proves the second save replaced the row instead of adding another.
        assertEquals(1, helper.getDao(CreditCardRow.class).countOf());
        CreditCardRow stored = CreditCardRepository.findById("c1");
        assertEquals("5678", stored.getLast4Code());
        assertEquals("薪轉卡", stored.getNickName());
    }

    @Test
    public void friendsAreFoundByPhoneAndClearedOnSignOut() throws Exception {
        JSONObject json = new JSONObject()
                .put("id", "f1").put("user_id", "u2").put("real_name", "王小明").put("nickname", "小明")
                .put("avatar", "http://img.example/a/u2.jpg").put("mobile_phone", "0987654321")
                .put("talk_room_id", "r1").put("created_at", daysAgo(1));
        // save also fills the DAO's in-memory maps.
        FriendDao.getInstance().save(new FriendRow(json));
        // Emptying both maps right after saving forces the lookups below to read the database
        // instead of the caches filled by save.
        FriendDao.getInstance().byMobilePhone.clear();
        FriendDao.getInstance().byId.clear();

        FriendRow found = FriendDao.getInstance().findByMobilePhone("0987654321");
        assertEquals("f1", found.getId());
        assertEquals("0987654321", found.getMobilePhone());
        // The avatar was saved with an http scheme and is expected back with https.
        assertEquals("https://img.example/a/u2.jpg", found.getAvatar());

        // clearFriend must remove the stored row as well as the caches, since findById then finds
        // nothing.
        FriendDao.getInstance().clearFriend();
        assertNull(FriendDao.getInstance().findById("f1"));
    }

    /**
     * Money is fixed at 1000 and the creation date doubles as the estimated carry date; only id,
     * status and date vary between tests.
     */
    private static BalanceWithdrawRow withdraw(String id, String status, Date createdAt) {
        BalanceWithdrawRow row = new BalanceWithdrawRow();
        row.setId(id);
        row.setStatus(status);
        row.setMoney(1000);
        row.setCreatedAt(createdAt);
        row.setEstimatedCarryAt(createdAt);
        return row;
    }

    @Test
    public void withdrawalsLoadNewestFirstAndAreCarriedOnWeekdays() throws Exception {
        // Day precision only, so the carry estimate is compared as a calendar day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        BalanceWithdrawStore.saveAll(Arrays.asList(
                withdraw("w1", BalanceWithdrawRow.STATUS_COMPLETED, day.parse("2024-03-04")),
                withdraw("w2", BalanceWithdrawRow.STATUS_CREATED, day.parse("2024-03-06"))));
        // load reads the saved rows into the store's in-memory list, which getRows returns.
        BalanceWithdrawStore.load();

        // w2, created two days after w1, comes first.
        assertEquals("w2", BalanceWithdrawStore.getRows().get(0).getId());
        // Of the completed w1 and the created w2, exactly one counts as pending.
        assertEquals(1, BalanceWithdrawStore.getPendingWithdraws().size());

        // Asked on Friday 2024-03-08: carried on Monday, not over the weekend.
        BalanceWithdrawRow friday = withdraw("w3", BalanceWithdrawRow.STATUS_CREATED, day.parse("2024-03-08"));
        assertEquals("2024-03-11", day.format(BalanceWithdrawStore.estimateCarryAt(friday)));
        // store writes the new row and puts it at the head of the in-memory list without another
        // load; the DAO count of three shows it reached disk too.
        BalanceWithdrawStore.store(friday);
        assertEquals("w3", BalanceWithdrawStore.getRows().get(0).getId());
        assertEquals(3, helper.getDao(BalanceWithdrawRow.class).countOf());
    }

    @Test
    public void aBillPaidAgainAtTheSameBankIsKeptOnce() throws Exception {
        // Each pass builds a row with the same id, bank code followed by bill id, so the second
        // save must overwrite the first.
        for (int i = 0; i < 2; i++) {
            KgiBillIdHistoryRow row = new KgiBillIdHistoryRow();
            row.setId("822" + "1234");
            row.setBill_ID("1234");
            row.setBank_code("822");
            row.setBank_name("中國信託");
            BillIdHistory.getInstance().save(row);
        }
        KgiBillIdHistoryRow other = new KgiBillIdHistoryRow();
        // The same bill id at another bank forms a different id and so a separate entry.
        other.setId("812" + "1234");
        other.setBill_ID("1234");
        other.setBank_code("812");
        // Saved through the static method rather than the singleton; both paths must reach the
        // same history.
        BillIdHistory.save(other);

        // Two entries: one per bank, with the repeated one kept once.
        assertEquals(2, BillIdHistory.getBillIdHistory().size());
    }

    @Test
    public void pointsOfOneKindComeNewestFirst() {
        ArrayList<PiPointRow> rows = new ArrayList<>();
        // Saved out of order so the read has to sort.
        int[] sequences = {57, 60, 58};
        for (int sequence : sequences) {
            PiPointRow row = new PiPointRow();
            row.setId("r" + sequence);
            row.setSequence(sequence);
            row.setKind("points_received");
            rows.add(row);
        }
        // A different kind with the highest sequence, which the kind filter must exclude.
        PiPointRow spent = new PiPointRow();
        spent.setId("s1");
        spent.setSequence(99);
        spent.setKind("points_spent");
        rows.add(spent);
        PiPointRepository.savePoints(rows);

        // getPointsByKind keeps only "points_received" and orders by sequence descending: 57, 60
        // and 58 come back as 60, 58, 57.
        ArrayList<PiPointRow> received = PiPointRepository.getPointsByKind("points_received");
        assertEquals(3, received.size());
        assertEquals(60, received.get(0).getSequence());
        assertEquals(57, received.get(2).getSequence());
    }

    @Test
    public void aPlateSearchedAgainMovesToTheTop() throws Exception {
        // The first plate is searched twice with another one in between.
        String[] plates = {"ABC-1234", "XYZ-9876", "ABC-1234"};
        long time = System.currentTimeMillis();
        for (String plate : plates) {
            VehicleQueryHistoryRow row = new VehicleQueryHistoryRow();
            row.setVehicleNo(plate);
            // The pre-increment gives each row a date one second after the previous, so the repeat
            // search is the newest.
            row.setCreatedAt(new Date(time += 1000));
            VehicleHistoryStore.getInstance().add(row);
        }

        List<VehicleQueryHistoryRow> history = VehicleHistoryStore.getInstance().getHistory();
        // The repeat replaces the earlier entry instead of adding a third, and its newer date puts
        // it on top.
        assertEquals(2, history.size());
        assertEquals("ABC-1234", history.get(0).getVehicleNo());

        // clear empties the history completely.
        VehicleHistoryStore.getInstance().clear();
        assertEquals(0, VehicleHistoryStore.getInstance().getHistory().size());
    }

    @Test
    public void feesAreListedBySettlement() throws Exception {
        ArrayList<TransactionFeeRow> fees = new ArrayList<>();
        // Three fees, two of them in settlement "s1".
        String[][] data = {{"fee1", "s1"}, {"fee2", "s2"}, {"fee3", "s1"}};
        for (String[] fee : data) {
            fees.add(new TransactionFeeRow(new JSONObject()
                    .put("id", fee[0]).put("transaction_id", "t-" + fee[0]).put("fee_sett_id", fee[1])
                    .put("payment_id", "p1").put("money", "15").put("status", "1")
                    .put("created_at", daysAgo(2))));
        }
        TransactionFeeRepository.saveFeeRows(fees);

        // Only the two "s1" fees come back; checking index 1 as well shows the second match is
        // also from "s1".
        List<TransactionFeeRow> settled = TransactionFeeRepository.getFeesBySettlementId("s1");
        assertEquals(2, settled.size());
        assertEquals("s1", settled.get(1).getFeeSettlementId());
        assertEquals("fee2", TransactionFeeRepository.getFeeById("fee2").getId());
    }

    @Test
    public void cartProductsAreKeptEncryptedAndClearedAfterCheckout() throws Exception {
        // Initialises the singleton before its static helpers are used.
        TempProductStore.getInstance();
        TempProductRow row = new TempProductRow();
        row.setId("7_25.01");
        row.setJsonProduct("{\"name\":\"拿鐵\",\"price\":\"60\"}");
        // As the goods screen saves a product: encrypted for the write, plain again after it.
        TempProductStore.restoreProduct(row);
        Dao<TempProductRow, String> dao = helper.getDao(TempProductRow.class);
        // Written between the two calls, so what reaches the table is the encrypted form.
        dao.createOrUpdate(row);
        TempProductStore.protectProduct(row);

        // After protectProduct the row in memory is plain JSON again, and the stored text must
        // differ from it.
        assertNotEquals(row.getJsonProduct(), dao.queryForId("7_25.01").getJsonProduct());
        List<TempProductRow> cart = TempProductStore.getAllTempProducts();
        assertEquals(1, cart.size());
        // getAllTempProducts hands back decrypted JSON, so the product name parses again.
        assertEquals("拿鐵", new JSONObject(cart.get(0).getJsonProduct()).getString("name"));

        // clearAllProducts empties the cart table.
        TempProductStore.clearAllProducts();
        assertEquals(0, TempProductStore.getAllTempProducts().size());
    }

    @Test
    public void banksAreFoundByCodeOrNameAndAnUnknownCodeGivesAnEmptyBank() {
        String[][] banks = {{"822", "中國信託"}, {"812", "台新銀行"}, {"808", "玉山銀行"}};
        ArrayList<KgiBankRow> rows = new ArrayList<>();
        for (int i = 0; i < banks.length; i++) {
            KgiBankRow bank = new KgiBankRow();
            bank.setCode(banks[i][0]);
            bank.setName(banks[i][1]);
            // Sort follows the array index, so the first bank sorts first.
            bank.setSort(i);
            rows.add(bank);
        }
        KgiBankDao.saveAll(rows);

        // getAll keeps the sort order, putting the bank with sort 0 at the head.
        assertEquals("822", KgiBankDao.getAll().get(0).getCode());
        // search matches a name fragment as well as a full code.
        assertEquals("812", KgiBankDao.search("台新").get(0).getCode());
        assertEquals("玉山銀行", KgiBankDao.search("808").get(0).getName());
        // A bill history row whose bank is gone is pruned because of this empty row.
        assertNull(KgiBankDao.getByCode("999").getCode());
    }
}
