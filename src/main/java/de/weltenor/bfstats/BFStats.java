/*
 * Reads a comma-separated game log, groups its player lines under the game line before them, and
 * feeds each game and then each of its players into a Statistic built from a template. The
 * resulting HTML is written to index.html in the output directory. run sets the order: arguments
 * first overwrite the static file settings, then the input is parsed into a Logfile, and only a
 * non-empty logfile causes the template to be loaded. The template's CONSTANTS block decides
 * whether the page first goes through compress, which applies whitespace replacements through
 * encodeString and split.
 */
package de.weltenor.bfstats;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

import jsl.templates.Template;
import jsl.templates.TemplateManager;
import jsl.tools.TextSplitter.TextSplitter;


public class BFStats
{
    /**
     * These three settings are static, so parseArgs changes them for every instance; each default
     * applies when its option is absent.
     */
    private static String inputFilename = "Statistics.csv";
    
    /**
     * Template path handed to TemplateManager.getTemplate; replaced by -t or --template.
     */
    private static String templateFilename = "de/weltenor/bfstats/template/statistic.template";
    /**
     * Directory that receives index.html; "." is the working directory.
     */
    private static String outDir = ".";

    
    public static void main(String[] args)
    { 
        System.out.println("generating page...");
        new BFStats().run(args);
        System.out.println("done.");
    }
    
    public void run(String [] args)
    {
        // usage() ends the process with System.exit, so execution only continues past here when
        // the arguments were accepted.
        if (!parseArgs(args))
            usage();
        
        try {
            Logfile logfile = parseLogfile();
            // parseLogfile has already reported why it returned null.
            if (logfile == null)
                return;
            
            // An empty log ends normally but writes no page, and no template is loaded.
            if (logfile.getGameCount() > 0)
            {
	            Template template = TemplateManager.getInstance().getTemplate(templateFilename);
	            Statistic statistic = new Statistic(template);
	            Enumeration eg = logfile.getGames();
	            // Each game goes to parseGame before its own players go to parsePlayer one by one,
	            // so game-level data is handed over ahead of that game's player rows.
	            while (eg.hasMoreElements()) {
	                Game g = (Game) eg.nextElement();
	                statistic.parseGame(g);
	                Enumeration ep = g.getPlayers();
	                while (ep.hasMoreElements()) {
	                    Player p = (Player) ep.nextElement();
	                    statistic.parsePlayer(p);
	                }
	            }
	            // Compression is on only when the template's COMPRESSED_OUTPUT constant, after
	            // trimming, is exactly "1"; any other value writes toHTML unchanged.
	            if (template.getBlock("CONSTANTS").getVar("COMPRESSED_OUTPUT").trim().equals("1"))
	                writeOutput(compress(statistic.toHTML()));
	            else
	                writeOutput(statistic.toHTML());
            } else
                System.out.println("logfile is empty!");
        } catch (Exception e) {
            // A failure while loading the template or building the page is only printed; no page
            // is written and run returns normally.
            e.printStackTrace();
        }
    }
    
    /**
     * Reads options in pairs, each flag followed by its value, and matches flags
     * case-insensitively. For example, "-o out -i stats.csv" sets outDir to "out" and
     * inputFilename to "stats.csv". A flag given as the last argument makes args[i+1] throw
     * ArrayIndexOutOfBoundsException, which the catch turns into usage(). An unknown flag also
     * calls usage(). Because usage() exits, the method either returns true or ends the process.
     */
    private boolean parseArgs(String [] args)
    {
        boolean retValue = false;
        
        try {
            for (int i=0; i<args.length; i+=2)
            {
                if (args[i].toLowerCase().equals("-t") || args[i].toLowerCase().equals("--template"))
                    templateFilename = args[i+1];
                else if (args[i].toLowerCase().equals("-o") || args[i].toLowerCase().equals("--outdir"))
                    outDir = args[i+1];
                else if (args[i].toLowerCase().equals("-i") || args[i].toLowerCase().equals("--input"))
                    inputFilename = args[i+1];
                else {
                    System.out.println("unknown parameter '"+args[i]+"'");
                    usage();
                }
            
            }
            retValue = true;
        } catch (Exception e) {
            e.printStackTrace();
            usage();
        }
        return retValue;
    }
    
    
    /**
     * Prints a one-line usage hint and terminates the JVM with status -1; callers never continue
     * after it.
     */
    private void usage()
    {
        System.out.println("usage: BFStatistic");
        System.exit(-1);
    }
    
