package cn.sylevan.video.client;

import android.view.View;
import android.widget.TextView;

/** listening to clicks of tabs.
 * This listener knows about its position in all tabs, and change {@link UserFragment#viewPager} to
 * locate to the correct Fragment. Clicks are ignored while in edit mode.
 */
class TabClickListener implements View.OnClickListener{
    final UserFragment fragment;
    private final int tabIndex;

    TabClickListener(UserFragment f, int tabIndex) {
        fragment = f;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        // While editing, the tab, indicator and page all stay unchanged.
        if (!fragment.isEditMode()) {
            // Same indicator swap as the page listener; selectedTab is set before setCurrentItem
            // so the page callback reads the new tab as previous.
            TextView text = (TextView) fragment.tabStrip.getChildAt(fragment.selectedTab);
            text.setCompoundDrawables(null, null, null, null);
            ((TextView) fragment.tabStrip.getChildAt(tabIndex)).setCompoundDrawables(null, null, null, fragment.indicator);
            fragment.selectedTab = tabIndex;
            fragment.viewPager.setCurrentItem(tabIndex);
        }
    }
}
