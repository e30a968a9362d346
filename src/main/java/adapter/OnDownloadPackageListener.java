/*
 * Callback that reports whether a download succeeded, together with an item id.
 */
package adapter;

public interface OnDownloadPackageListener {
    void onDownloadPackage(boolean successDownload , int itemId);
}
