/*
 * Binds a list of Db_NewsList items to rows that each show an icon-font glyph, the item's title
 * and its creation time. The constructor loads the icon font from assets once, and every newly
 * inflated row reuses it. Recycled rows keep their ViewHolder in the view tag, so findViewById
 * runs only when a row is first inflated. refresh swaps in a new list reference and asks the list
 * view to redraw.
 */
package com.galsavio.szwcg.huanwei.newsinfo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.domin.Db_NewsList;
import com.galsavio.szwcg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日动态：文件列表（文件图标、标题、发布时间）
 */
public class ListViewAdapterOne extends BaseAdapter {

	private List<Db_NewsList> mList = new ArrayList<Db_NewsList>();
	private Context mContext;
	private LayoutInflater inflater;
	private Typeface iconfont;

	public ListViewAdapterOne(Context context, List<Db_NewsList> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfonts/iconfont.ttf");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(List<Db_NewsList> list) {
		mList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_one, null);
			holder = new ViewHolder();
			holder.pdfIcon = (TextView) convertView.findViewById(R.id.pdfIcon);
			// Only the icon view gets the icon font. getView never sets its text, so the glyph
			// shown is whatever list_item_one defines.
			holder.pdfIcon.setTypeface(iconfont);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.creatTime = (TextView) convertView.findViewById(R.id.creatTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Title and time are rebound on every call, because a recycled row still holds the text of
		// the item it showed last.
		Db_NewsList item = mList.get(position);
		holder.title.setText(item.getTitle());
		holder.creatTime.setText(item.getCreateTime());
		return convertView;
	}

	static class ViewHolder {
		TextView pdfIcon;
		TextView title;
		TextView creatTime;
	}
}
