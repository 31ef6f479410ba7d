package cn.sylevan.video.client;

import android.view.View;

class EditClickListener implements View.OnClickListener {
    final UserFragment fragment;

    EditClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Tab 0 is history and tab 1 is favorites, matching the pager's page order; any other
        // index does nothing.
        switch (fragment.selectedTab) {
            case 0:
                fragment.historyFragment.startEditMode();
                break;
            case 1:
                fragment.favoriteFragment.startSelection();
                break;
        }
    }
}
