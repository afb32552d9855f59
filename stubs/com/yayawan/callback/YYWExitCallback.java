// Stand-in for the game channel SDK's exit callback, with the method that MainActivity overrides.
package com.yayawan.callback;

public interface YYWExitCallback {
	void onExit();
}
