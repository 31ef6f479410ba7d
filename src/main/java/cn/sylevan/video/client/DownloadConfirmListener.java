/*
 * Holds the download arguments captured when QualityChoiceListener found an existing record for
 * the chosen episode and quality. If the user confirms the prompt, it starts that download.
 */
package cn.sylevan.video.client;

import android.content.DialogInterface;

import java.util.Map;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final QualityChoiceListener owner;
    private final String url;
    private final int quality;
    private final String title;
    private final String name;
    private final String extension;
    private final Map headers;

    DownloadConfirmListener(QualityChoiceListener owner, String url, int quality, String title, String name, String extension, Map headers) {
        this.owner = owner;
        this.url = url;
        this.quality = quality;
        this.title = title;
        this.name = name;
        this.extension = extension;
        this.headers = headers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // sourceId and videoId are read from the activity at click time, not when the listener was
        // built.
        owner.owner.owner.startDownload(url, owner.owner.owner.sourceId, quality, title, owner.owner.owner.videoId, name, extension, headers);
    }
}
