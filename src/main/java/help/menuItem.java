/*
 * Plain holder pairing a menu entry's text with the int img_resorce, both public.
 */
package help;

public class menuItem {

	public String text;
	public int img_resorce;
}
