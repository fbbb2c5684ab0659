package com.galsavio.szwcg.lighting;

// SKELETON: to be written by its issue; replace this whole file.
public class LightingActivity extends android.app.Activity {
}
