/*
 * Shows a non-cancelable alert listing BaseData choices. Tapping a row passes that item, together
 * with the caller's type code, to an ItemSelectClickListener, then closes the dialog. Title, type,
 * list and listener live only in fields, not in arguments. The adapter gets whatever list the
 * instance holds when onCreateDialog runs. type is not interpreted here; it is only echoed back,
 * which lets the caller tell pickers apart.
 */
package com.galsavio.szwcg.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsavio.szwcg.R;
import com.galsavio.tool.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：选择的弹出框</p>
 */
public class TypeDialogFragment extends DialogFragment {
    //标题
    private String title;
    private int type;
    private ListView listview;
    private ItemSelectClickListener itemSelectClickListener;
    private List<BaseData> list = new ArrayList<BaseData>();
    private TypeDialogAdapter dialogAdapter;

    /**
     * Description: 设置标题
     *
     * @param title 设置显示的标题
     */
    public void setTitle(String title) {
        // Affects only dialogs built after the call, because the title is read in onCreateDialog.
        this.title = title;
    }

    /**
     * 页面重建时由系统调用；选择的监听无法随页面保存，重建出的对话框没有选项，可按返回键关闭
     */
    public TypeDialogFragment() {
        // An empty list gives the adapter a count of zero instead of failing on null.
        this(null, 0, new ArrayList<BaseData>(), null);
    }

    public TypeDialogFragment(String title, int type, List<BaseData> list, ItemSelectClickListener itemSelectClickListener) {
        super();
        this.title = title;
        this.type = type;
        this.list = list;
        this.itemSelectClickListener = itemSelectClickListener;

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.type_basic_dialog, null);

        //初始化控件,并显示内容
        listview = (ListView) view.findViewById(R.id.type_dialog_listview_id);
        // The adapter holds the same List reference as this fragment, so list.get(position) in the
        // click handler matches the row that was tapped.
        dialogAdapter = new TypeDialogAdapter(getActivity(), list);
        listview.setOnItemClickListener(new ListViewItemClickListener());
        listview.setAdapter(dialogAdapter);


        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Exceptions from the lookup or the listener are caught so the finally block still
                // runs; the dialog closes after any tap, whether or not a listener is set.
                BaseData baseData = list.get(position);
                if (itemSelectClickListener != null) {
                    itemSelectClickListener.select(baseData, type);
                }

            } catch (Exception e) {

            } finally {
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
            }


        }


    }

    /**
     * 选择的类型
     */
    public interface ItemSelectClickListener {
        /**
         * type is the int given to the constructor, passed back unchanged.
         */
        void select(BaseData baseData, int type);
    }
}
