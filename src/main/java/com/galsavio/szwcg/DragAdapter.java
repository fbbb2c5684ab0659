/*
 * Feeds a drag-and-drop grid of menu items and saves every layout change to the "userInfo"
 * preferences. Each item holds three resource ids (large icon, small icon and text) and is stored
 * as an object in a JSON array under "menucenter". setHideItem blanks the cell at one position,
 * and reorderItems moves an item. deleteItem moves an item onto a second array in the same format
 * under "gengduo". Each of these saves where needed and then redraws the grid.
 */
package com.galsavio.szwcg;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.domin.Db_Center_GridviewItem;
import com.galsavio.tool.Sys;
import com.galsavio.view.DragGridBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> list;
	private List<Db_Center_GridviewItem> newList;
	private List<Db_Center_GridviewItem> gengDuoList;
	/**
	 * -1 matches no position, so no cell is hidden until setHideItem sets one.
	 */
	private int mHidePosition = -1;
	private List<HashMap<String, Object>> homeList;
	private Context context;
	/**
	 * A value of 1 picks the rectangle layout with the large icon as its background; any other
	 * value picks the square layout with the small icon and the first-use hints.
	 */
	private int type;

	public DragAdapter(Context context, List<Db_Center_GridviewItem> list, int type) {
		this.newList = list;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.type = type;
	}

	/**
	 * Stores the map list and redraws; the count and the views still come from newList.
	 */
	public void refresh(List<HashMap<String, Object>> dataSourceList) {
		this.list = dataSourceList;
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
		View view;

		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);//第一次进入的时候呈现的引导
		// This defaults to true when the key is absent, so the hints show until the flag is stored
		// as false; this adapter only reads it.
		boolean isGridFirstIn = sp.getBoolean("isGridFirstIn", true);

		if (type == 1) {
			view = mInflater.inflate(R.layout.grid_view_item_rectangle, null);
			ImageView mImageView = (ImageView) view.findViewById(R.id.grid_img);
			TextView mTextView = (TextView) view.findViewById(R.id.item_text);
			mImageView.setBackgroundDrawable(context.getResources()
					.getDrawable(newList.get(position).getIcon_big()));
			mTextView.setText(context.getResources().getString(newList.get(position).getText()));
		} else {
			view = mInflater.inflate(R.layout.grid_view_item, null);
			ImageView mImageView = (ImageView) view.findViewById(R.id.item_image);
			TextView mTextView = (TextView) view.findViewById(R.id.item_text);
			/*************************************** 第一次使用显示提示语 ******************************************************/
			TextView bTextView = (TextView) view.findViewById(R.id.item_textbottom);
			// Only two fixed slots carry a hint: position 6 gets the long-press-to-drag text and
			// position 15 the long-press-to-delete text. Every other cell uses GONE, so the hint
			// takes no space.
			if (position == 6 && isGridFirstIn) {
				bTextView.setVisibility(View.VISIBLE);
				bTextView.setText(context.getResources().getString(R.string.longpressdrag));
			} else if (position == 15 && isGridFirstIn) {
				bTextView.setVisibility(View.VISIBLE);
				bTextView.setText(context.getResources().getString(R.string.longpressdelete));
			} else {
				bTextView.setVisibility(View.GONE);
			}
			mImageView.setImageDrawable(context.getResources()
					.getDrawable(newList.get(position).getIcon_small()));
			mTextView.setText(context.getResources().getString(newList.get(position).getText()));
		}

		// INVISIBLE keeps the cell's space, so the other cells don't shift around the hidden
		// position.
		if (position == mHidePosition) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// Adjacent swaps carry the item to newPosition and shift the items in between by one. For
		// example, old 1 and new 3 on [A,B,C,D] swap (1,2) and then (2,3), giving [A,C,D,B]. The
		// set afterwards writes the same item back into newPosition.
		Db_Center_GridviewItem temp = newList.get(oldPosition);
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
		/************************ save new list **************************/
		saveSharePrefenceMenuCenter("menucenter", newList);
		notifyDataSetChanged();
	}

	/**
	 * Replaces whatever is stored under preferenceName with one JSON array string in which each
	 * item is an object with keys item_bigIMG, item_smallIMG and item_text. commit writes
	 * synchronously.
	 */
	private void saveSharePrefenceMenuCenter(String preferenceName, List<Db_Center_GridviewItem> list) {
		JSONArray jsonarr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject json = new JSONObject();
			try {
				json.put("item_bigIMG", list.get(i).getIcon_big());
				json.put("item_smallIMG", list.get(i).getIcon_small());
				json.put("item_text", list.get(i).getText());
				jsonarr.put(i, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// save as a sharePrefence
		SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(preferenceName, jsonarr.toString());
		editor.commit();
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public void deleteItem(int position) {
		// This must run before remove, because addToGengDuo reads newList.get(position), and after
		// removal that index holds the next item.
		addToGengDuo(position);
		newList.remove(position);
		saveSharePrefenceMenuCenter("menucenter", newList);
		notifyDataSetChanged();
	}

	/**
	 * 将内容存入更多模块中去
	 * @param position
	 */
	public void addToGengDuo(int position) {
		// Each call rebuilds the stored list from preferences, appends one item and writes the
		// whole array back. When Sys.isNotNull rejects the stored string, the list starts empty,
		// and optInt gives 0 for a missing key.
		gengDuoList = new ArrayList<Db_Center_GridviewItem>();
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String gengduoString = sp.getString("gengduo", "");

		JSONArray jsonArray = null;
		if (Sys.isNotNull(gengduoString)) {
			try {
				jsonArray = new JSONArray(gengduoString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = (JSONObject) jsonArray.opt(i);
				int icon_big = jObject.optInt("item_bigIMG");
				int icon_small = jObject.optInt("item_smallIMG");
				int text = jObject.optInt("item_text");
				Db_Center_GridviewItem item = new Db_Center_GridviewItem(icon_big, icon_small, text);
				gengDuoList.add(item);
			}
		}
		gengDuoList.add(newList.get(position));
		saveSharePrefenceMenuCenter("gengduo", gengDuoList);
	}

	@Override
	public void addItem(int position) {

	}

	static class Holder {
		ImageView mImageView;
		ImageView delIcon;
		TextView mTextView;
		TextView bTextView;
	}

}
