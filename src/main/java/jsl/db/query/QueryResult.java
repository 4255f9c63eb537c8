package jsl.db.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * One result of a query: either a result set, read whole and kept column by column, or an update
 * count.
 */
public class QueryResult {

	protected boolean updateCount;
	/**
	 * One Vector of values per column, in column order.
	 */
	protected Vector columns = new Vector();
	protected int rowCount = 0;

	/**
	 * Reads every row of the result set; the values are kept as strings.
	 */
	public QueryResult(ResultSet resultSet) throws SQLException {
		updateCount = false;
		int columnCount = resultSet.getMetaData().getColumnCount();
		for (int i = 0; i < columnCount; i++)
			columns.add(new Vector());
		while (resultSet.next()) {
			for (int i = 0; i < columnCount; i++)
				((Vector) columns.elementAt(i)).add(resultSet.getString(i + 1));
			rowCount++;
		}
	}

	/**
	 * An update count holds no rows and no columns.
	 */
	public QueryResult(int updateCount) {
		this.updateCount = true;
	}

	public boolean isUpdateCount() {
		return updateCount;
	}

	public boolean isEmpty() {
		return rowCount == 0;
	}

	/**
	 * Returns that column's values; columns are numbered from 1 as in JDBC.
	 */
	public Vector getColumn(int column) throws QueryException {
		if (column < 1 || column > columns.size())
			throw new QueryException("ColumnNotFoundException: column " + column + " not found, the result has " + columns.size() + " columns.");
		return (Vector) columns.elementAt(column - 1);
	}
}
