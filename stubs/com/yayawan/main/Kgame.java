// Stand-in for the game channel's SDK, a sign-in and billing service that no registry serves. It has
// no screens: it signs in a local guest, answers every payment unpaid and logs each call it gets.
package com.yayawan.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.yayawan.callback.YYWAnimCallBack;
import com.yayawan.callback.YYWExitCallback;
import com.yayawan.callback.YYWPayCallBack;
import com.yayawan.callback.YYWUserCallBack;
import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;

import java.util.Arrays;
import java.util.UUID;

public class Kgame {
	private static final String TAG = "Kgame";
	private static Kgame instance;

	/** The guest of the current login; logout drops it with its token. */
	public YYWUser user;
	/** The last role reported through setData, in its argument order. */
	public String[] role;

	public static synchronized Kgame getInstance() {
		if (instance == null) {
			instance = new Kgame();
		}
		return instance;
	}

	public void initSdk(Activity activity) {
		Log.d(TAG, "initSdk");
	}

	public void onCreate(Activity activity) {
		Log.d(TAG, "onCreate");
	}

	/** No animation: answers success at once. */
	public void anim(Activity activity, final YYWAnimCallBack callBack) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callBack.onAnimSuccess("no animation", null);
			}
		});
	}

	/** Signs in a guest whose uid is made once and kept; each login gets a fresh token. */
	public void login(Activity activity, final YYWUserCallBack callBack) {
		SharedPreferences preferences = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("uid", uid).apply();
		}
		final YYWUser guest = new YYWUser();
		guest.uid = uid;
		guest.userName = "guest" + uid.substring(0, 6);
		guest.token = UUID.randomUUID().toString();
		user = guest;
		Log.d(TAG, "login " + guest.userName);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callBack.onLoginSuccess(guest, null);
			}
		});
	}

	public void logout(Activity activity) {
		Log.d(TAG, "logout");
		user = null;
	}

	public void setData(Activity activity, String roleId, String roleName, String roleLevel,
			String serverId, String serverName, String roleCreateTime, String eventType) {
		role = new String[] { roleId, roleName, roleLevel, serverId, serverName, roleCreateTime, eventType };
		Log.d(TAG, "setData " + Arrays.toString(role));
	}

	/** Billing stand-in: nothing is ever paid. */
	public void pay(Activity activity, final YYWOrder order, final YYWPayCallBack callBack) {
		Log.d(TAG, "pay " + order.cpOrderId + " " + order.productName + " " + order.price + ": unpaid");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callBack.onPayFailed("unpaid", order);
			}
		});
	}

	public void exit(Activity activity, YYWExitCallback callBack) {
		Log.d(TAG, "exit");
		callBack.onExit();
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
	}

	public void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
	}

	public void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public void onRestart(Activity activity) {
		Log.d(TAG, "onRestart");
	}

	public void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	public void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
	}

	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
	}
}
