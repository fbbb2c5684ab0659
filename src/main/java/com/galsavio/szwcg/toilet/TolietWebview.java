package com.galsavio.szwcg.toilet;

// SKELETON: to be written by its issue; replace this whole file.
public class TolietWebview extends android.app.Activity {
}
