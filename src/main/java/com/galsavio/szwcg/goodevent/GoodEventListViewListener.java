/*
 * Answers XListView's refresh and load-more callbacks by only writing a log line; no data is
 * reloaded.
 */
package com.galsavio.szwcg.goodevent;

import android.util.Log;

import com.galsavio.view.XListView;

/************优秀案卷监听**********/
public class GoodEventListViewListener implements XListView.IXListViewListener{

	@Override
	public void onRefresh() {
		Log.i("glm", "onRefresh");
	}
	
	@Override
	public void onLoadMore() {
		Log.i("glm", "onLoadMore");
	}
	
}
