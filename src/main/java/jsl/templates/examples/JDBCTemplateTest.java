package jsl.templates.examples;

import jsl.db.connectionPool.ConnectionPool;
import jsl.db.query.PreparedQuery;
import jsl.templates.JDBCTemplateFactory;
import jsl.templates.SimpleTemplateFactory;
import jsl.templates.Template;
import jsl.templates.TemplateManager;

/**
 * Demonstriert die Verwendung eines JDBCTemplates, das mit Hilfe der JDBC-Schnittstelle
 * über eine Datenbank-Connection aus einer Datenbank geladen wird.
 * <br>
 *  
 */
public class JDBCTemplateTest {
	public static void main(String[] args) {
		// The arguments are passed to run but never read.
		JDBCTemplateTest test = new JDBCTemplateTest();
		test.run(args);
	}
	public void run(String args[]) {
		try {
			// Getting the Connection for the JDBCTemplateFactory
			ConnectionPool pool = new ConnectionPool();
			// The pool takes its settings from this configuration file before any query can run.
			pool.initialize("com/example/app/templates/examples/JDBCTemplateTestPool.cfg");
			
			// initializing the JDBCTemplateFactory 
			PreparedQuery query = new PreparedQuery("select template from templates where name = ?",pool);
			// The query has one parameter placeholder. It runs on connections from the pool above.
			JDBCTemplateFactory factory = new JDBCTemplateFactory(new SimpleTemplateFactory(),query);
			
			Template template = TemplateManager.getInstance().getTemplate("helloWorld",factory);
			System.out.println(template.print());
			// Prints the manager's status after the load.
			System.out.println(TemplateManager.getInstance().getStatus());
		} catch (Exception ex) {
			// Any failure, including pool setup, is only printed.
			ex.printStackTrace();
		}
	}
}
