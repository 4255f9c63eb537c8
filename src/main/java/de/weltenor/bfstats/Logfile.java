/*
 * Holds parsed games in insertion order in a Vector; toString writes two CSV header lines followed
 * by each game's own text.
 */
package de.weltenor.bfstats;

import java.util.Enumeration;
import java.util.Vector;

public class Logfile
{
    private Vector games = null;
    
    public Logfile()
    {
        games = new Vector();
    }
    
    public void addGame(Game g)
    {
        games.add(g);
    }
    
    public Game getGame(int i)
    {
        return (Game) games.elementAt(i);
    }
    
    public Enumeration getGames()
    {
        return games.elements();
    }
    
    public int getGameCount()
    {
        return games.size();
    }
    
    
    public String toString()
    {
        StringBuffer b = new StringBuffer();
        
        // These two header lines correspond to the two lines parseLogfile skips when reading.
        b.append("date,time,server,map,gamemode,rounds,timelimit\n");
        b.append("player,team,score,frags,deaths,ping,ip\n");

        Enumeration e = getGames();
        while (e.hasMoreElements())
        {
            Game g = (Game) e.nextElement();
            b.append(g.toString());
        }
        return b.toString();
    }
}
