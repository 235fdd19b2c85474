/*
 * Keeps the local SQLite schema of the payment app, stored in "pi.db", in step with its ORMLite
 * row classes. A new install gets every table from onCreate. An older file is brought to version
 * 53 by onUpgrade, which runs every version block above the stored version in ascending order: it
 * drops and rebuilds tables, adds missing columns through raw ALTER TABLE, or creates tables that
 * are absent. A static instance and a set of public DAO fields are shared with callers.
 * clearAllTables empties the same classes that onCreate creates, without dropping any table.
 */
package app.payment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;
import tw.com.quavazo.android.pi.rows.BillRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.DeliveryAddressRow;
import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.KgiBankHistoryRow;
import tw.com.quavazo.android.pi.rows.KgiBankRow;
import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;
import tw.com.quavazo.android.pi.rows.KgiTelecomHistoryRow;
import tw.com.quavazo.android.pi.rows.NotificationRow;
import tw.com.quavazo.android.pi.rows.ParkingFeeGovRow;
import tw.com.quavazo.android.pi.rows.PaybarcodeOtpRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;
import tw.com.quavazo.android.pi.rows.PiPointRow;
import tw.com.quavazo.android.pi.rows.ShopInfoRow;
import tw.com.quavazo.android.pi.rows.StreetVehicleRow;
import tw.com.quavazo.android.pi.rows.TaiPowerRow;
import tw.com.quavazo.android.pi.rows.TaiwanWaterRow;
import tw.com.quavazo.android.pi.rows.TalkMemberRow;
import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;
import tw.com.quavazo.android.pi.rows.TempProductRow;
import tw.com.quavazo.android.pi.rows.TransPurContentRow;
import tw.com.quavazo.android.pi.rows.TransactionFeeRow;
import tw.com.quavazo.android.pi.rows.TransactionFeeSettlementRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;
import tw.com.quavazo.android.pi.rows.VehicleQueryHistoryRow;
import tw.com.quavazo.android.pi.rows.VehicleRow;

/**
 * One helper object serves the whole process through the static instance. The constructor records
 * itself there, and getInstance creates the helper only when none has been recorded yet.
 */
