/*
 * Runs queued downloads one at a time as a foreground service that shows a progress notification.
 * A start command with extras takes the next item from the shared DownloadHandlerClass when none
 * is current, starts a DownloadRequest whose listener updates the notification, and calls
 * showNotification to go foreground. When a download completes, the listener copies the finished
 * .tmp file to its final name and tells the handler. On completion or error it sends the service
 * another start command while items are still waiting. The handler, the current item and the
 * reload callback are static, so they outlive a single service instance.
 */
package pellaRix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import ir.taltadex.fehrestbaha.DownloadActivity;
import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;

import java.io.File;

public class DownloadService extends Service {
	/**
	 * Set by showNotification and reused by the progress listener, so showNotification must run
	 * before progress is drawn.
	 */
	NotificationManager mNotifyManager;
	public static ReloadList reload;
	NotificationCompat.Builder mBuilder;
	/**
	 * One id serves startForeground, notify and cancel, so each progress update replaces the
	 * foreground notification.
	 */
	int id = 1;
	public static DownloadItem mDownloadItem;
	public static DownloadHandlerClass mDownloadHandler;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Created once per process and kept static, so the queue survives new service instances.
		if (mDownloadHandler == null)
			mDownloadHandler = new DownloadHandlerClass(getApplicationContext());

			// A sticky restart delivers a null intent, which skips starting a download.
			if (intent != null) {
				if (intent.getExtras() != null) {

					DownloadRequest request = new DownloadRequest();
					OnProgressDownloadListener progres = new OnProgressDownloadListener() {
						@Override
						public void onProgressDownload(int percent, int downloadedSize, int fileSize) {
							// The adapter hears every callback, including the -1 error signal,
							// before any check below.
							if (DownloadRequest.adapter != null)
								DownloadRequest.adapter.OnProgresDownloadAdapter(percent, downloadedSize, fileSize);
							if (mDownloadHandler.GetNowDownloading() == null) {
								stopForeground(true);
								return;
							}
							String url = mDownloadHandler.GetNowDownloading().url;
							// A percent of -1 marks a failed download.
							if (percent == -1) {
								Toast.makeText(G.context, getString(R.string.dl_error), Toast.LENGTH_SHORT).show();
								mDownloadHandler.changeToDlError();
								mDownloadHandler.RemoveDownload(url);
								mNotifyManager.cancel(id);
								stopForeground(true);
								if (mDownloadHandler.GetWaitingSize() > 0) {
									Intent in = new Intent(G.context, DownloadService.class);
									in.putExtra("url", "s");
									G.context.startService(in);
								}
								return;
							}
							// A callback reporting more than the file size changes nothing.
							if (downloadedSize > fileSize)
								return;
							String txt = mDownloadHandler.GetNowDownloading().name;
							mBuilder.setContentTitle(txt);
							mBuilder.setProgress(100, percent, false);
							mBuilder.setContentText("" + percent+ "%");
							mNotifyManager.notify(id, mBuilder.build());
							url = mDownloadHandler.GetNowDownloading().url;
							// Equal sizes mean the download is complete.
							if (downloadedSize == fileSize) {
								// Adding 7 skips "direct/". For ".../direct/a/b.pdf" this gives
								// "/a_b.pdf". Without "direct/", indexOf is -1 and the cut starts
								// at index 6.
								url = url.substring(url.indexOf("direct/") + 7, url.length());
								url = "/" + url.replace("/", "_");
								// The .tmp file is deleted even if the copy fails; a failed copy
								// removes the cut-short file, so the item shows as missing.
								if (!HelperIO.copyFile(G.DIR_PDF + url + ".tmp", G.DIR_PDF+ url))
									new File(G.DIR_PDF + url).delete();
								File f = new File(G.DIR_PDF + url+ ".tmp");
								if (f.exists())
									f.delete();
								mDownloadHandler.FinishDownload();
								mDownloadItem = null;
								if (mDownloadHandler.GetWaitingSize() > 0) {
									// onStartCommand only checks that extras exist and never reads
									// this url value; the next item comes from GetNextDownloading.
									Intent in = new Intent(G.context, DownloadService.class);
									in.putExtra("url",
											mDownloadHandler.GetNextUrl());
									G.context.startService(in);
								} else
									stopForeground(true);
							}
						}
					};
					// A start command while an item is current starts nothing new and only
					// refreshes the activity listener below.
					dbDownloadItem item = mDownloadHandler.GetNowDownloading();
					if (item == null) {

						item = mDownloadHandler.GetNextDownloading();
						if (item == null)
							return Service.START_STICKY;
						String url = item.url;
						// This must map the url exactly as the completion branch does, or that
						// branch would look for a different .tmp file.
						url = url.substring(url.indexOf("direct/") + 7, url.length());
						url = "/" + url.replace("/", "_");
						mDownloadItem = new DownloadItem();
						mDownloadItem.img = item.img;
						mDownloadItem.name = item.name;
						mDownloadItem.type = item.item_type;
						request.downloadPath(item.url).filepath(G.DIR_PDF + url)
								.listener(progres).simulate(false);
						request.setCancel(false);
						mDownloadItem.requset = request;
						mDownloadItem.requset.download();
						showNotification(getApplicationContext());
						DownloadDatabase mDownloadDatabase = new DownloadDatabase(
								G.context);
						mDownloadDatabase.UpdateRecord("0", item.DB_ID);
						if (reload != null)
							reload.Reload(true);
					}
				}
			}

			// Replaced on every start command; it leaves the foreground only when no items wait.
			DownloadActivity.l = new adapterListener() {

				@Override
				public void CancelNotification(boolean value) {
					if (mDownloadHandler.GetWaitingSize() == 0)
						stopForeground(true);
				}
			};

		// Asks the system to recreate the service after it is killed, which delivers a null
		// intent.
		return Service.START_STICKY;
	}

	public void showNotification(Context context) {
		// Drops any previous foreground notification before building a fresh one at zero progress.
		stopForeground(true);
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		String txt = "";
		if (mDownloadItem != null)
			txt = mDownloadItem.name;
		mBuilder.setContentTitle(txt)
				.setContentText(getString(R.string.wait)).setSmallIcon(R.drawable.icon);
		mBuilder.setProgress(100, 0, false);
		mBuilder.setAutoCancel(false);
		// Tapping the notification opens DownloadActivity.
		Intent resultIntent = new Intent(context, DownloadActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, 0);

		mBuilder.setContentIntent(resultPendingIntent);
		Notification n = mBuilder.build();
		n.flags = Notification.FLAG_FOREGROUND_SERVICE;
		startForeground(id, n);
	}

}
