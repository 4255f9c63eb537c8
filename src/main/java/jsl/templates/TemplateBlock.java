/*
 * Holds one named piece of template text with embedded variables written as
 * <VAR:name>default</VAR>, parses it once in the constructor and renders it on demand. parseBlock
 * cuts the text at each closing tag into an ordered list of literal strings and variable markers,
 * and creates a TemplateVar for each variable: a plain one, a class loaded by reflection, or one
 * carrying key=value options. The setVar overloads turn typed values into strings using the
 * format, locale and decimal separator options stored for that variable. toString stitches the
 * literals and each variable's current value, or its default, back together, and an unknown
 * variable name makes the getters and setters throw TemplateException.
 */
package jsl.templates;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import jsl.tools.TextSplitter.TextSplitter;

public class TemplateBlock implements Serializable
{
	/**
	 * Every search below matches the prefix case-insensitively, so <var:x> works too. The name
	 * ends at the first '>' after the prefix, and the closing tag is what parseBlock splits the
	 * block on.
	 */
	static final String varStartPrefix = "<VAR:";
	static final String varStartSuffix = ">";
	static final String varEnd = "</VAR>";

	/**
	 * Parsing happens here, so a malformed tag or an unloadable variable class makes construction
	 * fail with TemplateException instead of failing later at render time.
	 */
	public TemplateBlock(
		String			_blockName,
		String			_block
	) throws TemplateException
	{
		blockName = new String(_blockName);
		parseBlock( _block );
	}

	/**
	 * Maps each variable name to its TemplateVar. When a name appears twice, only the later tag's
	 * object is kept, but both markers in parts resolve to it.
	 */
	protected Hashtable		vars				= new Hashtable();
	/**
	 * For tags starting with '*', maps the variable name to its remaining key=value options such
	 * as format, locale and dezimalZeichen, with name= already removed.
	 */
	protected Hashtable		namedParameters		= new Hashtable();
	/**
	 * Rendering order of literal strings and markers made of the prefix plus a variable name. A
	 * literal never contains the prefix, because it is cut off before the prefix's first
	 * occurrence.
	 */
	protected Vector		parts				= new Vector();
	protected String		blockName;


	public Enumeration Names()
	{
		return vars.keys();
	}

	/**
	 * Returns the value last set or, while none is set, the default text from the tag, through
	 * TemplateVar.toString.
	 */
	public String getVar (
		String		_varName
	) throws TemplateException
	{
		TemplateVar	tVar = (TemplateVar)vars.get(_varName);

		if (tVar == null) {
			throw new TemplateException("VariableNotFoundException: Variable '" + _varName + "' not found in block '" + blockName + "'");
		}
		return tVar.toString();
	}

	/**
	 * Stores the text unchanged. Passing null clears the value so rendering falls back to the
	 * tag's default, and each typed overload below routes a null argument here for the same
	 * effect.
	 */
	public TemplateBlock setVar(
		String		_varName,
		String		_value
	) throws TemplateException
	{
		if (vars.containsKey(_varName)) {
			((TemplateVar)vars.get(_varName)).value = _value;
			return this;
		}
		else {
			throw new TemplateException("VariableNotFoundException: Variable '" + _varName + "' not found in block '" + blockName + "'");
		}
	}

	/**
	 * Uses the variable's format= option as a SimpleDateFormat pattern, and otherwise
	 * day.month.year hours:minutes:seconds.
	 */
	public TemplateBlock setVar(
		String		_varName,
		Date		_value
	) throws TemplateException
	{
		if (_value == null) return this.setVar(_varName, (String)null);
		if (vars.containsKey(_varName)) {
			TemplateVar	var = (TemplateVar)vars.get(_varName);
			String		formatString = getFormat(_varName);
			if (formatString == null) formatString = "dd.MM.yyyy HH:mm:ss";
			// An invalid pattern makes the SimpleDateFormat constructor throw
			// IllegalArgumentException, which is caught below and falls back to Date.toString().
			try {
				SimpleDateFormat	df = new SimpleDateFormat (formatString);
				var.value = df.format(_value);
			}
			catch (Exception e) {
				var.value = _value.toString();
			}
			return this;
		}
		else {
			throw new TemplateException("VariableNotFoundException: Variable '" + _varName + "' not found in block '" + blockName + "'");
		}
	}

	public TemplateBlock setVar(
		String		_varName,
		boolean		_value
	) throws TemplateException
	{
		Boolean		value = new Boolean(_value);
		return this.setVar(_varName, value);
	}

