/*
 * Cordova plugin that takes the web game's SDK calls by action name and hands each one to the
 * MainActivity captured in initialize. execute parses the first argument where an action needs it
 * and calls the matching method, which forwards straight to the activity.
 */
package com.dx.nwt;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkPlugin extends CordovaPlugin {
	private static final String Tag = "GameSdkPlugin";
	/**
	 * Static and set by initialize; every forwarding method below depends on initialize having run
	 * first.
	 */
	public static MainActivity mainActivity;

	public GameSdkPlugin() {
		super();
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mainActivity = (MainActivity) cordova.getActivity();
	}

	/**
	 * Returns true for every action, including unknown ones, so Cordova never reports an invalid
	 * action; an unknown action does nothing.
	 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.d(Tag, action);

		if ("commitRoleInfo".equals(action)) {
			// The first argument is a JSON string, not an object; a missing or malformed one
			// throws JSONException out of execute.
			JSONObject json = new JSONObject(args.getString(0));
			Log.d("commitRoleInfo:", json.toString());
			commitRoleInfo(json, callbackContext);

		} else if ("login".equals(action)) {
			// The value is discarded, but the call still throws JSONException when no first
			// argument is given.
			args.getString(0);

			login(args, callbackContext);
			// Sent as soon as the SDK login is started; the login result reaches the page only
			// when MainActivity loads the game URL.
			callbackContext.success("finish");

		} else if ("pay".equals(action)) {
			JSONObject json = new JSONObject(args.getString(0));

			pay(json, callbackContext);

		} else if ("logout".equals(action)) {
			// No callback is answered for logout.
			logout();
		}

		return true;
	}

	public void commitRoleInfo(JSONObject params,
			CallbackContext callbackContext) {
		mainActivity.commitRoleInfo(params, callbackContext);
	}

	public void login(JSONArray args, CallbackContext callbackContext) {
		mainActivity.sdkLogin();
	}

	public void logout() {
		mainActivity.Logout();
	}

	public void pay(JSONObject json, CallbackContext callbackContext) {
		mainActivity.pay(json, callbackContext);
	}

	public void EnterGame(JSONObject json, CallbackContext callbackContext) {
		mainActivity.enterGame(json, callbackContext);
	}
}
