package com.galsavio.szwcg;

import android.support.v4.app.Fragment;

// SKELETON: to be written by its issue; replace this whole file.
public class ActivityFragment extends Fragment {

	public ActivityFragment() {
	}
}
