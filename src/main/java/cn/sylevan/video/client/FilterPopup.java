/*
 * Builds and shows a drop-down tag filter under the title bar, with one block per dimension
 * holding an "all" cell followed by that dimension's tags in fixed-width rows. The selection lives
 * in selectedTags, keyed by dimension name, so each dimension holds at most one tag; the
 * constructor seeds it from tags already applied. Cell clicks go to TagClickListener or
 * ClearDimensionListener, which change selectedTags, clear filterContainer and call buildFilters
 * again, since colors are only set while views are built. The commit button hands the map to
 * FilterCommitListener.
 */
package cn.sylevan.video.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sylevan.video.client.domain.ImChannel;
import cn.sylevan.video.client.domain.ImDimension;
import cn.sylevan.video.client.domain.ImTag;
import cn.sylevan.video.client.util.DensityUtils;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签筛选
 */
class FilterPopup implements View.OnClickListener {
    LinearLayout filterContainer = null;
    Context context;
    PopupWindow popupWindow;
    /**
     * Shared with the click listeners: the key is the dimension name and the value is the one tag
     * chosen in it.
     */
    Map<String, ImTag> selectedTags = new HashMap<String, ImTag>();
    ArrayList<ImDimension> dimensions;
    ImChannel channel;
    private View popupView;
    private ImoveTitleBar titleBar;
    private DisplayMetrics displayMetrics;

