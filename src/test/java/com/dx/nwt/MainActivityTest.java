/*
 * Tests MainActivity under Robolectric by driving its lifecycle, its login popup and the
 * GameSdkPlugin that the page calls, then checking the web view's last loaded URL and the game
 * SDK's calls. Kgame writes each SDK call to the log under the tag "Kgame", so the helpers read
 * that log back as an ordered call list. Every test builds a fresh activity through start() and
 * advances the paused main looper with idle() before asserting on work the activity posts later.
 */
package com.dx.nwt;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.szyh.cm.guopan.R;
import com.yayawan.domain.YYWUser;
import com.yayawan.main.Kgame;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startAsksForPermissionsAndShowsLoginPopup() {
		MainActivity activity = start();
		assertTrue(activity.getApplication() instanceof DxApplication);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] { READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
		// Exactly three entries are logged before the grant, and no login entry appears, so the
		// SDK has not been initialised or signed in yet.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume"), sdkCalls());
		assertTrue(activity.popupWindow.isShowing());
		assertTrue(activity.contentview.findViewById(R.id.btn_login).isShown());
		int granted = PackageManager.PERMISSION_GRANTED;
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { granted, granted });
		// The grant is answered with request code 1, which makes initSdk the fourth logged call,
		// at index 3.
		assertEquals("initSdk", sdkCalls().get(3));
	}

	@Test
	public void startWithPermissionsInitialisesSdk() {
		// Granting both permissions before start means no request is made and initSdk is the first
		// call logged.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
		MainActivity activity = start();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals("initSdk", sdkCalls().get(0));
	}

	@Test
	public void loginButtonLoadsGameThenHidesPopup() {
		MainActivity activity = start();
		activity.contentview.findViewById(R.id.btn_login).performClick();
		YYWUser user = Kgame.getInstance().user;
		// The URL carries the signed-in guest's uid, token and userName between fixed channel and
		// version parameters; for example, uid "ab" gives "...&uid=ab&token=...".
		assertEquals("file:///android_asset/www/index.html?dx_channel=szyh_andr&td_channelid=szyh_andr&uid=" + user.uid
				+ "&token=" + user.token + "&username=" + user.userName + "&td_checkVersion=2124", loadedUrl(activity));
		assertTrue(activity.popupWindow.isShowing());
		// The popup is still open right after the page load and only closes once a further second
		// of main-looper time has passed.
		idle(1000);
		assertFalse(activity.popupWindow.isShowing());
	}

	@Test
	public void emptyTokenLoadsNothingAndKeepsPopup() {
		MainActivity activity = start();
		YYWUser user = new YYWUser();
		user.uid = "1";
		user.token = "";
		// With an empty token, even a full second later nothing is loaded and the popup stays up.
		activity.setUserInfo(user);
		idle(1000);
		assertNull(loadedUrl(activity));
		assertTrue(activity.popupWindow.isShowing());
	}

	@Test
	public void pageLoginNeedsAnArgumentAndAnswersFinish() throws Exception {
		MainActivity activity = start();
		// An empty argument array makes execute throw, and the log then holds no login entry.
		assertThrows(JSONException.class, () -> plugin(activity).execute("login", "[]", new Reply()));
		assertFalse(sdkCalls().toString().contains("login"));
		Reply reply = new Reply();
		plugin(activity).execute("login", arg("1"), reply);
		assertEquals("finish", reply.result.getStrMessage());
		// The token of the SDK's current user appears in the loaded URL.
		assertTrue(loadedUrl(activity).contains("&token=" + Kgame.getInstance().user.token + "&"));
	}

	@Test
	public void roleReportReachesSdkAndMissingKeyKeepsEarlierValues() throws Exception {
		MainActivity activity = start();
		Reply reply = new Reply();
		plugin(activity).execute("commitRoleInfo", arg("{roleName:'n',roleId:'i',roleLevel:'3',serverId:'s',"
				+ "serverName:'sn',eventType:'e',roleCreateTime:'t'}"), reply);
		// Values arrive in setData's parameter order: roleId, roleName, roleLevel, serverId,
		// serverName, roleCreateTime and eventType.
		assertArrayEquals(new String[] { "i", "n", "3", "s", "sn", "t", "e" }, Kgame.getInstance().role);
		plugin(activity).execute("commitRoleInfo", arg("{roleName:'m',roleId:'j',serverId:'x'}"), reply);
		// The second report has no roleLevel, serverName, roleCreateTime or eventType, so "3",
		// "sn", "t" and "e" from the first report remain.
		assertArrayEquals(new String[] { "j", "m", "3", "s", "sn", "t", "e" }, Kgame.getInstance().role);
		assertNull(reply.result);
	}

	@Test
	public void payAnswersSucceededStartWhileBillingIsUnpaid() throws Exception {
		MainActivity activity = start();
		Reply reply = new Reply();
		plugin(activity).execute("pay", arg("{productId:'p',nPrice:'6',productName:'gem',productDesc:'d',cpOrderId:'o',"
				+ "serverId:'s',serverName:'sn',roleId:'r',roleName:'n',roleLevel:'1',ext:'x'}"), reply);
		// The page receives succCode "0", even though the SDK answered the payment with
		// onPayFailed "unpaid".
		assertEquals("{\"succCode\":\"0\"}", reply.result.getMessage());
		assertTrue(sdkCalls().contains("pay o gem 6: unpaid"));
		// A pay argument holding only productId makes execute throw NumberFormatException.
		assertThrows(NumberFormatException.class, () -> plugin(activity).execute("pay", arg("{productId:'p'}"), new Reply()));
	}

	@Test
	public void logoutShowsPopupAgainAndOtherActionsGetNoReply() throws Exception {
		MainActivity activity = start();
		activity.contentview.findViewById(R.id.btn_login).performClick();
		idle(1000);
		Reply reply = new Reply();
		assertTrue(plugin(activity).execute("logout", "[]", reply));
		idle(500);
		assertTrue(activity.popupWindow.isShowing());
		assertTrue(sdkCalls().contains("logout"));
		// Unknown actions such as EnterGame still return true, but no result is sent to the page.
		assertTrue(plugin(activity).execute("EnterGame", arg("{}"), reply));
		assertNull(reply.result);
	}

	@Test
	public void backKeyExits() {
		MainActivity activity = start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// The back key both finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lifecycleIsForwardedToSdk() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.newIntent(new Intent()).pause().stop().restart();
		controller.get().onActivityResult(2, Activity.RESULT_OK, null);
		controller.get().onBackPressed();
		controller.destroy();
		assertTrue(sdkCalls().containsAll(Arrays.asList("onNewIntent", "onPause", "onStop", "onRestart",
				"onActivityResult", "onBackPressed", "onDestroy")));
	}

	/**
	 * setup() runs create, start and resume; the 500 ms idle then runs any main-thread tasks that
	 * are due in that time.
	 */
	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(500);
		return activity;
	}

	private static void idle(long millis) {
		// Robolectric's paused looper moves its clock forward by the given time and runs only the
		// tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static GameSdkPlugin plugin(MainActivity activity) {
		// The Cordova web view is found by the view id 100, and the plugin is taken from its
		// plugin manager by service name.
		SystemWebView webView = activity.findViewById(100);
		return (GameSdkPlugin) webView.getCordovaWebView().getPluginManager().getPlugin("GameSdkPlugin");
	}

	private static String loadedUrl(MainActivity activity) {
		// The shadow records the last URL passed to the web view; it is null if nothing was
		// loaded.
		return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
	}

	private static String arg(String json) {
		// The page passes its data as a single string element, so arg("1") gives ["1"].
		return new JSONArray().put(json).toString();
	}

	private static List<String> sdkCalls() {
		List<String> calls = new ArrayList<>();
		// This returns the calls in log order; the entry for a call with arguments includes them,
		// such as "pay o gem 6: unpaid".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kgame")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Keeps the reply that the page would get. */
	private static class Reply extends CallbackContext {
		/**
		 * This holds the most recent result and stays null while the plugin has sent nothing.
		 */
		PluginResult result;

		Reply() {
			// No web view is given, because sendPluginResult is overridden and only stores the
			// result.
			super("test", null);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			result = pluginResult;
		}
	}
}
