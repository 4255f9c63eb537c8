/*
 * Ranks players across all games. parseGame counts one game and gives gold, silver and bronze to
 * the first three players in each game's sorted order. parsePlayer adds each player's figures to a
 * StatisticPlayer; both methods obtain that record through registerPlayer. toHTML renders the
 * accumulated players as alternating table rows followed by totals. Filters on score, kills and
 * K/D ratio, plus a row limit, come from the constructor or from init's template constants, where
 * -1 means no filter.
 */
package de.weltenor.bfstats;

import java.util.Enumeration;

import jsl.templates.Template;
import jsl.templates.TemplateBlock;
import jsl.templates.TemplateException;

public class PlayerStatistic
    extends StatisticModule
{
    private static final String CLASS_NAME = "PlayerStatistic";
    /**
     * The value -1 (or -1.0 for the ratio) switches a limit off; goodEnough and toHTML test for
     * exactly that value.
     */
    private int maxPlayers = -1;
    private int minKills = -1;
    private int minScore = -1;
    private double minKDRatio = -1.0;
    /**
     * Counts parseGame calls, which means games seen by this module, not the rounds inside a game.
     */
    private int roundsPlayed = 0;
    
    public PlayerStatistic(Template template, String name)
    {
        this(template, name, -1, -1, -1, -1.0);
    }
    
    public PlayerStatistic(Template template, String name, int maxPlayers, int minKills, int minScore, double minKDRatio)
    {
        super(template, CLASS_NAME, name);
        this.maxPlayers = maxPlayers;
        this.minKills = minKills;
        this.minScore = minScore;
        this.minKDRatio = minKDRatio;
    }
    
    /**
     * Leaves every limit at -1; init can set them from the template.
     */
    public PlayerStatistic() {
        
        setPrefix(CLASS_NAME);
    }
    
    public String toHTML() {
        String retValue = "";
        StringBuffer temp = new StringBuffer();
        TemplateBlock row = null;
        // rank counts shown rows only, so filtered players leave no gaps; n counts rows toward
        // maxPlayers.
        int rank = 1;
        int kills = 0;
        int deaths = 0;
        int score = 0;
        int pings = 0;
        int pingCount = 0;
        
        
        int n = 1;
        
        try {
            // Rank follows the order in which getPlayers returns the players.
            for (Enumeration e = getPlayers(); e.hasMoreElements();) {
                StatisticPlayer p = (StatisticPlayer) e.nextElement();
                if (!goodEnough(p))
                    continue;
                
                // Row 1 uses oddRow, row 2 evenRow, and so on.
                if (rank % 2 == 0)
                    row = getBlock("evenRow");
                else
                    row = getBlock("oddRow");
                
                row.setVar("RANK", rank++);

                row.setVar("PLAYER_NAME", escapeHtml(p.getName()));
                row.setVar("AVGPING", p.getAvgPing());
                pings += p.getAvgPing();
                pingCount++;
                row.setVar("ROUNDS", p.getRoundsPlayed());
                row.setVar("KILLS", p.getFrags());
                kills += p.getFrags();
                row.setVar("DEATHS", p.getDeaths());
                deaths += p.getDeaths();
                row.setVar("KDRATIO", p.getKDRatio());
                // Kills per round rounded to two decimals, with zero rounds treated as 1. For
                // example, 7 kills in 3 rounds gives 233.33 after multiplying by 100, which rounds
                // to 233 and becomes 2.33.
                row.setVar("KPROUND", (double)Math.round((double)p.getFrags()/(p.getRoundsPlayed()==0 ? 1.0 : (double)p.getRoundsPlayed())*100.0) / 100.0);
                row.setVar("SCORE", p.getScore());
                score += p.getScore();
                StringBuffer medals = new StringBuffer();
                // One medal block is added per medal won, each carrying the total; "&nbsp;"
                // separates the gold, silver and bronze groups.
                for (int i=0; i<p.getGoldMedals(); i++)
                    medals.append(getBlock("gold").setVar("MEDALCOUNT", p.getGoldMedals()));
                medals.append("&nbsp;");
                for (int i=0; i<p.getSilverMedals(); i++)
                    medals.append(getBlock("silver").setVar("MEDALCOUNT", p.getSilverMedals()));
                medals.append("&nbsp;");
                for (int i=0; i<p.getBronzeMedals(); i++)
                    medals.append(getBlock("bronze").setVar("MEDALCOUNT", p.getBronzeMedals()));
                
                row.setVar("MEDALS", medals.toString());
                
                temp.append(row.toString());
                
                // n starts at 1 and grows after each shown row, so with maxPlayers 10 the loop
                // stops right after the tenth row.
                if (maxPlayers != -1) {
                    n++;
                    if (n > maxPlayers)
                        break;
                }
            }
            
            // Each limit is displayed as its value, or as "any" when it is off.
            if (maxPlayers != -1)
                getBlock("main").setVar("SHOW_MAX_PLAYERS", ""+maxPlayers);
            else
                getBlock("main").setVar("SHOW_MAX_PLAYERS", "any");
            
            if (minScore != -1)
                getBlock("main").setVar("SHOW_MIN_SCORE", ""+minScore);
            else
                getBlock("main").setVar("SHOW_MIN_SCORE", "any");
            
            if (minKills != -1)
                getBlock("main").setVar("SHOW_MIN_KILLS", ""+minKills);
            else
                getBlock("main").setVar("SHOW_MIN_KILLS", "any");
            
            if (minKDRatio != -1.0)
                getBlock("main").setVar("SHOW_MIN_KDRATIO", ""+minKDRatio);
            else
                getBlock("main").setVar("SHOW_MIN_KDRATIO", "any");
            
            // Averages the shown players' average pings using integer division; with no shown
            // players the result is 0.
            getBlock("main").setVar("AVGPINGS", pings/(pingCount==0 ? 1 : pingCount));
            // The kill, death and score totals cover only shown rows, but ROUNDS and KPROUND use
            // this module's game count, which also includes games of filtered-out players.
            getBlock("main").setVar("ROUNDS", ""+getRoundsPlayed());
            getBlock("main").setVar("KILLS", kills);
            getBlock("main").setVar("DEATHS", deaths);
            getBlock("main").setVar("SCORE", score);
            // K/D ratio from the totals, rounded to two decimals; zero deaths are treated as 1, so
            // 5 kills and 0 deaths give 5.0.
            getBlock("main").setVar("KDRATIO", (double)Math.round((double)kills/(deaths==0 ? 1.0 : (double)deaths)*100.0) / 100.0);
            getBlock("main").setVar("KPROUND", (double)Math.round((double)kills/(getRoundsPlayed()==0 ? 1.0 : getRoundsPlayed())*100.0) / 100.0);
            
            retValue = getBlock("main").setVar("rows", temp.toString()).toString();
            
        } catch (TemplateException e) {
            // On a template error the trace is printed and an empty string is returned, even if
            // rows were already built.
            e.printStackTrace();
        }
        
        return retValue;
    }
    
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
    
    /**
     * A player passes only when every active limit is met. The limits are minimums, so equal
     * values pass: with minKills 10, a player with exactly 10 frags is kept.
     */
    private boolean goodEnough(StatisticPlayer p)
    {
        boolean retValue = true;
        
        try {
            if (minScore != -1) {
                if (p.getScore() < minScore)
                    retValue = false;
            }
            
            if (minKills != -1) {
                if (p.getFrags() < minKills)
                    retValue = false;
            }
            
            if (minKDRatio != -1.0) {
                if (p.getKDRatio() < minKDRatio)
                    retValue = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return retValue;
    }
    
    
    
    
    /**
     * Medals follow getSortedPlayers order: first place gets gold, second silver, third bronze,
     * and later players nothing. Each player is registered here, so medal counts exist even before
     * parsePlayer adds that player's figures.
     */
    public void parseGame(Game g)
    {
        int i = 0;
        setRoundsPlayed(getRoundsPlayed()+1);
        for (Enumeration e=g.getSortedPlayers(); e.hasMoreElements();)
        {
            Player p = (Player) e.nextElement();
            StatisticPlayer player = registerPlayer(p);
            switch (i++)
            {
                case 0:
                    player.setGoldMedals(player.getGoldMedals()+1);
                    break;
                case 1:
                    player.setSilverMedals(player.getSilverMedals()+1);
                    break;
                case 2:
                    player.setBronzeMedals(player.getBronzeMedals()+1);
                    break;
            }
        }
        
    }
    
    /**
     * Adds this game's figures for the player to the running record that registerPlayer returns.
     */
    public void parsePlayer(Player p)
    {
        StatisticPlayer player = registerPlayer(p);
        player.addStats(p);
    }
    
    /**
     * Reads the four limits from template constants. A missing or non-numeric value falls back to
     * -1 with a console note, and each constant is handled on its own, so one bad value does not
     * reset the others.
     */
    public void init()
    {
        try {
            maxPlayers = Integer.parseInt(getConstant("MAX_PLAYERS"));
        } catch (Exception e) {
            System.out.println("MAX_PLAYERS parameter not found in template. using default (no filter).");
            maxPlayers = -1;
        }
        
        try {
            minKills = Integer.parseInt(getConstant("MIN_KILLS"));
        } catch (Exception e) {
            System.out.println("MIN_KILLS parameter not found in template. using default (no filter).");
            minKills = -1;
        }
        
        try {
            minScore = Integer.parseInt(getConstant("MIN_SCORE"));
        } catch (Exception e) {
            System.out.println("MIN_SCORE parameter not found in template. using default (no filter).");
            minScore = -1;
        }
        
        try {
            minKDRatio = Double.parseDouble(getConstant("MIN_KDRATIO"));
        } catch (Exception e) {
            System.out.println("MIN_KDRATIO parameter not found in template. using default (no filter).");
            minKDRatio = -1.0;
        }
    }
    
    public int getRoundsPlayed()
    {
        return roundsPlayed;
    }
    
    public void setRoundsPlayed(int roundsPlayed)
    {
        this.roundsPlayed = roundsPlayed;
    }
}