	/**
	 * With an option such as format=on|off, true renders as on and false as off. Without a format
	 * the value renders as true or false.
	 */
	public TemplateBlock setVar(
		String		_varName,
		Boolean		_value
	) throws TemplateException
	{
		if (_value == null) return this.setVar(_varName, (String)null);
		if (vars.containsKey(_varName)) {
			TemplateVar	var = (TemplateVar)vars.get(_varName);
			String		format = getFormat(_varName);
			if (format != null) {
				// format holds "yes-text|no-text"
				Vector        vorgaben = TextSplitter.split(format, "|");
				// Fallback pair, used when the format does not split into at least two pieces:
				// elementAt then throws and both entries are reset, even if the first piece was
				// read.
				String[]      alternativen = { "ja", "nein" };

				try {
					alternativen[0] = (String)vorgaben.elementAt(0);
					alternativen[1] = (String)vorgaben.elementAt(1);
				}
				catch (Exception e) {
					alternativen[0] = "ja";
					alternativen[1] = "nein";
				}

				if (_value.booleanValue()) {
					var.value = alternativen[0];
				}
				else {
					var.value = alternativen[1];
				}
			}
			else {
				var.value = _value.toString();
			}
			return this;
		}
		else {
			throw new TemplateException("VariableNotFoundException: Variable '" + _varName + "' not found in block '" + blockName + "'");
		}
	}

	public TemplateBlock setVar(
		String		_varName,
		int			_value
	) throws TemplateException
	{
		Integer		value = new Integer(_value);
		return this.setVar(_varName, value);
	}

	/**
	 * Only with a format= is the value routed through the Double overload to apply the
	 * DecimalFormat; otherwise plain toString.
	 */
	public TemplateBlock setVar(
		String		_varName,
		Integer		_value
	) throws TemplateException
	{
		if (_value == null) return this.setVar(_varName, (String)null);
		if (vars.containsKey(_varName)) {
			TemplateVar	var = (TemplateVar)vars.get(_varName);
			String		format = getFormat(_varName);
			if (format != null) {
				// Widening to double lets the DecimalFormat pattern apply. The Double overload
				// writes var.value itself, so this call's return value is not needed.
				Double		value = new Double(_value.intValue());
				this.setVar(_varName, value);
			}
			else {
				var.value = _value.toString();
			}
			return this;
		}
		else {
			throw new TemplateException("VariableNotFoundException: Variable '" + _varName + "' not found in block '" + blockName + "'");
		}
	}

	public TemplateBlock setVar(
		String		_varName,
		long		_value
	) throws TemplateException
	{
		Long		value = new Long(_value);
		return this.setVar(_varName, value);
	}

	public TemplateBlock setVar(
		String		_varName,
		Long		_value
	) throws TemplateException
	{
		if (_value == null) return this.setVar(_varName, (String)null);
		if (vars.containsKey(_varName)) {
			TemplateVar	var = (TemplateVar)vars.get(_varName);
			String		format = getFormat(_varName);
			if (format != null) {
				Double		value = new Double(_value.longValue());
				this.setVar(_varName, value);
			}
			else {
				var.value = _value.toString();
			}
			return this;
		}
		else {
			throw new TemplateException("VariableNotFoundException: Variable '" + _varName + "' not found in block '" + blockName + "'");
		}
	}

	public TemplateBlock setVar(
		String		_varName,
		float		_value
	) throws TemplateException
	{
		Float		value = new Float(_value);
		return this.setVar(_varName, value);
	}

	/**
	 * Always formats through getForm, even with no options, so 1234.5f renders as 1.234,5 under
	 * the default German locale. A formatting exception falls back to Float.toString().
	 */
	public TemplateBlock setVar(
		String		_varName,
		Float		_value
	) throws TemplateException
	{
		if (_value == null) return this.setVar(_varName, (String)null);
		if (vars.containsKey(_varName)) {
			TemplateVar	var = (TemplateVar)vars.get(_varName);
			DecimalFormat		form = getForm(_varName);

			try {
				var.value = form.format(_value);
			}
			catch (Exception e) {
				var.value = _value.toString();
			}
			return this;
		}
		else {
			throw new TemplateException("VariableNotFoundException: Variable '" + _varName + "' not found in block '" + blockName + "'");
		}
	}

