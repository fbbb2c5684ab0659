/*
 * An EditText that never shows the text-selection action mode: long-press is turned off and the
 * selection callback refuses to create the mode.
 */
package com.galsavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * 不弹出复制、粘贴等文本选择菜单的EditText
 */
public class NullMenuEditText extends EditText {

	public NullMenuEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 长按不再进入文本选择
		setLongClickable(false);
		// 双击选中文字时也不显示菜单
		setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Returning false here cancels the action mode, so no copy or paste menu appears.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}

}
