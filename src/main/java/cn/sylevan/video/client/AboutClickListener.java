/*
 * Opens AboutActivity when the settings preference it is attached to is clicked, using the owning
 * SettingsActivity to build and start the intent.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.preference.Preference;

class AboutClickListener implements Preference.OnPreferenceClickListener {
    AboutClickListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity.getApplicationContext(),
                AboutActivity.class);
        activity.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }

    final SettingsActivity activity;
}