	public TemplateBlock setVar(
		String		_varName,
		double		_value
	) throws TemplateException
	{
		Double		value = new Double(_value);
		return this.setVar(_varName, value);
	}

	/**
	 * Same path as the Float overload: with format="0.00" and locale=us, 3.14159 renders as 3.14,
	 * and with no options 0.1234 renders as 0,123 because the German default keeps at most three
	 * fraction digits.
	 */
	public TemplateBlock setVar(
		String		_varName,
		Double		_value
	) throws TemplateException
	{
		if (_value == null) return this.setVar(_varName, (String)null);
		if (vars.containsKey(_varName)) {
			TemplateVar	var = (TemplateVar)vars.get(_varName);
			DecimalFormat		form = getForm(_varName);

			try {
				var.value = form.format(_value);
			}
			catch (Exception e) {
				var.value = _value.toString();
			}
			return this;
		}
		else {
			throw new TemplateException("VariableNotFoundException: Variable '" + _varName + "' not found in block '" + blockName + "'");
		}
	}

	public String getName()
	{
		return blockName;
	}

	/**
	 * Counts distinct variable names, not markers, so a name used twice counts once.
	 */
	public int size()
	{
		return vars.size();
	}

	/**
	 * Walks parts in order, copying literals and replacing each marker with its variable's current
	 * text.
	 */
	public String toString()
	{
		StringBuffer	retValue = new StringBuffer();
		String			temp = "";
		int				tempIndex = 0;

		for (int i=0; i < parts.size(); i++){
			temp = parts.elementAt(i).toString();
			tempIndex = temp.toLowerCase().indexOf(varStartPrefix.toLowerCase());
			if (tempIndex == -1) {
				retValue.append(temp);
			}
			else {
				// The name is everything after the prefix. Markers always start at index zero, so
				// this recovers exactly the key that was put into vars.
				retValue.append(((TemplateVar)vars.get(temp.substring(tempIndex+varStartPrefix.length()))).toString());
			}
		}
		return retValue.toString();
	}


	/**
	 * Example: if the splitter returns 'Hello <VAR:who>World' and '!', parts becomes 'Hello ', the
	 * marker for who and '!', and who gets the default World. A piece without the prefix, such as
	 * the text after the last closing tag, is kept whole as a literal.
	 */
	private void parseBlock(
		String		_block
	) throws TemplateException
	{
		String		varName = "", block = "";
		int			endIndex = 0;

		Vector		temp = TextSplitter.split(_block, varEnd);

		for (int i=0; i < temp.size(); i++){
			block = temp.elementAt(i).toString();

			endIndex = block.toLowerCase().indexOf(varStartPrefix.toLowerCase());

			if (endIndex != -1) {
				// Text before the tag is stored even when it is empty, so parts may hold empty
				// literals.
				parts.add(block.substring(0, endIndex));

				varName = parseVarName( block );

				// Everything after '<VAR:name>' up to the split point becomes the default, shown
				// until a value is set.
				String defaultValue = parseVar( block, varName );
				TemplateVar		tVar = null;

				// "_Name": system variable class in this package
				if (varName.startsWith("_")) {
					// The class must extend TemplateVar and have an accessible no-argument
					// constructor. The key keeps the underscore, so callers set it as _Name, and
					// init runs only after the name and default are assigned.
					try {
						tVar = (TemplateVar)Class.forName(getClass().getPackage().getName()+"."+varName.substring(1)).newInstance();
						tVar.varName = varName;
						tVar.defaultValue = defaultValue;
						tVar.init();
					} catch (ClassNotFoundException e) {
						throw new TemplateException("SystemVarNotFoundException: class not found for system variable '" + getClass().getPackage().getName()+"."+varName.substring(1) + "' in block '" + blockName + "'");
					} catch (InstantiationException e) {
						throw new TemplateException("SystemVarNotFoundException: system variable '" + getClass().getPackage().getName()+"."+varName.substring(1) + "' cannot be instantiated" );
					} catch (IllegalAccessException e) {
						throw new TemplateException("SystemVarNotFoundException: illegal access in system variable '" + getClass().getPackage().getName()+"."+varName.substring(1) + "' in block '" + blockName + "'");
					}
				}
				// "*...": variable with named parameters (name=, format=, ...)
				else if (varName.startsWith("*")) {
					// Example: '* name=price format="#,##0.00"' yields name to price and format to
					// #,##0.00. The space after '*' matters: a key is read back to the last space
					// before '=', so '*name=' would yield the key *name and fail the check below.
					Hashtable       namedParameter = analyse(varName);
					String	        localVarName;

					if (!namedParameter.containsKey("name")) {
						throw new TemplateException("VariableFormatException: Incomplete <VAR>-tag in block '"+varName+"' - name= is missing");
					}
					
					localVarName = (String)namedParameter.get("name");
					namedParameter.remove("name");


					tVar = new TemplateVar(localVarName, defaultValue);
					tVar.init();
					// Options are stored under the name= value, which is the key getFormat,
					// getLocale and getDecimalSeparator look up when a setVar overload runs.
					namedParameters.put(tVar.varName, namedParameter);
				}
				// fully qualified custom variable class
				else if (varName.indexOf(".") != -1) {
					try {
						tVar = (TemplateVar)Class.forName(varName).newInstance();
						tVar.varName = varName;
						tVar.defaultValue = defaultValue;
						tVar.init();
					} catch (ClassNotFoundException e) {
						throw new TemplateException("CustomVarNotFoundException: class not found for custom variable '" + varName + "' in block '" + blockName + "'");
					} catch (InstantiationException e) {
						throw new TemplateException("CustomVarNotFoundException: custom variable '" + varName + "' cannot be instantiated" );
					} catch (IllegalAccessException e) {
						throw new TemplateException("CustomVarNotFoundException: illegal access in custom variable '" + varName + "' in block '" + blockName + "'");
					}
				}
				else {
					tVar = new TemplateVar(varName, defaultValue);
					tVar.init();
				}
				// A later tag with the same name replaces the earlier entry.
				vars.put(tVar.varName, tVar);

				parts.add( varStartPrefix + tVar.varName );
			}
			else {
				parts.add (block.substring(0, block.length()));
			}
		}
	}

