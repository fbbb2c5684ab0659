package com.galsavio.szwcg.Fragment;

import android.app.DialogFragment;

// SKELETON: to be written by its issue; replace this whole file.
public class UploadFileProgressDiglogFragment_long extends DialogFragment {

	public UploadFileProgressDiglogFragment_long(String fileName, String message, String dir, String url) {
	}

	public void setParamListener(UpLoadFileProgressDigLogParamListener listener) {
	}
}
