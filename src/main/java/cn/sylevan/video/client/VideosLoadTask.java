/*
 * Handles one reply for a sub-channel's video page. It hides the failure view and drops a reply
 * whose page counter is already recorded. It then advances the counter, disables paging at the
 * last page, appends the videos and refreshes the grid. onError stops paging and shows the failure
 * view only when no page has loaded.
 */
package cn.sylevan.video.client;

import android.content.Context;

import cn.sylevan.video.client.util.HttpJsonTask;
import cn.sylevan.video.client.domain.ImVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideosLoadTask extends HttpJsonTask{

	final SubChannelFragment fragment;

	VideosLoadTask(SubChannelFragment subChannelFragment, Context context) {
		super(context);
		this.fragment = subChannelFragment;
	}
	
	@Override
	protected void onSuccess(JSONObject object) {
		fragment.showNetFail(false);
		// The key is the fragment's page counter when the reply arrives. If it is already
		// recorded, the reply returns before anything is parsed or the counter moves.
		synchronized(fragment.loadedPages){
        	if (fragment.loadedPages.contains(fragment.page)){
        		return;
        	}else{
        		fragment.loadedPages.add(fragment.page);
        	}
        }
        
		fragment.page++;
        try {
        	// The "pager" object and its "pages" count must be present; otherwise the catch block
        	// below runs.
        	int pages = object.getJSONObject("pager").getInt("pages");
            // Scrolling stops once the counter reaches the server's page count, e.g. after the 3rd
            // of 3 pages, or after the first reply when there are none.
            if (fragment.page >= pages){
            	fragment.loadMoreHelper.disable();
            }
            
            JSONArray videoArray = object.getJSONArray("videos");
            
            for (int i=0; i < videoArray.length(); i++){
            	JSONObject videoObject = videoArray.getJSONObject(i);
            	ImVideo video = new ImVideo();
            	video.setId(videoObject.getInt("id"));
            	video.setName(videoObject.getString("name"));
            	video.setCover(videoObject.getString("cover-image"));
				// Rating and description are optional, so a missing one is left unset instead of
				// throwing.
				if (videoObject.has("rating"))
					video.setRating(videoObject.getDouble("rating"));
				if (videoObject.has("description"))
					video.setDescription(videoObject.getString("description"));
            	fragment.videos.add(video);
            }
            
            // The empty label is set only when the whole list is still empty after this reply.
            if (fragment.videos.size() == 0){
            	fragment.emptyLabel.setText(fragment.getString(R.string.subchannel_empty_result));
            }

            fragment.refreshAdapter();
            fragment.loadMoreHelper.stopLoading();
		} catch (JSONException e) {
			e.printStackTrace();
			fragment.refreshAdapter();
			fragment.loadMoreHelper.stopLoading();
		}
	}
	
	@Override
	protected void onError(JSONObject object) {
		fragment.loadMoreHelper.disable();
		// Once any page has loaded, a failure only disables paging.
		if (fragment.page == 0){
			fragment.showNetFail(true);
		}
	}
}
