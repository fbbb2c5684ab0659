package com.obsessive.zbar;

// SKELETON: to be written by its issue; replace this whole file.
public class CaptureActivity extends android.app.Activity {
}
