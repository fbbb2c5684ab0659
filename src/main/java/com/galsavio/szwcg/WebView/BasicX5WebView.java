package com.galsavio.szwcg.WebView;

import android.content.Intent;
import android.os.Bundle;

import com.galsavio.application.SZWCGCommonActivity;

// SKELETON: to be written by its issue; replace this whole file.
public abstract class BasicX5WebView extends SZWCGCommonActivity {

	protected X5WebView x5WebView;

	protected abstract void create(Bundle bundle, Intent intent);

	protected abstract void addJavaScriptListener(X5WebView x5WebView);
}
