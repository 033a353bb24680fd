/*
 * Holds one entry of the recent readings list: the prayer title used to find it in the database,
 * its database id, whether it is current, and how far it was read.
 */
package gr.dorvomex.athonitetime.ui.proseyxhtario;

import java.io.Serializable;

public class RecentReading  implements Serializable {
    /**
     * This is -1 until the loader thread finds the prayer by title.
     */
    public int readingID;
    public boolean selected = false;
    public String readingName;
    public double percentageRead  = 0.0;

    public RecentReading(int reading, boolean select, String name, double percentage)
    {
        readingID = reading;
        selected = select;
        readingName = name;
        percentageRead = percentage;
    }
}
