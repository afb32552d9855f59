// Stand-in for the game channel SDK's sign-in callback, with the methods that MainActivity overrides.
package com.yayawan.callback;

import com.yayawan.domain.YYWUser;

public interface YYWUserCallBack {
	void onLoginSuccess(YYWUser user, Object obj);

	void onLoginFailed(String msg, Object obj);

	void onCancel();

	void onLogout(Object obj);
}
