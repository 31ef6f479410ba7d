/*
 * Clears DetailActivity's downloadRequested flag, reached through QualityChoiceListener and then
 * ResolveTask, when the re-download prompt is declined.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {

    final QualityChoiceListener owner;

    DownloadCancelListener(QualityChoiceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.owner.downloadRequested = false;
    }
}