    /**
     * context must be an Activity that holds the title bar, because it is cast to one here.
     */
    public FilterPopup(Context context, ImChannel channel, ArrayList<ImDimension> dimensions, ArrayList<ImTag> tags) {
        titleBar = (ImoveTitleBar) ((Activity) context).findViewById(R.id.titleBar);

        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        this.context = context;
        this.dimensions = dimensions;
        this.channel = channel;

        // Each incoming tag goes under the first dimension whose tag list contains it. A tag found
        // in no dimension is dropped, and a later tag in the same dimension replaces an earlier
        // one.
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                ImTag t = tags.get(i);
                for (int j = 0; j < dimensions.size(); j++) {
                    ImDimension d = dimensions.get(j);
                    if (d.getTags().contains(t)) {
                        selectedTags.put(d.getName(), t);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (dimensions.size() == 0) return;
        //加载筛选弹框内容 
        if (popupView == null && dimensions != null) {
            popupView = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_filter_pop, null);

            Button commit = (Button) popupView.findViewById(R.id.commitBtn);
            filterContainer = (LinearLayout) popupView.findViewById(R.id.showTypeLayout);
            commit.setOnClickListener(new FilterCommitListener(this));

            //遍历要筛选的维度 
            //获取每种维度下有哪些tag（filterContainer内会包含多个layout，每个layout代表一类filter） 
            buildFilters();
            showPopup();
        } else {
            popupWindow.showAsDropDown(titleBar);
        }
    }

    /**
     * 根据维度获取布局
     */
    //找到显示维度的filterContainer，然后addView，即可把新的filter加在filterContainer里面 
    final void buildFilters() {

        // Appends views to filterContainer without clearing it, so callers that rebuild must call
        // removeAllViews first, as both listeners do.
        if (dimensions.size() == 0) return;
        int count = dimensions.size();
        for (int i = 0; i < count; i++) {
            final ImDimension dimension = dimensions.get(i);

            List<ImTag> tags = dimension.getTags();
            // 标签维度下如果没有标签，不显示
            if (tags.size() == 0) continue;
            //dimensionLayout 维度布局视图
            LinearLayout dimensionLayout = new LinearLayout(context);

            TextPaint textViewPaint;
            int maxTextWidth = 0;
            int singleVisibleTagCount;
            int tagWidth;

            int tagContainerPaddingLeft = DensityUtils.dip2px(context, 20);
            int tagContainerPaddingRight = DensityUtils.dip2px(context, 5);
            int dimensionLayoutPaddingTop = DensityUtils.dip2px(context, 0);
            int dimensionLayoutPaddingBottom = DensityUtils.dip2px(context, 0);

            int tagsCount = tags.size();
            // Measures every tag name at text size 16 and keeps the widest as an int, which
            // decides between five and three cells per row.
            for (int m = 0; m < tagsCount; m++) {
                float perTagWidth = maxTextWidth;
                textViewPaint = new TextPaint();
                textViewPaint.setTextSize(16.0f);
                float currentTextWidth = textViewPaint.measureText(tags.get(m).getName());

                if (perTagWidth < currentTextWidth) {
                    maxTextWidth = (int) currentTextWidth;
                }
            }
            // This is a fifth of the screen width left after the side paddings; e.g. a 1080 px
            // screen with paddings of 60 and 15 px gives (1080 - 75) / 5 = 201.
            int usefulContainerWidth = (displayMetrics.widthPixels
                    - tagContainerPaddingLeft - tagContainerPaddingRight) / 5;

            // If the widest name, scaled by scaledDensity, fits in that fifth with 10 px to spare,
            // rows hold five cells; otherwise they hold three wider cells.
            if (maxTextWidth * displayMetrics.scaledDensity < usefulContainerWidth - 10) {
                singleVisibleTagCount = 5;
            } else {
                singleVisibleTagCount = 3;
            }

            LinearLayout.LayoutParams dimensionLayoutParam =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Every dimension block except the last gets a 20 dp gap below it.
            if (i != count - 1) {
                dimensionLayoutParam.setMargins(0, 0, 0, DensityUtils.dip2px(context, 20));
            }

            dimensionLayout.setPadding(tagContainerPaddingLeft, dimensionLayoutPaddingTop,
                    tagContainerPaddingRight, dimensionLayoutPaddingBottom);
            dimensionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dimensionLayout.setOrientation(LinearLayout.VERTICAL);

            //添加TextView，即要显示的维度名称 
            TextView dimensionTxt = new TextView(context);
            dimensionTxt.setText(dimension.getName());
            dimensionTxt.setTextColor(Color.GRAY);

            // Each cell, and the dimension title, takes an equal share of the padded width; with
            // the 1005 px above, that is 201 px for five cells or 335 px for three.
            tagWidth = (displayMetrics.widthPixels - tagContainerPaddingLeft - tagContainerPaddingRight) / singleVisibleTagCount;
            LinearLayout.LayoutParams dimensionLayoutParam2 = new LinearLayout.LayoutParams(tagWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            dimensionTxt.setLayoutParams(dimensionLayoutParam2);
            dimensionLayout.addView(dimensionTxt);

            //行数：标签数加上“全部”一项，按每行数量向上取整 
            int lineCount = -1;
            // For example, 7 tags plus "all" make 8 cells; with 5 per row, 8 % 5 = 3, so there are
            // 8 / 5 + 1 = 2 rows.
            if ((tagsCount + 1) % singleVisibleTagCount == 0) {
                lineCount = (tagsCount + 1) / singleVisibleTagCount;
            } else {
                lineCount = (tagsCount + 1) / singleVisibleTagCount + 1;
            }

            // Starts at -1 because the "all" cell in the first row also runs the increment, so the
            // first real tag is read at index 0.
            int tagsIndex = -1;

            LinearLayout.LayoutParams lineLayoutParam;
            LinearLayout.LayoutParams tagLayoutParam;
            for (int n = 0; n < lineCount; n++) {
                LinearLayout lineLayout = new LinearLayout(context);
                lineLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Every row except the last gets a 10 dp gap below it.
                if (n != lineCount - 1) {
                    lineLayoutParam.setMargins(0, 0, 0, DensityUtils.dip2px(context, 10));
                }
                for (int q = 0; q < singleVisibleTagCount; q++) {
                    TextView tagTxt = new TextView(context);
                    tagTxt.setSingleLine();
                    tagTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    //设置布局属性 
                    tagLayoutParam = new LinearLayout.LayoutParams(tagWidth, LinearLayout.LayoutParams.MATCH_PARENT);

                    // The first cell is always "all". It is red when this dimension has no
                    // selected tag, and clicking it clears the dimension.
                    if (n == 0 && q == 0) {
                        if (selectedTags.get(dimension.getName()) == null) {
                            tagTxt.setTextColor(Color.RED);
                        } else {
                            tagTxt.setTextColor(Color.BLACK);
                        }
                        tagTxt.setText(context.getString(R.string.filter_lable_all));
                        tagTxt.setOnClickListener(new ClearDimensionListener(this, dimension));
                    } else {
                        // The last row may be short, so the loop stops once every tag has a cell.
                        if (tagsIndex >= tags.size()) {
                            break;
                        }

                        ImTag item = tags.get(tagsIndex);

                        tagTxt.setText(item.getName());
                        // containsValue checks the whole map, so a tag is red if it is selected
                        // under any dimension.
                        if (selectedTags.containsValue(item)) {
                            tagTxt.setTextColor(Color.RED);
                        } else {
                            tagTxt.setTextColor(Color.BLACK);
                        }
                        // The tag travels on the view so that TagClickListener can read it back.
                        tagTxt.setTag(item);
                        tagTxt.setOnClickListener(new TagClickListener(this, dimension));
                    }
                    tagsIndex++;
                    lineLayout.addView(tagTxt, tagLayoutParam);
                }
                dimensionLayout.addView(lineLayout, lineLayoutParam);
            }
            filterContainer.addView(dimensionLayout, dimensionLayoutParam);
        }
    }

    /**
     * 显示筛选菜单
     */
    private void showPopup() {

        // The popup is full width and as tall as its content; it is created only once, from the
        // first branch of onClick.
        popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.setFocusable(true);

        ColorDrawable cd = new ColorDrawable(0xEECCCCCC);
        popupWindow.setBackgroundDrawable(cd);

        // Anchored under the title bar, the same anchor used when the popup is shown again.
        popupWindow.showAsDropDown(titleBar);
    }
}
