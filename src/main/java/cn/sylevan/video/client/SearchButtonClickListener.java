/*
 * Starts a new search from the typed keyword after hiding the history, suggestion and keyboard
 * overlays. Empty keywords and keywords over 20 characters are refused with a toast.
 */
package cn.sylevan.video.client;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

class SearchButtonClickListener implements View.OnClickListener {
    final SearchActivity activity;

    SearchButtonClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Removing focus from the box also stops the focus listener from reopening the history
        // list; SearchClearClickListener makes the box focusable again.
        activity.searchEdit.setFocusable(false);
        activity.historyList.setVisibility(View.GONE);
        activity.clearHistoryButton.setVisibility(View.GONE);
        activity.popularGrid.setVisibility(View.GONE);

        activity.hideKeyboard();

        // The keyword is trimmed, so input made only of spaces counts as empty.
        activity.keyword = activity.searchEdit.getText().toString().trim();
        if (activity.keyword.isEmpty()) {
            Toast.makeText(activity, R.string.search_keyword_empty, Toast.LENGTH_SHORT).show();
        } else if (activity.keyword.length() > 20) {
            Toast.makeText(activity, R.string.search_keyword_length, Toast.LENGTH_SHORT).show();
        } else {
            // The page resets; the new search turns load-more on again, since a last page or an
            // error may have turned it off.
            activity.page = 0;
            activity.search(true);
        }
    }
}
