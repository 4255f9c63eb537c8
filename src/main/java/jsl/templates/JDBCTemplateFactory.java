/*
 * Loads template text from a database by binding a key as the first parameter of a prepared query
 * and taking the first row of column 1, then hands construction to the wrapped TemplateFactory.
 * The same query object is rebound on every call, so calls share its state.
 */
package jsl.templates;

import java.sql.SQLException;
import java.util.Vector;

import jsl.db.connectionPool.ConnectionPoolException;
import jsl.db.query.PreparedQuery;
import jsl.db.query.QueryException;
import jsl.db.query.QueryResult;

public class JDBCTemplateFactory implements TemplateFactory {

	TemplateFactory factory;
	PreparedQuery query;

	public JDBCTemplateFactory(TemplateFactory factory, PreparedQuery query) {
		this.factory = factory;
		this.query = query;
	}

	public Template createTemplateFromSource(String contentPrimaryKey) throws TemplateException {
		return createTemplateFromSource("default", contentPrimaryKey);
	}

	public Template createTemplateFromSource(String templateName, String contentPrimaryKey) throws TemplateException {
		Template retValue = null;

		try {
			// The query must take the key as parameter 1, and this overwrites whatever the
			// previous call bound.
			query.setString(1, contentPrimaryKey);
			Vector results = query.execute();

			if (results.size() == 0)
				throw new TemplateException("query did not return any results: " + query.getQuery());
			
			// Only the first result is read, and any further results are ignored.
			QueryResult qr = ((QueryResult)results.firstElement());
			if (qr.isUpdateCount())
				throw new TemplateException("query returned an update count instead of a table: " + query.getQuery());

			if (qr.isEmpty())
				throw new TemplateException("result does not contain any rows.");
			// Uses the value from the first row of column 1 and ignores any other rows.
			String templateContent = qr.getColumn(1).elementAt(0).toString();
			if (templateContent.equals(""))
				throw new TemplateException("template is empty.");
			retValue = createTemplate(templateName, templateContent);
		} catch (QueryException e) {
			e.printStackTrace();
			// Query, SQL and connection pool failures all become a TemplateException holding the
			// cause's text.
			throw new TemplateException(e.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new TemplateException(e.toString());
		} catch (ConnectionPoolException e) {
			e.printStackTrace();
			throw new TemplateException(e.toString());
		}
		
		return retValue;
	}

	public Template createTemplate(String template) throws TemplateException {
		return createTemplate("default", template);
	}

	public Template createTemplate(String templateName, String template) throws TemplateException {
		return factory.createTemplate(templateName, template);
	}

}
