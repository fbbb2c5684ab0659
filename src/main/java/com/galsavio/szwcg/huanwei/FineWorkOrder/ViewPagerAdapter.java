/*
 * Supplies one page per dossier to a ViewPager. Each page is inflated fresh in instantiateItem. It
 * is filled with the event id, the category pair, the description and the location, and gets two
 * image grids built from the dossier's two image url lists. destroyItem removes the page again.
 * The page view itself is the key object returned to the pager, which isViewFromObject relies on.
 * refresh swaps the list and asks the pager to recount.
 */
package com.galsavio.szwcg.huanwei.FineWorkOrder;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavio.domin.Db_dossier;
import com.galsavio.domin.EventList;
import com.galsavio.szwcg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 *
 * @描    述	: 优秀工单列表item ——adapter
 */

public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<Db_dossier> mList = new ArrayList<Db_dossier>();
	private final Random random = new Random();
	
	public ViewPagerAdapter(Context context , List<Db_dossier> list) {
		this.context = context;
		// Kept by reference, so changes the caller makes to this list are seen on the next
		// getCount.
		this.mList = list;
	}
	/**
	 * 返回要滑动的VIew的个数
	 */
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the inflated view itself as the key object.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no parent; the view is attached explicitly by addView before returning.
		View v = LayoutInflater.from(context).inflate(R.layout.viewpager_adapter, null);
		viewHolder holder = new viewHolder();
		holder.eventId = (TextView) v.findViewById(R.id.eventId);
		holder.eventType = (TextView) v.findViewById(R.id.eventType);
		holder.constant = (TextView) v.findViewById(R.id.constant);
		holder.address = (TextView) v.findViewById(R.id.address);
		holder.imgBefore = (GridView) v.findViewById(R.id.imgBefore);
		holder.imgAfter = (GridView) v.findViewById(R.id.imgAfter);
		holder.eventList = (ListView) v.findViewById(R.id.eventList);
		
		EventList event = mList.get(position).getEventList();
		
		holder.eventId.setText(""+event.getEventId());
		// Shown as the two categories joined by a bar, for example "A | B".
		holder.eventType.setText(event.getEventCategoryLarge()+" | "+event.getEventCategorySmall());
		holder.constant.setText(event.getDescription());
		holder.address.setText(event.getLocation());
		
		// The first grid is filled from getImageUrls and the second from getImageUrlsDeal, each
		// through its own adapter class.
		ImageListAdapter adapter = new ImageListAdapter(context, mList.get(position).getImageUrls());
		holder.imgBefore.setAdapter(adapter);
		ImageListAdapter2 adapter2 = new ImageListAdapter2(context, mList.get(position).getImageUrlsDeal());
		holder.imgAfter.setAdapter(adapter2);
		
		// The page must be in the container before it is returned, or the pager would hold a key
		// with no visible page.
		container.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return v;
	}

	class viewHolder {
		TextView eventId;
		TextView eventType;
		TextView constant;
		TextView address;
		ListView eventList;
		GridView imgBefore;
		GridView imgAfter;
	}
	/**更新数据*/
	public void refresh(List<Db_dossier> list) {
		// Only the reference is replaced; passing the same list back just triggers a recount and
		// redraw.
		this.mList = list;
		notifyDataSetChanged();
	}
	
}
