/*
 * Shows a case's processing history as a vertical timeline. Each Db_lightStatus row gives the
 * step, the handling opinion and the time. Rows reuse their ViewHolder through the view tag, and
 * refresh replaces the list reference and redraws.
 */
package com.galsavio.szwcg.lighting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.domin.Db_lightStatus;
import com.galsavio.szwcg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 路灯详情：案卷处理状态的时间轴
 */
public class LightingDetailsStatusAdapter extends BaseAdapter {
	private List<Db_lightStatus> mList = new ArrayList<Db_lightStatus>();
	private Context mContext = null;

	public LightingDetailsStatusAdapter(Context context, List<Db_lightStatus> mList) {
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(List<Db_lightStatus> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.light_status, null);
			viewHolder = new ViewHolder();
			viewHolder.lineView = convertView.findViewById(R.id.lineView);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Db_lightStatus item = mList.get(position);
		viewHolder.status.setText(item.getStatus()); // 处理环节
		viewHolder.content.setText(item.getRestore()); // 处理意见
		viewHolder.time.setText(item.getRfotime()); // 处理时间
		// 时间轴的竖线连到下一个环节，最后一个环节不画
		viewHolder.lineView.setVisibility(position == mList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		View lineView;
		TextView status;
		TextView content;
		TextView time;
	}
}
