/*
 * Click handler for the WeChat share button. It closes the popup first, then looks up the WeChat
 * platform. If the platform is not valid it shows a toast and stops. Otherwise it fills share
 * parameters from the ShareInfoProvider, posts a "sharing" notification, binds a
 * ShareActionListener and starts the share, so the result comes back as a notification and a toast
 * posted to the handler.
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
import cn.sharesdk.wechat.friends.Wechat;

class WechatClickListener implements View.OnClickListener {
    private final PopupWindow window;
    private final Context context;
    private final DetailActivity.ShareInfoProvider shareInfo;
    private final Handler handler;

    WechatClickListener(PopupWindow window, Context context, DetailActivity.ShareInfoProvider shareInfo, Handler handler) {
        this.window = window;
        this.context = context;
        this.shareInfo = shareInfo;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
        Platform weChat = ShareSDK.getPlatform(context, Wechat.NAME);
        // An invalid platform ends here with a short toast; nothing is shared and no listener is
        // bound.
        if (!weChat.isValid()) {
            Toast.makeText(context, "未安装微信客户端",
                    Toast.LENGTH_SHORT).show();
        } else {

            Wechat.ShareParams weChatSp = new Wechat.ShareParams();
            // The title puts fixed text before the provider's title, and the link adds the
            // provider's video id as a query parameter.
            weChatSp.title = "我正在看#" + shareInfo.getTitle();
            weChatSp.text = shareInfo.getDescription();
            weChatSp.url = "http://video.example/webmenu/_videoPlay.do?videoid=" + shareInfo.getVideoId();
            weChatSp.imageUrl = shareInfo.getImageUrl();
            weChatSp.shareType = 6;
            SharePopupHelper.showNotification(
                    context.getResources().getString(
                            R.string.sharing),
                    context);
            // The listener is bound before share is called, so every result callback for this
            // share reaches it.
            SharePopupHelper.bindShareListener(weChat, context, handler);
            weChat.share(weChatSp);
        }
    }
}