    /**
     * Reads the input file line by line after skipping two header lines. A line starting with
     * "200" opens a new Game from its date, time, server, map, mode, rounds and time limit fields.
     * Every other non-blank line becomes a Player of the current game. Returns null on any error
     * that escapes the per-player catch, such as a missing file or a game line with too few
     * fields.
     */
    private Logfile parseLogfile()
    {
        Logfile logfile = new Logfile();
        BufferedReader in = null;
        Game g = null;
        String line = null;
        
        try {
            in = new BufferedReader(new FileReader(inputFilename));
            // skip the two header lines
            in.readLine();
            in.readLine();
            
            while ((line=in.readLine()) != null) {
                // Empty fields are kept, so ",," gives an empty field and no later field shifts.
                Enumeration tok = TextSplitter.split(line, ",").elements();
                
                
                // A game is added to the logfile only once the next game line or the end of input
                // shows it is complete.
                if (line.startsWith("200")) {
                    if (g != null)
                        logfile.addGame(g);
                    g = new Game();
                    g.setDate((String)tok.nextElement());
                    g.setTime((String)tok.nextElement());
                    g.setServerName((String)tok.nextElement());
                    g.setMap((String)tok.nextElement());
                    g.setMode((String)tok.nextElement());
                    // An unparseable rounds or time limit value becomes 9999 instead of failing
                    // the line. A missing field makes nextElement throw NoSuchElementException,
                    // which the outer catch handles by discarding the whole logfile.
                    try {
                        g.setRounds(Integer.parseInt((String)tok.nextElement()));
                    } catch (NumberFormatException e) {
                        g.setRounds(9999);
                    }
                    try {
                        g.setTimeLimit(Integer.parseInt((String)tok.nextElement()));
                    } catch (NumberFormatException e) {
                        g.setTimeLimit(9999);
                    }
                } else {
                    if (line.trim().length() == 0)
                        System.out.println("skipping empty line (this is no error, don't be worried)");
                    else {
                        // A bad player line is reported and skipped, and the rest of the game is
                        // kept. A player line that comes before any game line leaves g null, so
                        // g.addPlayer throws and the line is skipped here.
                        try {
                            Player p = new Player();
                            p.setName((String)tok.nextElement());
                            p.setTeam((String)tok.nextElement());
                            p.setScore(Integer.parseInt((String)tok.nextElement()));
                            p.setFrags(Integer.parseInt((String)tok.nextElement()));
                            p.setDeaths(Integer.parseInt((String)tok.nextElement()));
                            
                            // Ping and ip are optional trailing fields: a line with only five
                            // fields still yields a player with ping 0 and ip "unknown".
                            if (tok.hasMoreElements())
                                p.setPing(Integer.parseInt((String)tok.nextElement()));
                            else {
                                System.out.println("warning: malformed input file! missing ping time in line '"+line+"' was replaced with '0' (this is not a critical error)");
                                p.setPing(0);
                            }
                            
                            if (tok.hasMoreElements())
                                p.setIp((String)tok.nextElement());
                            else {
                                System.out.println("warning: malformed input file! missing ip in line '"+line+"' was replaced with 'unknown' (this is not a critical error)");
                                p.setIp("unknown");
                            }
                            g.addPlayer(p);
                        } catch (Exception e) {
                            System.out.println("Error ("+e.toString()+") parsing line (entry will be ignored): "+line);
                        }
                    }
                }
            }
            // Adds the last game, because no following game line exists to flush it.
            if (g != null)
                logfile.addGame(g);
        } catch (Exception e) {
            // Returning null tells run to stop without writing a page.
            logfile = null;
            System.out.println("Error while parsing the folowing line:\n\n"+line+"\n\n");
            e.printStackTrace();
        } finally
        {
            if (in != null)
                try { in.close(); } catch (Exception ignore) {}
        }
        return logfile;
    }
    
