package com.galsavio.szwcg.WebView;

// SKELETON: to be written by its issue; replace this whole file.
public class ScreenshotsWebView extends android.app.Activity {
}
