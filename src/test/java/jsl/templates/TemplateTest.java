/*
 * Tests the template engine: parsing blocks and variables, defaults and lookup errors, typed
 * setVar formatting, TextSplitter.replace, HttpTemplate filling variables from request parameters,
 * and TableGenerator building a table from a model. The failure helper returns the message of the
 * TemplateException that setVar must throw. The HTTP case uses a dynamic proxy as the request, and
 * the table cases read the example tableTemplate.txt from the classpath.
 */
package jsl.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import jsl.templates.util.TableGenerator;
import jsl.templates.util.TableGeneratorException;
import jsl.templates.util.TableGeneratorModel;
import jsl.tools.TextSplitter.TextSplitter;

import org.junit.Test;

public class TemplateTest {

	private static String failure(Template template, String block, String var) {
		try {
			template.getBlock(block).setVar(var, "x");
		} catch (TemplateException e) {
			return e.getMessage();
		}
		throw new AssertionError("no TemplateException for " + block + "/" + var);
	}

	@Test
	public void blocksVariablesAndDefaults() throws Exception {
		// Two blocks make size 2; print gives only Main's text here, without the text outside
		// blocks or the row block.
		Template t = new Template("page", "intro <BLOCK:Main>Hi <VAR:user>guest</VAR>!</BLOCK> <BLOCK:row>[<VAR:cell></VAR>]</BLOCK> outro");
		assertEquals(2, t.size());
		assertEquals("Hi guest!", t.print());
		// Block names match without regard to case: Main, MAIN and main are the same block.
		assertEquals("guest", t.getBlock("MAIN").getVar("user"));
		t.getBlock("main").setVar("user", "Ann");
		assertEquals("Hi Ann!", t.print());
		// A null value brings the variable's default back.
		t.getBlock("main").setVar("user", (String) null);
		assertEquals("Hi guest!", t.print());
		// setVar returns the block, so calls chain, and it takes an int directly.
		assertEquals("[7]", t.getBlock("ROW").setVar("cell", 7).toString());
		assertTrue(failure(t, "footer", "user").startsWith("BlockNotFoundException: Block 'footer' not found in template 'page'"));
		assertTrue(failure(t, "main", "cell").startsWith("VariableNotFoundException: Variable 'cell' not found in block 'main'"));
		try {
			// Variable names starting with an underscore are system variables; an unknown one is
			// rejected when the template is built.
			new Template("<BLOCK:main><VAR:_NoSuchVar></VAR></BLOCK>");
			fail("an unknown system variable was accepted");
		} catch (TemplateException e) {
			assertTrue(e.getMessage().startsWith("SystemVarNotFoundException"));
		}
	}

	@Test
	public void typedSetVarFormatsValues() throws Exception {
		// Typed variables take a format and optional locale or decimal sign. Expected output:
		// default locale 1.234,50, locale us 1,234.50, decimal sign _ gives 2_5, 000 pads 7 to
		// 007, yes|no picks by the boolean, and _SysDate formats today with its content as the
		// pattern.
		TemplateBlock b = new Template("<BLOCK:main>"
			+ "<VAR:* name=price format='#,##0.00'>0</VAR>|<VAR:* name=usPrice format='#,##0.00' locale=us>0</VAR>|"
			+ "<VAR:* name=point format='0.0' dezimalZeichen='_'>0</VAR>|<VAR:* name=count format='000'>0</VAR>|"
			+ "<VAR:* name=paid format=\"yes|no\">no</VAR>|<VAR:* name=day format=yyyy-MM-dd></VAR>|"
			+ "<VAR:plain></VAR>|<VAR:_SysDate>yyyy-MM-dd</VAR></BLOCK>").getBlock("main");
		b.setVar("price", 1234.5).setVar("usPrice", 1234.5f).setVar("point", 2.5).setVar("count", 7);
		b.setVar("paid", Boolean.TRUE).setVar("day", new SimpleDateFormat("dd.MM.yyyy").parse("17.05.2003"));
		b.setVar("plain", 1234.5);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("1.234,50|1,234.50|2_5|007|yes|2003-05-17|1.234,5|" + today, b.toString());
		b.setVar("paid", false).setVar("plain", true).setVar("count", 12L);
		assertTrue(b.toString().startsWith("1.234,50|1,234.50|2_5|012|no|2003-05-17|true|"));
		// ints beyond a float's precision, and null bringing the default back
		b.setVar("count", 16777217).setVar("day", (Date) null).setVar("price", (Double) null);
		// 16777217 is 2^24 + 1, the smallest int a float cannot hold exactly, so printing it
		// unchanged shows ints are not passed through a float. A null Date gives the empty default
		// and a null Double gives 0.
		assertTrue(b.toString(), b.toString().startsWith("0|1,234.50|2_5|16777217|no||true|"));
	}

