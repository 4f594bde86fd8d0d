/*
 * Drives the login screen: it binds the host's views, wires a password-login view controller and a
 * third-party (SNS) login controller, and sends every path to success into loginSuccess.
 * loginSuccess refreshes app-wide user state and fires a replaceable callback, which by default
 * sets RESULT_OK and finishes the activity. Child activities (SNS auth, register, help, bind
 * phone, profile edit) report back through onActivityResult, and most routes end in reloadUser.
 * reloadUser fetches vendors remotely, then either completes login or opens profile editing.
 * onResume consumes a pending WeChat token once by binding it.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.BrowserBase;
import com.dormevio.zhiyue.android.view.activity.fixnav.NavPages;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.UserBind;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.tauth.Tencent;

public class VipLoginActivityController extends ActivityController implements View.OnClickListener {
	/**
	 * These are set on the host activity by finish(): 1 if loginSuccess ran during this
	 * controller's life, otherwise 2. RESULT_CODE_LOGIN is also the success code expected back
	 * from ACTIVITY_REQUESTCODE_USER_LOGIN.
	 */
	public static final int RESULT_CODE_LOGIN = 1;
	public static final int RESULT_CODE_UNLOGIN = 2;

	// 变量的封装
	private ZhiyueApplication application;
	private SlidingMenu menu;

	private VipLoginViewController vipVipLoginViewContrller;

	// 界面内的控件
	private AutoHideSoftInputEditView etUserName;	//用户手机号码/登录名
	private AutoHideSoftInputEditView etPassword;	//密码
	private TextView btnHelp;
	private Button btnLogin;
	private ProgressBar headerProgress;
	private TextView hintMsg;
	private ImageView ivPwIsVisible;		//密码明文切换
	private ViewGroup laySnsLogin;
	
	private SnsLoginViewContrller snsLoginViewContrller;

	// 登录三方的配置
	private int ACTIVITY_REQUESTCODE_LOGIN_BEGIN = 0;
	/**
	 * onActivityResult treats codes strictly between LOGIN_BEGIN and LOGIN_END as SNS results.
	 * With the default base of 0, that means codes 1 to 4.
	 */
	private int ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = 1;
	private int ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = 2;
	private int ACTIVITY_REQUESTCODE_LOGIN_QQ = 3;
	private int ACTIVITY_REQUESTCODE_LOGIN_RENREN = 4;
	private int ACTIVITY_REQUESTCODE_LOGIN_END = 5;
	
	/**
	 * This code and the 100–103 codes are not shifted by requestCodeBase. Because the SNS range is
	 * tested first, a base must keep base+1..base+4 clear of them.
	 */
	private int Activity_REQUESTCODE_HELP = 6;
	
	private int ACTIVITY_REQUESTCODE_REGISTER = 100;
	private int ACTIVITY_REQUESTCODE_USER_LOGIN = 101;
	private int ACTIVITY_REQUESTCODE_SNS_BIND_PHONE = 102;
	private int ACTIVITY_REQUESTCODE_UPDATE_USERINFO = 103;

	/**
	 * finish() reads this flag to choose the result code.
	 */
	private boolean successLogin = false;
	/**
	 * Returned by isCreated. It is set only after onCreate has finished wiring everything.
	 */
	boolean created = false;
	/**
	 * Set from the navigation context passed to onResume.
	 */
	boolean needMoreBtn = false;
	
	private int requestCodeBase = 0;

	/********************** onCreate Start ********************/

	public VipLoginActivityController(Activity activity) {
		// Activity-only form: no root view, and the request codes keep their defaults of 0 to 5.
		super(activity, null);
	}
	
	public VipLoginActivityController(Activity activity, View root,
			int requestCodeBase) {
		this(activity, root, requestCodeBase, null);
	}

	public VipLoginActivityController(Activity activity, View root,
		int requestCodeBase, Fragment fragment) {
		super(activity, root);
		this.requestCodeBase = requestCodeBase;
		// For example, a base of 200 gives codes 200 to 205, and the SNS branch accepts 201 to
		// 204.
		ACTIVITY_REQUESTCODE_LOGIN_BEGIN = requestCodeBase + 0;
		ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = requestCodeBase + 1;
		ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = requestCodeBase + 2;
		ACTIVITY_REQUESTCODE_LOGIN_QQ = requestCodeBase + 3;
		ACTIVITY_REQUESTCODE_LOGIN_RENREN = requestCodeBase + 4;
		ACTIVITY_REQUESTCODE_LOGIN_END = requestCodeBase + 5;
		
		this.fragment = fragment;
	}

	private Fragment fragment;

	

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {
		super.onCreate(savedInstanceState, inputArgs);

		// 侧边栏
		if (isNeedSlideMenu()) {
			// The sliding menu is built only when isNeedSlideMenu() allows it. Otherwise menu
			// stays null.
			menu = new MenuSetter(getActivity()).initSlidingMenu(0);
		}

		application = ZhiyueApplication.getApplication();

		// 初始化顶部
		initTitle();

		// initTitle must run first because login() passes headerProgress into both view
		// controllers.
		findView();
		
		login();
		
		created = true;
		return true;
		}

	private void login() {
		// 内容区域 装填内容
		VipLoginViewController.LoginView loginView = new VipLoginViewController.LoginView(etUserName,
				etPassword, btnLogin, ivPwIsVisible, hintMsg,headerProgress);
		vipVipLoginViewContrller = new VipLoginViewController(getActivity(), loginView, application);
		vipVipLoginViewContrller.setLoginSuccessCallback(new VipLoginViewController.LoginSuccessCallback() {
			@Override
			public void onSuccess() {
				// The password field is cleared before completing the login.
				etPassword.setText("");
				loginSuccess();
			}
		});

		// 装填三方登录
		SnsLoginViewContrller.SnsLoginView laySnsLoginView = new SnsLoginViewContrller.SnsLoginView(getActivity(), laySnsLogin,
				application.getZhiyueModel(), (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// The instance is not kept. It works through the views, request codes and QQ callback it
		// is given, and a QQ success reloads the user.
		new SnsLoginViewContrller(getActivity(), laySnsLoginView,
				headerProgress, ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO,
				ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO, ACTIVITY_REQUESTCODE_LOGIN_QQ, new SnsLoginViewContrller.QQLoginCallback() {
			@Override
			public void onSuccess() {
						reloadUser();
					}
				}, ACTIVITY_REQUESTCODE_LOGIN_RENREN, ACTIVITY_REQUESTCODE_SNS_BIND_PHONE);
	}

	private void findView() {
		etUserName = (AutoHideSoftInputEditView) findViewById(R.id.username);
		etPassword = (AutoHideSoftInputEditView) findViewById(R.id.password);
		btnLogin = (Button) findViewById(R.id.btn_login_in_fragment);
		ivPwIsVisible = (ImageView) findViewById(R.id.iv_ful_visible);
		hintMsg = (TextView) findViewById(R.id.hint_msg);
		laySnsLogin = (ViewGroup) findViewById(R.id.lay_root_sns_login);
		btnHelp = (TextView) findViewById(R.id.clickable_text_forget_password);
		// Only the forgot-password text gets a listener here. The header button gets its listener
		// in initTitle.
		btnHelp.setOnClickListener(this);
	}

	// 初始化顶部
	private void initTitle() {
		headerProgress = (ProgressBar) findViewById(R.id.header_progress);
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		TextView btnHeaderRight = (TextView) findViewById(R.id.btn_header_right_0);
		headerTitle.setText("登录");
		btnHeaderRight.setText("去注册");
		btnHeaderRight.setOnClickListener(this);
		}
		
	public void btnActionHeaderRight0(){
		// 打开注册页
		VipRegisterActivity.startForResult(getActivity(), ACTIVITY_REQUESTCODE_REGISTER);
	}
		
	/********************** onCreate End ********************/

	@Override
	public void onClick(View v) {
		// The NBS enter and exit calls bracket the click handling for tracing.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch( v.getId() ) {
		case R.id.clickable_text_forget_password://点击忘记密码，忘记密码显示为文本提示
			LoginHelpActivity.startForResult(getActivity(), Activity_REQUESTCODE_HELP);
			break;
		case R.id.btn_header_right_0:
			btnActionHeaderRight0();
			break;
		default:
			break;
			}
		NBSEventTraceEngine.onClickEventExit();
		}

	public interface LoginSuccessCallback {
		public void onSuccess();
		}

	/**
	 * Default action after login. When the host is VipLoginActivity, its finish() calls finish()
	 * on this controller, which replaces RESULT_OK (-1) with RESULT_CODE_LOGIN (1), because
	 * successLogin is already true.
	 */
	LoginSuccessCallback loginSuccessCallback = new LoginSuccessCallback() {
		@Override
		public void onSuccess() {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	};

	public void setLoginSuccessCallback(LoginSuccessCallback loginSuccessCallback) {
		this.loginSuccessCallback = loginSuccessCallback;
	}

	public LoginSuccessCallback getLoginSuccessCallback() {
		return loginSuccessCallback;
	}

	/**
	 * Order matters: user state and avatar are refreshed and the flag is set before the callback
	 * runs, because that callback may finish the activity.
	 */
	private void loginSuccess() {
		// 登录成功
		// 清理相关
		application.onUserChanged();
		
		// 更新头像
		String userAvatar = application.getZhiyueModel().getUserAvatar();
		application.getUserSettings().setUserAvatar(userAvatar);
		
		successLogin = true;
		
		if(loginSuccessCallback != null) {
			loginSuccessCallback.onSuccess();
		}
		
		notice("登录成功");
	}

	/**
	 * 该方法在activity/fragment中调用
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with this request code go to Tencent.onActivityResultData with a null listener.
		// Evaluation still continues into the checks below.
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data, null);
		}

		if(requestCode > ACTIVITY_REQUESTCODE_LOGIN_BEGIN &&
				requestCode < ACTIVITY_REQUESTCODE_LOGIN_END) {
			
			// errorCode stays UNKNOWN for every result other than OK, including the duplicate-auth
			// and bind-phone cases.
			String errorCode = TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN;// default value
			if (resultCode == Activity.RESULT_OK) {
				reloadUser();
				errorCode = TraceActionCommiterBuilder.ERROR_CODE_OK;
			} else if (resultCode == BrowserBase.RESULT_AUTH_DUPLICATE) {
				AuthDeduplicateDialog dlg = new AuthDeduplicateDialog(getActivity());
				dlg.show();
			} else if (resultCode == BrowserBase.RESULT_NEED_BIND_PHONE) {
				// 生成验证码界面
				VipSnsLoginBindPhoneVerifyActivity.startForResult(getActivity(), data.getStringExtra("TARGET_ID"),
						ACTIVITY_REQUESTCODE_SNS_BIND_PHONE);
			}
			
			// 统计点
			// 记录认证结果
			if (ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO == requestCode) {
				StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
						TraceActionCommiterBuilder.RegActionType.AUTHRES,
						Vender.SINA_WEIBO_TAG,
						errorCode));
			} else if (ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO == requestCode) {
				StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
						TraceActionCommiterBuilder.RegActionType.AUTHRES,
						Vender.TENGXUN_WEIBO_TAG,
						errorCode));
			} else if (ACTIVITY_REQUESTCODE_LOGIN_RENREN == requestCode) {
				StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
						TraceActionCommiterBuilder.RegActionType.AUTHRES,
						Vender.RENREN_TAG,
						errorCode));
				}
		}else if(requestCode == ACTIVITY_REQUESTCODE_REGISTER){
			// A successful registration is followed by a reload of the user, which can still send
			// them to profile editing.
			if (resultCode == Activity.RESULT_OK) {
				this.reloadUser();
			}
		} else if(requestCode == ACTIVITY_REQUESTCODE_USER_LOGIN) {
			// This expects this class's own success code (1), not RESULT_OK.
			if (resultCode == RESULT_CODE_LOGIN) {
				loginSuccess();
			}
		} else if(requestCode == ACTIVITY_REQUESTCODE_SNS_BIND_PHONE){
			if (resultCode == Activity.RESULT_OK) {
				reloadUser();
			}
		} else if(requestCode == Activity_REQUESTCODE_HELP
				&& resultCode == LoginHelpActivity.RESULTCODE_RESET_PASSWORD) {
			// 使用传递过来的用户名密码登录
			if(data != null) {
				String password = data.getStringExtra("password");
				String  phoneNum= data.getStringExtra("PHONE_NUM");
				vipVipLoginViewContrller.login(phoneNum, password);
			}
		} else if(requestCode == Activity_REQUESTCODE_HELP
				&& resultCode == LoginHelpActivity.RESULTCODE_CODELOGIN) {
			// 登录成功
			loginSuccess();
		}else if(requestCode == ACTIVITY_REQUESTCODE_UPDATE_USERINFO && resultCode == Activity.RESULT_OK){
			// Profile editing is the last step of reloadUser's incomplete-user path, so an OK
			// result completes login and then restores the QQ token, as reloadUser does.
			loginSuccess();
	    	// 通过QQ登录获取opendId成功的话，根据QQ账户中的会话信息获取token信息，从而获取用户名，昵称
			QQSession qqSession = application.getQqSession();
	    	if (qqSession != null) {
				qqSession.restoreQQToken(getActivity());
			}
	   }
	}

	public void reloadUser() {
		// The progress bar stays visible until the loader's callback hides it.
		headerProgress.setVisibility(View.VISIBLE);
		// The fetch is forced to REMOTE so that freshly bound or registered accounts are seen.
		VenderLoader venderLoader = new VenderLoader(
				application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.REMOTE,
				application.isNav(),
				application.isFixNav());
		venderLoader.setCallbak(new VenderLoader.Callbak() {
			@Override
			public void handle(Vendors vendors) {
				headerProgress.setVisibility(View.GONE);
				// A user whose gender is non-blank completes the login. Any other result,
				// including a null user, opens profile editing with code 103, and an OK from there
				// calls loginSuccess.
				if(vendors.getUser() !=null && !StringUtils.isBlank(vendors.getUser().getGender())){
					loginSuccess();
					// 通过QQ登录获取opendId成功的话，根据QQ账户中的会话信息获取token信息，从而获取用户名，昵称
					QQSession qqSession = application.getQqSession();
					if (qqSession != null) {
						qqSession.restoreQQToken(getActivity());
					}
				}else{
					VipEditUserInfoActivity.start(getActivity(),vendors.getUser(), ACTIVITY_REQUESTCODE_UPDATE_USERINFO);
				}
			}
		});
		venderLoader.execute();

	}

	@Override
	public void finish() {
		// VipLoginActivity.finish() calls this before super.finish(), so this result code is the
		// one the caller receives.
		getActivity().setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN);
	}
	
	/********************** onDestroy Start ********************/
	@Override
	public void onDestroy() {

	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}
	
	@Override
	public boolean isCreated() {
		return created;
	}
	
	@Override
	public void onResume(Object inputArgs, boolean fromCreate) {
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		
		// The token is cleared right after the bind starts, so a later onResume does not bind it
		// again.
		String wxToken = zhiyueModel.getUserManager().getWeiXinToken();
		if (StringUtils.isNotBlank(wxToken)) {
			//需要绑定
			wxLogin(wxToken);
			zhiyueModel.getUserManager().setWeiXinToken("");
		}
		
		// VipLoginActivity passes null, so needMoreBtn keeps its value there. Only a
		// NavPages.LoginContext whose old nav type was VIPCENTER sets it to true.
		if (inputArgs != null && inputArgs instanceof NavPages.LoginContext) {
			NavPages.LoginContext loginContext = (NavPages.LoginContext) inputArgs;
			Navigation.NavType oldNavType = loginContext.oldType;
			if (oldNavType == Navigation.NavType.VIPCENTER) {
				//来VIP中心
				needMoreBtn = true;
			} else {
				needMoreBtn = false;
			}
		}
	}

	private void wxLogin(String wxToken) {
		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel zhiyueModel = zhiyueApplication.getZhiyueModel();
		
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null) {
			// Nothing happens, and no message is shown, unless WeChat vendor data exists with a
			// non-blank key token and secret.
			Vender vender = vendors.getVendor(Vender.WEIXIN_TAG);
			if (vender != null) {
				// vender app key
				if (vender.getKey() != null && StringUtils.isNotBlank(vender.getKey().getToken())
						&& StringUtils.isNotBlank(vender.getKey().getSecret())) {
					String key = vender.getKey().getToken();
					String secret = vender.getKey().getSecret();
					// The stored secret is passed through StringUtils.decodeSecret with the key
					// before binding.
					secret = StringUtils.decodeSecret(secret, key);
			
					//绑定微信号
					UserBind userBind = new UserBind(zhiyueModel);
					userBind.bind(Vender.WEIXIN_TAG, key, secret, wxToken, new UserBind.Callback() {
						@Override
						public void onBeginBind() {
							// The progress bar is shown while the bind runs and hidden in handle.
							headerProgress.setVisibility(View.VISIBLE);
	}

						@Override
						public void handle(Exception e, BindUser bindUser) {
							headerProgress.setVisibility(View.GONE);
							// An exception or a null bindUser is a failure: the user sees
							// login_fail and an UNKNOWN statistic is logged. On success, an OK
							// statistic is logged and then the user is reloaded.
							if (e != null || bindUser == null) {
								notice(R.string.login_fail);
								StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
										.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.AUTHRES,
												Vender.WEIXIN_TAG, TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
							} else {
								StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
										.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.AUTHRES,
												Vender.WEIXIN_TAG, TraceActionCommiterBuilder.ERROR_CODE_OK));
								reloadUser();
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onReEntry() {
		// Only delegates to the base class.
		super.onReEntry();
	}

	/********************** onDestroy End ********************/
}
