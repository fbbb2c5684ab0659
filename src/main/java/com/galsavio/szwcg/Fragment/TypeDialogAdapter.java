/*
 * Supplies the rows of the TypeDialogFragment list, showing for each BaseData item the value
 * stored under its "name" key in one TextView. Inflated rows are reused through the holder kept in
 * their tag. refresh swaps the whole list and redraws. The list must be non-null, since getCount
 * reads its size.
 */
package com.galsavio.szwcg.Fragment;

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

public class TypeDialogAdapter extends BaseAdapter {
    private Context context;
    private List<BaseData> list;
    private LayoutInflater inflater = null;

    public TypeDialogAdapter(Context context, List<BaseData> list) {
        this.context = context;
        this.list = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void refresh(List<BaseData> list) {
        this.list = list;
        this.notifyDataSetChanged();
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

    private class HoHoder {

        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoHoder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.type_basic_dialog_item, parent, false);
            holder = new HoHoder();
            holder.textView = (TextView) convertView.findViewById(R.id.type_basic_dialog_item_id);
            convertView.setTag(holder);
        } else {
            holder = (HoHoder) convertView.getTag();
        }
        // The value is cast to String, so a "name" value of any other type throws
        // ClassCastException.
        String name = (String) list.get(position).getKey("name");
        holder.textView.setText(name);
        return convertView;
    }

    protected Typeface iconfont;


}
