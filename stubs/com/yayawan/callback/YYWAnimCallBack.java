// Stand-in for the game channel SDK's splash callback, with the methods that MainActivity overrides.
package com.yayawan.callback;

public interface YYWAnimCallBack {
	void onAnimSuccess(String msg, Object obj);

	void onAnimFailed(String msg, Object obj);

	void onAnimCancel(String msg, Object obj);
}
