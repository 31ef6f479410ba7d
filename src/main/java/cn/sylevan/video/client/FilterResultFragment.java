/*
 * Shows one channel's videos narrowed by a set of tags, fetched page by page into a grid. onCreate
 * reads the channel, tags and dimensions from the arguments. onCreateView draws the applied tags
 * as chips, joins their ids for the request, sets up the grid and asks for page 0, while
 * onActivityCreated puts a filter button on the title bar that opens a FilterPopup seeded with the
 * same tags. VideoPageTask fills videos, advances page and attaches the adapter; LoadMoreListener
 * calls loadVideos for further pages, and VideoItemClickListener opens a chosen video.
 */
package cn.sylevan.video.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylevan.video.client.domain.ImChannel;
import cn.sylevan.video.client.domain.ImDimension;
import cn.sylevan.video.client.domain.ImTag;
import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImCoverType;
import cn.sylevan.video.client.util.DensityUtils;
import cn.sylevan.video.client.util.ImageLoader;
import cn.sylevan.video.client.util.LoadMoreHelper;
import cn.sylevan.video.client.util.TimeFormatter;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.util.ArrayList;
import java.util.List;

public class FilterResultFragment extends Fragment implements View.OnClickListener {
    VideoAdapter adapter;
    LoadMoreHelper loadMoreHelper;
    GridView gridView;
    /**
     * Backs the adapter; VideoPageTask appends each page's videos to it.
     */
    List<ImVideo> videos;
    /**
     * The number of the next page to request: it starts at 0 and VideoPageTask raises it after
     * each successful response.
     */
    int page;
    /**
     * Copied from the channel, it decides which screen a clicked video opens.
     */
    boolean live;
    private int coverType;
    private ArrayList<ImDimension> dimensions;
    private ArrayList<ImTag> tags;
    private String tagIds;
    private LinearLayout tagsContainer;
    private int channelId;
    /**
     * Screen width divided by the column count; the adapter derives cover height from it.
     */
    private int columnWidth;
    private ImChannel channel;
    TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a channel, because its id, cover type and live flag are read
        // straight away; tags may be absent.
        Bundle b = this.getArguments();
        dimensions = b.getParcelableArrayList("dimensionsList");
        channel = b.getParcelable("channel");
        channelId = channel.getId();
        tags = b.getParcelableArrayList("tags");
        coverType = channel.getCoverType();
        live = channel.isLive();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImoveTitleBar titleBar = (ImoveTitleBar) getActivity().findViewById(R.id.titleBar);
        titleBar.setLeftButtonMode(ImoveTitleBar.MODE_MENU);
        titleBar.clearActions();
        // Seeding the popup with the current tags makes them show as already chosen when it opens.
        titleBar.addAction(new ImoveTitleBar.TitleBarAction(R.drawable.ic_filter, new FilterPopup(getActivity(), channel, dimensions, tags)));
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_result, null);

        tagsContainer = (LinearLayout) view.findViewById(R.id.layoutTagsContainer);
        emptyView = (TextView) view.findViewById(R.id.lblEmptyFilterResult);

        ((HorizontalScrollView) tagsContainer.getParent()).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((Button) view.findViewById(R.id.clearBtn)).setOnClickListener(this);
        // 创建标签
        StringBuilder sb = new StringBuilder();
        // Walks the tags from last to first, so chips and ids come out reversed: tags with ids 3
        // then 7 give chips 7, 3 and tagIds "7,3". With no tags, tagIds is empty.
        if (tags != null && tags.size() != 0) {
            for (int i = tags.size() - 1; i >= 0; i--) {
                ImTag t = tags.get(i);
                TextView btn = new TextView(getActivity().getApplicationContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                param.setMargins(DensityUtils.dip2px(getActivity().getApplicationContext(), 10f), 0, 0, 0);

                btn.setPadding(DensityUtils.dip2px(getActivity().getApplicationContext(), 14f), 6,
                        DensityUtils.dip2px(getActivity().getApplicationContext(), 14f), 6);
                btn.setText(t.getName());
                btn.setTextColor(Color.BLACK);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                btn.setBackgroundResource(R.drawable.shape_bg_rectangle);

                tagsContainer.addView(btn, param);
                // A comma follows every id except the one at index 0, which is written last.
                sb.append(t.getId());
                if (i > 0)
                    sb.append(",");
            }
        }

        tagIds = sb.toString();

        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
        gridView.setEmptyView((ViewGroup) view.findViewById(android.R.id.empty));

        // 列表左右两边添加间隙
        gridView.setPadding(DensityUtils.dip2px(getActivity().getApplicationContext(), 5f),
                DensityUtils.dip2px(getActivity().getApplicationContext(), 0f),
                DensityUtils.dip2px(getActivity().getApplicationContext(), 5f), 0);

        // Portrait covers use three columns; all other cover types use two.
        int columns = 2;
        if (coverType == ImCoverType.PORTRAIT.ordinal()) {
            columns = 3;
        }
        gridView.setNumColumns(columns);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);

        // For example, a 1080 px wide screen with three columns gives 360 px per column.
        columnWidth = metrics.widthPixels / columns;
        videos = new ArrayList<ImVideo>();
        adapter = new VideoAdapter(getActivity(), videos, coverType);
        page = 0;
        // The adapter is not attached here; VideoPageTask sets it on the grid after the first
        // successful page.
        loadVideos();
        gridView.setOnItemClickListener(new VideoItemClickListener(this));
        // Later pages are requested through LoadMoreListener when the helper reports that the grid
        // needs more.
        loadMoreHelper = new LoadMoreHelper(gridView, new LoadMoreListener(this));
        loadMoreHelper.enable();
        return view;
    }

    final void loadVideos() {
        // The empty notice is hidden on every request, and VideoPageTask shows it again only when
        // a page comes back with no videos.
        emptyView.setVisibility(View.INVISIBLE);
        // The query carries the channel id, the comma-separated tag ids, a page size of 24 and the
        // current page number.
        String url = "http://video.example:8080/v4/videos/channel" + "?id=" + channelId + "&tags=" + tagIds + "&page-size="
                + 24 + "&page=" + page;

        new VideoPageTask(this, getActivity()).execute(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // 清空筛选标签
        case R.id.clearBtn:
            // Clearing the filter replaces this fragment with the unfiltered view of the same
            // channel.
            ChannelFragment cf = ChannelFragment.newInstance(channelId);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layoutRoot, cf).commit();
            break;
        default:
            break;
        }

    }

    /**
     * Fills grid cells from the videos list, sizing covers from the enclosing fragment's
     * columnWidth.
     */
    class VideoAdapter extends ArrayAdapter<ImVideo> {

        private int coverType;

        public VideoAdapter(Context context, List<ImVideo> objects, int coverType) {
            // Resource id 0 is passed because getView inflates its own layout.
            super(context, 0, objects);
            this.coverType = coverType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New cells are inflated and their child views cached in a ViewHolder; recycled cells
            // reuse the holder kept as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_subchannel, null);

                holder.cover = (ImageView) convertView.findViewById(R.id.imgCover);
                holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
                holder.rating = (TextView) convertView.findViewById(R.id.lblRating);
                holder.description = (TextView) convertView.findViewById(R.id.lblDescription);
                holder.mask = convertView.findViewById(R.id.viewMask);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImVideo video = getItem(position);

            // Cover and mask both get the cover type's ratio times the column width as their
            // height, so cells in a grid line up.
            float coverRatio = coverType == ImCoverType.PORTRAIT.ordinal() ? ImCoverType.PORTRAIT.getRatio()
                    : ImCoverType.LANDSCAPE.getRatio();
            int coverHeight = (int) (coverRatio * columnWidth);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
            params.height = coverHeight;
            holder.cover.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) holder.mask.getLayoutParams();
            params.height = coverHeight;
            holder.mask.setLayoutParams(params);

            ImageLoader.getInstance().display(getContext(), video.getCover(), holder.cover, R.drawable.ic_stub);

            holder.title.setText(video.getName());
            holder.rating.setText(TimeFormatter.formatRating(video.getRating()));
            holder.description.setText(video.getDescription());

            return convertView;
        }

        /**
         * Caches a cell's child views so that findViewById runs once per inflated cell.
         */
        private class ViewHolder {
            private ImageView cover;
            private TextView title;
            private TextView rating;
            private TextView description;
            public View mask;
        }
    }
}
