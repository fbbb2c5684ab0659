/*
 * Builds a full-screen, non-cancelable loading dialog with a message line, an animated GIF and a
 * rotating progress image, drawn at 0.8 window alpha. The message travels through the arguments
 * Bundle, so a fragment the system recreates still shows it. The Context passed in is kept only in
 * a field and falls back to the hosting Activity. setMsg writes into that Bundle, so it relies on
 * a constructor having set it.
 */
package com.galsavio.szwcg.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.szwcg.R;
import com.galsavio.view.GifView;

/**
 * <p>描述：ProgressDialog 黑色背景进度条 </p>
 * <p>类名：BlackDialogFragment<p>
 */
public class BlackDialogFragment extends DialogFragment {
    private String msg;
    private Context context;

    public BlackDialogFragment(String msg, Context context) {
        super();
        this.msg = msg;
        this.context = context;
        Bundle args = new Bundle();
        args.putString("msg", msg);
        setArguments(args);
    }

    /**
     * 页面重建时由系统调用，提示文字从参数中取回，context用所在的Activity
     */
    public BlackDialogFragment() {
        this(null, null);
    }

    public void setMsg(String msg) {
        this.msg = msg;
        getArguments().putString("msg", msg);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        msg = getArguments().getString("msg");
        // context is null after the no-arg constructor, which passes null, so the hosting Activity
        // is used; the layout is always inflated with the Activity's inflater.
        if (context == null) {
            context = getActivity();
        }
        Dialog mLoadingDialog = new Dialog(context, R.style.Dialog_Fullscreen);// 创建自定义样式dialog
        View view = getActivity().getLayoutInflater().inflate(R.layout.loading_dialog_layout, null);
        mLoadingDialog.setContentView(view);
        mLoadingDialog.setCancelable(false);
        TextView dialog_tv = (TextView) view.findViewById(R.id.dialog_tv);
        dialog_tv.setText(msg);
        GifView gifView = (GifView) view.findViewById(R.id.dialog_gif);

        gifView.setMovieResource(R.raw.loading);


        Window window = mLoadingDialog.getWindow();
        //设置透明度为0.8
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha applies to the whole window, content included, so the message and animations are
        // 80% opaque too.
        lp.alpha = 0.8f;
        window.setAttributes(lp);

        // Found through the dialog, which searches the content view set above; clearing first
        // makes the rotation restart each time a dialog is built.
        ImageView mProgressImageView = (ImageView) mLoadingDialog.findViewById(R.id.dialog_progress);
        // 设置加载动画
        Animation mLoadingAnim = AnimationUtils.loadAnimation(context, R.anim.progress_rotate);
        mProgressImageView.clearAnimation();
        mProgressImageView.startAnimation(mLoadingAnim);


        return mLoadingDialog;
    }
}
