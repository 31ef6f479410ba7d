/*
 * Watches a settings view group and, on devices below API 11, hides the first ImageView inside the
 * first child of each added view. Removals are ignored, and from API 11 on, additions are left
 * untouched.
 */
package cn.sylevan.video.client;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class SettingsHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    SettingsHierarchyListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Before API 11, hide the first icon in the added row
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Requires each added child to be a ViewGroup whose first child is also a ViewGroup,
            // or the casts fail. A child with no children gives a null row and is skipped.
            ViewGroup layout = (ViewGroup) child;
            ViewGroup row = (ViewGroup) layout.getChildAt(0);
            if (row != null) {
                int count = row.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = row.getChildAt(i);
                    if (view instanceof ImageView) {
                        view.setVisibility(View.GONE);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    final SettingsActivity activity;
}
