/*
 * Receives the result of a manual update check, re-enables the preference, and then shows either
 * the update agent's own dialog or a plain message dialog.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.preference.Preference;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateResponseListener implements UmengUpdateListener {
    UpdateResponseListener(UpdateCheckClickListener owner, Preference preference) {
        super();
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse responseInfo) {
        preference.setEnabled(true);
        String message = null;
        // Statuses 0 and 7 hand off to the agent's dialog and leave message null. Status 1 and
        // every other status set the text for the alert below.
        switch (updateStatus) {
        case 0:
        case 7:
            UmengUpdateAgent.showUpdateDialog(this.owner.activity, responseInfo);
            break;
        case 1:
            message = "目前已经是最新版";
            break;
        default:
            message = "暂时无法检测更新";
            break;
        }
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            builder.setTitle(R.string.app_name);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
        // Unregisters itself, so this listener handles only the single check it was registered
        // for.
        UmengUpdateAgent.setUpdateListener(null);
    }

    final UpdateCheckClickListener owner;
    private final Preference preference;
}
