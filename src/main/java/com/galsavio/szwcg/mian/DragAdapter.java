/*
 * Adapts a list of grid menu items for a drag-to-reorder grid, showing each item's small icon and
 * name plus a count badge on three items. The refresh methods swap in a new list and counts, then
 * trigger a redraw. When the grid reports a move, reorderItems shifts the list, redraws it and
 * saves the new order as JSON in the userInfo preferences under a key for the current user.
 */
package com.galsavio.szwcg.mian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.domin.Db_Center_GridviewItem;
import com.galsavio.szwcg.R;
import com.galsavio.view.DragGridBaseAdapter;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 拖拽GridView适配器
 */
@SuppressLint({ "ViewHolder", "NewApi" })
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter  {
	//列表项
	private List<Db_Center_GridviewItem> newList;
	//上下文
	private Context context;
	//消息数
	private int messageNum = 0;
	//公告数
	private int announcementNum = 0; 
	//新闻数
	private int newsNum = 0; 
	
	//布局加载器
	private LayoutInflater mInflater;
	
	public DragAdapter(Context context,
			List<Db_Center_GridviewItem> list,String isFirstIn) {
		newList = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	public DragAdapter(Context context,
			List<Db_Center_GridviewItem> list) {
		newList = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	// Replaces only the item list; the badge counts set earlier stay as they are.
	public void refresh(List<Db_Center_GridviewItem> dataSourceList){ 
		newList = dataSourceList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newList.size();
	}

	@Override
	public Object getItem(int position) {
		return newList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell from grid_view_item and fills it from the item at this
		// position.
		View view = mInflater.inflate(R.layout.grid_view_item, null);
		ImageView mImageView = (ImageView) view.findViewById(R.id.item_image);  
		TextView mTextView = (TextView) view.findViewById(R.id.item_text);  
		TextView mBottomTextView = (TextView) view.findViewById(R.id.item_textbottom);
		RelativeLayout Num_rel = (RelativeLayout) view.findViewById(R.id.Num_rel);
		TextView numTv = (TextView)view.findViewById(R.id.numTv);
		// getText returns a string resource id, so badges are matched against the resolved display
		// text, not the id; an item whose text resolves to anything else keeps the badge state
		// from the layout.
		String name = context.getResources().getString(newList.get(position).getText());
		if(name.equals("我的消息"))
		{
			// A count of 0 hides the badge, and the counts start at 0, so no badge shows until
			// refreshNum or refreshNewNum sets a count.
			if(messageNum != 0)
			{
				Num_rel.setVisibility(View.VISIBLE); 
				numTv.setText(messageNum + "");
			}
			else
				Num_rel.setVisibility(View.GONE);
		}
		else
		if(name.equals("便民通知"))
		{
			if(announcementNum != 0)
			{
				Num_rel.setVisibility(View.VISIBLE);
				numTv.setText(announcementNum + "");
			}
			else
				Num_rel.setVisibility(View.GONE);
		}
		else
		if(name.equals("新闻动态"))
		{
			if(newsNum != 0)
			{
				Num_rel.setVisibility(View.VISIBLE);
				numTv.setText(newsNum + "");
			}
			else
				Num_rel.setVisibility(View.GONE);
		}
		mImageView.setImageDrawable(context.getResources().getDrawable(newList.get(position).getIcon_small()));  
		mTextView.setText(context.getResources().getString(newList.get(position).getText()));
		
		return view;
	}
	
	@SuppressLint("NewApi")  
    static class Holder{  
        TextView mImageView;  
        TextView mTextView;  
        ImageView delIcon;
        TextView bTextView;
    } 
	
	// Sets all three counts at once, whereas refreshNewNum below changes only the news count and
	// keeps the other two.
	public void refreshNum(List<Db_Center_GridviewItem> dataSourceList,int messageNum,int newsNum,int announcementNum) {
		newList = dataSourceList;
		this.messageNum = messageNum;
		this.newsNum = newsNum;
		this.announcementNum = announcementNum;
		notifyDataSetChanged();
	}
	public void refreshNewNum(List<Db_Center_GridviewItem> dataSourceList,int newsNum) {
		newList = dataSourceList;
		this.newsNum = newsNum;
		notifyDataSetChanged();
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Moves the item by swapping it step by step with each neighbour toward the target. For
		// example, [A,B,C,D] with old 1 and new 3 becomes [A,C,B,D] and then [A,C,D,B], and the
		// set writes B at 3 again. Equal positions leave the list unchanged.
		Db_Center_GridviewItem temp=newList.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(newList, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(newList, i, i - 1);
			}
		}
		newList.set(newPosition, temp);
		notifyDataSetChanged();
		// The order is saved on every move, so a drag across several cells writes the preferences
		// each time a move is reported.
		saveSharePrefenceMenuCenter(newList);
	}
	
	// Stores each item's two icon resource ids and its text resource id as one JSON object; an
	// item whose put throws is left out of the array.
	private void saveSharePrefenceMenuCenter(List<Db_Center_GridviewItem> list){
		JSONArray jsonarr = new JSONArray();
		for(int i = 0; i < list.size(); i++){
			JSONObject obj = new JSONObject();
			Db_Center_GridviewItem item = list.get(i);
			try {
				obj.put("icon_big", item.getIcon_big());
				obj.put("icon_small", item.getIcon_small());
				obj.put("text", item.getText());
				jsonarr.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String username = preferences.getString("userName", "");
		
		SharedPreferences.Editor editor = preferences.edit();
		// The key adds the stored userName to "menucenter_", so each user has a separate saved
		// order.
		editor.putString("menucenter_"+username, jsonarr.toString());
		// commit writes the preferences synchronously before returning.
		editor.commit();
	}

	@Override
	public void setHideItem(int hidePosition) {
		
	}

	@Override
	public void deleteItem(int position) {
		
	}
	@Override
	public void addItem(int position) {
		
	}
	
}
