/*
 * Adapts a list of menu items for one of two grids, chosen by type. Type 1 draws rectangular cells
 * from each item's large icon and text. Any other type draws cells from the small icon and can
 * show count badges on three named items. The badges stay off until refreshNum or refreshNewNum
 * supplies counts and sets isHaveNum, after which notifyDataSetChanged redraws every cell.
 */
package com.galsavio.szwcg.mian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.domin.Db_Center_GridviewItem;
import com.galsavio.szwcg.R;

import java.util.HashMap;
import java.util.List;

/**
 * 网格菜单GridView适配器
 * 
 */
public class GridViewAdapter extends BaseAdapter {
	/**
	 * Position of a cell to draw invisible; -1 matches no position, so every cell is visible.
	 */
	private int mHidePosition = -1;
	
	private List<HashMap<String, Object>> homeList;
	
	private List<HashMap<String, Object>> list;
	
	//网格项对应的list
	private List<Db_Center_GridviewItem> newList;
	
	//更多组件对应的list
	private List<Db_Center_GridviewItem> gengDuoList;
	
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
	
	//是否已经进行过刷新，刷新后才可以设置
	private boolean isHaveNum = false;  
	
	//类型：加载首页网格组件或者更多组件网格
	private int type;
	
	//是否只改变新闻动态的消息数量
	private boolean isNewsNumChange = false;
	
	/**
	 * type decides which cell layout getView inflates: 1 gives the rectangular layout and any
	 * other value gives the layout with badges.
	 */
	public GridViewAdapter(Context context,List<Db_Center_GridviewItem> list,int type) {   
		this.newList = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.type = type;
	} 
	public void refresh(List<HashMap<String, Object>> dataSourceList){ 
		this.list = dataSourceList;
		notifyDataSetChanged();
	}
	/**
	 * Replaces the list, all three counts and the type, and sets isHaveNum so getView starts
	 * showing badges.
	 */
	public void refreshNum(List<Db_Center_GridviewItem> dataSourceList,int messageNum,int newsNum,int announcementNum,int type) {
		this.newList = dataSourceList;
		this.messageNum = messageNum;
		this.newsNum = newsNum;
		this.announcementNum = announcementNum;
		this.type = type;
		isHaveNum = true;
		notifyDataSetChanged();
	}
	/**
	 * Changes only the news count, keeping the earlier message and announcement counts, and still
	 * sets isHaveNum.
	 */
	public void refreshNewNum(List<Db_Center_GridviewItem> dataSourceList,int newsNum,int type) {
		this.newList = dataSourceList;
		this.newsNum = newsNum;
		this.type = type;
		isNewsNumChange = true;
		isHaveNum = true;
		notifyDataSetChanged();
	}
	public int getCount() { 
		if(type == 2)
			return newList.size();
		else
			return newList.size();
	}

	public Object getItem(int position) {
		if(type == 2)
			return newList.get(position);
		else 
			return newList.get(position);
	}

	public long getItemId(int position) {
		if(type == 2)
			return position;
		else
			return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ImageView mImageView = null ;  
		TextView mTextView = null;    
		TextView mBottomTextView = null;
		RelativeLayout Num_rel;
		TextView numTv;
		{
			context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("isGridFirstIn", true);
			// The rectangular cell uses the large icon as its background and has no badge.
			if(type == 1)
			{
				//若为更多的组件内加载BOX
				view = mInflater.inflate(R.layout.grid_view_item_rectangle, null);
				mImageView = (ImageView) view.findViewById(R.id.grid_img);
				mTextView = (TextView) view.findViewById(R.id.item_text);
				
				mImageView.setBackgroundDrawable(context.getResources().getDrawable(newList.get(position).getIcon_big()));  
				mTextView.setText(context.getResources().getString(newList.get(position).getText()));
			}
			else
			{
				//若为首页加载网格
				view = mInflater.inflate(R.layout.grid_view_item, null);
				mImageView = (ImageView) view.findViewById(R.id.item_image);   
				mTextView = (TextView) view.findViewById(R.id.item_text);
				mBottomTextView = (TextView) view.findViewById(R.id.item_textbottom);
			
				Num_rel = (RelativeLayout) view.findViewById(R.id.Num_rel);
				numTv = (TextView)view.findViewById(R.id.numTv);
				String name = context.getResources().getString(newList.get(position).getText());
				// Before any refresh call the badge views are left as the layout defines them.
				// After one, a nonzero count makes the badge visible with its number; a zero count
				// leaves the badge untouched rather than hiding it.
				if(isHaveNum)
				{
					if(name.equals("我的消息"))
					{
						if(messageNum != 0)
						{
							Num_rel.setVisibility(View.VISIBLE);
							numTv.setText(messageNum + "");
						}
					}
					else
					if(name.equals("便民通知"))
					{
						if(announcementNum != 0)
						{
							Num_rel.setVisibility(View.VISIBLE);
							numTv.setText(announcementNum + "");
						}
					}
					else
					if(name.equals("新闻动态"))
					{
						if(newsNum != 0)
						{
							Num_rel.setVisibility(View.VISIBLE);
							numTv.setText(newsNum + "");
						}
					}
				}
				mImageView.setImageDrawable(context.getResources().getDrawable(newList.get(position).getIcon_small()));  
				mTextView.setText(context.getResources().getString(newList.get(position).getText()));
			}
		} 
		
		// The cell is still built and returned but drawn invisible, so it keeps its space in the
		// grid.
		if (position == mHidePosition) {
					view.setVisibility(View.INVISIBLE);
		}
		
		return view;  
	}  
	@SuppressLint("NewApi")  
	static class Holder{  
		ImageView mImageView;  
		TextView mTextView;  
		ImageView delIcon;
		TextView bTextView;
	} 
}
