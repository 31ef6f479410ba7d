/*
 * Shows the share panel and holds the helpers the share listeners call. showSharePopup inflates
 * the panel and gives each of the two share buttons a listener that closes the popup and starts a
 * share. The dismiss button gets a listener that only closes it. A share click posts a "sharing"
 * notification, binds a ShareActionListener through bindShareListener and starts the share. The
 * result callback then calls showNotification again and posts a toast.
 */
package cn.sylevan.video.client.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sylevan.video.client.DetailActivity;
import cn.sylevan.video.client.R;
import cn.sharesdk.framework.Platform;

public class SharePopupHelper {

    /**
     * The popup spans the full width and is anchored to the bottom of the window that holds
     * viewToAttach; provider and handler go to both share listeners.
     */
    public static void showSharePopup(LinearLayout viewToAttach, Context context, DetailActivity.ShareInfoProvider provider, Handler handler) {
        View popupContent = LayoutInflater.from(context).inflate(R.layout.popup_share,
                null);
        PopupWindow mPopupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = popupContent.findViewById(R.id.imvShareWechatMoments);
        view.setOnClickListener(new WechatMomentsClickListener(mPopupWindow,context,provider,handler));

        view = popupContent.findViewById(R.id.imvShareWechat);
        view.setOnClickListener(new WechatClickListener(mPopupWindow,context,provider,handler));

        view = popupContent.findViewById(R.id.btnShareDismiss);
        view.setOnClickListener(new DismissClickListener(mPopupWindow));

        mPopupWindow.setAnimationStyle(R.style.popup_anim);
        mPopupWindow.setFocusable(true);
        // A background drawable set together with focusable lets a touch outside the popup, or the
        // back key, dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.showAtLocation(viewToAttach, Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();
    }

    static void bindShareListener(Platform platform, Context context, Handler handler) {
        // A new listener is created per share, carrying the context and handler its toasts will
        // use.
        platform.setPlatformActionListener(new ShareActionListener(context, handler));
    }

    static void showNotification(String notificationText, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_notification, notificationText,
                System.currentTimeMillis());
        notification.setLatestEventInfo(context, "", "",
                null);
        // Every call uses notification id 0, clearing it, posting, then clearing again, so no
        // notification from this method stays listed after it returns.
        manager.cancel(0);
        manager.notify(0, notification);
        manager.cancel(0);
    }

}
