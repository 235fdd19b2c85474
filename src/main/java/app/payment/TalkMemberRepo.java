/*
 * Persists lists of TalkMemberRow through the shared PiDatabaseHelper's lazily created DAO,
 * batching the writes with DaoBatchWriter.
 */
package app.payment;

import java.sql.SQLException;
import java.util.List;

import tw.com.quavazo.android.pi.rows.TalkMemberRow;

public final class TalkMemberRepo {
    private static TalkMemberRepo instance;

    static {
        // The instance is not kept; saveInTransaction is static.
        new DaoBatchWriter<>();
    }

    public static TalkMemberRepo getInstance() {
        if (instance == null) {
            instance = new TalkMemberRepo();
        }
        return instance;
    }

    private TalkMemberRepo() {}

    /**
     * Failures are reported and swallowed, so callers cannot tell whether the rows were written.
     */
    public static void saveAll(List<TalkMemberRow> list) {
        try {
            PiDatabaseHelper databaseHelper = PiDatabaseHelper.getInstance();
            // The DAO is created once and cached on the helper, so later calls reuse it.
            if (databaseHelper.talkMemberDao == null) {
                databaseHelper.talkMemberDao = databaseHelper.getDao(TalkMemberRow.class);
            }
            DaoBatchWriter.saveInTransaction(databaseHelper.talkMemberDao, list);
        } catch (SQLException e) {
            AppUtil.reportException(e);
        }
    }
}
