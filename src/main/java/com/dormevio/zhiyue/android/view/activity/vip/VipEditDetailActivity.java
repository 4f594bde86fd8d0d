/*
 * Runs the registration step that collects a nickname and password and creates the member account.
 * onCreate fills the step fields inherited from VipStepsActivity before calling goNextStep, and a
 * watcher on the password field decides which of two submit buttons is visible. The submit handler
 * validates the input, disables the button and calls doMemberCreate. doMemberCreate chooses
 * between memberConfirm, when the inherited uploadMessageState is SUCCESS and a message code
 * exists, and memberCreate, which uses the PHONE_NUM and VERIFY_CODE intent extras. On success it
 * opens VipEditUserInfoActivity, and an OK result from that screen finishes this one with
 * RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.util.ArrayList;
import java.util.TreeMap;

//注册信息的设置
public class VipEditDetailActivity extends VipStepsActivity {
    /**
     * Request code passed to VipEditUserInfoActivity.start; onActivityResult reacts only to this
     * code.
     */
    private static final int REQUESTCODE_VIP_EDIT_DETAIL = 1;

    /**
     * Stays null until changeAvatarLister runs; the submit handler then takes the path of its
     * first element as the avatar, or sends null.
     */
    ArrayList<ImageDraftImpl> avatar;
    PictureDialogController pictureDialogController;

    private ImageView ivPwVisible;
    /**
     * Starts false, matching a password field that opens masked; each tap on ivPwVisible flips it.
     */
    private boolean isPwVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_steps);

		application = ((ZhiyueApplication) getActivity()
				.getApplication());
        task = new MemberAsyncTask(application.getZhiyueModel());
        contextDatas = new TreeMap<>();

        // A single step, so index 0 is the only valid position in this array and in stepButtonIds.
        stepViewIds = new int[] {
            R.id.vip_register_manager_detail
        };

        // Starts at -1 before goNextStep runs. The submit handler later indexes stepButtonIds with
        // currentStep, and that array has only index 0, so the step must be 0 by the time the
        // button is tapped.
        currentStep = -1;

        stepButtonIds = new int[] {
            R.id.btn_create_detail
        };

		super.initHeader1Btn(R.string.register, 0);
		initSlidingMenu(false);
        // 初始化右按钮
        setupBtnRight();

		ivPwVisible = (ImageView) findViewById(R.id.iv_vrd_visible);
		// The step layout is shared with VipRegisterActivity; only this screen asks for the nickname.
		findViewById(R.id.input_create_nickname).setVisibility(View.VISIBLE);

        this.goNextStep();

        setPwVisible();
        inputChangeListen();
        findViewById(R.id.btn_create_detail).setOnClickListener(
            createDetailListener);
	}

    // 密码可见/不可见
    private void setPwVisible() {
        ivPwVisible.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The branch tests the old state: a visible password is masked again, and a masked
                // one is shown as plain text.
                if (isPwVisible) {
                    ivPwVisible.setImageResource(R.drawable.icon_pw_invisible);
                    ((EditText) findViewById(R.id.input_create_password)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    ivPwVisible.setImageResource(R.drawable.icon_pw_visible);
                    ((EditText) findViewById(R.id.input_create_password)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Flipped only after the icon and input type are changed, so the flag always
                // describes what the user now sees.
                isPwVisible = !isPwVisible;
                // 将 EditText 光标置于文字最尾端
                ((EditText) findViewById(R.id.input_create_password))
                        .setSelection(((EditText) findViewById(R.id.input_create_password)).getText().toString().length());
            }
        });
    }

    private void inputChangeListen() {
        ((EditText) findViewById(R.id.input_create_password)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again instead of using s; both hold the same text once the edit
                // is applied.
                String create_password = ((EditText) findViewById(R.id.input_create_password)).getText().toString();
                inputIsNotEmpty(create_password);
            }
        });
    }

    // 设置 btn 是否可点击
    private void inputIsNotEmpty(String str) {
        // Exactly one of the two buttons is visible: the unclickable placeholder while the
        // password is blank, and the real submit button otherwise.
        if (StringUtils.isNotBlank(str)) {
            findViewById(R.id.btn_create_detail_unclickable).setVisibility(View.GONE);
            findViewById(R.id.btn_create_detail).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_create_detail_unclickable).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_create_detail).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only an OK result from the user-info screen passes RESULT_OK back to this screen's
            // caller and closes it; any other result leaves this screen open.
            case REQUESTCODE_VIP_EDIT_DETAIL:
                    if (resultCode == Activity.RESULT_OK) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                break;
            default:
                break;
        }
    }

    View.OnClickListener changeAvatarLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new empty list on every tap, passed to builder.show, is the list the submit
            // handler later reads the avatar path from.
            avatar = new ArrayList<>(0);
            pictureDialogController = new PictureDialogController(getActivity(), application.getSystemManager(), 1, 2);
            PictureDialogBuilder builder = new PictureDialogBuilder(getActivity(), pictureDialogController);
            builder.show(false, 1, avatar);
        }
    };

    View.OnClickListener createDetailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Nickname checks run in order: blank, shorter than two characters, then special
            // characters. Each failure shows a notice, records a SETPASSWD trace with the
            // user-operation error code and returns before the button is disabled.
            String name = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_nickname)).getText().toString();

            if (StringUtils.isBlank(name)) {
                notice("昵称不能为空");
                StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.SETPASSWD, "",
                        TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
                return;
            } else if (name.length() < 2) {
                notice("昵称不能少于两个字符");
                StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.SETPASSWD, "",
                        TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
                return;
            } else if (StringUtils.isConSpeCharacters(name)) {
                notice("昵称中不可含有特殊字符");
                StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.SETPASSWD, "",
                        TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
                return;
            }

            // The only password rule here is non-blank; no length or character rules are applied.
            final String password1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_password)).getText().toString();

            if (StringUtils.isBlank(password1)) {
                notice(R.string.error_password_null);
                StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.SETPASSWD, "",
                        TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
                return;
            }

            // Copied into a final local so the async callbacks re-enable the same button that was
            // disabled here.
            final int btnStep = currentStep;
            Button btn_create_detail = (Button) findViewById(stepButtonIds[btnStep]);
            // Blocks repeat submissions while the request is pending. Only the failure branches of
            // the callbacks make the button clickable again, so it stays disabled after a success.
            btn_create_detail.setClickable(false);

            String avatarPath=null;
            // All three checks are needed before the path is read; without them the avatar path
            // stays null.
            if (avatar != null && avatar.size() > 0 && avatar.get(0) != null) {
                avatarPath = avatar.get(0).getPath();
            }
            doMemberCreate(name, password1, avatarPath, btnStep);
        }
    };

    // 完成按钮点击需求
    // 是否要进行添加用户（此步骤在U8短信后无需须要）
    private void doMemberCreate(String name, String password, String avatarPath, final int btnStep) {
        // Both the state and the code are required. If either is missing, the account is created
        // with the phone number and verification code from the intent extras, which are null when
        // the extras are absent.
        if (this.uploadMessageState == UploadMessageState.SUCCESS
                && StringUtils.isNotBlank(this.upLoadMessageCode)) {
            // 当 U8短信上传成功，直接进行confirm后的添加操作
               this.task.memberConfirm(name, password, this.upLoadMessageCode, avatarPath, this.application.isNav(), this.application.isFixNav(),
                     new GenericAsyncTask.Callback<AppStartup>() {

                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void handle(Exception ex, AppStartup result, int newCount) {
                            // Success needs all three: no exception, a non-null result and a
                            // result code of 0.
                            if (ex == null && result != null && result.getResult() == 0) {
                                // The message checker is notified only if it exists; onUserChanged
                                // always runs before the user-info screen opens.
                                if (application.getNewMessageChecker() != null)
                                    application.getNewMessageChecker().onAppCountChange();
                                application.onUserChanged();

                                VipEditUserInfoActivity.start(getActivity(), VipEditDetailActivity.REQUESTCODE_VIP_EDIT_DETAIL);
                            } else {
                                // Prefers the server's message and falls back to the generic
                                // unknown-error string when the result is null or its message is
                                // blank.
                                String message = null;
                                if (result != null && StringUtils.isNotBlank(result.getMessage())) {
                                    message = result.getMessage();
                                } else {
                                    message = getString(R.string.error_unknown);
                                }
                                Button btn_create_detail = (Button) findViewById(stepButtonIds[btnStep]);
                                btn_create_detail.setClickable(true);
                                notice(message);
                            }
                            // The trace is committed on success and on failure. It carries the
                            // result code as text, for example "0" on success, or the unknown
                            // error code when there is no result.
                            StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.SETPASSWD, "",
                                    result != null ? ("" + result.getResult()) : TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
                        }
                    });
        } else {
            this.task.memberCreate(
                    this.getIntent().getStringExtra("PHONE_NUM"),
                    name,
                    password,
                    this.getIntent().getStringExtra("VERIFY_CODE"),
                    avatarPath,
                    this.application.isNav(),
                    this.application.isFixNav(),
                    new MemberAsyncTask.Callback() {

                        @Override
                        public void onBegin() {
                            // Only this branch shows the header progress indicator; the confirm
                            // branch does not toggle it.
                            findViewById(R.id.header_progress).setVisibility(
                                    View.VISIBLE);
                        }

                        // The ActionMessage overload does nothing; only the AppStartup overload
                        // below reacts to the creation request.
                        @Override
                        public void handle(Exception ex, ActionMessage result) {
                        }

                        @Override
                        public void handle(Exception ex, AppStartup result) {
                            // The progress indicator is hidden first, so it disappears whether the
                            // request succeeds or fails.
                            findViewById(R.id.header_progress).setVisibility(
                                    View.GONE);
                            if (ex == null && result != null && result.getResult() == 0) {
                                if (application.getNewMessageChecker() != null)
                                    application.getNewMessageChecker().onAppCountChange();
                                application.onUserChanged();

                                VipEditUserInfoActivity.start(getActivity(), VipEditDetailActivity.REQUESTCODE_VIP_EDIT_DETAIL);
                            } else {
                                String message = null;
                                if (result != null && StringUtils.isNotBlank(result.getMessage())) {
                                    message = result.getMessage();
                                } else {
                                    message = getString(R.string.error_unknown);
                                }
                                Button btn_create_detail = (Button) findViewById(stepButtonIds[btnStep]);
                                btn_create_detail.setClickable(true);
                                notice(message);
                            }
                            StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.SETPASSWD, "",
                                    result != null ? ("" + result.getResult()) : TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard, anchored on the password field, whenever the screen is paused.
        ViewUtils.hideSoftInputMode(findViewById(R.id.input_create_password), application, true);
    }
}
