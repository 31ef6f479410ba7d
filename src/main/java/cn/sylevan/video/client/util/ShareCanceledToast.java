/*
 * Runnable that, when run, shows a short toast with the share-canceled string; ShareActionListener
 * posts it to a Handler, so it runs on that handler's thread.
 */
package cn.sylevan.video.client.util;

import android.content.Context;
import android.widget.Toast;

import cn.sylevan.video.client.R;

class ShareCanceledToast implements Runnable {

    final ShareActionListener listener;
    private final Context context;

    ShareCanceledToast(ShareActionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(
                context,
                context.getResources().getString(
                        R.string.share_canceled),
                Toast.LENGTH_SHORT)
                .show();
    }
}
