/*
 * Opens the screen that matches the tapped banner's type. Video and topic banners open in-app
 * activities keyed by the banner id, short videos open the player with the banner URL, and web
 * pages open in whatever app handles a VIEW intent.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.sylevan.video.client.domain.enums.ImBannerType;

class BannerClickListener implements View.OnClickListener {
    private final RecommendFragment.Banner item;
    private final ImBannerType bannerType;
    final RecommendFragment host;

    BannerClickListener(RecommendFragment host, ImBannerType bannerType, RecommendFragment.Banner item) {
        this.host = host;
        this.bannerType = bannerType;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Only these four types do anything; any other value of the enum falls through and the tap
        // is ignored.
        switch (bannerType) {
            case NORMAL_VIDEO:
                Intent detailIntent = new Intent(host.getActivity(), DetailActivity.class);
                detailIntent.putExtra("videoId", item.getId());
                host.startActivity(detailIntent);
                break;
            case SHORT_VIDEO:
                Intent shortVideo = new Intent(host.getActivity(), CyberPlayerActivity.class);
                shortVideo.putExtra("video-page-url", item.getUrl());
                // The player is always given an empty name here, because the banner itself carries
                // no video name.
                shortVideo.putExtra("video-name", "");
                host.startActivity(shortVideo);
                break;
            case TOPIC:
                Intent topicIntent = new Intent(host.getActivity(), TopicVideosActivity.class);
                topicIntent.putExtra("topicId", item.getId());
                host.startActivity(topicIntent);
                break;
            case WEB_PAGE:
                String url = item.getUrl();
                if (!url.startsWith("http"))
                    url = "http://" + url;
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                host.getActivity().startActivity(it);
                break;
        }
    }
}