public class PiDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Set by the constructor and by getInstance. If the helper is constructed again, the newest
     * object replaces the old one here.
     */
    private static PiDatabaseHelper instance;
    private final Context mContext;


    /**
     * Any construction, including one made through OpenHelperManager in getInstance, makes this
     * object the shared instance.
     */
    public PiDatabaseHelper(Context context) {
        // The 53 here is the version that Android compares with the version stored in the file.
        // onCreate runs when no schema exists, and onUpgrade runs when the stored version is
        // lower. Raising this number needs a matching "oldVer < n" block in onUpgrade, and new
        // tables must also be added to onCreate and entityClasses.
        super(context, "pi.db", null, 53);
        mContext = context;
        instance = this;
    }

    /**
     * Synchronized, so concurrent first calls cannot both reach OpenHelperManager. After the first
     * call it returns the recorded object without touching the manager.
     */
    public synchronized static PiDatabaseHelper getInstance() {
        if (instance == null) {
            // The helper is obtained with the application's base context from AppUtil, so no
            // caller has to supply a context.
            instance = OpenHelperManager.getHelper(AppUtil.getInstance().getBaseContext(), PiDatabaseHelper.class);
        }
        return instance;
    }

    /**
     * Holds the same 30 row classes that onCreate creates. clearAllTables walks this array, so a
     * new table must be listed here as well, or it keeps its rows when everything is cleared.
     */
    private Class[] entityClasses = {
            TransactionRow.class,
            CreditCardRow.class,
            BalanceBankRow.class,
            BalanceWithdrawRow.class,
            NotificationRow.class,
            TalkRoomRow.class,
            TalkMemberRow.class,
            TalkMessageRow.class,
            FriendRow.class,
            TransactionFeeSettlementRow.class,
            TransactionFeeRow.class,
            PaybarcodeOtpRow.class,
            BillRow.class,
            VehicleRow.class,
            VehicleQueryHistoryRow.class,
            VehicleBindingStatusRow.class,
            ParkingFeeGovRow.class,
            DeliveryAddressRow.class,
            TempProductRow.class,
            TransPurContentRow.class,
            KgiBankRow.class,
            KgiBankHistoryRow.class,
            KgiBillIdHistoryRow.class,
            KgiTelecomHistoryRow.class,
            TaiPowerRow.class,
            TaiwanWaterRow.class,
            ShopInfoRow.class,
            PiPointRow.class,
            PaymentInstrumentRow.class,
            StreetVehicleRow.class
    };

    /**
     * These DAOs start null. In this class only onUpgrade fills some of them, through getDao, and
     * only when it needs to run an ALTER TABLE. The rest are never assigned here.
     */
    public Dao<TransactionRow, String> transactionDao = null;
    public Dao<CreditCardRow, String> creditCardDao = null;
    public Dao<BalanceBankRow, String> balanceBankDao = null;
    public Dao<BalanceWithdrawRow, String> balanceWithdrawDao = null;
    public Dao<NotificationRow, String> notificationDao = null;
    public Dao<TalkRoomRow, String> talkRoomDao = null;
    public Dao<TalkMemberRow, String> talkMemberDao = null;
    public Dao<TalkMessageRow, String> talkMessageDao = null;
    public Dao<FriendRow, String> friendDao = null;
    public Dao<TransactionFeeRow, String> transactionFeeDao = null;
    public Dao<TransactionFeeSettlementRow, String> transactionFeeSettlementDao = null;
    public Dao<PaybarcodeOtpRow, String> paybarcodeOtpDao = null;
    public Dao<BillRow, String> billDao = null;
    public Dao<VehicleRow, String> vehicleDao;
    public Dao<VehicleQueryHistoryRow, String> vehicleQueryHistoryDao;
    public Dao<VehicleBindingStatusRow, String> vehicleBindingStatusDao = null;
    public Dao<ParkingFeeGovRow, String> parkingFeeGovDao = null;
    public Dao<TempProductRow, String> tempProductDao = null;
    public Dao<DeliveryAddressRow, String> deliveryAddressDao = null;
    public Dao<TransPurContentRow, String> transPurContentDao = null;
    public Dao<KgiBankRow, String> kgiBankDao;
    public Dao<KgiBankHistoryRow, String> kgiBankHistoryDao;
    public Dao<KgiBillIdHistoryRow, String> kgiBillIdHistoryDao;
    public Dao<KgiTelecomHistoryRow, String> kgiTelecomHistoryDao;
    public Dao<TaiPowerRow, String> taiPowerDao;
    public Dao<TaiwanWaterRow, String> taiwanWaterDao;
    public Dao<ShopInfoRow, String> shopInfoDao;
    public Dao<PiPointRow, String> piPointDao;
    public Dao<PaymentInstrumentRow, String> paymentInstrumentDao = null;
    public Dao<StreetVehicleRow, String> streetVehicleDao = null;
    public TransactionManager transactionManager;


    /**
     * Creates all tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // If any step fails, the SQLException is caught below, which reports the failure and
        // aborts creation of the database.
        try {
            AppUtil.initialize();
            AppUtil.initialize();
            // Each table is built from the ORMLite annotations of its class. On a fresh file none
            // of the tables exists, so plain createTable cannot collide with an existing table.
            TableUtils.createTable(connectionSource, TransactionRow.class);
            TableUtils.createTable(connectionSource, CreditCardRow.class);
            TableUtils.createTable(connectionSource, BalanceBankRow.class);
            TableUtils.createTable(connectionSource, BalanceWithdrawRow.class);
            TableUtils.createTable(connectionSource, NotificationRow.class);
            TableUtils.createTable(connectionSource, TalkRoomRow.class);
            TableUtils.createTable(connectionSource, TalkMemberRow.class);
            TableUtils.createTable(connectionSource, TalkMessageRow.class);
            TableUtils.createTable(connectionSource, FriendRow.class);
            TableUtils.createTable(connectionSource, TransactionFeeSettlementRow.class);
            TableUtils.createTable(connectionSource, TransactionFeeRow.class);
            TableUtils.createTable(connectionSource, PaybarcodeOtpRow.class);
            TableUtils.createTable(connectionSource, BillRow.class);
            TableUtils.createTable(connectionSource, VehicleRow.class);
            TableUtils.createTable(connectionSource, VehicleQueryHistoryRow.class);
            TableUtils.createTable(connectionSource, VehicleBindingStatusRow.class);
            TableUtils.createTable(connectionSource, ParkingFeeGovRow.class);
            TableUtils.createTable(connectionSource, TempProductRow.class);
            TableUtils.createTable(connectionSource, DeliveryAddressRow.class);
            TableUtils.createTable(connectionSource, TransPurContentRow.class);
            TableUtils.createTable(connectionSource, KgiBankRow.class);
            TableUtils.createTable(connectionSource, KgiBankHistoryRow.class);
            TableUtils.createTable(connectionSource, KgiBillIdHistoryRow.class);
            TableUtils.createTable(connectionSource, KgiTelecomHistoryRow.class);
            TableUtils.createTable(connectionSource, TaiPowerRow.class);
            TableUtils.createTable(connectionSource, TaiwanWaterRow.class);
            TableUtils.createTable(connectionSource, ShopInfoRow.class);
            TableUtils.createTable(connectionSource, PiPointRow.class);
            TableUtils.createTable(connectionSource, PaymentInstrumentRow.class);
            TableUtils.createTable(connectionSource, StreetVehicleRow.class);
        } catch (SQLException ex) {
            // Rethrowing as a RuntimeException makes the database open fail instead of leaving a
            // partly created schema in use.
            AppUtil.reportUpgradeFailure();
            throw new RuntimeException(ex);
        }
    }

    // Drops and recreates the table, at most once per upgrade run.
    private static void recreateTable(ConnectionSource connectionSource, StringListHolder droppedTables, Class klass) throws SQLException {
        // The simple class name is the key. For example, an upgrade from version 16 rebuilds
        // FriendRow in the "< 17" block, and the "< 23" and "< 24" blocks then skip it, because
        // the table was already rebuilt from the current class.
        if (droppedTables.items.indexOf(klass.getSimpleName()) == -1) {
            // The ignoreErrors flag is true, so a table that does not exist yet does not throw.
            // Every row in an existing table is lost.
            TableUtils.dropTable(connectionSource, klass, true);
            TableUtils.createTable(connectionSource, klass);
            // The name is recorded only after both the drop and the create succeed. If either step
            // throws, the name is not added.
            droppedTables.items.add(klass.getSimpleName());
        }
    }

    // Returns the table's current column names, or null if the table cannot be queried.
    private static Set<String> getColumnNames(SQLiteDatabase database, ConnectionSource connectionSource, Class klass) throws SQLException {
        // A DAO is made only to find the table name that ORMLite maps this class to, so the query
        // below hits the same table that the ALTER statements name.
        Dao dao = DaoManager.createDao(connectionSource, klass);
        // A BaseDaoImpl already holds the parsed table info. Any other DAO type gets a new
        // TableInfo built from the class with no explicit table config.
        TableInfo<?, ?> tableInfo = dao instanceof BaseDaoImpl ?
                ((BaseDaoImpl<?, ?>) dao).getTableInfo() :
                new TableInfo(connectionSource, null, klass);
        Set<String> columnNames = null;
        Cursor cursor = null;
        boolean isNewlyCreated = false;
        try {
            // "limit 0" returns no rows, but the cursor still carries the full column list, so the
            // check costs no data reads.
            cursor = database.rawQuery("select * from " + tableInfo.getTableName() + " limit 0", null);
        } catch (SQLiteException ex) {
            // Any SQLiteException, such as a missing table, is treated as the table being absent.
            // The cursor stays null and the method returns null, which tells onUpgrade to create
            // the table instead of altering it.
            isNewlyCreated = true;
        }

        if (!isNewlyCreated) {
            // The set holds the exact column names in SQLite, so the contains checks in onUpgrade
            // are case-sensitive against names like "trans_type".
            columnNames = new HashSet<>(Arrays.asList(cursor.getColumnNames()));
        }

        // A failed query leaves the cursor null, so the cursor is closed only when the query ran.
        if (cursor != null) {
            cursor.close();
        }

        return columnNames;
    }

    /**
     * The blocks are cumulative rather than exclusive. For example, a file at version 30 skips
     * every block up to "< 30" and then runs each block from "< 31" through "< 53". No block
     * checks 43, so files at 42 and 43 both start with the "< 44" block. Most column changes
     * follow one pattern: read the live column names, add a column only if it is absent, and
     * create the table from its class when it cannot be queried.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        // Shared by every recreateTable call in this run, so a table is rebuilt at most once,
        // however many version blocks ask for it.
        StringListHolder droppedTables = new StringListHolder();
        // The column set is reused across some blocks. A value left over from an earlier block is
        // read again only where a block checks for null first.
        Set<String> columns = null;

        try {
            AppUtil.initialize();
            // Files older than 17 lose all data in these nine tables, because each one is dropped
            // and rebuilt from its current class.
            if (oldVer < 17) {
                recreateTable(connectionSource, droppedTables, TransactionRow.class);
                recreateTable(connectionSource, droppedTables, CreditCardRow.class);
                recreateTable(connectionSource, droppedTables, BalanceBankRow.class);
                recreateTable(connectionSource, droppedTables, BalanceWithdrawRow.class);
                recreateTable(connectionSource, droppedTables, NotificationRow.class);
                recreateTable(connectionSource, droppedTables, TalkRoomRow.class);
                recreateTable(connectionSource, droppedTables, TalkMemberRow.class);
                recreateTable(connectionSource, droppedTables, TalkMessageRow.class);
                recreateTable(connectionSource, droppedTables, FriendRow.class);
            }

            if (oldVer < 23) {
                recreateTable(connectionSource, droppedTables, TransactionRow.class);
                recreateTable(connectionSource, droppedTables, FriendRow.class);
                recreateTable(connectionSource, droppedTables, TalkRoomRow.class);
                recreateTable(connectionSource, droppedTables, TalkMessageRow.class);
                recreateTable(connectionSource, droppedTables, TalkMemberRow.class);
            }

            if (oldVer < 24) {
                recreateTable(connectionSource, droppedTables, CreditCardRow.class);
                recreateTable(connectionSource, droppedTables, FriendRow.class);
            }

            // This is the first column migration. An existing balance_withdraws table gets
            // "status" if it lacks it, and a table that cannot be queried is created from
            // BalanceWithdrawRow, which already defines the column.
            if (oldVer < 25) {
                columns = getColumnNames(database, connectionSource, BalanceWithdrawRow.class);
                if (columns != null) {
                    if (!columns.contains("status")) {
                        if (balanceWithdrawDao == null) {
                            balanceWithdrawDao = getDao(BalanceWithdrawRow.class);
                        }

                        // SQLite fills the new column of every existing row with the DEFAULT, so
                        // withdrawals saved before this upgrade read back with status '1'.
                        balanceWithdrawDao.executeRaw("ALTER TABLE `balance_withdraws` ADD COLUMN status VARCHAR DEFAULT '1';");
                    }
                } else {
                    // Plain createTable is used here, which is reached only when getColumnNames
                    // failed to query the table.
                    TableUtils.createTable(connectionSource, BalanceWithdrawRow.class);
                }
            }

            if (oldVer < 26) {
                // createTableIfNotExists leaves an existing table and its rows untouched, so
                // running these blocks against a file that already has the tables is harmless.
                TableUtils.createTableIfNotExists(connectionSource, TransactionFeeSettlementRow.class);
                TableUtils.createTableIfNotExists(connectionSource, TransactionFeeRow.class);
            }

            if (oldVer < 27) {
                TableUtils.createTableIfNotExists(connectionSource, PaybarcodeOtpRow.class);
            }

            if (oldVer < 28) {
                // Reassigns columns to the column set of TransactionRow. The "< 32" and "< 34"
                // blocks may reuse this set.
                columns = getColumnNames(database, connectionSource, TransactionRow.class);
                if (columns != null) {
                    if (!columns.contains("trans_type")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN trans_type VARCHAR DEFAULT '1';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, TransactionRow.class);
                }
            }

            // PaybarcodeOtpRow is also rebuilt by the "< 35" and "< 52" blocks. Because
            // droppedTables records the first rebuild, one run drops this table at most once.
            if (oldVer < 29) {
                recreateTable(connectionSource, droppedTables, PaybarcodeOtpRow.class);
            }

            if (oldVer < 30) {
                TableUtils.createTableIfNotExists(connectionSource, BillRow.class);
                TableUtils.createTableIfNotExists(connectionSource, VehicleRow.class);
            }

            if (oldVer < 31) {
                recreateTable(connectionSource, droppedTables, VehicleRow.class);
            }

            if (oldVer < 32) {
                // Reuses an earlier TransactionRow column set when there is one. For oldVer below
                // 28, columns was last set by the "< 28" block. That set lacks only "trans_type",
                // which is added there, so it is still valid for checking "source". For oldVer
                // from 28 to 31, no earlier block ran, so the column names are read here.
                if (columns == null) {
                    columns = getColumnNames(database, connectionSource, TransactionRow.class);
                }
                if (columns != null) {
                    if (!columns.contains("source")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN source VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTable(connectionSource, TransactionRow.class);
                }
            }

            if (oldVer < 33) {
                TableUtils.createTableIfNotExists(connectionSource, VehicleBindingStatusRow.class);
                TableUtils.createTableIfNotExists(connectionSource, ParkingFeeGovRow.class);
            }

            if (oldVer < 34) {
                TableUtils.createTableIfNotExists(connectionSource, TempProductRow.class);
                TableUtils.createTableIfNotExists(connectionSource, DeliveryAddressRow.class);
                // Here columns is still the TransactionRow set from the "< 32" or "< 28" block, or
                // it is read now when oldVer is 32 or 33. Columns added in earlier blocks are not
                // in the reused set, but none of them is checked again below.
                if (columns == null) {
                    columns = getColumnNames(database, connectionSource, TransactionRow.class);
                }
                if (columns != null) {
                    // Each of the seven columns is checked and added on its own, so a table that
                    // already has some of them only gains the missing ones.
                    if (!columns.contains("is_discount")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN is_discount VARCHAR DEFAULT '';");
                    }

                    if (!columns.contains("is_taishi")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN is_taishi VARCHAR DEFAULT '';");
                    }

                    if (!columns.contains("discount_title")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN discount_title VARCHAR DEFAULT '';");
                    }

                    if (!columns.contains("order_id")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN order_id VARCHAR DEFAULT '';");
                    }

                    if (!columns.contains("special_price")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        // The money columns are INTEGER with default 0, unlike the VARCHAR ''
                        // defaults around them, so existing transactions read back amounts of 0.
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN special_price INTEGER DEFAULT 0;");
                    }

                    if (!columns.contains("discount_money")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN discount_money INTEGER DEFAULT 0;");
                    }

                    if (!columns.contains("payment_money")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }

                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN payment_money INTEGER DEFAULT 0;");
                    }

                } else {
                    TableUtils.createTable(connectionSource, TransactionRow.class);
                }
            }

            if (oldVer < 35) {
                recreateTable(connectionSource, droppedTables, PaybarcodeOtpRow.class);
            }

            if (oldVer < 36) {
                // From this block on, each block that inspects a table reads the column names
                // again instead of reusing a stored set.
                columns = getColumnNames(database, connectionSource, VehicleBindingStatusRow.class);
                if (columns != null) {
                    if (!columns.contains("type")) {
                        if (vehicleBindingStatusDao == null) {
                            vehicleBindingStatusDao = getDao(VehicleBindingStatusRow.class);
                        }

                        vehicleBindingStatusDao.executeRaw("ALTER TABLE `vehicleStatuses` ADD COLUMN type VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTable(connectionSource, VehicleBindingStatusRow.class);
                }
            }

            // Rebuilding VehicleBindingStatusRow discards all its rows, including the "type"
            // column just added by the "< 36" block for files older than 36.
            if (oldVer < 37) {
                recreateTable(connectionSource, droppedTables, VehicleBindingStatusRow.class);
            }

            if (oldVer < 38) {
                recreateTable(connectionSource, droppedTables, ParkingFeeGovRow.class);
            }

            if (oldVer < 39) {
                TableUtils.createTableIfNotExists(connectionSource, VehicleQueryHistoryRow.class);
            }

            if (oldVer < 40) {
                // The ALTER statement names talk_messages itself. Because of this, the DAO that
                // runs it only provides the database connection.
                columns = getColumnNames(database, connectionSource, TalkMessageRow.class);
                if (columns != null) {
                    if (!columns.contains("meta_data")) {
                        if (balanceWithdrawDao == null) {
                            balanceWithdrawDao = getDao(BalanceWithdrawRow.class);
                        }

                        balanceWithdrawDao.executeRaw("ALTER TABLE `talk_messages` ADD COLUMN meta_data VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTable(connectionSource, TalkMessageRow.class);
                }
            }

            if (oldVer < 41) {
                TableUtils.createTableIfNotExists(connectionSource, TransPurContentRow.class);
                // The transactions column set is read after TransPurContentRow is created, because
                // that call does not change the transactions table.
                columns = getColumnNames(database, connectionSource, TransactionRow.class);
                if (columns != null) {
                    if (!columns.contains("note")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN note VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, TransactionRow.class);
                }
            }

            if (oldVer < 42) {
                //銀行
                TableUtils.createTableIfNotExists(connectionSource, KgiBankRow.class);
                TableUtils.createTableIfNotExists(connectionSource, KgiBankHistoryRow.class);
                TableUtils.createTableIfNotExists(connectionSource, KgiBillIdHistoryRow.class);
                columns = getColumnNames(database, connectionSource, TransactionRow.class);
                if (columns != null) {
                    if (!columns.contains("payer_bank_id")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN payer_bank_id VARCHAR DEFAULT '';");
                    }

                    if (!columns.contains("payer_bank_subtotal")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN payer_bank_subtotal VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, TransactionRow.class);
                }
            }
            // Four tables are checked in turn. Each check reads its own column set, so a failure
            // to query one table affects only that table's branch.
            if (oldVer < 44) {
                columns = getColumnNames(database, connectionSource, BalanceBankRow.class);
                if (columns != null) {
                    if (!columns.contains("bank_name")) {
                        if (balanceBankDao == null) {
                            balanceBankDao = getDao(BalanceBankRow.class);
                        }
                        balanceBankDao.executeRaw("ALTER TABLE `balance_banks` ADD COLUMN bank_name VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, BalanceBankRow.class);
                }

                columns = getColumnNames(database, connectionSource, CreditCardRow.class);
                if (columns != null) {
                    if (!columns.contains("realname")) {
                        if (creditCardDao == null) {
                            creditCardDao = getDao(CreditCardRow.class);
                        }
                        creditCardDao.executeRaw("ALTER TABLE `credit_cards` ADD COLUMN realname VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, CreditCardRow.class);
                }

                columns = getColumnNames(database, connectionSource, NotificationRow.class);
                if (columns != null) {
                    if (!columns.contains("read_at")) {
                        if (notificationDao == null) {
                            notificationDao = getDao(NotificationRow.class);
                        }
                        // Unlike the other added columns, read_at defaults to NULL, so existing
                        // notifications have no read time after the upgrade.
                        notificationDao.executeRaw("ALTER TABLE `notifications` ADD COLUMN read_at VARCHAR DEFAULT NULL;");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, NotificationRow.class);
                }

                columns = getColumnNames(database, connectionSource, TalkRoomRow.class);
                if (columns != null) {
                    if (!columns.contains("last_message_content")) {
                        if (talkRoomDao == null) {
                            talkRoomDao = getDao(TalkRoomRow.class);
                        }
                        talkRoomDao.executeRaw("ALTER TABLE `talk_rooms` ADD COLUMN last_message_content VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, TalkRoomRow.class);
                }
            }
            if (oldVer < 45) {
                // If bank_name is absent, the history table is emptied before bank_name and
                // bank_code are added, so no old row is kept with blank bank values.
                columns = getColumnNames(database, connectionSource, KgiBillIdHistoryRow.class);
                if (columns != null) {
                    if (!columns.contains("bank_name")) {
                        TableUtils.clearTable(connectionSource, KgiBillIdHistoryRow.class);
                        if (kgiBillIdHistoryDao == null) {
                            kgiBillIdHistoryDao = getDao(KgiBillIdHistoryRow.class);
                        }
                        kgiBillIdHistoryDao.executeRaw("ALTER TABLE `kgi_billid_history` ADD COLUMN bank_name VARCHAR DEFAULT '';");
                        if (kgiBillIdHistoryDao == null) {
                            kgiBillIdHistoryDao = getDao(KgiBillIdHistoryRow.class);
                        }
                        kgiBillIdHistoryDao.executeRaw("ALTER TABLE `kgi_billid_history` ADD COLUMN bank_code VARCHAR DEFAULT '';");
                        TableUtils.createTableIfNotExists(connectionSource, TransactionRow.class);
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, KgiBillIdHistoryRow.class);
                }
            }

            if (oldVer < 46) {
                //電信
                TableUtils.createTableIfNotExists(connectionSource, KgiTelecomHistoryRow.class);
            }
            if (oldVer < 47) {
                //台電
                TableUtils.createTableIfNotExists(connectionSource, TaiPowerRow.class);
            }
            if (oldVer < 48) {
                TableUtils.createTableIfNotExists(connectionSource, ShopInfoRow.class);
                TableUtils.createTableIfNotExists(connectionSource, PiPointRow.class);
                columns = getColumnNames(database, connectionSource, TransactionRow.class);
                if (columns != null) {
                    if (!columns.contains("point_amount")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN point_amount VARCHAR DEFAULT '';");
                    }
                    if (!columns.contains("expect_point_amount")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN expect_point_amount VARCHAR DEFAULT '';");
                    }
                    if (!columns.contains("payment_method")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN payment_method VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, TransactionRow.class);
                }

                columns = getColumnNames(database, connectionSource, CreditCardRow.class);
                if (columns != null) {
                    if (!columns.contains("is_cobranded")) {
                        if (creditCardDao == null) {
                            creditCardDao = getDao(CreditCardRow.class);
                        }
                        creditCardDao.executeRaw("ALTER TABLE `credit_cards` ADD COLUMN is_cobranded VARCHAR DEFAULT '';");
                    }
                    if (!columns.contains("card_face")) {
                        if (creditCardDao == null) {
                            creditCardDao = getDao(CreditCardRow.class);
                        }
                        creditCardDao.executeRaw("ALTER TABLE `credit_cards` ADD COLUMN card_face VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, CreditCardRow.class);
                }
            }
            // PiPointRow, created by the "< 48" block, is dropped and rebuilt here, so a file
            // older than 48 builds this table twice in one run, and its rows are lost.
            if (oldVer < 49) {
                recreateTable(connectionSource, droppedTables, PiPointRow.class);
            }
            if (oldVer < 50) {
                columns = getColumnNames(database, connectionSource, CreditCardRow.class);
                if (columns != null) {
                    // This block has no else branch. A credit_cards table that cannot be queried
                    // is left as it is, and only an existing table gains "nickname".
                    if (!columns.contains("nickname")) {
                        if (creditCardDao == null) {
                            creditCardDao = getDao(CreditCardRow.class);
                        }
                        creditCardDao.executeRaw("ALTER TABLE `credit_cards` ADD COLUMN nickname VARCHAR DEFAULT '';");
                    }
                }
            }
            if (oldVer < 51) {
                TableUtils.createTableIfNotExists(connectionSource, PaymentInstrumentRow.class);
                columns = getColumnNames(database, connectionSource, ShopInfoRow.class);
                if (columns != null) {
                    // As in the "< 50" block, a shop_info table that cannot be queried gets no
                    // column and is not created here.
                    if (!columns.contains("useProvider")) {
                        if (shopInfoDao == null) {
                            shopInfoDao = getDao(ShopInfoRow.class);
                        }
                        shopInfoDao.executeRaw("ALTER TABLE `shop_info` ADD COLUMN useProvider VARCHAR DEFAULT '';");
                    }
                }
                columns = getColumnNames(database, connectionSource, TransactionRow.class);
                if (columns != null) {
                    if (!columns.contains("other_payment_id")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN other_payment_id VARCHAR DEFAULT '';");
                    }
                    if (!columns.contains("other_payment_amount")) {
                        if (transactionDao == null) {
                            transactionDao = getDao(TransactionRow.class);
                        }
                        transactionDao.executeRaw("ALTER TABLE `transactions` ADD COLUMN other_payment_amount VARCHAR DEFAULT '';");
                    }
                } else {
                    TableUtils.createTableIfNotExists(connectionSource, TransactionRow.class);
                }
            }

            // StreetVehicleRow is created only if missing, while PaybarcodeOtpRow is rebuilt
            // unless an earlier block in this run already rebuilt it.
            if (oldVer < 52) {
                TableUtils.createTableIfNotExists(connectionSource, StreetVehicleRow.class);
                recreateTable(connectionSource, droppedTables, PaybarcodeOtpRow.class);
            }

            if (oldVer < 53) {
                TableUtils.createTableIfNotExists(connectionSource, TaiwanWaterRow.class);
            }
            // Logged only after every block for this oldVer has run without an SQLException.
            AppUtil.i("onUpgrade Table");

        } catch (SQLException ex) {
            // The error is reported and the upgrade failure flagged before the rethrow. Android
            // runs onUpgrade in a transaction, so the throw rolls back the changes made so far and
            // leaves the stored version unchanged. The next open then repeats the whole upgrade.
            AppUtil.reportException(ex);
            AppUtil.reportUpgradeFailure();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Closes the helper's connections through the superclass first. Only transactionDao is cleared
     * afterwards, and the other DAO fields keep their references.
     */
    @Override
    public void close() {
        super.close();
        transactionDao = null;
    }

    /**
     * Deletes the rows of every class in entityClasses but keeps all tables. The result is always
     * true, even when a table could not be cleared or created.
     */
    public final boolean clearAllTables() {
        for (Class klass : entityClasses) {
            try {
                // Each class is handled in its own try, so one failing table does not stop the
                // clearing of the tables after it.
                TableUtils.clearTable(connectionSource, klass);
            } catch (Exception ex) {
                AppUtil.reportException(ex);
                try {
                    // When clearing fails, for example because the table is missing, the helper
                    // tries to create the table. The class then ends up with an empty table either
                    // way. A second failure is only reported.
                    TableUtils.createTableIfNotExists(getConnectionSource(), klass);
                } catch (SQLException e) {
                    AppUtil.reportException(e);
                }
            }
        }
        return true;
    }
}
