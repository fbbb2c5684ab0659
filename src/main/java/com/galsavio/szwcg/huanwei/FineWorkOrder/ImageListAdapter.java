package com.galsavio.szwcg.huanwei.FineWorkOrder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsavio.domin.ImageUrl;

import java.util.List;

// SKELETON: to be written by its issue; replace this whole file.
public class ImageListAdapter extends BaseAdapter {

	public ImageListAdapter(Context context, List<ImageUrl> list) {
	}

	public void refresh(List<ImageUrl> list) {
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
