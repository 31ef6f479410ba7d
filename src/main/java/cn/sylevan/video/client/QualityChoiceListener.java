/*
 * Runs when a quality is picked from ResolveTask's list. It chooses the mp4 or flv segments for
 * that quality and builds a display name for the video or episode. It then checks the download
 * records: a new key starts the download at once, while a matching record first asks for
 * confirmation through DownloadConfirmListener or DownloadCancelListener. The chain owner.owner
 * reaches the DetailActivity through ResolveTask.
 */
package cn.sylevan.video.client;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.sylevan.lua.LuaManager;
import cn.sylevan.lua.LuaResult;
import cn.sylevan.lua.VideoSegment;
import cn.sylevan.video.client.db.DownloadDao;
import cn.sylevan.video.client.domain.DownloadVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class QualityChoiceListener implements DialogInterface.OnClickListener {

    final ResolveTask owner;

    /**
     * qualities holds the display names in the dialog's order, so the clicked index selects one
     * directly.
     */
    private final ArrayList qualities;
    private final LuaResult result;
    private final String title;

    QualityChoiceListener(ResolveTask owner, ArrayList qualities, LuaResult result, String title) {
        this.owner = owner;
        this.qualities = qualities;
        this.result = result;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String qualityName = (String) qualities.get(which);
        int quality = LuaManager.getQualityByName(qualityName);

        List<VideoSegment> segments = result.getSegments("mp4", quality);
        String extension;
        // mp4 segments are preferred. An empty mp4 list switches to flv and the ".flv" extension.
        if (segments.size() == 0) {
            extension = ".flv";
            segments = result.getSegments("flv", quality);
        } else {
            extension = ".mp4";
        }

        // ResolveTask lists a name only when that quality had exactly one mp4 or one flv segment.
        // Only the first segment's URL and headers are used.
        String urlPart = segments.get(0).getUrl();

        String name;
        // Outside series mode the show name is used. In series mode the episode's own title is
        // used when episodes are named; otherwise the name is built as show name, a space, then
        // "第", the number and "集". For example, "Show" with episode 3 gives "Show 第3集".
        if (!owner.owner.seriesMode) {
            name = owner.owner.detail.getName();
        } else {
            DetailActivity.EpisodeInfo epsInfo = owner.owner.episodeAt(owner.owner.detail.getEpisodeIndex());

            if (owner.owner.detail.namedEpisodes) {
                name = epsInfo.getTitle();
            } else {
                name = owner.owner.detail.getName() + " " + "第" + epsInfo.getEpisodeNumber() + "集";
            }
        }

        DownloadDao dao = new DownloadDao(owner.owner);
        // The lookup uses videoId, downloadEpisode, sourceId and quality. A null result means no
        // record exists.
        DownloadVideo dv = dao.find(owner.owner.videoId, Integer.valueOf(owner.owner.downloadEpisode), owner.owner.sourceId, quality);

        // The key concatenates the four values with no separator. For example, videoId 12,
        // sourceId 3, episode 4 and quality 2 give "12342".
        String key = new StringBuilder().append(owner.owner.videoId).append(owner.owner.sourceId).append(owner.owner.downloadEpisode).append(quality).toString();
        Map<String, String> headers = segments.get(0).getHeaders();

        // A missing record, or one whose key differs, starts the download without asking. A
        // matching key shows the detail_prompt_msg confirmation instead.
        if (dv == null || !key.equals(dv.getKey())) {
            owner.owner.startDownload(urlPart, owner.owner.sourceId, quality, title, owner.owner.videoId, name, extension, headers);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.owner).setPositiveButton("确认", new DownloadConfirmListener(this, urlPart, quality, title, name, extension, headers)).setNegativeButton("取消", new DownloadCancelListener(this)).setCancelable(true);
            builder.setMessage(R.string.detail_prompt_msg);
            builder.show();
        }
    }
}
