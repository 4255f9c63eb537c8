package jsl.db.connectionPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Hands out JDBC connections and takes them back for reuse. The settings come from a properties
 * file with the keys driver, url, user and password.
 */
public class ConnectionPool {

	protected Properties settings;
	/**
	 * Released connections, ready to be handed out again.
	 */
	protected Vector freeConnections = new Vector();

	public ConnectionPool() {
	}

	/**
	 * Reads the settings from the classpath resource of that name, else from the file of that
	 * name, and loads the driver class.
	 */
	public void initialize(String configFile) throws ConnectionPoolException {
		Properties props = new Properties();
		InputStream in = null;

		try {
			in = ClassLoader.getSystemResourceAsStream(configFile);
			if (in == null)
				in = new FileInputStream(new File(configFile));
			props.load(in);
		} catch (IOException e) {
			throw new ConnectionPoolException("cannot read pool settings '" + configFile + "': " + e.toString());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}

		if (props.getProperty("url") == null)
			throw new ConnectionPoolException("no url in pool settings '" + configFile + "'");
		try {
			Class.forName(props.getProperty("driver"));
		} catch (Exception e) {
			throw new ConnectionPoolException("cannot load driver class '" + props.getProperty("driver") + "': " + e.toString());
		}
		settings = props;
	}

	/**
	 * Hands out a released connection where one is free, else opens a new one.
	 */
	public synchronized Connection getConnection() throws ConnectionPoolException {
		if (settings == null)
			throw new ConnectionPoolException("connection pool is not initialized");
		if (!freeConnections.isEmpty())
			return (Connection) freeConnections.remove(freeConnections.size() - 1);
		try {
			return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
		} catch (SQLException e) {
			throw new ConnectionPoolException("cannot open connection: " + e.toString());
		}
	}

	/**
	 * Takes a connection back for reuse.
	 */
	public synchronized void releaseConnection(Connection connection) {
		freeConnections.add(connection);
	}
}
