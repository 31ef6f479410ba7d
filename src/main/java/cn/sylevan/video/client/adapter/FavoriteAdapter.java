/*
 * Turns favorite items into list rows. Each row shows a thumbnail from the shared image loader,
 * the title, the date the item was saved, and a checkbox that follows the list's selection state.
 * Row views are inflated once and then reused, with their child views cached in a holder stored as
 * the view tag.
 */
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
		private ImageView thumbnail;
		private TextView title;
		private TextView favoriteTime;
		private CheckBox checkBox;
	}
	public FavoriteAdapter(Context context, int resource, int textViewResourceId,
			List<ImFavoriteItem> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImFavoriteItem item = getItem(position);
		FavoriteViewHolder viewHolder = null;
		// A null convertView means the list has no row to recycle, so the layout is inflated and
		// its children are looked up once; recycled rows get the same holder back from their tag.
		if(convertView==null){
			viewHolder = new FavoriteViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_favorite, null);
			viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.imageView);
			viewHolder.title = (TextView)convertView.findViewById(R.id.lblTitle);
			viewHolder.favoriteTime = (TextView)convertView.findViewById(R.id.lblFavoriteTime);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.chkFavorite);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (FavoriteViewHolder)convertView.getTag();
		}
		ImageLoader.getInstance().display(getContext(), item.getImagePath(), viewHolder.thumbnail,R.drawable.ic_stub,false);
		long favoriteTime = item.getFavoriteTime();
		
		viewHolder.favoriteTime.setText("收藏于"+
				DateFormat.format("yyyy/MM/dd", favoriteTime));
		viewHolder.title.setText(item.getTitle());
		// The parent is cast to ListView. With choice mode off the checkbox is hidden. Otherwise
		// its mark is copied from the list's checked state for this position, so recycled rows
		// never keep a stale mark.
		ListView listView = (ListView)parent;
		if(listView.getChoiceMode()!=ListView.CHOICE_MODE_NONE){
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			if(listView.isItemChecked(position)){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
		}else{
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

}
