package cn.sylevan.video.client;

import android.content.Intent;
import android.view.View;

class SearchClickListener implements View.OnClickListener
{
	final ChannelFragment fragment;
	SearchClickListener(ChannelFragment fragment)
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
