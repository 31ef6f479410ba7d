/*
 * Swaps a container's content for a network-failure view with a retry button, and later restores
 * it. show hides each child except ImoveTitleBar instances, records its visibility, and adds the
 * failure view filling the container. hide removes that view and restores the children from the
 * record. hide acts on the container passed to the most recent show.
 */
package cn.sylevan.video.client.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sylevan.video.client.R;
import cn.sylevan.video.client.widget.ImoveTitleBar;

import java.util.HashMap;
import java.util.Map;

public class NetFailView {
    private View failView;
    private Activity activity;
    private ViewGroup container;
    /**
     * Keys are the child views themselves. Entries are never removed, so a later show overwrites
     * them with the child's visibility at that time.
     */
    private Map<View, Integer> childVisibilities = new HashMap<View, Integer>();

    public NetFailView(Activity activity) {
        this.activity = activity;
    }

    public void show(final ViewGroup container, View.OnClickListener retryClickListener) {
        if (container == null) {
            return;
        }

        this.container = container;

        // The children are hidden and failView is added only on the first show after a hide; later
        // calls only rebind the retry listener, so nothing is added twice.
        if (failView == null) {
            failView = activity.getLayoutInflater().inflate(R.layout.view_net_fail, null);
            for (int idx = 0; idx < container.getChildCount(); idx++) {
                View v = container.getChildAt(idx);

                if (v instanceof ImoveTitleBar) {
                    continue;
                }
                // 记录原可见性后隐藏
                childVisibilities.put(v, v.getVisibility());
                v.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(failView, lp);
        }
        Button retryBtn = (Button) failView.findViewById(R.id.btnRetry);
        // A null listener, or a layout without btnRetry, leaves the button without a new handler.
        if (retryBtn != null && retryClickListener != null) {
            retryBtn.setOnClickListener(retryClickListener);
        }
    }

    public void hide() {
        if (container == null) {
            return;
        }
        if (failView != null) {
            container.removeView(failView);
            // The next show adds the view again and hides the children once more.
            failView = null;
        }
        // Children with no record become VISIBLE. That includes title bars and any views added
        // while the failure view was showing.
        for (int idx = 0; idx < container.getChildCount(); idx++) {
            View v = container.getChildAt(idx);
            Integer visibility = childVisibilities.get(v);
            if (visibility != null) {
                v.setVisibility(visibility);

            } else {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

}
