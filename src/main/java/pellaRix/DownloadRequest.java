/*
 * Downloads one url to a file on a new thread and reports progress through
 * OnProgressDownloadListener. The chaining setters downloadPath, filepath and listener must run
 * before download(), because the thread reads those fields. Data goes to filepath plus .tmp, and a
 * Range header resumes from the temp file's length. A final file that already exists is reported
 * as complete without any request. The listener gets (percent, downloaded, total): 100,100,100 for
 * done and -1,-1,-1 for a 4xx status, a missing length or an I/O failure. Every listener call is
 * posted through G.HANDLER.
 */
package pellaRix;

import android.util.Log;

import ir.taltadex.fehrestbaha.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadRequest  {

    private String downloadPath;
    private String filepath;
    private OnProgressDownloadListener listener;
    private boolean simulate;
    private int downloadedSize;
    public static OnProgresDownloadAdapter adapter;
    private int totalSize = 0;
    private int percent;
    private volatile boolean cancel = false;
    int lastPercent = 0;
    boolean resume = false;
    public   boolean downloading = false;

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getTotalSize() {
        return totalSize;
    }
    public int getPercent(){return percent;}

    /**
     * downloading is set to the opposite of cancel.
     */
    public void setCancel(boolean can) {

       cancel = can;
       downloading = !can;
    }
    public boolean getCancel(){
        return cancel;
    }

    public DownloadRequest download () {
        Thread downloadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // A cancel left from an earlier run, or set before this thread starts, is cleared,
                // so each download() starts uncancelled.
                if (cancel) {
                    cancel = false;
                }

                try {
                    URL url;
                    HttpURLConnection urlConnection;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    downloading =true;
                    url = new URL(downloadPath);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    String tmpFilepath = filepath + ".tmp";
                    File f = new File(filepath);
                    if (f.exists()) {
                        G.HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressDownload(100, 100, 100);
                            }
                        });

                        return;
                    } else {
                        // The partial data goes to tmpFilepath; filepath stays the final path, so a
                        // rerun checks and resumes the same files.
                        Log.d("file name" , tmpFilepath);
                        File dir = new File(G.DIR_PDF);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        f = new File(tmpFilepath);
                        // resume a partial download from where the temp file ends
                        if (f.exists()) {
                            // totalSize is 0 on a fresh request, so an empty temp file sends no
                            // Range header and is overwritten. A 300-byte temp file sends
                            // bytes=300- and counts those 300 bytes as already downloaded.
                            if (f.length() != totalSize){
                                downloadedSize = (int) f.length();
                                urlConnection.setRequestProperty("Range", "bytes=" + f.length() + "-");
                                totalSize = (int) f.length();
                                resume = true;
                            }
                        } else {
                            urlConnection.setRequestProperty("Range", "bytes=" + 0 + "-");
                        }

                        urlConnection.connect();
                        // A server that ignores Range sends the whole file, which is then written
                        // from the start.
                        if (resume && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            resume = false;
                            downloadedSize = 0;
                            totalSize = 0;
                        }
                        // After a 206 reply the content length covers only the missing part, so
                        // the total is the part on disk plus the remainder: 300 plus 700 gives
                        // 1000. getContentLength is -1 when unknown, so a fresh request without a
                        // length falls below 1.
                        totalSize+=urlConnection.getContentLength();
                        if (urlConnection.getResponseCode() / 100 == 4 || totalSize < 1) {
                            G.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgressDownload(-1, -1, -1);
                                }
                            });
                            return;
                        } else if(totalSize <= downloadedSize){
                            HelperIO.copyFile(tmpFilepath,filepath);
                            G.HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgressDownload(100, 100, 100);
                                }
                            });
                            return;
                        }
                        InputStream in = urlConnection.getInputStream();
                        byte[] buff = new byte[G.DOWNLOAD_BUFFER_SIZE];
                        FileOutputStream out = null;
                        // On resume the temp file is appended to; otherwise it is truncated and
                        // written from byte 0.
                        if (resume) {
                            out = new FileOutputStream(tmpFilepath, true);
                        } else {
                            out = new FileOutputStream(tmpFilepath);
                        }
                        int len;
                        // cancel is checked after each read, so a pause stops the loop within one
                        // buffer, and the temp file keeps the bytes for a later resume.
                        while ((len = in.read(buff)) > 0 && !cancel) {
                            out.write(buff, 0, len);
                            downloadedSize += len;
                            // Example: 512 of 2048 bytes gives 25.
                            percent = (int) (((float)downloadedSize * 100 / totalSize));
                            if (listener != null) {
                                final int finalDownloadedSize = downloadedSize;
                                G.HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Several posts can queue before any of them runs. percent
                                        // and lastPercent are read when each one runs, so the
                                        // listener fires once per change of percent, plus when the
                                        // captured size reaches the total.
                                        if (lastPercent != percent || finalDownloadedSize == totalSize) {
                                            listener.onProgressDownload(percent, finalDownloadedSize, totalSize);
                                            lastPercent = percent;
                                        }
                                    }
                                });

                            }
                        }
                        out.close();
                        in.close();
                        urlConnection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed connection or transfer is reported as -1,-1,-1, as a 4xx status is.
                    G.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressDownload(-1, -1, -1);
                        }
                    });
                }


                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        downloadThread.start();
        return this;
    }

    public DownloadRequest downloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public DownloadRequest filepath(String path) {
        filepath = path;
        return this;
    }

    public DownloadRequest listener(OnProgressDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest simulate(boolean simulate) {
        this.simulate = simulate;
        return this;
    }

    /**
     * AddToPaused compares this url to decide whether to cancel this request.
     */
    public String getDowladPath() {
        return downloadPath;
    }
}
