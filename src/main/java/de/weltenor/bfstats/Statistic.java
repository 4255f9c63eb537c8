package de.weltenor.bfstats;

import java.util.Enumeration;
import java.util.Hashtable;

import jsl.templates.Template;
import jsl.templates.TemplateBlock;
import jsl.templates.TemplateException;

/**
 * This class analyzes the given game logs and sends them to several statistic modules
 * which will generate some HTML code.
 * These chunks of HTML code will then be parsed into a template.
 * The HTML code can than be called to publish the statistics to the WWW.
 */
public class Statistic {
	private static final boolean verbose = false;
	private Template template;
	private Hashtable modules;
	/**
	 * Constructs a new statistics parser which is ready to process
	 * log files.
	 */
	public Statistic(Template template) {
		this.template = template;
		modules = new Hashtable();
		parseTemplate();
	}
	
	/**
	 * This method parses the given templates for their modules and constructs
	 * some statistic modules which can return some HTML code.
	 */
	private void parseTemplate() {
		TemplateBlock mainBlock = null;
		try {
			mainBlock = template.getBlock("MAIN");
			Enumeration e = mainBlock.getVarNames();
			// first step: search for "MODULE_*" variables in the template
			while(e.hasMoreElements()) {
				String varName = (String) e.nextElement();
				if (varName.toUpperCase().startsWith("MODULE_")) {
					String moduleClass = "de.weltenor.bfstats." + mainBlock.getVar(varName);
					// found a statistical module
					StatisticModule module = (StatisticModule) Class.forName(moduleClass).newInstance();
					// The template and name must be set before init, because init may read
					// template constants.
					module.setTemplate(template);
					// The variable name becomes the module's key. toHTML later fills the MAIN
					// variable of that same name with the module's output.
					module.setName(varName);
					module.init();
					addModule(module);
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (TemplateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A module with a name already present replaces the earlier one.
	 */
	public void addModule(StatisticModule module) {
		modules.put(module.getName(), module);
	}

	public void parseGame(Game g) {
		for(Enumeration e = getModules(); e.hasMoreElements(); ) {
			StatisticModule module = (StatisticModule) e.nextElement();
			module.parseGame(g);
		}
	}

	public void parsePlayer(Player p) {
		for(Enumeration e = getModules(); e.hasMoreElements(); ) {
			StatisticModule module = (StatisticModule) e.nextElement();
			module.parsePlayer(p);
		}
	}

	public String toHTML() {
		// This page is returned when building the real output throws.
		String retValue = "<HTML><HEAD></HEAD><BODY><H2>An error occurred during stats generation!</H2></BODY></HTML>";
		try {
			// first step: initialize constants
			template.getBlock("MAIN").setVar("SERVERNAME", getConstant("SERVER_NAME")); 
			template.getBlock("MAIN").setVar("ADMIN_MAIL", getConstant("ADMIN_MAIL"));
			template.getBlock("MAIN").setVar("ADMIN_NAME", getConstant("ADMIN_NAME"));
			template.getBlock("MAIN").setVar("SERVER_IP", getConstant("SERVER_IP"));
			// Module output order follows Hashtable key order, which is not defined.
			for(Enumeration e = getModuleNames(); e.hasMoreElements(); ) {
				String moduleName = (String) e.nextElement();
				template.getBlock("MAIN").setVar(moduleName, getModule(moduleName).toHTML());
			}
			retValue = template.print();
		} catch(Exception e) {
			e.printStackTrace();				
		}
		return retValue;
	}

	private Enumeration getModules() {
		return modules.elements();
	}
	
	private Enumeration getModuleNames() {
		return modules.keys();
	}
	
	private StatisticModule getModule(String name) {
		return (StatisticModule) modules.get(name);
	}
	
	/**
	 * Returns "" when the CONSTANTS block cannot be read.
	 */
	private String getConstant(String name) {
		String retValue = "";
		try {
			retValue = template.getBlock("CONSTANTS").getVar(name);
		} catch (TemplateException ignore) {
		}
		return retValue;
	}
}
