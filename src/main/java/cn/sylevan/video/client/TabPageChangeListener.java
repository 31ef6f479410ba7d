/*
 * Keeps the tab strip's indicator in step with the pager when a page is swiped or set. It moves
 * the bottom drawable from the old selected tab to the new one.
 */
package cn.sylevan.video.client;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

/** listening to page changing of ViewPager. */
class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final UserFragment fragment;

    TabPageChangeListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int newPage) {
        // selectedTab still holds the old page here, so its indicator is cleared before the field
        // moves.
        TextView text = (TextView) fragment.tabStrip.getChildAt(fragment.selectedTab);
        text.setCompoundDrawables(null, null, null, null);
        ((TextView) fragment.tabStrip.getChildAt(newPage)).setCompoundDrawables(null, null, null, fragment.indicator);
        // Updating after drawing lets the next change clear the right tab, and lets
        // EditClickListener act on the shown page.
        fragment.selectedTab = newPage;
    }
}
