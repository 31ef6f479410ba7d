/*
 * Handles a click on a dimension's "all" cell in the filter popup. It drops that dimension's tag
 * from the shared selection map, and only when a tag was actually removed does it rebuild the
 * popup's filter views so the colors update.
 */
package cn.sylevan.video.client;

import android.view.View;

import cn.sylevan.video.client.domain.ImDimension;
import cn.sylevan.video.client.domain.ImTag;

// 清除维度的点击监听器
class ClearDimensionListener implements View.OnClickListener {
    final FilterPopup owner;
    private final ImDimension dimension;

    ClearDimensionListener(FilterPopup owner, ImDimension dimension) {
        this.owner = owner;
        this.dimension = dimension;
    }

    @Override
    public void onClick(View v) {
        ImTag removed = owner.selectedTags.remove(dimension.getName());
        if (removed != null) {
            owner.filterContainer.removeAllViews();
            owner.buildFilters();
        }
    }
}
