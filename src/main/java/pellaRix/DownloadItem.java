/*
 * Holds one download's display data and progress. CalculatePercent turns DlSize of fileSize into a
 * whole percent, so 250 of 1000 gives 25.
 */
package pellaRix;

public class DownloadItem {

	public String name;
	public String type;
	public DownloadRequest requset;
	public String description;
	public String img;
	public String date;
	/**
	 *  Number in Percent
	 */
	public int percent;
	public double fileSize;
	public double DlSize;
	public int id;

	public  int CalculatePercent(){

		percent = (int) (100.0F * (float) DlSize / fileSize);

		return percent;
	}

}
