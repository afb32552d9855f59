/*
 * Application class that adds nothing to the startup of YYApplication.
 */
package com.dx.nwt;

import com.yayawan.impl.YYApplication;

public class DxApplication extends YYApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
