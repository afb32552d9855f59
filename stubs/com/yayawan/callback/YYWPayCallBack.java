// Stand-in for the game channel SDK's payment callback, with the methods that MainActivity overrides.
package com.yayawan.callback;

import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;

public interface YYWPayCallBack {
	void onPaySuccess(YYWUser user, YYWOrder order, Object obj);

	void onPayFailed(String msg, Object obj);

	void onPayCancel(String msg, Object obj);
}
