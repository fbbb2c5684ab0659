/*
 * Binds BaseData items to grid cells that show each item's "name" as a rounded tag. A "type" of 1
 * gives white text on rounded_corners_qialan_color_bg. Any other or unreadable type gives black
 * text on rounded_corners_huise_color_bg. Recycled cells reuse a holder stored in the view's tag,
 * and refresh swaps in a new list and redraws.
 */
package com.galsavio.szwcg.project;

import android.content.Context;
import android.graphics.Color;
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
public class ProblemGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<BaseData> list;
    private Context context;

    @SuppressWarnings("static-access")
    public ProblemGridViewAdapter(List<BaseData> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    public void refresh(List<BaseData> list) {
        // Stores the given list itself rather than a copy, then redraws every cell from it.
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
                    R.layout.activity_project_problem_gridview_items, parent, false);
            holder = new Hoder();

            holder.itemTextview = (TextView) convertView
                    .findViewById(R.id.project_problem_items_id);
            holder.view = convertView.findViewById(R.id.project_problem_items_layout);

            convertView.setTag(holder);
        } else {
            holder = (Hoder) convertView.getTag();
        }

        BaseData baseData = list.get(position);

        // Every item must carry a non-null "name", since toString is called on it without a check.
        String itemsName = baseData.getKey("name").toString();

        holder.itemTextview.setText(itemsName);
        // Defaults to 2, so a missing or non-Integer "type" takes the else style once the empty
        // catch swallows the failed cast.
        int type=2;
        try {
            type = (int) baseData.getKey("type");
        }catch (Exception e) {

        }
        // Each branch sets both the background and the text colour, so a recycled cell carries
        // nothing over from its previous item.
        if(type==1){
            holder.view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_corners_qialan_color_bg));
            holder.itemTextview.setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            holder.itemTextview.setTextColor(Color.parseColor("#000000"));
            holder.view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_corners_huise_color_bg));
        }
        return convertView;
    }

    private class Hoder {
        TextView itemTextview;
        View view;
    }
}
