/*
 * Runs the registration screen, where the user enters a phone number, a password and an SMS code.
 * The phone, password and code text watchers each set one of three flags, and updateLoginBtnState
 * enables the confirm button only when all three are true. The send-code button starts a countdown
 * and requests a code. Confirm runs register, which validates, posts the form, stores the returned
 * user, and then either uploads a stored location and opens the personal page or saves the
 * server's location and closes. When the user leaves, the countdown's end time goes to the "time"
 * preferences so that a reopened screen resumes it.
 */
package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.obnotor.dialectshow.view.TabLoadingView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.android.tpush.XGPushManager;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{

	private EditText numberEt;
	private EditText pswEt;
	private TextView loginBtn;
	private Toolbar toolbar;
	/**
	 * Prefilled from the application in initData and overwritten by checkPhoneNum, which
	 * getRegisterCode and goLogin then read.
	 */
	private String phoneNum;
	private String phonePsw;
	private EditText codeEt;
	private String localCode;
	private String latitude;
	private String longitude;
	private FrameLayout applyCode;
	private User user;
	private TextView sendCode;
	private CharSequence temp;
	/**
	 * Seconds left, as of the latest countdown tick; back() turns it into an absolute end time.
	 */
	private long count;
	private TabLoadingView loading;
	private String code;
	/**
	 * Toggled by the eye icon; true means the password field uses the password input variation.
	 */
	private boolean isPwdHidden = true;
	private ImageView eye;
	/**
	 * Set by the watchers and read only by updateLoginBtnState; each means "field non-empty", not
	 * "field valid".
	 */
	private boolean isCode = false;
	private boolean isPhone = false;
	private boolean isPwd = false;
	/**
	 * Points at the "time" preferences or, after a successful registration, at
	 * SettingUtil.DIALECTSHOW, depending on which method ran last.
	 */
	private SharedPreferences sp;
	private Editor edit;
	/**
	 * Kept so that onDestroy can cancel whichever countdown is running.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because the later steps use its views; initData runs before
		// setListener, so its setText fires no watcher, and initData sets isPhone itself.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setToolBar();
		initView();
		initData();
		setListener();
	}

	private void setToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.register_title));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
		toolbar.setNavigationContentDescription("back");
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// back() saves the countdown and number and opens LoginActivity before this screen
				// finishes.
				back();
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Holds the absolute end time in milliseconds written by back(); 0 means nothing was
		// saved.
		sp = getSharedPreferences("time", MODE_PRIVATE);
		long time = sp.getLong("time", 0);
		phoneNum = "";
		// A number from the application's num wins over rNum, which back() fills from this screen.
		if(!TextUtil.isEmpty(mDialectShowApplication.num)){
			phoneNum = mDialectShowApplication.num;
		}else if(!TextUtil.isEmpty(mDialectShowApplication.rNum)){
			phoneNum = mDialectShowApplication.rNum;
		}
		numberEt.setText(phoneNum);
		if(!TextUtil.isEmpty(phoneNum)){
			isPhone = true;
			// The label check keeps the button disabled while a countdown label is showing.
			if(TextUtil.isMobile(phoneNum) && sendCode.getText().toString().equals("发送验证码")){
				sendCode.setEnabled(true);
				sendCode.setBackgroundResource(R.drawable.btn_send_code);
			}
		}
		// 上次的倒计时还没结束时继续倒计时
		if(0<time-System.currentTimeMillis()){
			// For example, an end time saved 30,000 ms ahead resumes the timer at about 30 s.
			long remaining = time -System.currentTimeMillis() ;
			resumeCountDown(remaining);
		}
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		applyCode = (FrameLayout) findViewById(R.id.to_apply_code);
		// The shared login layout gets its code-entry area shown here.
		applyCode.setVisibility(View.VISIBLE);
		codeEt = (EditText) findViewById(R.id.et_code);
		loading  = (TabLoadingView) findViewById(R.id.loading);
		sendCode = (TextView) findViewById(R.id.send_code);
		sendCode.setBackgroundResource(R.drawable.shape_sms_send_enable);
		// Stays disabled until the number watcher or initData sees a valid mobile number.
		sendCode.setEnabled(false);
		numberEt = (EditText) findViewById(R.id.et_number);
		pswEt = (EditText) findViewById(R.id.et_password);
		eye = (ImageView) findViewById(R.id.login_eye_tv);
		loginBtn = (TextView) findViewById(R.id.tv_login);

		// Stays disabled until all three input flags are true.
		loginBtn.setEnabled(false);
		loginBtn.setBackgroundResource(R.drawable.login_button_enable);
		loginBtn.setText(R.string.to_sure);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {

		numberEt.addTextChangedListener(textWatcher);
		pswEt.addTextChangedListener(pswWatcher);
		codeEt.addTextChangedListener(codeWatcher);

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});

		sendCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtils.isNetworkConnect(RegisterActivity.this)){
					// The countdown starts before the request, so the button stays locked even if
					// sending fails.
					startCountDown();
					getRegisterCode();
				}else{
					Toast.makeText(RegisterActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_SHORT).show();
				}
			}
		});

		eye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPwdHidden){
					eye.setImageResource(R.drawable.start_icon_eye_yellow);
					pswEt.setInputType(InputType.TYPE_CLASS_TEXT);
					pswEt.setSelection(pswEt.getText().length());// 让光标始终在末尾
				}else{
					eye.setImageResource(R.drawable.start_icon_eye_gray);
					pswEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pswEt.setSelection(pswEt.getText().length());// 让光标始终在末尾
				}
				isPwdHidden = !isPwdHidden ;
			}
		});
	}

	private void updateLoginBtnState() {
		// The only place that enables or disables the confirm button from the flags.
		if(isPhone && isPwd && isCode){
			loginBtn.setEnabled(true);
			loginBtn.setBackgroundResource(R.drawable.btn_bg);
		}else {
			loginBtn.setEnabled(false);
			loginBtn.setBackgroundResource(R.drawable.login_button_enable);
		}
	}

	/**
	 * 获取注册验证码
	 */
	private void getRegisterCode(){
		// Parameters are kept in key order.
		Map<String, String> map = new TreeMap<>();
		map.put("mobile", phoneNum) ;
		HttpClient.get(this, HttpConfig.GET_REGISTCODE, map, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson() ;
				CommonResult cr = gson.fromJson(response.toString(), CommonResult.class) ;
				// The server's message is shown whatever code it returned.
				Toast.makeText(RegisterActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
				if(cr.getCode() == 0){

				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_LONG).show();
			}
		});
	}



	/**
	 * 注册
	 */
	private void register() {
		// With && only the first failing check shows its toast; both checks also refresh phoneNum,
		// phonePsw and code, which goLogin sends.
		if(checkPhoneNum() && checkPwdCode()){
			// Blocks repeat submissions; every failure path below enables it again.
			loginBtn.setEnabled(false);
			if(CommonUtils.isNetworkConnect(RegisterActivity.this)){
				loading.startLoading();
				goLogin();
			}else{
				loginBtn.setEnabled(true);
				Toast.makeText(this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void goLogin(){
		// Posts the registration form to HttpConfig.POST_REGISTCODE.
		Map<String, String> map = new TreeMap<>();
		map.put("mobile", phoneNum) ;
		// The password is sent only as the MD5Util.MD5 result of the trimmed text.
		map.put("password", MD5Util.MD5(phonePsw));
		map.put("code", code);
		map.put("deviceInfo", "") ;
		HttpClient.post(this, HttpConfig.POST_REGISTCODE, map, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response.toString());
				Gson gson = new Gson() ;
				CommonResult cr = gson.fromJson(response.toString(), CommonResult.class) ;
				// Code 0 is success: "data" becomes the User, which is stored on the application
				// and saved through SettingUtil.
				if(cr.getCode() == 0){
					try {
						user = gson.fromJson(response.getString("data"), User.class);
						mDialectShowApplication.user = user;
						SettingUtil.setUser(RegisterActivity.this, mDialectShowApplication.user) ;

						loading.LoadingComplete();
						// This local edit shadows the field; both writes below go to the
						// DIALECTSHOW preferences.
						sp = getSharedPreferences(SettingUtil.DIALECTSHOW, MODE_PRIVATE) ;
						Editor edit = sp.edit();
						// Push is unregistered and then bound again for the newly stored user.
						XGPushManager.unregisterPush(RegisterActivity.this);
						Util.bindXgPush(RegisterActivity.this, mDialectShowApplication);

						// When is_complete_info is 1, the location saved earlier in preferences is
						// uploaded. Otherwise the server's location is saved locally and the
						// screen closes.
						if(user.getIs_complete_info() == 1){
							localCode = sp.getString("localCode", null);
							latitude = sp.getString("latitude", null);
							longitude = sp.getString("longitude", null);
							uploadLocation();
						}else{
							edit.putString("latitude", user.getLatitude());
							edit.putString("longitude", user.getLongitude());
							edit.putString("localCode", user.getLocal_code());
							edit.commit();
							Toast.makeText(RegisterActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
							loginBtn.setEnabled(true);
							// These Param flags tell other screens that the login state and main
							// data changed.
							Param.loginStateChanged = true ;
							Param.needMainChangeData = true ;
							finish();
						}
					} catch (JSONException e) {
						loading.LoadingComplete();
						e.printStackTrace();
						Toast.makeText(RegisterActivity.this, R.string.jsonprasererror, Toast.LENGTH_SHORT).show();
						loginBtn.setEnabled(true);
					}
				}else{
					loading.LoadingComplete();
					loginBtn.setEnabled(true);
					Toast.makeText(RegisterActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(RegisterActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
				loading.LoadingComplete();
				loginBtn.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(RegisterActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
				loading.LoadingComplete();
				loginBtn.setEnabled(true);
			}
		}, true);
	}


	/**
	 * 上传位置信息
	 */
	private void uploadLocation() {
		Map<String, String> map = new TreeMap<>();
		// Sends the location read from preferences in goLogin, which may be null if nothing was
		// saved.
		map.put("userId", user.getUser_id());
		map.put("localCode", localCode);
		map.put("longitude", longitude);
		map.put("latitude", latitude);

		HttpClient.post(this, "User/GpsPosition", map, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response.toString());
				Gson gson = new Gson() ;
				CommonResult cr = gson.fromJson(response.toString(), CommonResult.class) ;
				// On success, the application's user takes the uploaded values and is saved again
				// before the personal page opens.
				if(cr.getCode() == 0){
					Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
					mDialectShowApplication.user.setLocal_code(localCode);
					mDialectShowApplication.user.setLongitude(longitude);
					mDialectShowApplication.user.setLatitude(latitude);
					SettingUtil.setUser(RegisterActivity.this, mDialectShowApplication.user) ;
					loading.LoadingComplete();
					UIHelper.goPersonalActivity(RegisterActivity.this);
					loginBtn.setEnabled(true);
					finish();
				}else{
					loading.LoadingComplete();
					Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
					loginBtn.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(RegisterActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
				loading.LoadingComplete();
				loginBtn.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(RegisterActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
				loading.LoadingComplete();
				loginBtn.setEnabled(true);
			}
		}, true);
	}

	/**
	 * 校验密码，验证码
	 */
	private boolean checkPwdCode() {
		// Checks in order: password empty, password format, code empty, code shorter than 6. For
		// example, code "12345" shows "验证码格式不正确", while 6 or more characters pass.
		boolean result = false;

		phonePsw = pswEt.getText().toString().trim();
		code = codeEt.getText().toString().trim();
		if (TextUtil.isEmpty(phonePsw)){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if(!TextUtil.isPwd(phonePsw)) {
			Toast.makeText(this, "密码格式不正确", Toast.LENGTH_LONG).show();
		}else if(TextUtil.isEmpty(code)){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		}else if(code.length()<6){
			Toast.makeText(this, "验证码格式不正确", Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 校验手机号
	 */
	private boolean checkPhoneNum() {

		// Runs on submit and also from the number watcher at 11 characters, so typing an invalid
		// 11-digit number shows a toast right away.
		boolean result = false;

		phoneNum = numberEt.getText().toString().trim();
		if (TextUtil.isEmpty(phoneNum)){
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if(!TextUtil.isMobile(phoneNum)) {
			Toast.makeText(this, "无效号码，请重新输入", Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}

		return result;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Below 11 characters the send button is locked and isPhone only tracks non-emptiness.
			// At exactly 11, afterTextChanged decides; above 11, neither method changes state.
			if(s.length()<11){
				sendCode.setEnabled(false);
				sendCode.setBackgroundResource(R.drawable.shape_sms_send_enable);
				if(s.length() == 0){
					isPhone = false;
				}else{
					isPhone = true;
				}
				updateLoginBtnState();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s ;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// checkPhoneNum here also updates phoneNum, which getRegisterCode sends. The label
			// test keeps a running countdown from being re-enabled.
			if(s.length()==11 && checkPhoneNum() && sendCode.getText().toString().equals("发送验证码")){
				sendCode.setEnabled(true);
				sendCode.setBackgroundResource(R.drawable.btn_send_code);
				isPhone = true;
				updateLoginBtnState();
			}
		}
	};

	private TextWatcher pswWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only the empty case is handled here; afterTextChanged sets the flag for non-empty
			// text.
			if(s.length() == 0){
				isPwd = false;
				updateLoginBtnState();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s ;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty password counts here; its format is checked only on submit by
			// checkPwdCode.
			if(s.length()>0){
				isPwd = true;
				updateLoginBtnState();
			}
		}
	};

	private TextWatcher codeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Mirrors the password watcher; code length is checked only on submit.
			if(s.length() == 0){
				isCode = false;
				updateLoginBtnState();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s ;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()>0){
				isCode = true;
				updateLoginBtnState();
			}
		}
	};


	/**
	 * 发送验证码后的倒计时
	 */
	public  void startCountDown() {

		// Runs for Param.time milliseconds with one-second ticks, and the button stays disabled on
		// every tick.
		sendCode.setBackgroundResource(R.drawable.shape_sms_send_enable);
		sendCode.setEnabled(false);
		timer = new CountDownTimer(Param.time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// For example, 45,300 ms left gives count 45 and the label "重新发送(45s)".
				count = millisUntilFinished / 1000;
				sendCode.setEnabled(false);
				sendCode.setText("重新发送" +"(" + count + "s)");
			}

			@Override
			public void onFinish() {
				// The label is reset before the enable check, so the watchers' "发送验证码" test passes
				// again afterwards.
				sendCode.setText("发送验证码" );
				// Re-enabled only if the number currently typed is a valid mobile number.
				if(TextUtil.isMobile(numberEt.getText().toString().trim())){
					sendCode.setEnabled(true);
					sendCode.setBackgroundResource(R.drawable.btn_send_code);
				}else{
					sendCode.setBackgroundResource(R.drawable.shape_sms_send_enable);
				}
			}
		};
		timer.start();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from updating views after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first; back() then saves state and opens LoginActivity.
		super.onBackPressed();
		back();
	}


	private void back() {

		sp = getSharedPreferences("time", MODE_PRIVATE);
		// Saved so that initData can prefill the number when this screen reopens.
		mDialectShowApplication.rNum = numberEt.getText().toString().trim();
		long currentTimeMillis = System.currentTimeMillis();
		// For example, count 42 stores an end time 42,000 ms from now. If no timer ever ran, count
		// is 0, so the end time equals now and initData does not resume.
		long time = currentTimeMillis + count * 1000;
		edit = sp.edit();
		edit.putLong("time", time);
		edit.commit();

		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * 按剩余时间继续倒计时
	 */
	public  void resumeCountDown(long time) {

		// Same as startCountDown except that the duration is the remaining time passed in.
		sendCode.setBackgroundResource(R.drawable.shape_sms_send_enable);
		sendCode.setEnabled(false);
		timer = new CountDownTimer(time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				count = millisUntilFinished / 1000;
				sendCode.setEnabled(false);
				sendCode.setText("重新发送" +"(" + count + "s)");
			}

			@Override
			public void onFinish() {
				// Restores the label that the number watcher and initData compare against before
				// enabling the button.
				sendCode.setText("发送验证码" );
				if(TextUtil.isMobile(numberEt.getText().toString().trim())){
					sendCode.setEnabled(true);
					sendCode.setBackgroundResource(R.drawable.btn_send_code);
				}else{
					sendCode.setBackgroundResource(R.drawable.shape_sms_send_enable);
				}
			}
		};
		timer.start();
	}
}
