/*
 * An EditText with only the Context constructor, so it can be created in code but not inflated
 * from a layout.
 */
package org.linphone.zgphone.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * Holds the SIP address or number to call; LinphoneManager.newOutgoingCall reads it.
 */
public class AddressText extends EditText {

	public AddressText(Context context) {
		super(context);
	}
}