	// parses key=value pairs; values may be quoted with any non-alphanumeric delimiter
	private Hashtable analyse(
		String		zeichenfolge
	) {
		int         index = 0, posE, posS;
		char        delimiter;
		String		endZeichen, key, value;
		boolean     darfFehlen, weitersuchen = true;
		Hashtable   ergebnisse = new Hashtable();

		while (weitersuchen) {
			// Each pass finds the next '=' and reads the key back to the nearest preceding space,
			// or to the start of the string.
			posE = zeichenfolge.indexOf("=", index);
			// Finding no '=', or one at position zero, ends the loop.
			if (posE > 0) {
				posS = zeichenfolge.lastIndexOf(" ", posE);
				key = zeichenfolge.substring(posS + 1, posE);
				index = posE + 1;
				delimiter = zeichenfolge.charAt(index);
				// An alphanumeric first character means an unquoted value that ends at the next
				// space or at the end of the string. Any other character is taken as the opening
				// quote, and the value ends at its next occurrence, so format=#,##0 yields just
				// ',' while format="#,##0" yields #,##0.
				if (Character.isLetterOrDigit(delimiter)) {
					endZeichen = " ";
					posS = index;
					darfFehlen = true;
				}
				else {
					endZeichen = (new Character(delimiter)).toString();
					posS = index+1;
					darfFehlen = false;
				}
				posE = zeichenfolge.indexOf(endZeichen, posS);
				if (posE == -1 & darfFehlen) {
					posE = zeichenfolge.length();
				}
				// An unterminated quoted value leaves posE at -1 and the pair is dropped. Scanning
				// resumes just after the '='.
				if (posE > 0) {
					value = zeichenfolge.substring(posS, posE);
					ergebnisse.put(key, value);
				}
			}
			else
				weitersuchen = false;
		}
		return ergebnisse;
	}


	/**
	 * Returns null unless the variable came from a '*' tag with a format= option. Option keys are
	 * case-sensitive.
	 */
	private String getFormat(
	    String     _varName
	) {
		String     returnValue = null;

		if (namedParameters.containsKey(_varName)) {
			Hashtable  namedParameter = (Hashtable)namedParameters.get(_varName);
			if (namedParameter.containsKey("format")) {
				returnValue = (String) namedParameter.get("format");
			}
		}
		return returnValue;
	}


	/**
	 * Only the first character of this value is used, in getForm.
	 */
	private String getDecimalSeparator(
	    String     _varName
	) {
		String     returnValue = null;

		if (namedParameters.containsKey(_varName)) {
			Hashtable  namedParameter = (Hashtable)namedParameters.get(_varName);
			if (namedParameter.containsKey("dezimalZeichen")) {
				returnValue = (String)namedParameter.get("dezimalZeichen");
			}
		}
		return returnValue;
	}


