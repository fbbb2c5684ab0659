package com.galsavio.szwcg.setting;

// SKELETON: to be written by its issue; replace this whole file.
public class ChangeImageActivity extends android.app.Activity {
}
