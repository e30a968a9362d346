/*
 * Plain holder of one list entry's public fields; only ViewType has a default, true.
 */
package help;

public class listItem {

	public boolean ViewType = true;

	public String name;
    public String description;
	public String type;
	public  String img;
	public int id;
	public String url;
	public int fev;
	public String date;
	public String imgLarg;
}
