/*
 * Receives the share SDK's result callbacks and reports each outcome twice. First it posts a
 * status-bar notification straight from the callback. Then it posts a toast Runnable to the given
 * Handler, which shows the toast on that handler's thread. The three callbacks differ only in the
 * string resource they use.
 */
package cn.sylevan.video.client.util;

import android.content.Context;
import android.os.Handler;

import cn.sylevan.video.client.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class ShareActionListener implements PlatformActionListener {
    private final Context context;
    private final Handler handler;

    ShareActionListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        SharePopupHelper.showNotification(
                context.getResources().getString(
                        R.string.share_failed), context);
        // Posting through the handler lets the toast be made on the handler's looper thread,
        // whichever thread the SDK calls back on.
        handler.post(new ShareFailedToast(this,context));
    }

    @Override
    public void onComplete(final Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        SharePopupHelper.showNotification(
                context.getResources().getString(
                        R.string.share_completed), context);
        handler.post(new ShareCompletedToast(this,context));
    }

    @Override
    public void onCancel(final Platform platform, int i) {
        SharePopupHelper.showNotification(
                context.getResources().getString(
                        R.string.share_canceled), context);
        handler.post(new ShareCanceledToast(this,context));
    }
}
