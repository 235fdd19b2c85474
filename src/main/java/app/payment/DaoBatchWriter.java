package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public final class DaoBatchWriter<T> {
    public static void saveInTransaction(Dao tDao, final List objectList) throws SQLException {
        // The DAO's lock is taken before the transaction starts, as its synchronized
        // createOrUpdate takes it before the connection: a save on another thread then waits for
        // the lock instead of holding it while it waits for this transaction's connection.
        synchronized (tDao) {
        // Commits in finally, so whatever was written is committed even if the loop throws.
        final DatabaseConnection connection = tDao.startThreadConnection();
        Savepoint savePoint = null;
        try {
            savePoint = connection.setSavePoint(null);
            // Null entries are skipped. An SQLException on one object is reported, and the
            // remaining objects are still written.
            createOrUpdateAll(objectList, tDao);
        } finally {
            connection.commit(savePoint);
            tDao.endThreadConnection(connection);
        }
        }
    }

    private static void createOrUpdateAll(List objectList, Dao tDao) {
        for (Object object : objectList) {
            if (object != null) {
                try {
                    tDao.createOrUpdate(object);
                } catch (SQLException e) {
                    AppUtil.reportException(e);
                }
            }
        }
    }
}
