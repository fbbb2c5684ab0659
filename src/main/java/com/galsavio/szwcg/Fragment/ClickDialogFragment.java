/*
 * Shows a non-cancelable alert with a title, a text body and up to two buttons chosen by the
 * caller, and reports which button was pressed through an FFDialogClick callback. Buttons are
 * collected with showBtn and removeBtn before the dialog is created. onCreateDialog reads btnList
 * only when it builds the dialog, so later changes affect only dialogs built afterward. Nothing is
 * stored in arguments, so title, content, buttons and callback exist only on the instance. This
 * extends the framework android.app.DialogFragment, not the support one used by the other dialogs.
 */
package com.galsavio.szwcg.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述：带点击事件的警告框</p>
 */
public class ClickDialogFragment extends DialogFragment {
    /**
     * These keys index btnList, where each maps to a button label, and they are also the flag
     * handed to the callback.
     */
    public static final String YesBtn = "YesBtn";
    public static final String NoBtn = "NoBtn";
    private final String content;
    private final String title;
    /**
     * A second showBtn with the same key replaces its label; keys other than YesBtn and NoBtn are
     * stored but never shown.
     */
    private final Map<String, String> btnList = new HashMap<String, String>();
    private TextView textView;
    private FFDialogClick ffDialogClick;
    private AlertDialog alertDialog;

    /**
     * 页面重建时由系统调用；回调无法随页面保存，重建出的对话框没有内容和按钮，可按返回键关闭
     */
    public ClickDialogFragment() {
        this(null, null, null);
    }

    public ClickDialogFragment(String title, String content, FFDialogClick ffDialogClick) {
        this.title = title;
        this.content = content;
        this.ffDialogClick = ffDialogClick;
    }

    /**
     * 增加点击按钮
     *
     * @param btn
     * @param name
     * @return ClickDialogFragment
     */
    public ClickDialogFragment showBtn(String btn, String name) {
        // Returns this for chaining, e.g. new ClickDialogFragment(t, c, cb).showBtn(YesBtn,
        // "OK").showBtn(NoBtn, "Cancel").
        btnList.put(btn, name);
        return this;
    }

    /**
     * 删除
     *
     * @param btn
     * @return ClickDialogFragment
     */
    public ClickDialogFragment removeBtn(String btn) {
        btnList.remove(btn);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.click_dialog_fragment, null);
        textView = (TextView) view.findViewById(R.id.click_dialog_content);
        textView.setText(content);
        builder.setView(view);
        // YesBtn fills the negative button slot and NoBtn the positive one; a key is skipped when
        // Sys.isNotNull rejects its label. Each listener carries its key, so the callback receives
        // the key string rather than the DialogInterface button constant.
        if (Sys.isNotNull(btnList.get(YesBtn)))
            builder.setNegativeButton(btnList.get(YesBtn), new MyDialogOnClickListener(YesBtn));
        if (Sys.isNotNull(btnList.get(NoBtn)))
            builder.setPositiveButton(btnList.get(NoBtn), new MyDialogOnClickListener(NoBtn));
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * 按钮点击事件操作
     */

    public   interface FFDialogClick {
        /**
         * 按钮点击事件
         *
         * @param dialog
         * @param flag   YesBtn  or NoBtn
         */
        void onClick(DialogInterface dialog, String flag);
    }

    private class MyDialogOnClickListener implements android.content.DialogInterface.OnClickListener {

        private String flag;

        public MyDialogOnClickListener(String id) {
            flag = id;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no callback, a tap only closes the dialog, as AlertDialog does for its own
            // buttons.
            if (ffDialogClick != null) {
                ffDialogClick.onClick(dialog, flag);
            }

        }
    }
}
