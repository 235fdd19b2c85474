/*
 * Each test builds a PiDatabaseHelper on the Robolectric application context and reads the
 * resulting SQLite schema back through two static helpers: tables lists table names from
 * sqlite_master, and columns reads one table's column names from an empty query. The fresh-install
 * test only opens the database and checks the table list and the version. The upgrade test first
 * rewrites parts of that schema by hand so it looks older, then calls onUpgrade directly. The
 * clear test writes rows through the helper's DAOs before clearing. Each test gets its own helper,
 * created in open and closed in close.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tw.com.quavazo.android.pi.rows.KgiBankRow;
import tw.com.quavazo.android.pi.rows.PiPointRow;

/**
 * The schema that PiDatabaseHelper owns, on Robolectric's SQLite: a fresh install, an upgrade from
 * an older file, and the sign-out clear.
 */
@RunWith(RobolectricTestRunner.class)
public class PiDatabaseHelperTest {

    /** Every table the rows declare. */
    private static final String[] TABLES = {
            "transactions", "credit_cards", "balance_banks", "balance_withdraws", "notifications",
            "talk_rooms", "talk_members", "talk_messages", "friends", "transaction_fee_settlements",
            "transaction_fees", "paybarcode_otps", "bills", "vehicles", "vehiclequeryhistory",
            "vehicleStatuses", "sources", "delivery_addresses", "temp_products", "transpurcontent",
            "kgi_banks", "kgi_bank_history", "kgi_billid_history", "kgi_telecom_history", "taipower",
            "taiwanwater", "shop_info", "pi_points", "payment_instruments", "street_vehicles"};

    /**
     * Created before each test and closed after it, so no test reuses another's connection.
     */
    private PiDatabaseHelper helper;

    @Before
    public void open() {
        helper = new PiDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        helper.close();
    }

    /**
     * Collects the name of every sqlite_master entry whose type is table, with the type bound as a
     * parameter. The set can hold tables beyond the ones the rows declare, so callers test
     * containment, never equality.
     */
    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = ?", new String[]{"table"});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        // With limit 0 the query returns no rows but still reports the column names, so the
        // table's shape is read without scanning it. The name is wrapped in backticks rather than
        // bound, because SQLite can't bind identifiers.
        Cursor cursor = db.rawQuery("select * from `" + table + "` limit 0", null);
        Set<String> names = new HashSet<>(Arrays.asList(cursor.getColumnNames()));
        cursor.close();
        return names;
    }

    @Test
    public void freshInstallCreatesEveryRowTable() {
        Set<String> names = tables(helper.getWritableDatabase());
        for (String table : TABLES) {
            assertTrue(table, names.contains(table));
        }
        // 53 is the version the helper reports after creating the file, and it is also the target
        // version the upgrade test passes to onUpgrade.
        assertEquals(53, helper.getWritableDatabase().getVersion());
    }

    @Test
    public void upgradeAddsMissingColumnsAndTables() throws Exception {
        // The database is first created at the current version, then made to look older by hand.
        SQLiteDatabase db = helper.getWritableDatabase();
        // A version 49 file: its card table has no nickname, and the later tables do not exist.
        db.execSQL("DROP TABLE `credit_cards`");
        // The old card table is rebuilt with three columns and keeps one row, so the upgrade has
        // to extend a table that holds data.
        db.execSQL("CREATE TABLE `credit_cards` (`id` VARCHAR PRIMARY KEY, `card_face` VARCHAR, `is_cobranded` VARCHAR)");
        db.execSQL("INSERT INTO `credit_cards` (`id`) VALUES ('c1')");
        db.execSQL("DROP TABLE `street_vehicles`");
        db.execSQL("DROP TABLE `taiwanwater`");

        // Called directly with old version 49 and new version 53, so the helper's upgrade path
        // runs on the altered file without the database being reopened.
        helper.onUpgrade(db, helper.getConnectionSource(), 49, 53);

        assertTrue(columns(db, "credit_cards").contains("nickname"));
        assertTrue(tables(db).contains("street_vehicles"));
        assertTrue(tables(db).contains("taiwanwater"));
        // The card kept through the upgrade reads the new column as empty.
        Cursor cursor = db.rawQuery("select nickname from credit_cards where id = ?", new String[]{"c1"});
        assertTrue(cursor.moveToFirst());
        assertEquals("", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void clearAllTablesEmptiesTheTablesAndKeepsThem() throws Exception {
        // One row in each of two different tables, written through the ORM's DAOs, gives the clear
        // rows to remove in more than one table.
        KgiBankRow bank = new KgiBankRow();
        bank.setCode("822");
        bank.setName("中國信託");
        helper.getDao(KgiBankRow.class).createOrUpdate(bank);
        PiPointRow point = new PiPointRow();
        point.setId("p1");
        point.setKind("points_received");
        helper.getDao(PiPointRow.class).createOrUpdate(point);

        // clearAllTables returns true on success. The table check below shows that it deletes rows
        // but leaves every table in place.
        assertTrue(helper.clearAllTables());

        assertEquals(0, helper.getDao(KgiBankRow.class).countOf());
        assertEquals(0, helper.getDao(PiPointRow.class).countOf());
        assertTrue(tables(helper.getWritableDatabase()).containsAll(Arrays.asList(TABLES)));
    }
}