    /**
     * Writes to a file named index.html inside outDir; FileWriter replaces any existing file. A
     * write failure is printed and not rethrown.
     */
    private void writeOutput(String html)
    {
        BufferedWriter out = null;
        
        try {
            out = new BufferedWriter(new FileWriter(outDir+File.separator+"index.html"));
            out.write(html);
        } catch (Exception e) {
            System.out.println("Error ("+e.toString()+") writing the page");
        } finally {
            if (out != null)
                try { out.close(); } catch (Exception ignore) {};
        }
    }
    
    /**
     * Pairs each search string with the replacement at the same index and applies them in this
     * order: tabs become spaces, runs of spaces collapse to one, spaces beside angle brackets go,
     * and line breaks are dropped. Because of this order, "<p>\n  a  </p>" becomes "<p> a</p>":
     * the space that followed the newline survives, since "> " is checked before the newline is
     * removed.
     */
    private String compress(String html)
    {
        String search[] = {"\t", "  ", " <", "> ", "\n", "\r"};
        String replace[] = {" ", " ", "<", ">", "", ""};
        return encodeString(html, search, replace);
    }
    
    /**
     * For each search string, splits the buffer on it and rejoins the pieces with the replacement,
     * repeating until a split yields a single piece. Repeating matters where a replacement
     * recreates a match. For example, four spaces split on "  " give three empty pieces, which are
     * joined as "  "; the next pass gives " ".
     */
    private String encodeString(String _msg, String suchen[], String ersetzen[])
    {
        if (_msg.equals(""))
            return _msg;
        
        StringBuffer retValue = new StringBuffer().append(_msg);
        
        for (int n=0; n<suchen.length; n++) {
            boolean done = false;
            while (!done) {
                Vector temp = split(retValue.toString(), suchen[n], false);
                // A single piece means the search string no longer occurs; the rebuild below then
                // just copies the text back.
                done = (temp.size() == 1);
                retValue.setLength(0);
                for (int i=0; i<temp.size()-1;)
                    retValue.append(temp.elementAt(i++)+ersetzen[n]);
                retValue.append(temp.elementAt(temp.size()-1));
            }
        }
        
        return retValue.toString();
    }
    
    /**
     * Cuts the text at each non-overlapping occurrence of the separator, scanning left to right,
     * and returns the pieces without separators, so n occurrences give n+1 pieces. For example,
     * "a,,b" split on "," gives "a", "" and "b". With ignoreCase the search runs on lowercase
     * copies, but the pieces are taken from the original text.
     */
    private Vector split (String textDatei, String trennzeichen, boolean ignoreCase)
    {
        Vector tempVector = new Vector();
        int lastHit=0, currentHit;
        
        if (ignoreCase)
            currentHit = textDatei.toLowerCase().indexOf(trennzeichen.toLowerCase());
        else
            currentHit = textDatei.indexOf(trennzeichen);
        
        while (currentHit != -1) {
            tempVector.add(textDatei.substring(lastHit, currentHit));
            lastHit = currentHit + trennzeichen.length();
            if (ignoreCase)
                currentHit = textDatei.toLowerCase().indexOf(trennzeichen.toLowerCase(), lastHit);
            else
                currentHit = textDatei.indexOf(trennzeichen, lastHit);
        }
        
        // always keep the (possibly empty) tail so a trailing separator is still replaced
        tempVector.add(textDatei.substring(lastHit));
        return tempVector;
    }
    
    
}
