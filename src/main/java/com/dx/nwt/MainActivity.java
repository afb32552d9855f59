/*
 * Hosts the Cordova web game and drives the Kgame SDK around it. onCreate locks the screen to
 * portrait and full screen, then initSdk initialises the SDK, either directly or after a
 * permission request, forwards onCreate and plays the SDK animation. However the animation ends, a
 * full-screen login popup is built, and its button starts sdkLogin. A successful login turns the
 * user's uid, token and name into query parameters on launchUrl and loads the game. GameSdkPlugin
 * calls commitRoleInfo, pay and Logout from JavaScript, while lifecycle callbacks, new intents and
 * activity results are forwarded to the SDK.
 */
package com.dx.nwt;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.szyh.cm.guopan.R;
import com.yayawan.callback.YYWAnimCallBack;
import com.yayawan.callback.YYWExitCallback;
import com.yayawan.callback.YYWPayCallBack;
import com.yayawan.callback.YYWUserCallBack;
import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;
import com.yayawan.main.Kgame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements View.OnClickListener {

	public MainActivity activity = this;

	public CallbackContext loginCallBack;
	public CallbackContext reGistback;
	/**
	 * Holds the CallbackContext of the latest pay call; each call to pay replaces it.
	 */
	public CallbackContext payCallback;
	/**
	 * Role data from the last commitRoleInfo. Because these fields are static, they outlive this
	 * activity instance and stay empty strings until the first commit.
	 */
	private static String eventType = "";
	private static String roleId = "";
	private static String roleName = "";
	private static String roleLevel = "";
	private static String serverId = "";
	private static String serverName = "";
	private static String roleCreateTime = "";
	/**
	 * Appended without encoding as dx_channel and td_channelid in the game URL built by
	 * setUserInfo.
	 */
	private static String channel = "szyh_andr";
	private static String td_channelid = "szyh_andr";
	/**
	 * Appended without encoding as td_checkVersion in that same URL.
	 */
	private static String td_checkVersion="2124";
	public static String LOG_TAG = "nwt";

	/*
	 * 加载公共SDK
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// super.init() sets up the Cordova web view, which must exist before setUserInfo calls
		// loadUrl.
		super.init();

		// 强制为竖屏
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{ 
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		
		// 隐藏状态栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 隐藏虚拟按键
			getWindow().getDecorView()
		            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		 
		 initSdk();
		 
	}

	/*
	 * 初始化sdk，没有权限时先请求授权。
	 */
	public void initSdk() {
		try {
			// The SDK is initialised here when both permissions are granted; otherwise the
			// permissions are requested and onRequestPermissionsResult initialises it.
			if (ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Request code 1 is the only code onRequestPermissionsResult matches to start the
				// SDK.
				ActivityCompat.requestPermissions(this, new String[] {
						android.Manifest.permission.READ_PHONE_STATE,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
						1);
			} else {
				Kgame.getInstance().initSdk(this);
			}
		} catch (Exception e) {
			// Any exception from the checks falls back to the same request, so the SDK is still
			// initialised from onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[] {
					android.Manifest.permission.READ_PHONE_STATE,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
		// Runs whichever branch was taken, so when permissions are missing the SDK's onCreate runs
		// before its initSdk does.
		Kgame.getInstance().onCreate(this);

		// The animation callbacks build the login popup, so the login UI appears only after the
		// animation finishes, fails or is cancelled.
		anim();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults are not inspected: a denied permission still leads to initSdk, and any
		// other request code is ignored.
		if (requestCode == 1) {
			Kgame.getInstance().initSdk(this);
		}
	}

	/*
	 * 闪屏
	 */
	public void anim() {
		System.out.println("闪屏");
		// All three outcomes go to initPopwindow, so the login popup appears even when the
		// animation fails.
		Kgame.getInstance().anim(this, new YYWAnimCallBack() {

			@Override
			public void onAnimSuccess(String msg, Object obj) {
				System.out.println("播放动画回调");

				initPopwindow();

			}

			@Override
			public void onAnimFailed(String msg, Object obj) {
				initPopwindow();
			}

			@Override
			public void onAnimCancel(String msg, Object obj) {
				initPopwindow();
			}
		});
	}

	/*
	 * 登录
	 */
	public void sdkLogin() {
		System.out.println("登录");
		// The result arrives later through this callback; nothing goes back to the JavaScript
		// caller from here.
		Kgame.getInstance().login(this, new YYWUserCallBack() {

			@Override
			public void onLoginSuccess(YYWUser user, Object obj) {
				System.out.println("登录成功" + user);
				// setUserInfo loads the game only when the user has a non-empty token.
				setUserInfo(user);
			}

			@Override
			public void onLoginFailed(String msg, Object obj) {
				System.out.println("失败");
				loginFail();
			}

			@Override
			public void onCancel() {
				// Cancel changes no state; the popup is dismissed only by a successful login.
				System.out.println("取消");
			}

			@Override
			public void onLogout(Object obj) {
				// 账号退出后重新显示登录界面
				System.out.println("账号退出，回到登陆页面");
				// Shows the existing popup again after its 500 ms delay; nothing happens if
				// initPopwindow has not run yet.
				showPopupWindow();
			}
		});
	}

	public void loginFail() {
		showPopupWindow();
	}

	private void initQkNotifiers() {
	}

	/*
	 * 登陆成功后回调事件,获取登陆信息,调用loadUrl加载游戏
	 */
	public void setUserInfo(YYWUser u) {

	
		String userId= u.uid;
		String userName=u.userName;
		String token=u.token;
		
		System.out.println("userId:"+userId);
		// An empty or null token stops here, so the game URL is not loaded and the login popup
		// stays up.
		if (TextUtils.isEmpty(token)) {

			return;
		}
		Log.d(TAG, "登陆成功");

		// uid, token and userName go through Uri.encode, while the other values are appended as
		// they are. For example, uid "a b", token "t" and userName "n" give
		// launchUrl?dx_channel=…&td_channelid=…&uid=a%20b&token=t&username=n&td_checkVersion=….
		final String url = launchUrl + "?dx_channel=" + channel +"&td_channelid="+td_channelid +
				"&uid=" + Uri.encode(userId) + "&token=" + Uri.encode(token) +"&username="+Uri.encode(userName)+"&td_checkVersion="+td_checkVersion;
		
        // loadUrl works on the web view, so it is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                loadUrl(url);
            }
        });
		
        // One second after the load is posted, the splash is hidden and the login popup is
        // dismissed. The splash is hidden only if initSplashWindow created it.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                hideSplashWindow();
                unShowPopupWindow();
            }
        }, 1000);

	}


	private void exitApp() {
		// 退出游戏
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("退出")
						.setMessage("是否退出游戏?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Only the positive button finishes the activity; the
										// negative button has a null listener, so it just closes
										// the dialog.
										MainActivity.this.finish();
									}
								}).setNegativeButton("取消", null).show();

			}
		});
	}

	/*
	 * 退出游戏
	 */
	private void exitGame() {
		// The SDK runs its own exit flow, and the app finishes only when the SDK calls onExit.
		Kgame.getInstance().exit(this, new YYWExitCallback() {

			@Override
			public void onExit() {
				finish();
				// Killing the process after finish ends it entirely, so the next launch starts
				// with fresh static fields.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/*
	 * 注销
	 */
	public void Logout() {
		Log.d(TAG, "注销");
		Kgame.getInstance().logout(this);
		// After the SDK logout, the login popup returns after showPopupWindow's 500 ms delay; the
		// game page itself is not reloaded here.
		showPopupWindow();
	}

	public void showToastTips(String sHint) {
		Toast.makeText(this, sHint, Toast.LENGTH_LONG).show();
	}

	// 登陆window相关
	PopupWindow popupWindow;
	/**
	 * The inflated pop layout serves both as the popup's content and as the anchor view passed to
	 * showAtLocation.
	 */
	View contentview;
	private Button btnLogin;
	private SplashDialogFragment newFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction ft;
	/**
	 * Created during construction on the main thread, so its posted runnables run on the UI
	 * thread, where the popup may be touched.
	 */
	private Handler mHandler = new Handler() {
	};
	/**
	 * Stays null unless initSplashWindow runs; until then hideSplashWindow and showSplashWindow do
	 * nothing.
	 */
	private SplashDialogFragment mdf;
	/**
	 * Set to true when the popup is shown and to false when it is dismissed.
	 */
	private boolean showingPopUpWindow = true;

	private void showPopupWindow() {
		System.out.println("popupWindow");
		// 登录窗口已创建时延时显示
		if (popupWindow != null) {
			// The 500 ms delay applies every time, including the first show from initPopwindow.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					showingPopUpWindow = true;
					System.out.println("显示popupWindow");
					// Full-screen popup anchored to its own content view at the bottom, with no
					// offset.
					popupWindow.showAtLocation(contentview, Gravity.BOTTOM, 0,
							0);
				}
			}, 500);
		}
	}

	private void unShowPopupWindow() {
		// Does nothing before initPopwindow has created the popup.
		if (popupWindow != null) {
			showingPopUpWindow = false;
			popupWindow.dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the login button is handled; clicks on any other view are ignored.
		if (v.getId() == R.id.btn_login) {
			System.out.println("点击登录按钮");
			sdkLogin();
		}
	}

	/*
	 * 登陆界面初始化
	 */
	private void initPopwindow() {
		// Must run first, because both the popup and the button lookup use contentview.
		initPopContentView();
		popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		// Focusable, so the popup takes key and touch input; outside touches do not dismiss it, so
		// only code closes the login screen.
		popupWindow.setOutsideTouchable(false);

		btnLogin = contentview.findViewById(R.id.btn_login);
		// Each call creates a new view, popup and listener; initPopwindow runs once for each
		// animation callback.
		btnLogin.setOnClickListener(this);

		showPopupWindow();
	}

	private void initSplashWindow() {
		mdf = new SplashDialogFragment();
		ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// The tag "df" is shared with showSplashWindow.
		mdf.show(ft, "df");
	}

	private void hideSplashWindow() {
		if (mdf != null) {
			mdf.dismissDialog();
		}
	}

	private void showSplashWindow() {
		if (mdf != null) {
			ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			mdf.show(ft, "df");
		}
	}

	private void initPopContentView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentview = layoutInflater.inflate(R.layout.pop, null);
		contentview.setFocusableInTouchMode(true);
		// Measures the view at its wanted size, with no constraints, before the popup is built
		// around it.
		contentview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	}

	/*
	 * 添加用户信息
	 */
	public void commitRoleInfo(JSONObject params, CallbackContext callbackContext) {

		try {
			// Keys are read in order, and a missing key throws and skips the reads after it, so
			// those fields keep their previous static values. For example, without eventType,
			// roleName through serverName are updated while eventType and roleCreateTime stay as
			// they were.
			roleName =  params.get("roleName").toString();
			roleId = params.get("roleId").toString();
			roleLevel =params.get("roleLevel").toString();
			serverId = params.get("serverId").toString();
			serverName =params.get("serverName").toString();
			eventType = params.get("eventType").toString();

			roleCreateTime = params.get("roleCreateTime").toString();
		} catch (JSONException e) {


			e.printStackTrace();
		}
		// Runs even after a parse failure, so the SDK gets that mix of new and old values;
		// callbackContext is never answered here.
		Kgame.getInstance().setData(this, roleId, roleName, roleLevel, serverId, serverName, roleCreateTime, eventType);
	}

	/**
	 * Returns the current time as Unix seconds in text form. Formatting to whole seconds and
	 * parsing back drops the milliseconds: 12:00:00.750 parses back as 12:00:00.000, so dividing
	 * by 1000 gives whole seconds. A parse failure leaves "0".
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sCreateTime = format.format(new Date());

		long roleCreateTimestamp = 0l;
		try {
			roleCreateTimestamp = format.parse(sCreateTime).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sCreateTime = String.valueOf(roleCreateTimestamp);
		return sCreateTime;
	}

	/**
	 * 支付
	 * 
	 * @param params
	 * @param callbackContext
	 */
	public void pay(JSONObject params,
			final CallbackContext callbackContext) {
		 Log.d(TAG, params.toString());
		// Stored before parsing so that the success report at the end uses this call's context.
		payCallback = callbackContext;
		String productId="";
		String productName="";
		String productDesc="";
		String cpOrderId="";
		String price="";
		String serverId="";
		String serverName="";
		String roleId="";
		String roleName ="";
		String roleLevel = "";
		String ext="";
		// A missing key skips the reads after it, leaving those values as empty strings, and the
		// order is still built below.
		try {
			 productId = params.get("productId").toString();
			 price = params.get("nPrice").toString();

			 productName = params.get("productName").toString();
			productDesc = params.get("productDesc").toString();

			 cpOrderId = params.get("cpOrderId").toString();
			 serverId = params.get("serverId").toString();
			 serverName = params.get("serverName").toString();
			 roleId = params.get("roleId").toString();
			 roleName = params.get("roleName").toString();
			 roleLevel = params.get("roleLevel").toString();
				 ext = params.get("ext").toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// nPrice must be a whole-number string, and "600" gives 600L. An empty or decimal value
		// makes Long.parseLong throw NumberFormatException, so no order is sent and the callback
		// is not answered.
		YYWOrder order = new YYWOrder(cpOrderId, productId, productName,
				Long.parseLong(price), ext);

		// These SDK result callbacks only log; none of them reaches the JavaScript side.
		Kgame.getInstance().pay(MainActivity.this, order, new YYWPayCallBack() {

			@Override
			public void onPaySuccess(YYWUser user, YYWOrder order, Object obj) {
				System.out.println("充值成功回调");

			}

			@Override
			public void onPayFailed(String msg, Object obj) {
				System.out.println("支付失败");
			}

			@Override
			public void onPayCancel(String msg, Object obj) {
				System.out.println("支付退出");
			}
		});
	
		      // The JavaScript side gets {"succCode":"0"} as soon as the order is handed to the
		      // SDK, without waiting for the pay result.
		      if (this.payCallback != null) {
		            Log.d(TAG, "payCallback");
		            JSONObject jsonObj = new JSONObject();
		            try {
		                jsonObj.put("succCode", "0");
		            } catch (JSONException e) {
		               
		                e.printStackTrace();
		            }
		            this.payCallback.success(jsonObj);
		        }
		 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed to the SDK after Cordova has handled it.
		Kgame.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Kgame.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the same event to the Kgame
        // singleton.
        Kgame.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Kgame.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Kgame.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Kgame.getInstance().onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Kgame.getInstance().onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kgame.getInstance().onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Kgame.getInstance().onBackPressed();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 退出游戏
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here and sent to the SDK exit flow; returning true stops
			// the default handling of the key.
			exitGame();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void button_click(View v) {
		// Same check as onClick: only the login button starts sdkLogin.
		if (v.getId() == R.id.btn_login) {
			System.out.println("点击登录按钮");
			sdkLogin();
		}
	}

	/**
	 * Has no body, so GameSdkPlugin.EnterGame has no effect.
	 */
	public void enterGame(JSONObject json, CallbackContext callbackContext) {
	}
}
