/*
 * Runs the phone-number login screen. Two text watchers set isPhone and isPwd, and the login
 * button is enabled only while both are true. A click first validates the input with isCheckLogin,
 * then checks the network, then login() posts the number with an MD5 digest of the password. On a
 * success code the returned User is kept in the application and in settings, push is rebound, and
 * the screen either opens the personal screen or sets the Param flags and finishes. The typed
 * number is mirrored into DialectShowApplication.num, so it survives leaving and reopening the
 * screen.
 */
package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.config.UIHelper;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.sns.api.Util;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.MD5Util;
import com.obnotor.dialectshow.util.SettingUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.LoginPopWindow;
import com.obnotor.dialectshow.view.TabLoadingView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.android.tpush.XGPushManager;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录页面
 */
public class LoginActivity extends BaseActivity {

	private Toolbar toolbar;
	
	/**
	 * Filled by isCheckLogin from the trimmed fields just before login() runs, and login() reads
	 * them, so validation must always come first.
	 */
	private String phoneNum;
	private String phonePsw;

	private RelativeLayout accountRl;
	private EditText numberEt;
	private EditText pswEt;
	private ImageView eye;
	private TextView loginBtn;
	private TextView registerTv;
	private TextView forgetPswTv;
	/**
	 * Tracks whether the password is masked and is flipped by the eye icon on each click.
	 */
	private boolean isPwdHidden = true;
	/** 是否输入的手机号码 */
	private boolean isPhone = false;
	/** 是否输入的密码 */
	private boolean isPwd = false;

	private TabLoadingView loading;

	/**
	 * Parsed from the login response and also read by uploadLocation for the user id and the
	 * completeness flag.
	 */
	private User user;
	private SharedPreferences sp;
	
	private String localCode;
	private String longitude;
	private String latitude;

	private TextView no_accounts;

	private View bgView;
	
	private LoginPopWindow mLoginPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The views are looked up in initView, and setListener runs after it because it attaches
		// listeners to those views.
		setToolBar();

