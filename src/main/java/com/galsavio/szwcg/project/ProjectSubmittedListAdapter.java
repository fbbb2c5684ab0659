/*
 * Shows one row per BaseData item, with its "title" text beside an icon-font glyph on the left.
 * Rows are recycled through a holder in the view's tag, and refresh swaps in a new list and
 * redraws.
 */
package com.galsavio.szwcg.project;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsavio.szwcg.R;
import com.galsavio.tool.BaseData;

import java.util.List;

/**
 * Description:专题上报列表适配器
 */
public class ProjectSubmittedListAdapter extends BaseAdapter {

    private Context context;
    private List<BaseData> list;
    private LayoutInflater inflater = null;
    /**
     * Loaded from assets once per adapter and applied to each row's glyph in getView.
     */
    protected Typeface iconfont;

    @SuppressWarnings("static-access")
    public ProjectSubmittedListAdapter(Context context, List<BaseData> list) {
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        iconfont = Typeface.createFromAsset(context.getAssets(),"iconfonts_2/iconfont.ttf");
    }

    public void refresh(List<BaseData> list) {
        // Stores the given list itself. When the caller passes the same list the adapter already
        // holds, this only redraws.
        this.list = list;
        notifyDataSetChanged();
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
    public View getView(int position, View view, ViewGroup parent) {
        Hoder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_project_list_item, parent, false);
            holder = new Hoder();

            holder.imageView = (TextView) view.findViewById(R.id.project_item_image);
            holder.titleView = (TextView) view.findViewById(R.id.project_item_tilte);
            view.setTag(holder);
        } else {
            holder = (Hoder) view.getTag();
        }
        BaseData baseData = list.get(position);
        holder.titleView.setText((String) baseData.getValue("title"));
        // Set on every bind, whether the row is new or recycled. Only the typeface is applied
        // here; the glyph's text is not set in this method.
        holder.imageView.setTypeface(iconfont);
        return view;
    }

    private class Hoder {
        TextView titleView;// 标题
        TextView imageView;// 左边图标
    }

}
