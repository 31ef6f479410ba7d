/*
 * Click handler for the WeChat Moments share button. It closes the popup first, then looks up the
 * Moments platform. If the platform is not valid it shows a toast and stops. Otherwise it builds
 * Moments share parameters from the ShareInfoProvider, with the same title, text, link and image
 * as the WeChat listener. It then posts a "sharing" notification, binds a ShareActionListener and
 * starts the share, so the result comes back as a notification and a toast posted to the handler.
 */
package cn.sylevan.video.client.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sylevan.video.client.DetailActivity;
import cn.sylevan.video.client.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

class WechatMomentsClickListener implements View.OnClickListener {
    private final PopupWindow window;
    private final Context context;
    private final DetailActivity.ShareInfoProvider shareInfo;
    private final Handler handler;

    WechatMomentsClickListener(PopupWindow window, Context context, DetailActivity.ShareInfoProvider shareInfo, Handler handler) {
        this.window = window;
        this.context = context;
        this.shareInfo = shareInfo;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
        Platform weChatCircle = ShareSDK.getPlatform(context,
                WechatMoments.NAME);

        // An invalid platform ends here with a short toast; nothing is shared and no listener is
        // bound.
        if (!weChatCircle.isValid()) {
            Toast.makeText(context, "未安装微信客户端",
                    Toast.LENGTH_SHORT).show();
        } else {
            WechatMoments.ShareParams weChatCircleSp = new WechatMoments.ShareParams();
            // The title puts fixed text before the provider's title, and the link adds the
            // provider's video id as a query parameter.
            weChatCircleSp.title = "我正在看#" + shareInfo.getTitle();
            weChatCircleSp.text = shareInfo.getDescription();
            weChatCircleSp.url = "http://video.example/webmenu/_videoPlay.do?videoid=" + shareInfo.getVideoId();
            weChatCircleSp.imageUrl = shareInfo.getImageUrl();
            weChatCircleSp.shareType = 6;
            SharePopupHelper.showNotification(
                    context.getResources().getString(
                            R.string.sharing),
                    context);
            // The listener is bound before share is called, so every result callback for this
            // share reaches it.
            SharePopupHelper.bindShareListener(weChatCircle,context,handler);
            weChatCircle.share(weChatCircleSp);
        }
    }
}
