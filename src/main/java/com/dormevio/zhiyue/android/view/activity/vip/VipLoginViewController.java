/*
 * Drives a phone-and-password login form. The constructor wires the login button and the
 * password-visibility toggle, then puts the form in its idle state. A button click checks both
 * fields, switches to the loading state and starts an asynchronous VipLogin. Its result comes back
 * through InnerLoginCallback to onEndLogin, which restores the idle state. On auth code 0 it hides
 * the soft keyboard and fires the registered LoginSuccessCallback; otherwise it shows a notice,
 * and after repeated wrong passwords it offers password recovery.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogin;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 登陆的controller实现
 */
public class VipLoginViewController {

    private LoginSuccessCallback callback;

    private Activity activity;

    /**
     * Counts replies with auth code 100 over the controller's lifetime and is never reset, so from
     * the second wrong password on, every further one reopens the recovery dialog.
     */
    private int pwErrorCount = 0;

    private final ZhiyueApplication application;

    private final LoginView view;

    /**
     * Holds the widgets the controller drives; the caller builds it from its own layout.
     * isPwVisible records which input type the password field currently has.
     */
    public static class LoginView {
        final AutoHideSoftInputEditView userNameView;
        final AutoHideSoftInputEditView passwordView;
        Button loginButton;
        final TextView hintView;
        final View loadingField;
        ImageView ivPwVisible;
        boolean isPwVisible = false;

        public LoginView(final AutoHideSoftInputEditView userNameView, final AutoHideSoftInputEditView passwordView,
                         Button loginButton, ImageView ivPwVisible,
                         final TextView hintView, final View loadingField) {
            this.userNameView = userNameView;
            this.passwordView = passwordView;
            this.loginButton = loginButton;
            this.hintView = hintView;
            this.loadingField = loadingField;
            this.ivPwVisible = ivPwVisible;
        }


        /**
         * Sets five widgets to GONE; the visibility toggle image keeps its visibility.
         */
        public void hide() {
            userNameView.setVisibility(View.GONE);
            passwordView.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            loadingField.setVisibility(View.GONE);
        }

    }


    /**
     * 登陆成功事件通知接口
     */
    public interface LoginSuccessCallback {
	void onSuccess();
    }

    public VipLoginViewController(Activity activity, LoginView view, ZhiyueApplication application) {

		this.activity = activity;
	this.view = view;
	this.application = application;

	// Listeners are attached first, then setUnLoading shows the hint and makes the button
	// clickable, so the form starts idle.
	setLoginButton();
	setPwVisible();
	setUnLoading();
    }

