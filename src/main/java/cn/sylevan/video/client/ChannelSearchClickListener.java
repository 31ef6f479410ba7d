/*
 * Opens the search screen when clicked, building the intent from the fragment's host activity and
 * starting it through the fragment.
 */
package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class ChannelSearchClickListener implements View.OnClickListener
{
	final ChannelFragment fragment;
	ChannelSearchClickListener(ChannelFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
		fragment.startActivity(intent);				
	}
}
