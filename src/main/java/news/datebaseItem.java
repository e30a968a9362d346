/*
 * Plain holder for one row of like_read's notification or view table.
 */
package news;

public class datebaseItem {

    public String date;
    public String time;
    public String like;
    public String read;
    public String m_id;

}
