/*
 * Turns a touch on the search box into editing mode: it takes focus, switches to a text input
 * type, and still passes the touch on to the box.
 */
package cn.sylevan.video.client;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

class SearchTouchListener implements View.OnTouchListener {
    final SearchActivity activity;

    SearchTouchListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.setFocusableInTouchMode(true);
        v.setFocusable(true);
        v.requestFocus();
        // jump to input mode
        activity.searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        // The event is forwarded by hand because this listener returns true and so consumes it.
        // Without this, the box would not place the cursor or handle the tap itself.
        activity.searchEdit.onTouchEvent(event);

        // When results are showing, the overlays stay hidden so the results remain in view;
        // otherwise the history list appears.
        if (activity.resultContainer.getVisibility() == View.VISIBLE) {
            activity.popularGrid.setVisibility(View.GONE);
            activity.historyList.setVisibility(View.GONE);
            activity.clearHistoryButton.setVisibility(View.GONE);
        } else {
            activity.popularGrid.setVisibility(View.GONE);
            activity.historyList.setVisibility(View.VISIBLE);
            if (activity.searchEdit.getText().length() > 0) {
                activity.clearHistoryButton.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
