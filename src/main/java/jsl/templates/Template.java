/*
 * Parses template text into named blocks, each kept in a Hashtable under its lowercased name as a
 * TemplateBlock, and renders them back to text. The text is split on each "</BLOCK>" end tag. Each
 * piece containing a "<BLOCK:" start tag becomes one block whose body is everything after that
 * tag, so text in front of the start tag is dropped. Lookups lowercase the name, so block names
 * are case-insensitive.
 */
package jsl.templates;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jsl.tools.TextSplitter.TextSplitter;

public class Template implements Serializable {

	static final String blockStartPrefix = "<BLOCK:";
	static final String blockStartSuffix = ">";
	static final String blockEnd = "</BLOCK>";

	protected String templateName;
	protected Hashtable blocks = new Hashtable();

	public Template(String _template) throws TemplateException {
		this("Untitled", _template);
	}

	public Template(String _templateName, String _template) throws TemplateException {
		templateName = new String(_templateName);
		parseTemplate(_template);
	}

	public Enumeration getBlockNames() {
		return blocks.keys();
	}

	public TemplateBlock getBlock(String _blockName) throws TemplateException {
		TemplateBlock retValue = (TemplateBlock)blocks.get(_blockName.toLowerCase());
		if (retValue == null)
			throw new TemplateException("BlockNotFoundException: Block '" + _blockName + "' not found in template '" + templateName + "'.");
		else
			return retValue;
	}

	public int size() {
		return blocks.size();
	}
	
	/**
	 * Hashtable enumeration order is unspecified, so the blocks are joined in no fixed order.
	 */
	public String toString() {
		StringBuffer retValue = new StringBuffer();
		Enumeration e = blocks.elements();
		while(e.hasMoreElements())
			retValue.append(((TemplateBlock)e.nextElement()).toString());
		
		return retValue.toString();
	}

	public String print() throws TemplateException {
		StringBuffer retValue = new StringBuffer();
		TemplateBlock main = getBlock("main");
		if (main != null) 
			retValue.append(main.toString());
		else
			retValue.append(this.toString());
			
		return retValue.toString();
	}
	
	private void parseTemplate(String _template) throws TemplateException {
		String blockName = "";
		String block = ""; 
		Vector temp = TextSplitter.split(_template, blockEnd);
		for (int i = 0; i < temp.size() ; i++) {
			block = (temp.elementAt(i)).toString();

			if (block.toLowerCase().indexOf(blockStartPrefix.toLowerCase()) != -1) {
				blockName = parseBlockName(block);
				block = parseBlock(block, blockName);
				// A later block with the same name replaces the earlier one.
				blocks.put(blockName.toLowerCase(), new TemplateBlock(blockName.toLowerCase(), block));
			}
		}
	}

	private String parseBlockName(String _block) throws TemplateException {
		StringBuffer retValue = new StringBuffer();
		int startIndex = _block.toLowerCase().indexOf(blockStartPrefix.toLowerCase());
		// The search starts at the prefix, so the first ">" after it ends the name; for
		// "x<BLOCK:Row>a" the name is "Row", returned as "row".
		int endIndex = _block.toLowerCase().indexOf(blockStartSuffix.toLowerCase(), startIndex);

		if (startIndex == -1 || endIndex == -1)
			throw new TemplateException("TemplateFormatException: Incomplete <BLOCK>-tag in block '" + _block + "'");

		retValue.append(_block.substring(startIndex + blockStartPrefix.length(), endIndex));

		if (retValue.toString().equals(""))
			throw new TemplateException("TemplateFormatException: Zero length block name found in block '" + _block + "'");

		return retValue.toString().toLowerCase();
	}

	private String parseBlock(String _block, String _blockName) throws TemplateException {
		// The start tag is rebuilt from the lowercased name and matched case-insensitively; for
		// "x<BLOCK:Row>a" the body is "a".
		String blockStart = blockStartPrefix + _blockName + blockStartSuffix;
		int startIndex = _block.toLowerCase().indexOf(blockStart.toLowerCase());
		if (startIndex == -1)
			throw new TemplateException("TemplateFormatException: Term '" + blockStart + "' not found in block '" + _block + "'");
		return _block.substring(startIndex + blockStart.length());
	}
}
