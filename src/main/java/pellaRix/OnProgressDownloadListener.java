/*
 * Receives download progress; the service treats a percent of -1 as failure.
 */
package pellaRix;

public interface OnProgressDownloadListener {
	public void onProgressDownload(int percent, int downloadedSize, int fileSize);
}
