/*
 * Builds an HTML table as one string: the header, then one filled row block per model row,
 * alternating between an even and an odd block, then the footer. Every constructor funnels into
 * the five-argument String version, which rejects null parts and row blocks whose sizes differ.
 * The setEvenRow and setOddRow setters keep that size rule. createTable takes column names from
 * the even row's variables and asks the model for each value by column name and zero-based row
 * index.
 */
package jsl.templates.util;

import java.util.Enumeration;
import java.util.Vector;

import jsl.templates.Template;
import jsl.templates.TemplateBlock;
import jsl.templates.TemplateException;

/**
 * Simple HTML-Table-Generator. An objekt of this class is instantiatet with a
 * template and table model. After setting the model with <code>setModel()</code>
 * the <code>createTable</code> method can be called to generate the html for the
 * table. <br>
 *  
 */
public class TableGenerator {
	protected String header = ""; // Table Header (<table> and opt. first
	// row(s))
	protected String footer = ""; // Table Footer (</table> and opt. </tr>
	// <tr> final cells
	protected TemplateBlock[]
		rows =
			new TemplateBlock[] { //Template Rows (<tr><td></td></tr> ...
		null, null }; // [0] = even rows, [1] = odd rows
	protected TableGeneratorModel model = null; // The Table Model for the
	// table to generate
	public TableGenerator(Template template, TableGeneratorModel model)
		throws TableGeneratorException, TemplateException {
		// Reads the blocks named header, evenRow, oddRow and footer.
		this(
			template.getBlock("header"),
			template.getBlock("evenRow"),
			template.getBlock("oddRow"),
			template.getBlock("footer"),
			model);
	}
	/**
	 * The same block serves as both even and odd row, so sizes always match; header and footer are
	 * empty.
	 */
	public TableGenerator(TemplateBlock rows, TableGeneratorModel model)
		throws TableGeneratorException {
		this("", rows, rows, "", model);
	}
	public TableGenerator(TemplateBlock evenRow, TemplateBlock oddRow, TableGeneratorModel model)
		throws TableGeneratorException {
		this("", evenRow, oddRow, "", model);
	}
	public TableGenerator(TemplateBlock header,
		TemplateBlock rows,
		TemplateBlock footer,
		TableGeneratorModel model)
		throws TableGeneratorException {
		this(header, rows, rows, footer, model);
	}
	public TableGenerator(TemplateBlock header,
		TemplateBlock evenRow,
		TemplateBlock oddRow,
		TemplateBlock footer,
		TableGeneratorModel model)
		throws TableGeneratorException {
		// Header and footer are turned into Strings here, so later changes to those blocks do not
		// affect the table; a null header or footer block fails here with a NullPointerException
		// before the null checks below run.
		this(
			header.toString(),
			evenRow,
			oddRow,
			footer.toString(),
			model);
	}
	public TableGenerator(
		String header,
		TemplateBlock evenRow,
		TemplateBlock oddRow,
		String footer,
		TableGeneratorModel model)
		throws TableGeneratorException {
		this.header = header;
		this.rows[0] = evenRow;
		this.rows[1] = oddRow;
		this.footer = footer;
		this.model = model;
		if (header == null) {
			throw new TableGeneratorException("header can't be (null)");
		}
		if (evenRow == null) {
			throw new TableGeneratorException("evenRow can't be (null)");
		}
		if (oddRow == null) {
			throw new TableGeneratorException("oddRow can't be (null)");
		}
		if (footer == null) {
			throw new TableGeneratorException("footer can't be (null)");
		}
		if (model == null) {
			throw new TableGeneratorException("model can't be (null)");
		}
		// Only variable counts are compared, not names, so two blocks with equal counts but
		// different variable names pass this check.
		if (rows[0].size() != rows[1].size()) {
			throw new TableGeneratorException(
				"even and odd rows must contain the same number of variables/columns.");
		}
	}
	public String createTable() throws TemplateException {
		StringBuffer retValue = new StringBuffer();
		Vector columnNames = new Vector();
		// copy header
		retValue.append(header);
		// copy variable names (= column names)
		Enumeration e = rows[0].getVarNames();
		// Column names come only from the even row, and the odd row is filled with the same names,
		// so its variables have to match them by name to be set.
		while (e.hasMoreElements()) {
			columnNames.add((String) e.nextElement());
		}
		// create and append rows
		int rowCount = model.getRowCount();
		for (int i = 0; i < rowCount; ++i) {
			for (int j = 0; j < columnNames.size(); ++j) {
				String column = (String) columnNames.elementAt(j);
				// i is zero-based, so the first data row uses rows[0]; with rowCount 3, rows 0 and
				// 2 fill the even block and row 1 the odd block.
				rows[i % 2].setVar(column, model.getValueAt(column, i));
			}
			// The block is printed right after filling, so the output holds this row's values even
			// though the same block is reused for later rows.
			retValue.append(rows[i % 2].toString());
		}
		// copy footer
		retValue.append(footer);
		return retValue.toString();
	}
	/**
	 * Unlike the constructor, no null check is made; a null model makes createTable throw a
	 * NullPointerException.
	 */
	public void setModel(TableGeneratorModel model) {
		this.model = model;
	}
	public TableGeneratorModel getModel() {
		return this.model;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public void setHeader(TemplateBlock block) {
		this.header = block.toString();
	}
	/**
	 * Reads the block named header, as the Template constructor does.
	 */
	public void setHeader(Template template) throws TemplateException {
		this.header = template.getBlock("header").toString();
	}
	public String getHeader() {
		return this.header;
	}
	public void setFooter(String footer) {
		this.footer = footer;
	}
	public void setFooter(TemplateBlock block) {
		this.footer = block.toString();
	}
	public void setFooter(Template template) throws TemplateException {
		this.footer = template.getBlock("footer").toString();
	}
	public String getFooter() {
		return this.footer;
	}
	/**
	 * Compared against the current odd row so the equal-size rule from the constructor keeps
	 * holding.
	 */
	public void setEvenRow(TemplateBlock block) throws TableGeneratorException {
		if (block == null) {
			throw new TableGeneratorException("even row can't be (null)");
		} else if (block.size() != rows[1].size()) {
			throw new TableGeneratorException(
				"even and odd rows must contain the same number of variables/columns.");
		} else {
			this.rows[0] = block;
		}
	}
	public void setEvenRow(Template template) throws TemplateException, TableGeneratorException {
		this.setEvenRow(template.getBlock("evenRow"));
	}
	public TemplateBlock getEvenRow() {
		return this.rows[0];
	}
	public void setOddRow(TemplateBlock block) throws TableGeneratorException {
		if (block == null) {
			throw new TableGeneratorException("odd row can't be (null)");
		} else if ((rows[0].size() != block.size())) {
			throw new TableGeneratorException(
				"even and odd rows must contain the same number of variables/columns.");
		} else {
			this.rows[1] = block;
		}
	}
	public void setOddRow(Template template) throws TemplateException, TableGeneratorException {
		this.setOddRow(template.getBlock("oddRow"));
	}
	public TemplateBlock getOddRow() {
		return this.rows[1];
	}
}
