package cn.sylevan.video.client.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylevan.video.client.R;
import cn.sylevan.video.client.domain.ImFavoriteItem;
import cn.sylevan.video.client.util.ImageLoader;

import java.util.List;

public class FavoriteAdapter extends ArrayAdapter<ImFavoriteItem>{
	private class FavoriteViewHolder{
		private ImageView Thumbnail;
		private TextView Title;
		private TextView FavoriteTime;
		private CheckBox CheckBox;
	}
	public FavoriteAdapter(Context context, int resource, int textViewResourceId,
			List<ImFavoriteItem> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImFavoriteItem item = getItem(position);
		FavoriteViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new FavoriteViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_favorite, null);
			viewHolder.Thumbnail = (ImageView)convertView.findViewById(R.id.imageView);
			viewHolder.Title = (TextView)convertView.findViewById(R.id.lblTitle);
			viewHolder.FavoriteTime = (TextView)convertView.findViewById(R.id.lblFavoriteTime);
			viewHolder.CheckBox = (CheckBox)convertView.findViewById(R.id.chkFavorite);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (FavoriteViewHolder)convertView.getTag();
		}
		ImageLoader.getInstance().display(getContext(), item.getImagePath(), viewHolder.Thumbnail,R.drawable.ic_stub,false);
		long favoriteTime = item.getFavoriteTime();
		
		viewHolder.FavoriteTime.setText("收藏于"+
				DateFormat.format("yyyy/MM/dd", favoriteTime));
		viewHolder.Title.setText(item.getTitle());
		ListView listView = (ListView)parent;
		if(listView.getChoiceMode()!=ListView.CHOICE_MODE_NONE){
			viewHolder.CheckBox.setVisibility(View.VISIBLE);
			if(listView.isItemChecked(position)){
				viewHolder.CheckBox.setChecked(true);
			}else{
				viewHolder.CheckBox.setChecked(false);
			}
		}else{
			viewHolder.CheckBox.setVisibility(View.GONE);
		}
		return convertView;
	}

}
