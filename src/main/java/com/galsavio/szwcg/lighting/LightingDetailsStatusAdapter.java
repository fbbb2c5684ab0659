package com.galsavio.szwcg.lighting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsavio.domin.Db_lightStatus;

import java.util.List;

// SKELETON: to be written by its issue; replace this whole file.
public class LightingDetailsStatusAdapter extends BaseAdapter {

	public LightingDetailsStatusAdapter(Context context, List<Db_lightStatus> list) {
	}

	public void refresh(List<Db_lightStatus> list) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
