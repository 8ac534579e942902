package com.brimetix.littlesnail.uiservice;

import android.view.View;

import cn.qqtheme.framework.picker.OptionPicker;

/**
 * Click handler that only dismisses the given option picker.
 */
class AuthManageEditActivity$1 implements View.OnClickListener {

	final OptionPicker picker;

	AuthManageEditActivity$1 ( OptionPicker picker ) {
		this.picker = picker;
	}

	@Override
	public void onClick ( View v ) {
		picker.dismiss();
	}
}
