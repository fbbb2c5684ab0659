package com.galsavio.szwcg.bike;

// SKELETON: to be written by its issue; replace this whole file.
public class BikeWebView extends android.app.Activity {
}
