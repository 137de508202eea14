/*
 * Broadcast receiver that ignores the intent's contents and, on any broadcast it receives, hands
 * only the context to Sharing.syncContactsIfNeeded.
 */
package mobi.galrador.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.galrador.social.Sharing;

public class GReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Sharing.syncContactsIfNeeded(context);
    }
}
