/*
 * Binds each record built by GoodEventActivity into one list row: four text fields and three
 * nested grids. Original and post-handling images go to GoodEventImageGridViewAdapter, and rfo
 * status entries to GoodEventStatusGridViewAdapter, with new nested adapters created on every
 * bind. Row views are recycled through a holder kept in the view tag.
 */
package com.galsavio.szwcg.goodevent;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.szwcg.R;
import com.galsavio.tool.BaseData;
import com.galsavio.tool.Sys;
import com.galsavio.view.MyGridView;

import java.util.List;

/*******优秀案卷列表*********
 * 
 *
 */
public class GoodEventListViewAdapter extends  BaseAdapter{
	
	private List<BaseData> list;
	private Context context;
	private Typeface iconfont;
	private LayoutInflater inflater = null;
	
	public  GoodEventListViewAdapter(List<BaseData> list,Context context){
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfonts_2/iconfont.ttf");
	}
	
	/**
	 * Replaces the backing list and asks the list to redraw.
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
		// All seven child views are looked up once per inflated row and cached in the holder.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.good_listview_item, parent, false);
			hoder = new Hoder();
			hoder.itemTextview = (TextView)  convertView.findViewById(R.id.good_event_list_item_id);
			hoder.bsTypeView = (TextView)  convertView.findViewById(R.id.good_event_list_item_bsType_id);
			hoder.descriptionView = (TextView)  convertView.findViewById(R.id.good_event_list_item_description_id);
			hoder.locationView = (TextView)  convertView.findViewById(R.id.good_event_list_item_location_id);
			hoder.imageurlssumView = (MyGridView)  convertView.findViewById(R.id.good_event_list_item_imageUrl_id);
			hoder.handlerImageview = (MyGridView) convertView.findViewById(R.id.good_event_list_item_handlerimageUrl_id);
			hoder.statusView = (MyGridView) convertView.findViewById(R.id.good_event_list_item_statue_id);
			convertView.setTag(hoder);
		}else{
			hoder = (Hoder) convertView.getTag();
		}
		BaseData baseData = list.get(position);
		//优秀案卷列表item 的id
		String event_id = baseData.getKey("eventId").toString();
		hoder.itemTextview.setText(event_id);
		
		//优秀案卷类型
		String bstype = baseData.getKey("eventCategory").toString();
		hoder.bsTypeView.setText(bstype);
		
		//备注
		String description = Sys.isCheckNull((String) baseData.getKey("description"));
		hoder.descriptionView.setText(description);
		
		//地址
		String location = Sys.isCheckNull((String) baseData.getKey("location"));
		hoder.locationView.setText(location);
		
		//原图
		List<BaseData> imageUrls = (List<BaseData>) baseData.getKey("imageUrls");
		// A fresh image adapter is made for each bind, and the click listener body is empty, so
		// tapping an image does nothing.
		hoder.imageurlssumView.setAdapter(new GoodEventImageGridViewAdapter(imageUrls, context));
		hoder.imageurlssumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parant, View view, int position,long id) {
			}
		});
		
		//处置后图片
		 List<BaseData> handlerAftImageUrl = (List<BaseData>) baseData.getKey("imageUrlsDeal");
		 // An empty post-handling list gets a fixed placeholder URL added to the record's own
		 // list, so the change persists: on later binds the size is 1 and nothing more is added.
		 if(handlerAftImageUrl.size()<=0){
			 handlerAftImageUrl.add(BaseData.newInstance("imagePath", "http://images.cityservice.example/images/iphone/12312341234/1476619093120.jpg"));
		 }
		 hoder.handlerImageview.setAdapter(new GoodEventImageGridViewAdapter(handlerAftImageUrl, context));
		
		// 处置后状态rfo
		 List<BaseData> rfo = (List<BaseData>) baseData.getKey("rfo");
		 
		 // One status cell is produced for each rfo entry of the record.
		 hoder.statusView.setAdapter(new GoodEventStatusGridViewAdapter(rfo, context));
		return convertView;
	}
	
	
	
	
	
	
	
	
	/**
	 * Holder caching the row's child views between binds.
	 */
	@SuppressWarnings("unused")
	private class Hoder{
		TextView itemTextview;
		TextView bsTypeView;
		TextView descriptionView;
		TextView locationView;
		//原图
		MyGridView imageurlssumView;
		//处置后图片
		MyGridView handlerImageview;
		//处置后状态rfo
		MyGridView statusView;

		
	}

}
