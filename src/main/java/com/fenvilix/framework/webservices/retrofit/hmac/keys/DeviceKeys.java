/*
 * IHmac key source that reads the device key and the decoded device secret from a KeysAdapter,
 * either one supplied by the caller or one built from the context.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.text.TextUtils;

public class DeviceKeys implements IHmac {
	public Context context;
	public KeysAdapter adapter;

    public DeviceKeys(Context context, KeysAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
    }

	public final void validateDeviceKey() {
		// the result of the check is not used
		TextUtils.isEmpty(adapter.getDeviceKey());
	}

	@Override
	public String getKey(){
		validateDeviceKey();
		return adapter.getDeviceKey();
	}

	@Override
	public String getSecret(){
		validateDeviceKey();
		// The adapter returns the secret already Base64-decoded.
		return adapter.getDeviceSecret();
	}

    public DeviceKeys(Context context) {
		this.context = context;
		adapter = new KeysAdapter(context);
    }
}
