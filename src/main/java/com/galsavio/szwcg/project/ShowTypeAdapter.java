/*
 * Adapter that draws each BaseData entry as a row, with its "name" as the title and an icon-font
 * marker whose colour shows whether "type" is "1". Rows reuse a cached Hoder through the view tag,
 * and refresh swaps in the given list and redraws.
 */
package com.galsavio.szwcg.project;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.szwcg.R;
import com.galsavio.tool.BaseData;

import java.util.List;

public class ShowTypeAdapter extends BaseAdapter {
	private Context context;
	private List<BaseData> list;
	private LayoutInflater inflater = null;
	protected Typeface iconfont;
	public ShowTypeAdapter(Context context, List<BaseData> list) {
		this.context = context;
		this.list = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The font is loaded once per adapter and applied to each row's marker in getView.
		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfonts_2/iconfont.ttf");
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
		Hoder hoder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.show_type_item, parent, false);
			hoder = new Hoder();
			hoder.titleView = (TextView) convertView.findViewById(R.id.type_basic_dialog_item_id);
			hoder.imageView = (TextView) convertView.findViewById(R.id.okBtn);
			convertView.setTag(hoder);
		} else {
			hoder = (Hoder) convertView.getTag();
		}
		BaseData bt = list.get(position);
		hoder.titleView.setText((String) bt.getValue("name"));
		String type = (String)bt.getValue("type");
		hoder.imageView.setTypeface(iconfont);
		// Selected rows ("1") get the blue marker; any other value, including a missing one, gets
		// white.
		if("1".equals(type)){
			hoder.imageView.setTextColor(Color.parseColor("#00B2EE"));
		}else{
			hoder.imageView.setTextColor(Color.parseColor("#FFFFFF"));
		}
		return convertView;
	}
	public void refresh(List<BaseData> list) {
		// The activities pass the same list they gave the constructor, so this redraws rows after
		// entries were changed in place.
		this.list = list;
		this.notifyDataSetChanged();
	}
	static class Hoder {
		TextView titleView;
		TextView imageView;
	}
}