	/**
	 * Accepts a fixed set of names case-insensitively, such as german, germany, french or us. Any
	 * other name, or no option, yields null, and getForm then falls back to German.
	 */
	private Locale getLocale(
	    String     _varName
	) {
		Locale     returnValue = null;

		if (namedParameters.containsKey(_varName)) {
			Hashtable  namedParameter = (Hashtable)namedParameters.get(_varName);
			if (namedParameter.containsKey("locale")) {
				String testString = ((String)namedParameter.get("locale")).toLowerCase();
				if (testString.equals("deutsch")) {
					returnValue = Locale.GERMAN;
				}
				else if (testString.equals("german")) {
					returnValue = Locale.GERMAN;
				}
				else if (testString.equals("germany")) {
					returnValue = Locale.GERMANY;
				}
				else if (testString.equals("french")) {
					returnValue = Locale.FRENCH;
				}
				else if (testString.equals("france")) {
					returnValue = Locale.FRANCE;
				}
				else if (testString.equals("english")) {
					returnValue = Locale.ENGLISH;
				}
				else if (testString.equals("italian")) {
					returnValue = Locale.ITALIAN;
				}
				else if (testString.equals("italy")) {
					returnValue = Locale.ITALY;
				}
				else if (testString.equals("us")) {
					returnValue = Locale.US;
				}
			}
		}
		return returnValue;
	}


	/**
	 * Builds a new DecimalFormat on each call: locale first, then the decimal separator override,
	 * then the format= pattern, which keeps the symbols already set. An empty separator value or a
	 * pattern that DecimalFormat rejects is ignored, and the locale's defaults stay in force.
	 */
	private DecimalFormat getForm( String _varName )
	{
		Locale      locale = getLocale(_varName);
		String      dezimalZeichen = getDecimalSeparator(_varName);
		String      format = getFormat(_varName);
		DecimalFormat   form; 

		if (locale != null) {
			form = (DecimalFormat)NumberFormat.getInstance(locale);
		}
		else {
			form = (DecimalFormat)NumberFormat.getInstance(Locale.GERMAN);
		}

		if (dezimalZeichen != null) {
			try {
				DecimalFormatSymbols    dfs = form.getDecimalFormatSymbols();
				dfs.setDecimalSeparator(dezimalZeichen.charAt(0));
				form.setDecimalFormatSymbols(dfs);
			}
			catch (Exception e) {
			}
		}

		if (format != null) {
			try {
				form.applyPattern(format);
			}
			catch (IllegalArgumentException e) {
			}
		}

		return form;
	}


	/**
	 * Returns the text between '<VAR:' and the next '>', including any '*' options. Throws when
	 * the '>' is missing or the name is empty.
	 */
	private String parseVarName( String _block ) throws TemplateException
	{
		StringBuffer	retValue = new StringBuffer();
		int				startIndex = _block.toLowerCase().indexOf(varStartPrefix.toLowerCase());
		int				endIndex = _block.toLowerCase().indexOf(varStartSuffix.toLowerCase(), startIndex);

		if ((startIndex != -1) && (endIndex != -1)) {
			retValue.append(_block.substring(startIndex+varStartPrefix.length(), endIndex));
			
			if (retValue.toString().equals("")) {
				throw new TemplateException("VariableFormatException: Zero length variable name found in block '"+_block+"'");
			}

			return retValue.toString();
		}
		else {
			throw new TemplateException("VariableFormatException: Incomplete <VAR>-tag in block '"+_block+"'");
		}
	}

	/**
	 * Looks for the exact opening tag rebuilt from the parsed name, case-insensitively, and
	 * returns the rest of the piece as the default value.
	 */
	private String parseVar(
		String		_block,
		String		_varName
	) throws TemplateException
	{
		String			varStart = varStartPrefix + _varName + varStartSuffix;
		int				startIndex = _block.toLowerCase().indexOf(varStart.toLowerCase());

		if (startIndex != -1) {
			return _block.substring(startIndex + varStart.length());
		}
		else {
			throw new TemplateException("VariableFormatException: Term '"+varStart+"' not found in block '"+_block+"'");
		}
	}

	/**
	 * Returns the same enumeration as Names().
	 */
	public Enumeration getVarNames() {
		return vars.keys();
	}
}
