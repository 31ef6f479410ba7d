/*
 * Closes the search screen by finishing its activity when the back control is tapped.
 */
package cn.sylevan.video.client;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final SearchActivity activity;

    FinishClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
