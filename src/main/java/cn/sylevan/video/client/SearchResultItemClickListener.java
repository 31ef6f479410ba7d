/*
 * Opens the tapped search result: videos in the app's own scope go to the detail screen by id, and
 * all others go to the player with their web page and name.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImVideo;
import cn.sylevan.video.client.domain.enums.ImScopeType;

class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SearchResultItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the adapter; the result adapter holds ImVideo objects, so the
        // cast holds.
        ImVideo video = (ImVideo) parent.getAdapter().getItem(position);
        // Every scope other than INNER takes the player branch, which uses the web page that
        // SearchVideosTask stores only for OUTTER videos.
        if (video.getScope() == ImScopeType.INNER) {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("videoId", video.getId());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, CyberPlayerActivity.class);
            intent.putExtra("video-page-url", video.getWebPage());
            intent.putExtra("video-name", video.getName());
            activity.startActivity(intent);
        }
    }
}