	/**
	 * The timeout fails the test instead of letting it hang if replace stops advancing through the
	 * text.
	 */
	@Test(timeout = 10000)
	public void replaceCatchesTrailingOccurrences() {
		TextSplitter splitter = new TextSplitter();
		assertEquals("a+b+", splitter.replace("a-b-", "-", "+"));
		assertEquals("a+", splitter.replace("a-", "-", "+"));
		assertEquals("+a+b+c", splitter.replace("-a-b-c", "-", "+"));
		// Matching ignores case by default, so x finds X; passing false makes it case-sensitive.
		// An empty search string leaves the text unchanged.
		assertEquals("a+b", splitter.replace("aXb", "x", "+"));
		assertEquals("aXb", splitter.replace("aXb", "x", "+", false));
		assertEquals("abc", splitter.replace("abc", "-", "+"));
		assertEquals("abc", splitter.replace("abc", "", "+"));
	}

	private static HttpServletRequest request(final Hashtable parameters) {
		// A dynamic proxy stands in for the request: getParameter answers from the table and every
		// other method returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(TemplateTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
			(proxy, method, args) -> method.getName().equals("getParameter") ? parameters.get(args[0]) : null);
	}

	@Test
	public void httpTemplateTakesEscapedRequestParameters() throws Exception {
		Hashtable parameters = new Hashtable();
		parameters.put("user", "<b>Ann & Bob</b>");
		parameters.put("empty", "");
		String source = "<BLOCK:main><VAR:user>guest</VAR>/<VAR:empty>x</VAR>/<VAR:missing>kept</VAR></BLOCK><BLOCK:other><VAR:user>guest</VAR></BLOCK>";
		HttpTemplate t = new HttpTemplate("form", source, request(parameters));
		// The constructor fills only the main block: values are HTML-escaped, an empty parameter
		// replaces the default with nothing, and a missing parameter keeps the default.
		assertEquals("&lt;b&gt;Ann &amp; Bob&lt;/b&gt;//kept", t.print());
		assertEquals("guest", t.getBlock("other").toString());
		// initAllBlocks fills the other blocks too, so other now shows the escaped value.
		t.initAllBlocks(request(parameters));
		assertEquals("&lt;b&gt;Ann &amp; Bob&lt;/b&gt;", t.getBlock("other").toString());
		Template fromFile = new HttpTemplateFactory().createTemplateFromSource("t", "jsl/templates/examples/tableTemplate.txt");
		assertTrue(fromFile instanceof HttpTemplate);
		assertEquals(5, fromFile.size());
	}

	@Test
	public void tableGeneratorAlternatesRowsBetweenHeaderAndFooter() throws Exception {
		Template t = new FileTemplateFactory().createTemplateFromSource("table", "jsl/templates/examples/tableTemplate.txt");
		// Three rows: the NAME column gives n plus the row number, every other column the row
		// number times ten.
		TableGeneratorModel model = new TableGeneratorModel() {
			public int getRowCount() {
				return 3;
			}
			public String getValueAt(String column, int row) {
				return column.equals("NAME") ? "n" + row : "" + row * 10;
			}
		};
		// Rows alternate starting with even at row 0, between the header and footer blocks.
		assertEquals("<table>\n<tr><th>Name</th><th>Score</th></tr>\n"
			+ "<tr class=\"even\"><td>n0</td><td>0</td></tr>\n"
			+ "<tr class=\"odd\"><td>n1</td><td>10</td></tr>\n"
			+ "<tr class=\"even\"><td>n2</td><td>20</td></tr>\n"
			+ "</table>\n", new TableGenerator(t, model).createTable());
		try {
			// An even row and an odd row with different numbers of variables are refused when the
			// generator is built.
			new TableGenerator(t.getBlock("evenRow"), new Template("<BLOCK:row><VAR:NAME></VAR></BLOCK>").getBlock("row"), model);
			fail("rows with different numbers of variables were taken");
		} catch (TableGeneratorException e) {
			assertEquals("even and odd rows must contain the same number of variables/columns.", e.getMessage());
		}
	}
}
