/*
 * Shows download records in a list, each row with a name, status text, an action button and a
 * progress bar. getView inflates or recycles a row and passes the item to ViewHolder.fill, which
 * compares the item's URL with the download currently held by DownloadService to find the active
 * row. For that row it writes type "0" to the shared DownloadDatabase and attaches a progress
 * listener to the running request. When the download completes, that listener reloads every record
 * from the database through Reload; other rows show a status picked from their db_type string.
 */
package pellaRix;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;

import java.util.ArrayList;

public class dlListAdapter extends BaseAdapter {

    public ArrayList<dbDownloadItem> items = new ArrayList<>();
    /**
     * Static, so every adapter instance shares one database object, and each new adapter replaces
     * it.
     */
    static DownloadDatabase mDatabase;

    public dlListAdapter(Context ctx, ArrayList<dbDownloadItem> arrayList) {
        // The caller's list becomes the backing list itself, so Reload later clears and refills
        // that same list object.
        items = arrayList;
        mDatabase = new DownloadDatabase(ctx);
    }

    /**
     * A null argument leaves the current rows untouched but still triggers a redraw.
     */
    public void Reload(ArrayList<dbDownloadItem> arrayList) {
        if (arrayList != null) {
            items.clear();
            items.addAll(arrayList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public dbDownloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        dbDownloadItem item = getItem(position);
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so lookups and styling run
        // only once per inflated view.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.dl_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        holder.fill(this, item, position);

        return convertView;
    }

    private static class ViewHolder {
        public ViewGroup layoutRoot;
        public TextView name, desc;
        public Button stop;
        public ProgressBar progres;

        public ViewHolder(View view) {
            layoutRoot = (ViewGroup) view.findViewById(R.id.layoutRoot);

            name = (TextView) view.findViewById(R.id.item_title);
            desc = (TextView) view.findViewById(R.id.dl_percent);
            stop = (Button) view.findViewById(R.id.dl_stop);
            progres = (ProgressBar) view.findViewById(R.id.dl_sekbar);

            name.setTypeface(G.mTypefaceContent);
            desc.setTypeface(G.mTypefaceContent);
            stop.setTypeface(G.mTypefaceContent);
            name.setTextColor(Color.WHITE);
            desc.setTextColor(Color.WHITE);
        }


        /**
         * Every widget is reset first because a recycled row still shows the text, visibility and
         * button label of whatever item it displayed before.
         */
        public void fill(final dlListAdapter listAdapter, final dbDownloadItem item, final int position) {
            name.setText(item.name);
            name.setSelected(true);
            desc.setText("");
            stop.setVisibility(View.VISIBLE);
            stop.setText(G.context.getString(R.string.puse));
            progres.setIndeterminate(true);

            String itemUrl = item.url;
            String downloadUrl = "";

            // When no download exists, downloadUrl stays empty, so only an item with an empty url
            // would count as running.
            if (DownloadService.mDownloadHandler.DownloadExist()) {
                downloadUrl = DownloadService.mDownloadHandler.GetNowDownloading().url;
            }

            // The running download is matched by URL, ignoring case. With nothing running, the
            // url stays empty.
            if (itemUrl.equalsIgnoreCase(downloadUrl)) {

                progres.setVisibility(View.VISIBLE);
                stop.setVisibility(View.VISIBLE);
                stop.setText(G.context.getString(R.string.puse));
                // The record is rewritten only when its stored type differs, which avoids a
                // database write on every redraw of the running row.
                if (!item.db_type.equals("0")) {
                    listAdapter.mDatabase.UpdateRecord("0", item.DB_ID);
                }
                item.db_type = "0";
            } else {
                progres.setVisibility(View.GONE);
                if (item.db_type.equals("0")) {
                    stop.setText(G.context.getString(R.string.enseraf));
                } else if (item.db_type.equals("1")) {
                    desc.setText(G.context.getString(R.string.in_quee));
                    stop.setText(G.context.getString(R.string.enseraf));
                } else if (item.db_type.equals("2")) {
                    desc.setText(G.context.getString(R.string.pused));
                    stop.setText(G.context.getString(R.string.continues));
                } else if (item.db_type.equals("3")) {
                    desc.setText(G.context.getString(R.string.dl_finish));
                    stop.setVisibility(View.INVISIBLE);
                } else {
                    desc.setText(G.context.getString(R.string.wait));
                    stop.setVisibility(View.INVISIBLE);
                }

            }

            // When the URL matched above, db_type has just been set to "0", so this block is
            // reached for the running row. A row stored as "0" that did not match is filtered out
            // by the URL check inside.
            if (item.db_type.equalsIgnoreCase("0")) {

                if (DownloadService.mDownloadItem != null) {
                    if (itemUrl.equalsIgnoreCase(downloadUrl)) {
                        progres.setVisibility(View.VISIBLE);
                        stop.setVisibility(View.VISIBLE);
                        stop.setText(G.context.getString(R.string.puse));

                        if (DownloadService.mDownloadItem.requset != null) {
                            // Receives progress updates of the running download and reloads the list when it completes
                            OnProgresDownloadAdapter temp = new OnProgresDownloadAdapter() {
                                @Override
                                public void OnProgresDownloadAdapter(int percent, int downloadedBytes, int fileLenght) {
                                    progres.setIndeterminate(false);

                                    // Float arithmetic keeps the fraction. For example, 512 of
                                    // 2048 bytes gives 100.0 * 512 / 2048 = 25, shown as "25%".
                                    int pc = (int) (100.0F * downloadedBytes / fileLenght);
                                    // Once fill has hidden the bar, for instance after the view
                                    // was reused for a non-running item, later callbacks no longer
                                    // change it.
                                    if ((progres.getVisibility() == View.VISIBLE)) {
                                        progres.setProgress(pc);
                                        desc.setText(pc + "%");
                                        if (!item.db_type.equalsIgnoreCase("0")) {
                                            listAdapter.mDatabase.UpdateRecord("0", item.DB_ID);
                                        }

                                        // Completion is accepted either from equal byte counts or
                                        // from a bar already at 100.
                                        if (fileLenght == downloadedBytes || progres.getProgress() == 100) {

                                            // The reload waits one second and then rebuilds every
                                            // row from the database, which is where the finished
                                            // status appears.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ArrayList<dbDownloadItem> items = listAdapter.mDatabase.getAll();
                                                    listAdapter.Reload(items);
                                                }
                                            }, 1000);
                                        }


                                    }

                                }
                            };
                            // Only one listener is kept on the request, so the most recently
                            // filled row for the running download is the one that receives
                            // updates.
                            DownloadService.mDownloadItem.requset.adapter = temp;
                        }

                    }
                }
            }
        }
    }


}
