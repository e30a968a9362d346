/*
 * Callback that carries download progress to a UI adapter.
 */
package pellaRix;

public interface OnProgresDownloadAdapter {
	public void OnProgresDownloadAdapter(int p, int downloadedSize, int fileSize);
}
