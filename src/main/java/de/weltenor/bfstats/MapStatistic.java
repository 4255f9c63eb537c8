/*
 * Groups games by map name. Each new map gets its own TeamStatistic, named from this module's name
 * and the map and limited by the template's MAP_* constants. Every game on that map and all of its
 * players are fed into that statistic, and a per-map game count is kept. toHTML fills the
 * template's main block once per map and concatenates the results.
 */
package de.weltenor.bfstats;

import java.util.Enumeration;
import java.util.Hashtable;

import jsl.templates.Template;
import jsl.templates.TemplateException;

public class MapStatistic
    extends StatisticModule
{
    private static final String CLASS_NAME = "MapStatistic";
    /**
     * Both tables are keyed by the raw map name from Game.getMap and gain a key together in
     * parseGame, so toHTML finds a count for every map.
     */
    private Hashtable tStats = new Hashtable();
    private Hashtable mapRounds = new Hashtable();
    
    
    class MapHistogramEntry
    {
        
    }
    
    
    public MapStatistic(Template template, String name)
    {
        super(template, CLASS_NAME, name);
    }
    
    public MapStatistic()
    {
        setPrefix(CLASS_NAME);
    }
    
    public String toHTML()
    {
        StringBuffer retValue = new StringBuffer();
        
        try {
            // Hashtable.keys has no defined order, so maps can appear on the page in any order.
            Enumeration e = getMapNames();
            while (e.hasMoreElements()) {
                String name = (String)e.nextElement();
                TeamStatistic tStat = getMap(name);
                
                // The template constant MAP_<lowercased name> supplies a display name; for map
                // "Gazala" it looks up MAP_gazala. When that constant is empty, the escaped raw
                // name is used instead.
                String mapName = getConstant("MAP_"+name.toLowerCase());
                getBlock("main").setVar("MAP", mapName.length() > 0 ? mapName : escapeHtml(name));
                // The image name is the lowercased map name with spaces turned into underscores,
                // so "Battle of Britain" gives "battle_of_britain".
                getBlock("main").setVar("IMAGE", escapeHtml(name.toLowerCase().replace(' ', '_')));
                getBlock("main").setVar("ROUNDS", ((Integer)mapRounds.get(name)).intValue());
                
                getBlock("main").setVar("teams", tStat.toHTML());
                
                retValue.append(getBlock("main").toString());
            }
        } catch (TemplateException e) {
            e.printStackTrace();
        }
        
        return retValue.toString();
    }
    
    public void parseGame(Game g)
    {
        String map = g.getMap();
        TeamStatistic tStat = (TeamStatistic) tStats.get(map);
        if (tStat == null) {
            // The MAP_* constants must parse as numbers; a non-numeric value throws
            // NumberFormatException out of parseGame.
            tStat = new TeamStatistic(getTemplate(), getName()+"_"+map , Integer.parseInt(getConstant("MAP_MAX_PLAYERS")), Integer.parseInt(getConstant("MAP_MIN_KILLS")), Integer.parseInt(getConstant("MAP_MIN_SCORE")), Double.parseDouble(getConstant("MAP_MIN_KDRATIO")));
            tStats.put(map, tStat);
        }
        
        tStat.parseGame(g);
        Integer roundsPlayed = (Integer) mapRounds.get(map);
        if (roundsPlayed == null) roundsPlayed = new Integer(0);
        // Adds one per game on this map, regardless of that game's rounds setting.
        mapRounds.put(map, new Integer(roundsPlayed.intValue()+1));
        
        Enumeration e = g.getPlayers();
        while (e.hasMoreElements())
        {
            Player p = (Player) e.nextElement();
            tStat.parsePlayer(p); 
        }
    }
    
    /**
     * Replaces the five HTML-special characters with entities so names can go into markup and
     * attribute values, for example "Tom & Jerry" becomes "Tom &amp; Jerry"; null passes through.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return s;
        StringBuffer b = new StringBuffer(s.length());
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
    
    public Enumeration getMapNames()
    {
        return tStats.keys();
    }
    
    public TeamStatistic getMap(String name)
    {
        return (TeamStatistic) tStats.get(name);
    }
    
}
