package com.galsavio.szwcg.setting;

// SKELETON: to be written by its issue; replace this whole file.
public class VersionWebView extends android.app.Activity {
}
