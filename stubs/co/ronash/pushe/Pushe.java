// Stand-in for the Pushe push-notification library, which no registry serves. It keeps the one
// call the app makes; messages reach the app through PusheListenerService.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
