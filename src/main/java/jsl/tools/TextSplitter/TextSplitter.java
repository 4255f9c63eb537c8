package jsl.tools.TextSplitter;

import java.util.Vector;

public class TextSplitter {
    /**
     * This two-argument form matches case-insensitively.
     */
    public static Vector split(String textDatei, String trennzeichen) {
        return split(textDatei, trennzeichen, true);
    }


    // Teilt einen Text in einzelne Bestandteile auf.
    // Liefert die aufgeteilten Bestandteile in einem Vector zurück.
    public static Vector split(String textDatei, String trennzeichen, boolean ignoreCase) {
        Vector tempVector = new Vector();
        int lastHit = 0;
        int currentHit;

        if (ignoreCase) {
            currentHit = textDatei.toLowerCase().indexOf(trennzeichen.toLowerCase());
        }
        else {
            currentHit = textDatei.indexOf(trennzeichen);
        }

        // Example: split("a,b,,c", ",") gives [a, b, "", c]. A leading delimiter yields a leading
        // empty part. An empty delimiter matches nowhere, so the text stays whole.
        while (currentHit != -1 && trennzeichen.length() > 0) {
            tempVector.add(textDatei.substring(lastHit, currentHit));
            lastHit = currentHit + trennzeichen.length();

            if (ignoreCase) {
                currentHit = textDatei.toLowerCase().indexOf(trennzeichen.toLowerCase(), lastHit);
            }
            else {
                currentHit = textDatei.indexOf(trennzeichen, lastHit);
            }
        }

        // The (possibly empty) tail is always kept, so "a," gives [a, ""].
        tempVector.add(textDatei.substring(lastHit));
        return tempVector;
    }


    // Mit dieser Funktion kann zu dem Kriterium replace ein suchstring übergeben werden, mit
    // dem, wenn gefunden wird, der Text ersetzt wird.
    public String replace(String msg, String search, String replace) {
        // Matches case-insensitively by default.
        return replace(msg, search, replace, true);
    }


    // Mit dieser Funktion kann zu dem Kriterium replace ein suchstring übergeben werden, mit
    // dem, wenn gefunden wird, der Text ersetzt wird.
    public String replace(String msg, String search, String replace, boolean ignoreCase) {
        Vector temp = split(msg, search, ignoreCase);

        if (temp.size() < 2) return msg; //wenn er nichts gefunden hat
        StringBuffer retValue = new StringBuffer();

        // Rejoins the parts with the replacement between them. For example, replace("a-b-c", "-",
        // "+") gives "a+b+c".
        retValue.append(temp.elementAt(0));
        for (int i = 1; i < temp.size(); i++) {
            retValue.append(replace);
            retValue.append(temp.elementAt(i));
        }

        return retValue.toString();
    }
}
