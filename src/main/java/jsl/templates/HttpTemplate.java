package jsl.templates;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class HttpTemplate extends Template implements Serializable {

	/**
	 * Creates a new <code>HttpTemplate</code> instance.
	 *
	 * @param _template a <code>String</code> value
	 * @exception TemplateException if an error occurs
	 */
	public HttpTemplate(String _template) throws TemplateException {
		// Templates built without a name are called "Untitled".
		this("Untitled", _template);
	}

	/**
	 * Creates a new <code>HttpTemplate</code> instance.
	 *
	 * @param _template a <code>String</code> value
 	 * @param req a <code>HttpServletRequest</code> value
	 * @exception TemplateException if an error occurs
	 */
	public HttpTemplate(String _template, HttpServletRequest req) throws TemplateException {
		this("Untitled", _template, req);
	}

	/**
	 * Creates a new <code>HttpTemplate</code> instance.
	 *
	 * @param _templateName a <code>String</code> value
	 * @param _template a <code>String</code> value
	 * @exception TemplateException if an error occurs
	 */
	public HttpTemplate(String _templateName, String _template) throws TemplateException {
		super(_templateName, _template);
	}

	/**
	 * Creates a new <code>HttpTemplate</code> instance.
	 *
	 * @param _templateName a <code>String</code> value
	 * @param _template a <code>String</code> value
	 * @param req a <code>HttpServletRequest</code> value
	 * @exception TemplateException if an error occurs
	 */
	public HttpTemplate(String _templateName, String _template, HttpServletRequest req) throws TemplateException {
		super(_templateName, _template);
		// Only the "main" block is filled here; use initAllBlocks or initBlock for the others.
		init(req);
	}

	/**
	 * Fills the variables of the "main" block from the request parameters.
	 *
	 * @param req a <code>HttpServletRequest</code> value
	 * @exception TemplateException if an error occurs
	 */
	public void init(HttpServletRequest req) throws TemplateException {
		// Throws TemplateException when the template has no block named "main".
		initBlock(this.getBlock("main"), req);
	}

	/**
	 * Fills the variables of every block from the request parameters.
	 *
	 * @param req a <code>HttpServletRequest</code> value
	 * @exception TemplateException if an error occurs
	 */
	public void initAllBlocks(HttpServletRequest req) throws TemplateException {
		String blockName;
		Enumeration e = getBlockNames();

		while(e.hasMoreElements()) {
			// Names come back lower-cased, as the template stores them.
			blockName = (String)e.nextElement();
			initBlock(this.getBlock(blockName), req);
		}
	}

	/**
	 * Fills the variables of the named block from the request parameters.
	 *
	 * @param blockName a <code>String</code> value
	 * @param req a <code>HttpServletRequest</code> value
	 * @exception TemplateException if an error occurs
	 */
	public void initBlock(String blockName, HttpServletRequest req) throws TemplateException {
		initBlock(this.getBlock(blockName), req);
	}

	/**
	 * Sets each variable of the block for which the request has a parameter of the same name.
	 *
	 * @param block a <code>TemplateBlock</code> value
	 * @param req a <code>HttpServletRequest</code> value
	 * @exception TemplateException if an error occurs
	 */
	public void initBlock(TemplateBlock block, HttpServletRequest req) throws TemplateException {
		String varName;
		String param;
		// Only variables the block declares are filled; request parameters with no matching
		// variable are ignored.
		Enumeration e = block.getVarNames();

		while (e.hasMoreElements()) {
			 varName = (String)e.nextElement();
			 param = req.getParameter(varName);
			 // A missing parameter keeps the variable's current value, while a present but empty
			 // one overwrites it with "".
			 if (param != null)
			 	block.setVar(varName, escapeHtml(param));
		}
	}

	/**
	 * Encodes the HTML special characters of a request parameter value.
	 *
	 * @param value a <code>String</code> value
	 * @return a <code>String</code> value
	 */
	private static String escapeHtml(String value) {
		// The capacity is only a starting size; escaped output is longer, since "<" alone becomes
		// the four characters "&lt;".
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				// Each character is handled once, so text that is already encoded is encoded
				// again: "&lt;" becomes "&amp;lt;".
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

}
