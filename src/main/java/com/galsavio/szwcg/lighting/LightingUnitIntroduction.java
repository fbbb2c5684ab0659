/*
 * Shows the unit introduction layout inside the common activity frame and sets the header title.
 */
package com.galsavio.szwcg.lighting;

import android.os.Bundle;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;

public class LightingUnitIntroduction extends SZWCGCommonActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.light_unit_introduction);
		headTitle.setText("单位简介");
	}
	
};
