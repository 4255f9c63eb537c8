package jsl.db.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jsl.db.connectionPool.ConnectionPool;
import jsl.db.connectionPool.ConnectionPoolException;

/**
 * An SQL statement with parameters that runs on connections from a pool. The values set are kept
 * and bound each time the query runs.
 */
public class PreparedQuery {

	protected String query;
	protected ConnectionPool pool;
	/**
	 * Parameter values keyed by their index.
	 */
	protected Hashtable parameters = new Hashtable();

	public PreparedQuery(String query, ConnectionPool pool) {
		this.query = query;
		this.pool = pool;
	}

	public void setString(int parameterIndex, String value) {
		parameters.put(new Integer(parameterIndex), value);
	}

	/**
	 * Runs the query and returns every result that it gives, in order, each as a QueryResult.
	 * The connection goes back to the pool, also when the query fails.
	 */
	public Vector execute() throws SQLException, ConnectionPoolException {
		Vector results = new Vector();
		Connection connection = pool.getConnection();

		try {
			PreparedStatement statement = connection.prepareStatement(query);
			try {
				for (Enumeration e = parameters.keys(); e.hasMoreElements(); ) {
					Integer index = (Integer) e.nextElement();
					statement.setString(index.intValue(), (String) parameters.get(index));
				}
				boolean isResultSet = statement.execute();
				while (isResultSet || statement.getUpdateCount() != -1) {
					if (isResultSet)
						results.add(new QueryResult(statement.getResultSet()));
					else
						results.add(new QueryResult(statement.getUpdateCount()));
					isResultSet = statement.getMoreResults();
				}
			} finally {
				statement.close();
			}
		} finally {
			pool.releaseConnection(connection);
		}
		return results;
	}

	/**
	 * Returns the SQL text.
	 * @return String
	 */
	public String getQuery() {
		return query;
	}
}
