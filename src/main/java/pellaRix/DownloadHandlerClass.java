/*
 * Tracks in memory which download urls are queued, paused and in progress, and mirrors each change
 * into DownloadDatabase by setting db_type before insertDownload. WaitingUrl is the queue, and its
 * head becomes the next download. PausedUrl holds paused urls. DownloadingUrl is the current url,
 * with "" meaning none. These lists start empty for each instance and are not loaded from the
 * table.
 */
package pellaRix;

import adapter.DatabaseHelper;

import android.content.Context;
import android.widget.Toast;

import ir.taltadex.fehrestbaha.R;

import java.util.ArrayList;

public class DownloadHandlerClass {

    DownloadDatabase mDb;
    Context  mContext;
    private ArrayList<String> WaitingUrl = new ArrayList<String>();
    private String DownloadingUrl = "";
    private ArrayList<String>  PausedUrl = new ArrayList<String>();
    public DownloadHandlerClass(Context context){
        super();
        mContext = context;
        mDb = new DownloadDatabase(context);

    }

    /**
     * A current url counts only when it is longer than 5 characters, so "" gives false.
     */
    public boolean  DownloadExist(){
        if (DownloadingUrl.length() > 5){
            return true;
        }else {
            return false;
        }
    }

    /**
     * A url already in WaitingUrl is neither added again nor stored again.
     */
    public void addToDownload(dbDownloadItem item){
        if (WaitingUrl.indexOf(item.url) < 0){
            item.db_type = "1";
            mDb.insertDownload(item);
            WaitingUrl.add(item.url);
        }
    }

    public int GetWaitingSize(){

        return  WaitingUrl.size();
    }

    public String GetWaiting(int index){
        if (index < WaitingUrl.size()){
            return WaitingUrl.get(index);
        }else {
            return  "";
        }
    }

    /**
     * Returns null when nothing is downloading, because getItem rejects urls shorter than 3
     * characters.
     */
    public dbDownloadItem GetNowDownloading(){
        return mDb.getItem(DownloadingUrl);
    }

  public  void RemoveDownload(String url){
      if (PausedUrl.indexOf(url) >= 0){
          PausedUrl.remove(PausedUrl.indexOf(url));
      }

      if (WaitingUrl.indexOf(url) >= 0) {
          WaitingUrl.remove(WaitingUrl.indexOf(url));
      }

      if (DownloadingUrl.equalsIgnoreCase(url))
          DownloadingUrl ="";
  }

    /**
     * Needs a current download; with none, item is null and item.DB_ID throws.
     */
    public  void changeToDlError(){
        dbDownloadItem item = GetNowDownloading();
           mDb.UpdateRecord("4",item.DB_ID);
      }
    /**
     * Drops the current url from the queue, ignoring case, then makes the queue head current and
     * loads its row. An empty queue returns null and leaves DownloadingUrl unchanged.
     */
    public dbDownloadItem GetNextDownloading(){
        for (int i=0;i<WaitingUrl.size();i++){
            if (WaitingUrl.get(i).equalsIgnoreCase(DownloadingUrl)){
                WaitingUrl.remove(i);
            }
        }

        if (WaitingUrl.size()>0){
            DownloadingUrl = WaitingUrl.get(0);
            return mDb.getItem(DownloadingUrl);
        }else {
            return null;
        }

    }


    /**
     * If the request held in DownloadService.mDownloadItem has the same url, its cancel flag is
     * set, which stops that transfer's copy loop. The row is then stored with type 2.
     */
    public void AddToPaused(dbDownloadItem item){
        if (PausedUrl.indexOf(item.url) < 0){
            PausedUrl.add(item.url);
            if (WaitingUrl.indexOf(item.url) >= 0) {
                WaitingUrl.remove(WaitingUrl.indexOf(item.url));
            }
            if (DownloadingUrl.equalsIgnoreCase(item.url)){
                DownloadingUrl = "";
            }

            if(DownloadService.mDownloadItem!=null){
                if (DownloadService.mDownloadItem.requset.getDowladPath().equalsIgnoreCase(item.url)){
                    DownloadService.mDownloadItem.requset.setCancel(true);
                }
            }
            item.db_type = "2";
            mDb.insertDownload(item);
        }
    }

    public void AddToWaiting(dbDownloadItem item){

        if (WaitingUrl.indexOf(item.url) < 0){
            WaitingUrl.add(item.url);
            if (PausedUrl.indexOf(item.url) >= 0){
                PausedUrl.remove(PausedUrl.indexOf(item.url));
            }
            item.db_type = "1";
            mDb.insertDownload(item);
        }
    }

    /**
     * Needs DownloadingUrl to match a stored row, that row's img to parse as an integer, and its
     * name to have at least four /-separated parts. For name a/b/c/d, the toast shows d, then c.
     * The caller then waits 200 ms.
     */
    public void FinishDownload(){

        WaitingUrl.remove(DownloadingUrl);
        dbDownloadItem item = mDb.getItem(DownloadingUrl);
        DownloadingUrl = "";
        item.db_type = "3";

            int id = Integer.parseInt(item.img);
            DatabaseHelper db = new DatabaseHelper(mContext);
            db.setDownloadState(id, 1);
        mDb.insertDownload(item);
        Toast.makeText(mContext,mContext.getString(R.string.download_text_1)+" "+
                item.name.split("/")[3]+" "+mContext.getString(R.string.of)+" "+mContext.getString(R.string.reshteh)+" "+
                item.name.split("/")[2]+" "+mContext.getString(R.string.recived),Toast.LENGTH_LONG).show();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public String GetNextUrl(){
        if (WaitingUrl.size() > 0 ){
            return WaitingUrl.get(0);
        }
        return  null;
    }

    /**
     * The current url is counted only while it is still in WaitingUrl.
     */
    public int GetAllSize(){
        return WaitingUrl.size() + PausedUrl.size();
    }

}
