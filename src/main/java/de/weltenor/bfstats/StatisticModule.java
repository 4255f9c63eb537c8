package de.weltenor.bfstats;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jsl.templates.Template;
import jsl.templates.TemplateBlock;
import jsl.templates.TemplateException;

/**
 * Base class of all statistic modules. A module collects data from games
 * and players and renders it as HTML using its template blocks.
 */
public class StatisticModule {
	private Hashtable players = new Hashtable();
	private Vector sortedPlayers = new Vector();
	private Hashtable maps = new Hashtable();
	private Vector mapKeys = new Vector();
	private Template template;
	private String prefix;
	private String name;
	public StatisticModule(Template template, String prefix, String name) {
		setTemplate(template);
		setName(name);
		setPrefix(prefix);
	}
	public StatisticModule() {
	}
	/**
	 * Hook run by Statistic after the template and name are set; the default does nothing.
	 */
	public void init() {
	}

	/**
	 * Looks up the block "<prefix>.<name>". Returns null when the template throws, so the prefix
	 * must be set first.
	 */
	protected TemplateBlock getBlock(String name) {
		TemplateBlock retValue = null;
		try {
			retValue = getTemplate().getBlock(prefix + "." + name);
		} catch (TemplateException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * Default output is empty; subclasses render their own blocks.
	 */
	public String toHTML() {
		return "";
	}
	
	/**
	 * No-op hooks for subclasses.
	 */
	public void parseGame(Game g) {
	}
	
	public void parsePlayer(Player p) {
	}
	
	/**
	 * Returns the single StatisticPlayer kept per name, creating it on first sight. Unlike
	 * StatisticMap.addPlayer, it adds no stats.
	 */
	public StatisticPlayer registerPlayer(Player p) {
		// update internal table
		StatisticPlayer player;
		if ((player = (StatisticPlayer) players.get(p.getName())) == null) {
			player = new StatisticPlayer(p);
			players.put(p.getName(), player);
			sortedPlayers.add(player);
		}
		return player;
	}
	
	public Enumeration getMaps() {
		// Sorts in natural order, so the keys must be mutually Comparable.
		Collections.sort(mapKeys);
		return mapKeys.elements();
	}
	
	public Enumeration getPlayers() {
		// Sorts by score, highest first.
		Collections.sort(sortedPlayers);
		return sortedPlayers.elements();
	}
	/**
	 * Returns the template.
	 * @return Template
	 */
	protected Template getTemplate() {
		return template;
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the template.
	 * @param template The template to set
	 */
	public void setTemplate(Template template) {
		this.template = template;
	}

	/**
	 * Returns the prefix.
	 * @return String
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Sets the prefix.
	 * @param prefix The prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Gets a named constant from the template.
	 * @param name The name of the constant.
	 * @return The named constant or an empty string.
	 */
	protected String getConstant(String name) {
		String retValue = "";
		try {
			retValue = getTemplate().getBlock("CONSTANTS").getVar(name);
		} catch (TemplateException ignore) {
		}
		return retValue;
	}

}
