/*
 * Opens the feedback library's screen when its settings preference is clicked, creating a new
 * agent on the SettingsActivity for each click.
 */
package cn.sylevan.video.client;

import android.preference.Preference;

import com.umeng.fb.FeedbackAgent;

class FeedbackClickListener implements Preference.OnPreferenceClickListener {
    FeedbackClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FeedbackAgent agent = new FeedbackAgent(activity);
        agent.startFeedbackActivity();
        return true;
    }

    final SettingsActivity activity;
}
