/*
 * Tests JDBCTemplateFactory, which loads template source through a PreparedQuery, together with
 * ConnectionPool on a pool settings resource from the classpath. The helpers failure and
 * poolFailure run a call that must throw and return its message, or raise an AssertionError when
 * nothing is thrown, so each case can check the message text. Cases cover the example program,
 * every way a query can fail to give a template, reuse of released connections, and pool settings
 * that cannot be used.
 */
package jsl.templates;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import jsl.db.connectionPool.ConnectionPool;
import jsl.db.connectionPool.ConnectionPoolException;
import jsl.db.query.PreparedQuery;
import jsl.templates.examples.JDBCTemplateTest;
import jsl.tools.Console;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDBCTemplateFactoryTest {
	/**
	 * ConnectionPool.initialize looks this path up on the system class loader first, and only then
	 * as a file.
	 */
	private static final String POOL_SETTINGS = "com/example/app/templates/examples/JDBCTemplateTestPool.cfg";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ConnectionPool pool() throws Exception {
		ConnectionPool pool = new ConnectionPool();
		pool.initialize(POOL_SETTINGS);
		return pool;
	}

	private static String failure(ConnectionPool pool, String sql, String key) {
		try {
			new JDBCTemplateFactory(new SimpleTemplateFactory(), new PreparedQuery(sql, pool)).createTemplateFromSource(key);
		} catch (TemplateException e) {
			return e.getMessage();
		}
		throw new AssertionError("no TemplateException for " + sql);
	}

	private static String poolFailure(String configFile) {
		try {
			new ConnectionPool().initialize(configFile);
		} catch (ConnectionPoolException e) {
			return e.getMessage();
		}
		throw new AssertionError("no ConnectionPoolException for " + configFile);
	}

	@Test
	public void examplePrintsTheTemplateFromTheDatabase() {
		// Runs the example program's main and checks what it printed.
		String printed = Console.capture(() -> JDBCTemplateTest.main(new String[0]));
		assertTrue(printed, printed.startsWith("Hello World, this template comes from the table templates.\n"));
		assertTrue(printed, printed.contains("total number of requests: 1\n"));
		assertTrue(printed, printed.contains("current cache size: 1 entries"));
	}

	@Test
	public void failuresBecomeTemplateExceptions() throws Exception {
		ConnectionPool pool = pool();
		// No rows, an update count instead of a table, and an empty template value each give their
		// own message; a missing table surfaces as the SQL exception's class and text, which name
		// the table as MISSING_TABLE.
		assertTrue(failure(pool, "select template from templates where name = ?", "noSuchKey").equals("result does not contain any rows."));
		assertTrue(failure(pool, "update templates set name = name where name = ?", "helloWorld").startsWith("query returned an update count instead of a table: update templates"));
		assertTrue(failure(pool, "select '' from templates where name = ?", "helloWorld").equals("template is empty."));
		String message = failure(pool, "select template from missing_table where name = ?", "helloWorld");
		assertTrue(message, message.contains("SQLSyntaxErrorException") && message.contains("MISSING_TABLE"));
	}

	@Test
	public void poolReusesReleasedConnections() throws Exception {
		ConnectionPool pool = pool();
		// A released connection goes onto freeConnections and the next getConnection takes it
		// back; with the list empty again, the following call opens a new connection.
		Connection first = pool.getConnection();
		pool.releaseConnection(first);
		Connection again = pool.getConnection();
		assertSame(first, again);
		assertNotSame(first, pool.getConnection());
	}

	@Test
	public void poolRefusesBadSettings() throws Exception {
		// A path found neither on the classpath nor on disk fails in the file read, before any
		// setting is checked.
		assertTrue(poolFailure("no/such/pool.cfg").startsWith("cannot read pool settings 'no/such/pool.cfg'"));
		File noUrl = tmp.newFile("nourl.cfg");
		Files.write(noUrl.toPath(), "driver=org.h2.Driver\n".getBytes());
		assertTrue(poolFailure(noUrl.getPath()).startsWith("no url"));
		File badDriver = tmp.newFile("driver.cfg");
		// The url is present here, so the failure comes from Class.forName on the driver name.
		Files.write(badDriver.toPath(), "driver=no.such.Driver\nurl=jdbc:h2:mem:x\n".getBytes());
		assertTrue(poolFailure(badDriver.getPath()).startsWith("cannot load driver class 'no.such.Driver'"));
		try {
			// Without initialize the settings are null, and getConnection throws before opening
			// anything.
			new ConnectionPool().getConnection();
			fail("a pool that was not initialized gave a connection");
		} catch (ConnectionPoolException expected) {
		}
	}
}
