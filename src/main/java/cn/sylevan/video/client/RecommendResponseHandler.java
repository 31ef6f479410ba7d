/*
 * Turns the recommendations response into banner pages and channel rows on the fragment. On
 * success, while the fragment is attached, it hides the status view, parses the banners and passes
 * them to showBanners, then parses the channels with their videos into a new ChannelAdapter for
 * the list, and finally stops the list's refresh and load-more indicators. On error it shows the
 * status view over the fragment's root view with a retry listener that starts a new request.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.view.ViewGroup;

import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImBannerType;
import cn.sylevan.video.client.util.HttpJsonTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecommendResponseHandler extends HttpJsonTask {
    final RecommendFragment fragment;

    RecommendResponseHandler(RecommendFragment fragment, Context context, int messageId) {
        super(context, messageId);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        // A detached fragment has no activity; the whole response is then dropped, and the
        // indicators are left as they are.
        if (this.fragment.getActivity() != null) {
            this.fragment.statusView.hide();
            // Any missing key or wrong value type throws JSONException and stops all parsing at
            // that point; if that happens among the banners, showBanners is never called.
            try {
                List<RecommendFragment.Banner> banners = new ArrayList<RecommendFragment.Banner>();
                JSONArray jsonBanners = json.getJSONArray("banners");
                for (int i = 0; i < jsonBanners.length(); i++) {
                    JSONObject jsonBanner = jsonBanners.getJSONObject(i);
                    RecommendFragment.Banner banner = this.fragment.new Banner();
                    banner.setId(jsonBanner.getInt("id"));
                    banner.setTitle(jsonBanner.getString("title"));
                    // A type outside the ImBannerType range skips only that banner: if there were
                    // four types, 4 or -1 would be dropped while the loop goes on.
                    int type = jsonBanner.getInt("type");
                    ImBannerType[] bannerTypes = ImBannerType.values();
                    if (type < 0 || type >= bannerTypes.length)
                        continue;
                    banner.setType(bannerTypes[type]);
                    banner.setImage(jsonBanner.getString("image"));
                    banner.setCornerIcon(jsonBanner.getString("corner-icon"));
                    // Only non-NORMAL_VIDEO banners must carry a url; for normal-video banners the
                    // key is not read at all.
                    if (banner.getType() != ImBannerType.NORMAL_VIDEO)
                        banner.setUrl(jsonBanner.getString("url"));
                    banners.add(banner);
                }
                // Banners are shown before the channels are parsed, so a failure in the channel
                // data leaves the new banners on screen while the list keeps its old adapter.
                this.fragment.showBanners(banners);

                List<RecommendFragment.Channel> channels = new ArrayList<RecommendFragment.Channel>();
                JSONArray jsonChannels = json.getJSONArray("channels");
                for (int i = 0; i < jsonChannels.length(); i++) {
                    JSONObject jsonChannel = jsonChannels.getJSONObject(i);
                    RecommendFragment.Channel channel = this.fragment.new Channel();
                    channel.setId(jsonChannel.getString("id"));
                    channel.setName(jsonChannel.getString("name"));
                    channel.setIcon(jsonChannel.getString("icon"));
                    // Stored as a raw int, which ChannelAdapter later compares against ImCoverType
                    // ordinals.
                    channel.setCoverType(jsonChannel.getInt("cover-type"));
                    JSONArray jsonVideos = jsonChannel.getJSONArray("videos");
                    List<ImVideo> bean = new ArrayList<ImVideo>();
                    for (int j = 0; j < jsonVideos.length(); j++) {
                        JSONObject jsonVideo = jsonVideos.getJSONObject(j);
                        ImVideo videoItem = new ImVideo();
                        videoItem.setId(jsonVideo.getInt("id"));
                        videoItem.setName(jsonVideo.getString("name"));
                        videoItem.setCover(jsonVideo.getString("cover-image"));
                        videoItem.setDescription(jsonVideo.getString("description"));
                        videoItem.setDescription2(jsonVideo.getString("description2"));
                        videoItem.setCornerIcon(jsonVideo.getString("corner-icon"));
                        videoItem.setRating(jsonVideo.getDouble("rating"));
                        videoItem.setPlayedCount(jsonVideo.getInt("played-count"));

                        bean.add(videoItem);
                    }
                    channel.setVideos(bean);
                    channels.add(channel);
                }
                RecommendFragment.ChannelAdapter adapter = this.fragment.new ChannelAdapter(this.fragment.getActivity(), R.layout.item_recommend_channel, R.id.categoryName, channels);
                this.fragment.listView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a parse failure too, so the pull-to-refresh indicator stops whenever
            // the fragment is attached.
            this.fragment.listView.stopRefresh();
            this.fragment.listView.stopLoadMore();
        }
    }

    @Override
    protected void onError(JSONObject json) {
        // Retry goes back through loadRecommends, which creates a new handler rather than reusing
        // this one.
        this.fragment.statusView.show((ViewGroup) this.fragment.getView(), new RecommendRetryClickListener(this));
    }
}
