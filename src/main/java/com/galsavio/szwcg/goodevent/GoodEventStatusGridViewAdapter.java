/*
 * Grid adapter that renders a record's rfo entries, one cell per entry, with the status, rfotime
 * and restore values in three text views. Cell views are recycled through a holder stored in the
 * view tag. The list adapter creates a new instance for each row it binds.
 */
package com.galsavio.szwcg.goodevent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.szwcg.R;
import com.galsavio.tool.BaseData;

import java.util.List;

/***********RFO Status状态***********
 * 
 *
 */
public class GoodEventStatusGridViewAdapter extends  BaseAdapter{
	
	private List<BaseData> list;
	private Context context;
	private LayoutInflater inflater = null;
	
	public  GoodEventStatusGridViewAdapter(List<BaseData> list,Context context){
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the backing list and asks the grid to redraw.
	 */
	public void refresh(List<BaseData> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hoder hoder = null ;
		// The three text views are looked up only when a cell is inflated; recycled cells reuse
		// the cached holder.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.good_listview_item_status_item, parent, false);
			hoder = new Hoder();
			hoder.nameView = (TextView) convertView.findViewById(R.id.good_event_item_status_up);
			hoder.timeView = (TextView) convertView.findViewById(R.id.good_event_item_status_time);
			hoder.descriptionView = (TextView) convertView.findViewById(R.id.good_event_item_status_desc);
			convertView.setTag(hoder);
		}else{
			hoder = (Hoder) convertView.getTag();
		}
		
		BaseData baseData = list.get(position);
		
		// Each of the three keys must hold a value, since toString is called on it directly.
		String status = baseData.getKey("status").toString();
		String restore = baseData.getKey("restore").toString();
		String rfotime = baseData.getKey("rfotime").toString();
		
		
		// The status text goes to the top view, rfotime to the time view and restore to the
		// description view.
		hoder.nameView.setText(status);
		hoder.timeView.setText(rfotime);
		hoder.descriptionView.setText(restore);
		
		
		return convertView;
	}
	
	
	
	
	
	@SuppressWarnings("unused")
	private class Hoder{
		
		TextView nameView ; //status
		TextView timeView ; //rfotime
		TextView descriptionView;//restore

		
	}

}
