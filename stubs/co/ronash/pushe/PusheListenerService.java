// Stand-in for the Pushe library's listener service. A message delivered to it (an intent whose
// extras "message" and "content" hold JSON objects) is handed to onMessageReceived.
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PusheListenerService extends Service {

    public abstract void onMessageReceived(JSONObject message, JSONObject content);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                String message = intent.getStringExtra("message");
                String content = intent.getStringExtra("content");
                onMessageReceived(new JSONObject(message == null ? "{}" : message),
                        new JSONObject(content == null ? "{}" : content));
            } catch (JSONException e) {
                Log.e("Pushe", "Malformed message", e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
