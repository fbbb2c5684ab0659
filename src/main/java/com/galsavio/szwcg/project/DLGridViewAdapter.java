/*
 * Binds a list of BaseData items to grid cells, each showing an icon-font glyph and the item's
 * "name". A "type" of 1 colours the glyph green, any other value colours it white, and the last
 * cell hides its divider. Cells are recycled through a holder kept in the view's tag, and refresh
 * swaps in a new list and redraws.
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

/**
 *
 * GridView 具体数据封装到List中
 *
 */
public class DLGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<BaseData> list;
    private Context context;
    /**
     * Loaded from assets once in the constructor and set on every cell's glyph, so getView never
     * reads the font file.
     */
    private Typeface iconfont;

    @SuppressWarnings("static-access")
    public DLGridViewAdapter(List<BaseData> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.iconfont = Typeface.createFromAsset(context.getAssets(),"iconfonts_2/iconfont.ttf");
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes the caller makes show on the next
     * redraw.
     */
    public void refresh(List<BaseData> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Hoder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.activity_project_dl_gridview_items, parent, false);
            holder = new Hoder();

            holder.itemTextview = (TextView) convertView
                    .findViewById(R.id.project_dl_items_id);
            holder.itemImage = (TextView) convertView.findViewById(R.id.project_dl_itemsimage_id);
            holder.itemLine = (TextView) convertView.findViewById(R.id.project_dl_line_id);

            convertView.setTag(holder);
        } else {
            holder = (Hoder) convertView.getTag();
        }
        BaseData baseData = list.get(position);
        // Defaults to 2, so an item whose "type" is missing or not an Integer is drawn as a plain
        // white glyph. The failed cast is swallowed by the empty catch.
        int type=2;
        try {
            type = (int) baseData.getKey("type");
        }catch (Exception e) {

        }
        holder.itemImage.setTypeface(iconfont);
        // Both branches set the colour, so a recycled cell never keeps the green of the item it
        // showed before.
        if(type==1){
            holder.itemImage.setTextColor(Color.parseColor("#00C000"));
        }else {
            holder.itemImage.setTextColor(Color.parseColor("#FFFFFF"));
        }
        holder.itemTextview.setText((String) baseData.getKey("name"));
        try {
            // The last item hides its divider line. (list.size() - position) is 1 only for the
            // final position, for example position 4 of 5. Every other item shows it.
            if ((list.size() - position )==1) {
                holder.itemLine.setVisibility(View.GONE);
            } else {
                holder.itemLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
            return convertView;
    }

    /**
     * Caches the cell's three TextViews so a recycled view skips findViewById.
     */
    private class Hoder {
        TextView itemTextview;
        TextView itemLine;
        TextView itemImage;
    }
}
