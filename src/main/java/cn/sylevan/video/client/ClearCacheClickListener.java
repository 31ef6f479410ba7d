/*
 * Asks the user to confirm clearing the cache. The positive button hands off to
 * ClearCacheConfirmListener, which does the clearing, and cancel only closes the dialog.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.preference.Preference;

class ClearCacheClickListener implements Preference.OnPreferenceClickListener {
    ClearCacheClickListener(SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Resets SettingsActivity's selectedIndex to 0 each time the dialog is opened.
        activity.selectedIndex = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.ok, new ClearCacheConfirmListener(
                        this)).setNegativeButton(R.string.cancel,
                        null).setCancelable(true);
        builder.setMessage("确认要清除缓存？");
        builder.show();
        return false;
    }

    final SettingsActivity activity;
}
