package com.galsavio.szwcg.huanwei.greenhome;

// SKELETON: to be written by its issue; replace this whole file.
public class GreenHomeActivity extends android.app.Activity {
}
