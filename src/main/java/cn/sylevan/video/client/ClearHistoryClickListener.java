/*
 * Clears the stored search history when tapped, then hides the button, since there is nothing left
 * to clear.
 */
package cn.sylevan.video.client;

import android.view.View;

class ClearHistoryClickListener implements View.OnClickListener {
    final SearchActivity activity;

    ClearHistoryClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clearHistory();
        activity.clearHistoryButton.setVisibility(View.GONE);
    }
}
