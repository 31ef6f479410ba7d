/*
 * Shows the videos of one topic in a grid. onCreate reads the display metrics and sizes the cover
 * image from the screen width. It reads the topic id from the intent, requests the current page
 * through TopicDetailTask, and wires the grid's empty view, item clicks and load-more helper.
 * VideoAdapter reuses row views through a ViewHolder and sizes each cover and mask from
 * columnWidth and the cover ratio.
 */
package cn.sylevan.video.client;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.LoadMoreHelper;
import cn.sylevan.video.client.util.NetFailView;
import cn.sylevan.video.client.util.TimeFormatter;
import cn.sylevan.video.client.domain.ImChannel;
import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImCoverType;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.util.ArrayList;
import java.util.List;

public class TopicVideosActivity extends FragmentActivity {

    /**
     * columnWidth is the pixel width used to size grid covers. It keeps the int default of 0 until
     * it is assigned.
     */
    int columnWidth;
    ImoveTitleBar titleBar;

    ImChannel channel;

    List<ImVideo> videos;
    VideoAdapter adapter;
    LoadMoreHelper loader;
    NetFailView netFailView;

    GridView gridView;
    TextView emptyLabel;

    /**
     * page starts at 0 and is sent as the page parameter of each request.
     */
    int page;

    private int topicId;
    ImageView coverView;

    DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicvideos);
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        netFailView = new NetFailView(this);
        // A missing "topicId" extra gives -1, which is then sent as the id.
        topicId = getIntent().getIntExtra("topicId", -1);
        titleBar = (ImoveTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("专题详情");
        titleBar.setLeftButtonMode(ImoveTitleBar.MODE_BACK);
        titleBar.refresh();

        coverView = (ImageView) findViewById(R.id.imgTopicCover);
        // The height keeps a 1080:480 width-to-height ratio. Multiplying before dividing keeps
        // precision: a 720-pixel-wide screen gives 720 * 480 / 1080 = 320.
        int bgImgHeight = metrics.widthPixels * 480 / 1080;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bgImgHeight);
        coverView.setLayoutParams(params);

        gridView = (GridView) findViewById(R.id.gridView);
        // A transparent selector removes the grid's default highlight on touch.
        gridView.setSelector(getResources().getDrawable(android.R.color.transparent));

        loadVideos();

        View emptyView = findViewById(android.R.id.empty);
        gridView.setEmptyView(emptyView);
        emptyLabel = (TextView) emptyView.findViewById(R.id.lblResultEmpty);

        videos = new ArrayList<ImVideo>();
        adapter = new VideoAdapter(this, videos);
        gridView.setOnItemClickListener(new TopicVideoClickListener(this));
        loader = new LoadMoreHelper(gridView, new TopicVideosLoadMoreListener(this));
        loader.enable();

    }

    /**
     * Builds the request with a page size of 24 and the current page and topicId. It then runs
     * TopicDetailTask on it, passing this activity twice.
     */
    final void loadVideos() {
        String url = "http://video-v4.videoclient.example:8080/v4/videos/topic"
                + "?id=" + topicId + "&page-size=" + 24 + "&page=" + page;

        new TopicDetailTask(this, this).execute(url);
    }

    /**
     * Adapter over the activity's videos list, inflating item_topic_video rows itself instead of
     * using a text resource.
     */
    class VideoAdapter extends ArrayAdapter<ImVideo> {

        public VideoAdapter(Context context, List<ImVideo> videos) {
            super(context, 0, videos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their child views cached in a ViewHolder tag. Recycled
            // rows reuse that tag and skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_topic_video, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.imgCover);
                holder.rating = (TextView) convertView.findViewById(R.id.lblRating);
                holder.description = (TextView) convertView.findViewById(R.id.lblDescription);
                holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
                holder.mask = convertView.findViewById(R.id.viewMask);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImVideo video = getItem(position);
            float ratio;

            // A channel whose cover type equals PORTRAIT's ordinal gets the portrait ratio. Any
            // other type gets landscape, and a null channel falls back to portrait.
            if (channel != null) {
                ratio = channel.getCoverType() == ImCoverType.PORTRAIT.ordinal() ? ImCoverType.PORTRAIT.getRatio() : ImCoverType.LANDSCAPE.getRatio();
            } else {
                ratio = ImCoverType.PORTRAIT.getRatio();
            }

            // Height is the column width scaled by the cover ratio; columnWidth is only set
            // outside onCreate, so while it is 0 every cover and mask collapses to height 0.
            int height = (int) (columnWidth * ratio);

            // The cover and the mask get the same height, so the mask covers the image exactly.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
            params.height = (int) (columnWidth * ratio);
            holder.cover.setLayoutParams(params);

            RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) holder.mask.getLayoutParams();
            maskParams.height = height;
            holder.mask.setLayoutParams(maskParams);


            // ImageLoader shows ic_stub in the cover view until the image is displayed.
            ImageLoader.getInstance().display(getContext(), video.getCover(), holder.cover, R.drawable.ic_stub);

            holder.title.setText(video.getName());
            holder.rating.setText(TimeFormatter.formatRating(video.getRating()));
            holder.description.setText(video.getDescription());
            return convertView;
        }

        private class ViewHolder {
            private ImageView cover;
            private TextView title;
            private TextView rating;
            private TextView description;
            public View mask;
        }
    }
}
