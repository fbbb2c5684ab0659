package com.galsavio.szwcg.WebView;

// SKELETON: to be written by its issue; replace this whole file.
public class MyIntegralWebView extends android.app.Activity {
}
