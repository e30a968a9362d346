/*
 * Receives Pushe push messages and stores them as news rows when the content object carries both a
 * title and a body. A field counts as absent when its value is the literal text "null". The image
 * URL is optional and falls back to an empty string.
 */
package ir.taltadex.fehrestbaha;

import android.util.Log;

import co.ronash.pushe.PusheListenerService;

import news.database;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {

    //This method gets called once the message arrived
    @Override
    public void onMessageReceived(JSONObject message, JSONObject content) {
        //Get the contents of the message here

        Log.i("Pushe", "Custom json Message: "+ message.toString());

        // An empty content object is skipped entirely, and nothing is stored.
        if(content.length()!=0)
        try {

                // getString throws JSONException if a key is missing. That exception is caught
                // below, so such a message is logged and dropped.
                if(!content.getString("title").equals("null") && !content.getString("content").equals("null"))
                {

                    String title=content.getString("title");
                    String contentNews=content.getString("content");
                    String imageUrl="";
                    if(!content.getString("imageUrl").equals("null"))
                        imageUrl=content.getString("imageUrl");


                    database db = new database(MyPushListener.this);
                    db.insertNews("",title,contentNews,"0",imageUrl);



                }

        } catch (JSONException e) {
            Log.e("", "Exception in parsing json", e);
        }
    }
}
