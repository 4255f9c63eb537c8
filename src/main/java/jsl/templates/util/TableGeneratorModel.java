package jsl.templates.util;

/**
 * Rows run from 0 to getRowCount() - 1. Columns are named by the row blocks' variable names.
 */
public interface TableGeneratorModel {
	/**
	 * Get the number of rows the model contains.
	 */
	public int getRowCount();
	/**
	 * Gets the value for the variable.column
	 *  
	 */
	public String getValueAt(String column, int row);
}