		initView();
		setListener();
	}

	private void setToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.login_title));
		setSupportActionBar(toolbar);
		// The back arrow closes the screen without logging in.
		toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		accountRl = (RelativeLayout) findViewById(R.id.rl_account);
		accountRl.setVisibility(View.VISIBLE);
		numberEt = (EditText) findViewById(R.id.et_number);
		loading = (TabLoadingView) findViewById(R.id.loading);
		pswEt = (EditText) findViewById(R.id.et_password);
		eye = (ImageView) findViewById(R.id.login_eye_tv);
		loginBtn = (TextView) findViewById(R.id.tv_login);
		registerTv = (TextView) findViewById(R.id.to_register);
		forgetPswTv = (TextView) findViewById(R.id.forget_psw);
		no_accounts = (TextView) findViewById(R.id.no_accounts);
		bgView = findViewById(R.id.dialogBgView);
		// The number is restored here before setListener attaches the watcher, so no watcher
		// callback fires, and isPhone has to be set by hand.
		if (!TextUtil.isEmpty(DialectShowApplication.num)) {
			
			numberEt.setText(DialectShowApplication.num);
			isPhone = true;
		}
		// The button starts disabled even with a restored number, because the password field is
		// still empty.
		loginBtn.setEnabled(false);
		loginBtn.setBackgroundResource(R.drawable.login_button_enable);
	}

	private void setListener() {

		numberEt.addTextChangedListener(textWatcher);
		pswEt.addTextChangedListener(pswWatcher);

		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isCheckLogin()) {
					// The button is disabled to stop duplicate requests while one is in flight,
					// and each result branch of login() enables it again.
					loginBtn.setEnabled(false);
					if (CommonUtils.isNetworkConnect(LoginActivity.this)) {
						loading.startLoading();
						login();
					} else {
						loginBtn.setEnabled(true);
						Toast.makeText(LoginActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		
		forgetPswTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		
		registerTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});

		eye.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isPwdHidden) {
					eye.setImageResource(R.drawable.start_icon_eye_yellow);
					// Changing the input type resets the cursor, so setSelection moves it back to
					// the end of the text.
					pswEt.setInputType(InputType.TYPE_CLASS_TEXT);
					pswEt.setSelection(pswEt.getText().length());
				} else {
					eye.setImageResource(R.drawable.start_icon_eye_gray);
					pswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pswEt.setSelection(pswEt.getText().length());
				}

				// Flips the flag after the branch so that the next click takes the other path.
				isPwdHidden = isPwdHidden ? false : true;

			}
		});
	}
	
	private CharSequence temp;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Copies the trimmed number into the application-wide field on every edit so that
			// initView can restore it.
			DialectShowApplication.num = numberEt.getText().toString().trim();
			
			// An empty field clears the flag here, and afterTextChanged sets it again once a
			// length above zero is seen. For example, deleting the only digit gives length 0, so
			// isPhone becomes false and the button is disabled. Text that is only spaces still
			// counts as filled, and isCheckLogin rejects it after trimming.
			if (s.length() == 0) {
				isPhone = false;
				updateLoginBtnState();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			DialectShowApplication.num = numberEt.getText().toString().trim();
			
			if (s.length() > 0) {
				isPhone = true;
				updateLoginBtnState();
			}
		}
	};

	private TextWatcher pswWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Works the same way as the number watcher: the flag is cleared on an empty field and
			// set again in afterTextChanged when the length is above zero.
			if (s.length() == 0) {
				isPwd = false;
				updateLoginBtnState();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (s.length() > 0) {
				isPwd = true;
				updateLoginBtnState();
			}
		}
	};

	/**
	 * Called after every flag change. It enables the button and swaps its background only when
	 * both fields are non-empty.
	 */
	private void updateLoginBtnState() {
		if (isPhone && isPwd) {
			loginBtn.setEnabled(true);
			loginBtn.setBackgroundResource(R.drawable.btn_bg);
		} else {
			loginBtn.setEnabled(false);
			loginBtn.setBackgroundResource(R.drawable.login_button_enable);
		}
	}

	private void login() {
		
		// A TreeMap keeps the parameters sorted by key: deviceInfo, oauthToken, oauthUid, type.
		Map<String, String> map = new TreeMap<>();
		
		// The password is sent as the MD5 digest of the trimmed input, not as the typed text.
		map.put("oauthToken", MD5Util.MD5(phonePsw));
		map.put("oauthUid", phoneNum);
		map.put("type", "4");
		map.put("deviceInfo", "");
		
		HttpClient.post(this, HttpConfig.POST_LOGIN, map, new JsonHttpResponseHandler() {

			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				System.out.println(response.toString());
				
				// The whole response is parsed into CommonResult only to read its code and msg,
				// and code 0 means success.
				CommonResult commonResult = new Gson().fromJson(response.toString() , CommonResult.class);
				
				if (commonResult.getCode() == 0) {
					try {
						// The data field is parsed on its own, and if it is missing, getString
						// throws the JSONException handled below.
						user = new Gson().fromJson(response.getString("data"), User.class); 
						mDialectShowApplication.user = user;
						
						sp = getSharedPreferences(SettingUtil.DIALECTSHOW, MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("latitude", user.getLatitude());
						editor.putString("longitude", user.getLongitude());
						editor.putString("localCode", user.getLocal_code());
						// Location and local code are saved only when is_complete_info is not 1;
						// otherwise these edits are never committed.
						if (user.getIs_complete_info() != 1) editor.commit();
						
						SettingUtil.setUser(LoginActivity.this, mDialectShowApplication.user);
						loading.LoadingComplete();
						// The existing push registration is dropped before Util.bindXgPush is
						// called with the application, which now holds the new user.
						XGPushManager.unregisterPush(LoginActivity.this); 
						Util.bindXgPush(LoginActivity.this, mDialectShowApplication);
						
						Toast.makeText(LoginActivity.this, "登录成功",
								Toast.LENGTH_LONG).show();
						
						// A flag of 1 opens the personal screen and keeps this one open. Any other
						// value marks the login state as changed and closes this screen.
						if (user.getIs_complete_info() == 1) {
							UIHelper.goPersonalActivity(LoginActivity.this);
						} else {
							Param.loginStateChanged = true;
							Param.needMainChangeData = true;
							finish();
						}
						
						// Runs on both paths, so the button is usable again if the user comes back
						// from the personal screen.
						loginBtn.setEnabled(true);
					} catch (JSONException e) {
						loading.LoadingComplete();
						e.printStackTrace();
						Toast.makeText(LoginActivity.this,  R.string.jsonprasererror, Toast.LENGTH_SHORT).show();
						loginBtn.setEnabled(true);
					}
				} else {
					// The server rejected the login, so its own message is shown.
					loading.LoadingComplete();
					Toast.makeText(LoginActivity.this, commonResult.getMsg(),
							Toast.LENGTH_LONG).show();
					loginBtn.setEnabled(true);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The two onFailure overloads cover JSON and plain-text error bodies, and both
				// show the same network toast and reset the loading view and the button.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
				Toast.makeText(LoginActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
				loading.LoadingComplete();
				loginBtn.setEnabled(true);
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				
				Toast.makeText(LoginActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
				loading.LoadingComplete();
				loginBtn.setEnabled(true);
			}
		}, true);
	}
	
	
	
	
	/**
	 * Posts the user id and the localCode, longitude and latitude fields to User/GpsPosition. On
	 * code 0 it stores the local code on the application's user and saves that user.
	 */
	private void uploadLocation(){
		Map<String, String> map = new TreeMap<>();
		map.put("userId", user.getUser_id());
		map.put("localCode", localCode);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		
		HttpClient.post(this, "User/GpsPosition", map, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				System.out.println(response.toString());
				
				CommonResult commonResult = new Gson().fromJson(response.toString() , CommonResult.class);
				
				if (commonResult.getCode() == 0) {
					
					mDialectShowApplication.user.setLocal_code(localCode);
					SettingUtil.setUser(LoginActivity.this, mDialectShowApplication.user);
					
					Toast.makeText(LoginActivity.this, "登录成功",
							Toast.LENGTH_LONG).show();
					
					// The personal screen opens only when is_complete_info is 1, the same rule
					// that login() uses.
					if (user.getIs_complete_info() == 1) {
						UIHelper.goPersonalActivity(LoginActivity.this);
					}
					
					loginBtn.setEnabled(true);
				} else {
					Toast.makeText(LoginActivity.this, "登录失败",
							Toast.LENGTH_LONG).show();
					loginBtn.setEnabled(true);
				}
				
			}
			
			// Both failure handlers only call super, so this request shows no message and leaves
			// the button as it was.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		},true);
	}
	

	/**
	 * Checks run in order and the first failure shows its toast and returns false. For example, a
	 * number that fails isMobile shows the invalid-number message, and the password is never
	 * checked. Both values are trimmed first, so a password typed as " abc " is checked and hashed
	 * as "abc".
	 */
	private boolean isCheckLogin() {

		boolean result = false;

		phoneNum = numberEt.getText().toString().trim();
		phonePsw = pswEt.getText().toString().trim();

		if (TextUtil.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (!TextUtil.isMobile(phoneNum)) {
			Toast.makeText(this, "无效号码，请重新输入", Toast.LENGTH_LONG).show();
		} else if (TextUtil.isEmpty(phonePsw)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (!TextUtil.isPwd(phonePsw)) {
			Toast.makeText(this, "密码格式不正确", Toast.LENGTH_LONG).show();
		} else
			result = true;

		return result;
	}

	@Override
	protected void onResume() {
		
		// When Param.loginStateChanged is already true, for example after a login that needed no
		// personal-screen step, the screen closes as soon as it resumes.
		if (Param.loginStateChanged) {
			finish();
		}
		
		super.onResume();
		
	}
}
