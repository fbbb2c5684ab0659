package com.galsavio.szwcg.WebView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// SKELETON: to be written by its issue; replace this whole file.
public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
