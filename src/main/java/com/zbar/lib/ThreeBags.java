package com.zbar.lib;

// SKELETON: to be written by its issue; replace this whole file.
public class ThreeBags extends android.app.Activity {
}
