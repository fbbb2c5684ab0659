package com.galsavio.szwcg.Fragment;

import android.support.v4.app.Fragment;

import com.galsavio.domin.Db_Photo;

// SKELETON: to be written by its issue; replace this whole file.
public class TakingPicturesFragment extends Fragment {

	public interface TakingPicturesListener {
		void photoItem(Db_Photo db_Photo);

		void deleteItem(Db_Photo db_Photo);
	}

	public TakingPicturesFragment(TakingPicturesListener listener) {
	}

	public TakingPicturesFragment(TakingPicturesListener listener, int mode) {
	}

	public void setMaxNum(int maxNum) {
	}

	public void deletePhoto(Db_Photo photo) {
	}
}
