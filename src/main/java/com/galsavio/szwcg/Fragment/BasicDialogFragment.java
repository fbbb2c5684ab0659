/*
 * Shows a non-cancelable alert with a title, a text body and a button that closes it. The title
 * and content are kept in fields and also in the arguments Bundle. onCreateDialog reads them back
 * from that Bundle, so a fragment the system rebuilds through the no-arg constructor shows the
 * same text. setTitle writes into the existing arguments, so it relies on the Bundle that every
 * constructor sets.
 */
package com.galsavio.szwcg.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsavio.szwcg.R;

/**
 * <p>描述：基础的弹出框</p>
 */
public class BasicDialogFragment extends DialogFragment {
    private TextView contentView;
    private Button dismissDialogBtn;
    //标题
    private String title;
    //显示详细内容
    private String content;

    /**
     * Description: 设置标题
     *
     * @param title 设置显示的标题
     */
    public void setTitle(String title) {
        this.title = title;
        // The Bundle must be updated as well as the field, because onCreateDialog overwrites the
        // field from the Bundle and a title set only on the field would be lost.
        getArguments().putString("title", title);
    }

    /**
     * 页面重建时由系统调用，标题和内容从参数中取回
     */
    public BasicDialogFragment() {
        this(null, null);
    }

    public BasicDialogFragment(String title, String content) {
        super();
        this.title = title;
        this.content = content;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        setArguments(args);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reloading from the arguments gives a freshly built fragment and a system-recreated one
        // the same values; a value stored as null comes back as null.
        title = getArguments().getString("title");
        content = getArguments().getString("content");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setCancelable(false);
        // DialogFragment puts its own cancelable flag on the dialog, so back is turned off here
        setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.basic_dialog, null);
        dismissDialogBtn = (Button) view.findViewById(R.id.dismissDialog);
        // The button is the only way to close this dialog, since back and outside touches are
        // disabled below.
        dismissDialogBtn.setOnClickListener(new MyOnclickListener());
        //初始化控件,并显示内容
        contentView = (TextView) view.findViewById(R.id.basic_dialog_rolue_id);
        contentView.setText(content);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Neither back nor outside touches close this dialog; the dismiss button does.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Dismisses only while the dialog is showing, which prevents a second dismiss on a repeated
     * tap; any exception raised there is caught and ignored, so the tap then does nothing.
     */
    private class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (getDialog().isShowing()) {
                    getDialog().dismiss();
                }
            } catch (Exception e) {

            }
        }
    }
}
