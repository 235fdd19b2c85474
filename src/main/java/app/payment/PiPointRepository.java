/*
 * Static ORMLite queries over PiPointRow filtered by the "kind" column, plus a batch save. Each
 * method first fills the helper's shared piPointDao if it is still null. The read methods return a
 * new list that is empty on failure: a SQLException is reported and rethrown into an outer catch
 * that drops every Throwable.
 */
package app.payment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.quavazo.android.pi.rows.PiPointRow;

public final class PiPointRepository {

	/**
	 * Created lazily without locking; the static query methods never use it.
	 */
	private static PiPointRepository instance;

	private PiPointRepository() {
	}

	public static PiPointRepository getInstance() {
		if (PiPointRepository.instance == null) {
			PiPointRepository.instance = new PiPointRepository();
		}

		return PiPointRepository.instance;
	}

	static {
		// Creates a DaoBatchWriter and does not keep the instance.
		new DaoBatchWriter<PiPointRow>();
	}

	/**
	 * Returns the rows of the given kind, sorted by PiPointRow's natural order.
	 */
	public static ArrayList<PiPointRow> getPointsByKind(final String given) {
		final ArrayList<PiPointRow> list = new ArrayList<PiPointRow>();
		try {
			try {
				final PiDatabaseHelper instance = PiDatabaseHelper.getInstance();
				// The DAO lookup is cached on the helper, so later calls reuse it.
				if (instance.piPointDao == null) {
					instance.piPointDao = instance.getDao(PiPointRow.class);
				}
				final Dao<PiPointRow, String> piPointDao = instance.piPointDao;

				final QueryBuilder<PiPointRow, String> queryBuilder = piPointDao
						.queryBuilder();
				queryBuilder.where().eq("kind", given);

				final List<PiPointRow> query = piPointDao.query(queryBuilder
						.prepare());
				// Sorts the query result in place, which needs PiPointRow to be Comparable, before
				// it is copied into the returned list.
				Collections.sort(query);

				list.addAll(query);
			} catch (final SQLException cause) {
				AppUtil.reportException(cause);
				throw cause;
			}
		} catch (final Throwable t) {
		}
		return list;
	}

	public static ArrayList<PiPointRow> getLatestPoint(final String given) {
		final ArrayList<PiPointRow> list = new ArrayList<PiPointRow>();
		try {
			try {
				final PiDatabaseHelper instance = PiDatabaseHelper.getInstance();
				if (instance.piPointDao == null) {
					instance.piPointDao = instance.getDao(PiPointRow.class);
				}
				final Dao<PiPointRow, String> piPointDao = instance.piPointDao;

				final QueryBuilder<PiPointRow, String> queryBuilder = piPointDao
						.queryBuilder();
				queryBuilder.where().eq("kind", given);

				final List<PiPointRow> query = piPointDao.query(queryBuilder
						.prepare());
				// Takes the last row in the order the query returned, without sorting; with no
				// matching rows get(-1) throws, and the outer catch turns that into an empty list.
				list.add(query.get(query.size() - 1));
				query.get(query.size() - 1).getSequence();
			} catch (final SQLException cause) {
				AppUtil.reportException(cause);
				throw cause;
			}
		} catch (final Throwable t) {
		}
		return list;
	}

	public static ArrayList<PiPointRow> getFirstPoint(final String given) {
		final ArrayList<PiPointRow> list = new ArrayList<PiPointRow>();
		try {
			try {
				final PiDatabaseHelper instance = PiDatabaseHelper.getInstance();
				if (instance.piPointDao == null) {
					instance.piPointDao = instance.getDao(PiPointRow.class);
				}
				final Dao<PiPointRow, String> piPointDao = instance.piPointDao;

				final QueryBuilder<PiPointRow, String> queryBuilder = piPointDao
						.queryBuilder();
				queryBuilder.where().eq("kind", given);

				final List<PiPointRow> query = piPointDao.query(queryBuilder
						.prepare());
				// Takes the first row in query order; an empty result throws, which yields an
				// empty list as above.
				list.add(query.get(0));
				query.get(query.size() - 1).getSequence();
			} catch (final SQLException cause) {
				AppUtil.reportException(cause);
				throw cause;
			}
		} catch (final Throwable t) {
		}
		return list;
	}

	public static void savePoints(final ArrayList<PiPointRow> list) {
		try {
			final PiDatabaseHelper instance = PiDatabaseHelper.getInstance();
			if (instance.piPointDao == null) {
				instance.piPointDao = instance.getDao(PiPointRow.class);
			}
			// Writes the whole list in one transaction; a SQLException is reported and swallowed,
			// so callers see no failure.
			DaoBatchWriter.saveInTransaction(
					instance.piPointDao, list);
		} catch (final SQLException cause) {
			AppUtil.reportException(cause);
		}
	}

}
