/*
 * Clears the search box and returns the screen to history mode: results and the error view are
 * hidden, and history, the clear-history button and the keyboard are shown.
 */
package cn.sylevan.video.client;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
    final SearchActivity activity;

    SearchClearClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The box may have been made non-focusable by a previous search, so focus is restored
        // before typing resumes.
        if (!activity.searchEdit.isFocused()) {
            activity.searchEdit.setFocusableInTouchMode(true);
            activity.searchEdit.setFocusable(true);
            activity.searchEdit.requestFocus();
        }

        // The failure view from an earlier search is hidden so it does not cover the history list.
        activity.netFailView.hide();
        activity.searchEdit.setText("");
        activity.popularGrid.setVisibility(View.GONE);
        activity.historyList.setVisibility(View.VISIBLE);
        activity.resultContainer.setVisibility(View.GONE);
        activity.clearHistoryButton.setVisibility(View.VISIBLE);
        activity.showKeyboard();
    }
}
