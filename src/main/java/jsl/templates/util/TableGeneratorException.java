/*
 * Checked exception signalling invalid TableGenerator setup, like null parts.
 */
package jsl.templates.util;

public class TableGeneratorException extends Exception {
	public TableGeneratorException() {
		super();
	}
	public TableGeneratorException(String _msg) {
		super(_msg);
	}
}
