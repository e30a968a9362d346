package news;

/**
 * One news item read from the server, with the id of the notification that shows it.
 */
public class notificationClass {

    public String id;
    public String title;
    public String txt;
    public String position;
    public String img;
    public int n_id;
}