    private void setPwVisible() {

        view.ivPwVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between a masked password input and a visible one, swapping the icon to
                // match the new state before the flag is inverted.
                if (view.isPwVisible) {
                    view.ivPwVisible.setImageResource(R.drawable.icon_pw_invisible);
                    view.passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    view.ivPwVisible.setImageResource(R.drawable.icon_pw_visible);
                    view.passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                view.isPwVisible = !view.isPwVisible;
                // Puts the caret after the last character again, since the caret may move when the
                // input type is replaced.
                view.passwordView.setSelection(view.passwordView.getText().toString().length());
            }
        });
    }

    public void setLoginSuccessCallback(LoginSuccessCallback callback) {
	this.callback = callback;
    }

    private void setLoginButton() {
	view.loginButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		// The phone field's text goes through ViewUtils.revertPhoneNum before the blank checks. A
		// failed check returns before setLoading, so the button stays clickable.
		String userName = ViewUtils.revertPhoneNum(view.userNameView.getText().toString());
		String password = view.passwordView.getText().toString();
		if (StringUtils.isBlank(userName)) {
		    promptLoginFailed("请输入手机号");
		    return;
		}

		if (StringUtils.isBlank(password)) {
            promptLoginFailed("请输入密码");
			return;
		}

		login(userName, password);
	    }
	});
    }


    /**
     * 开始异步登陆处理
     */
    public void login(String userId, String password) {
	onBeginStartLogin();
    // The callback is attached before execute so the result always reaches onEndLogin.
    new VipLogin(application, userId, password).setCallback(new InnerLoginCallback()).execute();
    }

    /**
     * 开始异步登陆处理
     */
    private void onBeginStartLogin() {
	setLoading();
    }

    /**
     * 登陆失败提示信息
     */
    private static String getLoginFailedMessage(Exception ex) {
	return ex instanceof NetworkUnusableException ? "网络不可用" : ex.getMessage();
    }

    /**
     * 登陆失败提示信息
     */
    private static String getLoginFailedMessage(int code) {
	String msg;
	// Maps server auth codes 97–100 to messages; any other code, including the 1000 used for a
	// null result, gives the generic failure text.
	switch (code) {
	case 97:
	    msg = "密码已过期";
	    break;
	case 98:
	    msg = "账户被禁用";
	    break;
	case 99:
	    msg = "用户不存在";
	    break;
	case 100:
	    msg = "密码不正确";
	    break;
	default:
	    msg = "登录失败";
	    break;
	}

	return msg;
    }

    /**
     * 提交登陆失败信息
     */
    private void promptLoginFailed(String message) {
	Notice.notice(activity, message);
    }

    private void promptLoginFailed(int code) {
	promptLoginFailed(getLoginFailedMessage(code));
    }

    private void promptLoginFailed(Exception ex) {
	promptLoginFailed(getLoginFailedMessage(ex));
    }

    /**
     * 异步登陆处理返回
     */
    private void onEndLogin(AppStartup appStartup, Exception ex) {
	// Runs first in every branch, so the button is usable again whatever the outcome.
	setUnLoading();

	if (ex == null) {
	    if (appStartup != null) {
		if (appStartup.getAuth() == 0) {

		// With no callback registered, a successful login does nothing visible and the keyboard
		// stays open.
		if (callback != null) {
			InputMethodManager inputManager = (InputMethodManager) (application.getSystemManager()
					.getManager(Context.INPUT_METHOD_SERVICE));
			if (inputManager != null) {
			    inputManager.hideSoftInputFromWindow(view.loginButton.getWindowToken(), 0);
			}
			callback.onSuccess();
		    }
		} else {

		    promptLoginFailed(appStartup.getAuth());

			// Only code 100 counts: the first reply shows the message with the count at 1; the
			// second brings it to 2 and also opens the recovery dialog.
			if (appStartup.getAuth() == 100) {
				pwErrorCount++;
				if(pwErrorCount >= 2) {
					tipBackPw();
				}
			}
		}

	    } else {
		// A null result without an exception is reported through code 1000, which falls to the
		// default message.
		promptLoginFailed(1000);
	    }
	} else {
	    promptLoginFailed(ex);
	}
    }

	/**
	 * 密码错误两次后提示找回密码
	 */
	private void tipBackPw() {
		// The dialog's confirm action clears the password field before opening
		// VipForgetPasswordActivity.
		CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
				"密码错误，是否需要找回密码？", null, "是", false, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View button) {
						clearPw();
						Intent intent = new Intent(activity, VipForgetPasswordActivity.class);
						activity.startActivity(intent);
					}
				});
	}

	private void clearPw() {
		if(view.passwordView != null) {
			view.passwordView.setText(null);
		}
	}

    /**
     * 登陆等待状态显示
     */
    private void setLoading() {
	// INVISIBLE keeps the hint's space in the layout; disabling clicks prevents a second login
	// starting while one runs.
	view.hintView.setVisibility(View.INVISIBLE);
	view.hintView.setText("");
	view.loadingField.setVisibility(View.VISIBLE);
	view.loginButton.setClickable(false);
    }

    /**
     * 登陆等待状态取消
     */
    private void setUnLoading() {
	view.hintView.setVisibility(View.VISIBLE);
	view.hintView.setText("");
	view.loadingField.setVisibility(View.GONE);
	view.loginButton.setClickable(true);
    }

    /**
     * 登陆异步处理结果返回
     */
    private class InnerLoginCallback implements Login.Callback {

	/**
	 * 异步处理登陆结果
	 */
	public void onResult(AppStartup result, Exception ex) {
	    onEndLogin(result, ex);
	}

    }

}
