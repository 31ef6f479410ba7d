/*
 * Opens the video tapped in the filter result grid, choosing the target screen by the fragment's
 * live flag.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.sylevan.video.client.domain.ImVideo;

class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final FilterResultFragment fragment;

    VideoItemClickListener(FilterResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so it is an ImVideo from the fragment's list.
        ImVideo video = (ImVideo) parent.getItemAtPosition(position);
        // 直播跳转到播放器，否则进入详情页
        if (!fragment.live) {
            Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
            // The detail screen takes only the id, under the key "videoId".
            intent.putExtra("videoId", video.getId());
            fragment.startActivity(intent);
        } else {
            // The player gets the id, the name and the live flag, under hyphenated keys that
            // differ from the detail screen's key.
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(), CyberPlayerActivity.class);
            intent.putExtra("video-id", video.getId());
            intent.putExtra("video-name", video.getName());
            intent.putExtra("video-isLive", fragment.live);
            fragment.startActivity(intent);
        }
    }
}
