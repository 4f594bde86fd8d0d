/*
 * Shows the signed-in user's profile and lets each part of it be edited: avatar, name, gender,
 * birthday, region, address, phone and password, description, level, linked social accounts and,
 * when enabled, a service provider's address and description. onCreate reads the user from the
 * application's ZhiyueModel, and each load or init method fills one section and wires its row to
 * an editor started for result. onActivityResult picks the branch by request code, writes the
 * returned value into the model user, redraws that section and calls application.onUserChanged.
 * Gender and birthday are sent to the server directly from this screen, and the service provider
 * data goes through ServiceAccountAsync.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.LocationAddressInfoMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderLocationPatchMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.BrowserBase;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditAddrActivity;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.ayncio.ChangeAvatarTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MDDatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Profile screen whose fields hold the application and model handles and the views that
 * onActivityResult changes after an editor returns.
 */
public class VipInfoActivityV2 extends FrameActivity implements FrameActivity.FrameHeader1btn {

    /**
     * Result code checked in the name-change branch of onActivityResult; a return with any other
     * code leaves the name unchanged.
     */
    public static final int OK_REUSLT = 1;

    /**
     * Set by logOutCallback just before finish, so a caller waiting for a result sees 2 after a
     * successful logout.
     */
    public static final int LOG_OUT_RESULT = 2;

    /**
     * Assigned in onCreate before any loader runs; every section reads its values through this
     * object.
     */
    ZhiyueApplication application;

    ZhiyueModel zhiyueModel;

    /**
     * Built in loadAvatarAndName with TAKE_PICTURE_FLAG and PEEK_PICTURE_FLAG; onActivityResult
     * hands photo results back to it to get the chosen images.
     */
    PictureDialogController pictureDialogController;

    PictureDialogBuilder pictureDialogBuilder;

    /**
     * Kept as fields because the rename and avatar-upload results update these views long after
     * onCreate.
     */
    ImageView avatarImageView;

    TextView userNameView;

    /**
     * 调整头像
     */
    private static final int PEEK_PICTURE_FLAG = 7;
    /**
     * Request codes that onActivityResult matches in one if/else chain, where the first match
     * wins. The values 1, 6, 7, 8, 9, 10, 11, 100, 101, 201 to 204, 301 and 302 are all distinct,
     * and a new code must not reuse one of them.
     */
    private static final int TAKE_PICTURE_FLAG = 6;
    private static final int REQUEST_CODE_CHANGE_AVATAR = 8;
    private static final int REQUEST_CODE_CHANGE_REGION = 9;
    /**
     * Public, unlike the other codes, and passed to VipInfoRenameActivity.start.
     */
    public static final int REQUEST_CODE_CHANGE_NAME = 1;
    private static final int REQUEST_CODE_CHANGE_ADDR = 11;
    private int ACTIVITY_REQUESTCODE_EDIT_DESC = 10;
    private int ACTIVITY_REQUESTCODE_BIND_PHONE = 100;
    private int ACTIVITY_REQUESTCODE_CHANGE_PASSWORD = 101;
    /**
     * These four codes go to SNSBindAdapter in onCreate, and onActivityResult treats them as one
     * group.
     */
    private int ACTIVITY_REQUESTCODE_BINDSINA = 201;
    private int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 202;
    private int ACTIVITY_REQUESTCODE_BIND_QQ = 203;
    private int ACTIVITY_REQUESTCODE_BIND_RENREN = 204;
    /**
     * Used only by the service-provider rows, which are wired only when the service provider
     * feature is enabled.
     */
    private int ACTIVITY_REQUESTCODE_EDIT_SERVICE_ADDR = 301;
    private int ACTIVITY_REQUESTCODE_EDIT_SERVICE_DESC = 302;

    /**
     * Created in onCreate; the SNS bind branch calls updateVendors on it after a successful bind.
     */
    SNSBindAdapter snsBindAdapter;

    /**
     * Plain startActivity with no extras; everything on screen is read from the application's
     * model once onCreate runs.
     */
    public static void start(final Context context) {
        final Intent intent = new Intent(context, VipInfoActivityV2.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initSlidingMenu and the loaders, because all of them look
        // up views by id.
        this.setContentView(R.layout.vip_info_v2);
        super.initSlidingMenu();

        application = (ZhiyueApplication) getApplicationContext();
        zhiyueModel = application.getZhiyueModel();

        // When the application has no address text, the addr_text view keeps the text from the
        // layout.
        String addrText = ((ZhiyueApplication) getApplicationContext()).getAddrText();
        if (!StringUtils.isBlank(addrText)) {
            ((TextView) findViewById(R.id.addr_text)).setText(addrText);
        }

        // Each loader fills one section and sets its click listener; the same loaders are called
        // again from onActivityResult to redraw a section after an edit.
        loadAvatarAndName();
        loadGenderAndBirth();
        loadUserRegion();

        // A blank phone number, for example null or "", shows the unbound state, where tapping the
        // row starts the bind flow; otherwise the number is shown and the password row is enabled.
        if (StringUtils.isBlank(zhiyueModel.getUser().getPhone())) {
            onPhoneUnbind();
        } else {
            onPhoneBind(zhiyueModel.getUser().getPhone());
        }
        initUserDesc();
        loadUserAddr();
        loadUserLevel();

        loadServiceInfo();

        // sns
        final ListView listView = (ListView) findViewById(R.id.profile_info_sns_list);
        // Forced visible whatever the layout sets.
        listView.setVisibility(View.VISIBLE);

        // Receives the activity and the four bind request codes, so a bind started from a list row
        // returns to this activity's onActivityResult.
        snsBindAdapter = new SNSBindAdapter(application, zhiyueModel, getActivity(), ACTIVITY_REQUESTCODE_BINDSINA, ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO, ACTIVITY_REQUESTCODE_BIND_QQ,  ACTIVITY_REQUESTCODE_BIND_RENREN, null);
        listView.setAdapter(snsBindAdapter);
        // Called after setAdapter so the list already has its rows when this runs.
        ViewUtils.setListViewHeightBasedOnChildren(listView);
        snsBindAdapter.notifyDataSetChanged();

        final ScrollView scrollView = (ScrollView) findViewById(R.id.body);
        // post runs after the pending layout pass, so the jump to the top happens once the list
        // and the other sections have their sizes.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private LinearLayout llServiceAddr;
    private LinearLayout llServiceDesc;
    private TextView tvServiceAddr;
    private TextView tvServiceDesc;
    /**
     * Stays null unless loadServiceInfo finds the service provider feature enabled.
     */
    private ServiceAccountAsync serviceAccountAsync;

    /**
     * Shows the two service rows only when the app clips enable service providers, then loads the
     * current provider data. A null clip list counts as disabled.
     */
    private void loadServiceInfo() {
        // 服务机构
        tvServiceAddr = (TextView) findViewById(R.id.tv_vi2_service_addr);
        tvServiceDesc = (TextView) findViewById(R.id.tv_vi2_service_desc);
        llServiceAddr = (LinearLayout) findViewById(R.id.ll_vi2_service_addr);
        llServiceDesc = (LinearLayout) findViewById(R.id.ll_vi2_service_desc);
        boolean isShow = false;
        ClipMetaList appClips = application.getZhiyueModel().getAppClips();
        if (appClips != null) {
            isShow = appClips.isEnableServiceProvider();
        }
        if (isShow) {
            llServiceAddr.setVisibility(View.VISIBLE);
            llServiceDesc.setVisibility(View.VISIBLE);
            serviceAccountAsync = new ServiceAccountAsync(application);
            // Fetches the provider data; the callback fills the description and the first
            // location, or hides both rows if the request failed or returned no data.
            serviceAccountAsync.getProvider(new GenericAsyncTask.Callback<ProviderRespMeta>() {

                @Override
                public void onBegin() {
                }

                @Override
                public void handle(Exception exception, ProviderRespMeta result, int tag) {
                    // Example: an exception, a null response or a response whose data is null
                    // hides both rows, even though their click listeners are still set below.
                    if (exception == null && (result != null) && (result.getData() != null)) {
                        if (result.getData() != null) {
                            String description = result.getData().getDescription();
                            tvServiceDesc.setText(description);
                        }
                        // Only the first detail entry is shown; an empty or null detail list
                        // leaves the address text as it was in the layout.
                        if (result.getData().getDetail() != null && result.getData().getDetail().size() > 0) {
                            ProviderDetailMeta providerDetailMeta = result.getData().getDetail().get(0);
                            if (providerDetailMeta != null) {
                                String location_where = providerDetailMeta.getLocation_where();
                                tvServiceAddr.setText(location_where);
                            }
                        }
                    } else {
                        llServiceAddr.setVisibility(View.GONE);
                        llServiceDesc.setVisibility(View.GONE);
                    }
                }
            });

            /*服务地址*/
            llServiceAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The new address returns through the ACTIVITY_REQUESTCODE_EDIT_SERVICE_ADDR
                    // branch of onActivityResult as a JSON string.
                    ServiceProductEditAddrActivity.startForResult(getActivity(), ACTIVITY_REQUESTCODE_EDIT_SERVICE_ADDR);
                }
            });

            /*服务介绍*/
            llServiceDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The editor opens with the description currently shown, trimmed.
                    VipServiceDescEditActivity.startForResult(getActivity(), tvServiceDesc.getText().toString().trim(), ACTIVITY_REQUESTCODE_EDIT_SERVICE_DESC);
                }
            });
        } else {
            // With the feature off, no listeners are set and serviceAccountAsync stays null, so
            // the service address branch of onActivityResult is never reached.
            llServiceAddr.setVisibility(View.GONE);
            llServiceDesc.setVisibility(View.GONE);
        }
    }


    private RadioButton rbBoy, rbgirl;
    private TextView tvBirth;

    /**
     * Asks for confirmation before a gender is saved, because gender can be saved only once. The
     * first callback submits the choice; the second clears both buttons so nothing looks selected,
     * and both stay clickable for another try.
     */
    private void updataGenderTips(final int checkedId) {
        // Fallback text if the id matches neither button; the two callers pass only the two button
        // ids.
        String sex = "女";
        switch (checkedId) {
            case R.id.rb_vi2_gender_boy:
                sex = "男";
                break;
            case R.id.rb_vi2_gender_girl:
                sex = "女";
                break;
        }
        // Example: a tap on the boy button gives the message text 已选择男.
        String msg = String.format("已选择%1$s", sex);
        final String pro_msg = "性别选中后不能修改";
        final String confirm = "保存";
        CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(), msg, pro_msg, confirm,
                new CuttDialog.ConfirmCallback() {

            @Override
            public void onClick(View v) {
                updataGender(checkedId);
            }
        }, new CuttDialog.ConfirmCallback() {

            @Override
            public void onClick(View v) {
                rbBoy.setChecked(false);
                rbgirl.setChecked(false);
            }
        });
    }

    /**
     * Sends the chosen gender as "1" for the boy button and "2" for the girl button, the same
     * codes loadGenderAndBirth reads back. An unknown id leaves result.result null, and the
     * callback then shows the failure notice.
     */
    private void updataGender(final int checkedId) {
        // 提交服务器
        new GenericAsyncTask<ResultMessage>() {

            @Override
            protected void query(Result result) throws Exception {
                switch (checkedId) {
                    case R.id.rb_vi2_gender_boy:
                        result.result = zhiyueModel.updateUserGender("1");
                        break;
                    case R.id.rb_vi2_gender_girl:
                        result.result = zhiyueModel.updateUserGender("2");
                        break;
                }
            }
        }.setCallback(new GenericAsyncTask.Callback<ResultMessage>() {

            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception exception, ResultMessage result, int count) {
                // A response with result 0 checks the chosen button and locks both. A non-zero
                // result without an exception shows nothing; an exception or a null response shows
                // the failure notice.
                if (exception == null && (result != null)) {
                    int res = result.getResult();
                    if (res == 0) {
                        switch (checkedId) {
                            case R.id.rb_vi2_gender_boy:
                                rbBoy.setChecked(true);
                                break;
                            case R.id.rb_vi2_gender_girl:
                                rbgirl.setChecked(true);
                                break;
                        }
                        // Locking both buttons keeps the rule that a saved gender cannot be
                        // changed, the same state loadGenderAndBirth sets for a user whose gender
                        // is "1" or "2".
                        rbBoy.setClickable(false);
                        rbgirl.setClickable(false);
                        notice("保存成功");
                    }
                } else {
                    notice("修改失败");
                }
            }
        }).execute();
    }

    /**
     * Sets up gender and birthday from the model user. The buttons are checked by hand and are not
     * tied to the RadioGroup's own listener.
     */
    private void loadGenderAndBirth() {

        User user = zhiyueModel.getUser();

        // 性别
        rbBoy = (RadioButton) findViewById(R.id.rb_vi2_gender_boy);
        rbgirl = (RadioButton) findViewById(R.id.rb_vi2_gender_girl);
        RadioGroup rg_vi2_gender = (RadioGroup) findViewById(R.id.rg_vi2_gender);
        // Locked by default; only a gender other than "1" or "2", for example null or "0", makes
        // both buttons clickable and gives them the confirm listeners.
        rbBoy.setClickable(false);
        rbgirl.setClickable(false);
        String gender = user.getGender();
        if (StringUtils.equals(gender, "1")) {
            rbBoy.setChecked(true);
            rbgirl.setChecked(false);
        } else if (StringUtils.equals(gender, "2")) {
            rbBoy.setChecked(false);
            rbgirl.setChecked(true);
        } else {
            rbBoy.setChecked(false);
            rbgirl.setChecked(false);
            rbBoy.setClickable(true);
            rbgirl.setClickable(true);
            // Click listeners are used rather than a check-change listener, so each tap opens the
            // confirm dialog even if the button is already checked.
            rbBoy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updataGenderTips(R.id.rb_vi2_gender_boy);
                }
            });
            rbgirl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updataGenderTips(R.id.rb_vi2_gender_girl);
                }
            });
        }

        // 生日
        tvBirth = (TextView) findViewById(R.id.tv_vi2_birth);
        RelativeLayout rlBirth = (RelativeLayout) findViewById(R.id.rl_vi2_birth);
        String birth = user.getBirth();
        // A blank birthday hides the text instead of showing an empty value.
        if (StringUtils.isNotBlank(birth)) {
            tvBirth.setText(birth);
            tvBirth.setVisibility(View.VISIBLE);
        } else {
            tvBirth.setVisibility(View.GONE);
        }
        rlBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MDDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Only the picked month and day are copied into the shared startCalendar;
                        // the year argument is not used, so the saved string comes from month and
                        // day.
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        final String newbirth = DateUtils.dateFormatMM_dd(startCalendar.getTimeInMillis());
                        // 提交服务器
                        new GenericAsyncTask<ResultMessage>() {

                            @Override
                            protected void query(Result result) throws Exception {
                                // Sends the new birthday; the view changes only after the server
                                // answers with result 0.
                                result.result = zhiyueModel.updateUserBirth(newbirth);
                            }
                        }.setCallback(new GenericAsyncTask.Callback<ResultMessage>() {

                            @Override
                            public void onBegin() {
                            }

                            @Override
                            public void handle(Exception exception, ResultMessage result, int count) {
                                if (exception == null && (result != null)) {
                                    int res = result.getResult();
                                    if (res == 0) {
                                        tvBirth.setText(newbirth);
                                        tvBirth.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // On failure the text goes back to the birthday read when the
                                    // screen was built, not to any later successful change.
                                    tvBirth.setText(birth);
                                    notice("修改失败");
                                }
                            }
                        }).execute();
                    }
                }, curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH) + 1).show();
            }
        });

    }

    /**
     * Both calendars are created once, at the time the activity is built; startCalendar is changed
     * by every date pick and curCalendar is never changed here.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar curCalendar = Calendar.getInstance();

    /**
     * Shows the avatar and name and wires the two edit rows; it also builds the picture dialog
     * objects that onActivityResult later depends on.
     */
    private void loadAvatarAndName() {
        User user = zhiyueModel.getUser();
        avatarImageView = (ImageView) findViewById(R.id.profile_info_avatar);
        application.createScopedImageFetcher();
        userNameView = (TextView) findViewById(R.id.profile_info_username);

        ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(user.getAvatar(), avatarImageView);
        userNameView.setText(user.getName());

        View.OnClickListener changeNameOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rename editor with the current name taken at click time; the new value
                // comes back in the "name" extra.
                VipInfoRenameActivity.start(VipInfoActivityV2.this,
                        zhiyueModel.getUser().getName(), 0,
                        REQUEST_CODE_CHANGE_NAME);
            }
        };

        findViewById(R.id.username_edit).setOnClickListener(changeNameOnClickListener);

        // The two flags tell the controller which request codes to use, so the photo results land
        // in the PEEK/TAKE branch of onActivityResult.
        pictureDialogController = new PictureDialogController(this, application.getSystemManager(), TAKE_PICTURE_FLAG,
                PEEK_PICTURE_FLAG);
        pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);

        View.OnClickListener changeAvatarOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureDialogBuilder.show(false, 1, new ArrayList<>(0));
            }
        };

        findViewById(R.id.useravatar_edit).setOnClickListener(changeAvatarOnClickListener);
    }

    /**
     * 加载并设置用户的地区信息
     */
    private void loadUserRegion() {
        // Shows or hides the region row and resets its click listener. It runs again after a
        // region change, so it must rebuild the row from the model user each time.
        User user = zhiyueModel.getUser();
        final PortalRegion region = user.getRegion();

        LinearLayout lay_region = (LinearLayout) findViewById(R.id.lay_region);

        // 无地区信息时,开启多地区则显示选择地区
        if (region == null) {
            if (application.getAppParams().isRegionEnabled()) {
                lay_region.setVisibility(View.VISIBLE);
                TextView text_region = (TextView) findViewById(R.id.text_region);
                text_region.setText(R.string.undefined);
                lay_region.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PortalRegionListActivity.startForResult(VipInfoActivityV2.this, REQUEST_CODE_CHANGE_REGION, null,
                                "");
                    }
                });
            } else {
                lay_region.setVisibility(View.GONE);
            }
            // Returning here keeps the code below from reading a null region.
            return;
        }

        // 地区版本或开启多地区时显示地区信息
        if (application.getBaseAppParams().appType().equals(AppParams.AppType.REGION) || application.getAppParams().isRegionEnabled()) {
            lay_region.setVisibility(View.VISIBLE);
            TextView text_region = (TextView) findViewById(R.id.text_region);
            text_region.setText(region.getName());
            lay_region.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PortalRegionListActivity.startForResult(VipInfoActivityV2.this, REQUEST_CODE_CHANGE_REGION, null,
                            region.getId());
                }
            });
        } else {
            lay_region.setVisibility(View.GONE);
        }
    }

    /**
     * 地址信息
     */
    private void loadUserAddr() {
        // The address row exists only when multiple regions are enabled; it is redrawn from the
        // model after the address editor returns.
        User user = zhiyueModel.getUser();
        LinearLayout lay_addr = (LinearLayout) findViewById(R.id.lay_addr);

        // 多地区显示
        if (application.getAppParams().isRegionEnabled()) {
            lay_addr.setVisibility(View.VISIBLE);
            TextView text_addr = (TextView) findViewById(R.id.text_addr);
            text_addr.setText(user.getAddr());
            lay_addr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipInfoAddrActivity.start(VipInfoActivityV2.this,
                            zhiyueModel.getUser().getAddr(), REQUEST_CODE_CHANGE_ADDR);
                }
            });
        } else {
            lay_addr.setVisibility(View.GONE);
        }
    }

    private void loadUserLevel() {
        User user = zhiyueModel.getUser();
        TextView user_level = (TextView) findViewById(R.id.user_level);
        // The user's level is put into the profile_user_level string resource; the row opens the
        // experience info screen.
        user_level.setText(String.format(getString(R.string.profile_user_level), user.getLevel()));
        findViewById(R.id.lay_user_level).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VipExprInfoActivity.start(VipInfoActivityV2.this);
            }
        });
    }

    /**
     * Dispatches each editor result by request code, and the first matching branch wins. The
     * avatar takes two steps: a picked or taken photo starts a crop with
     * REQUEST_CODE_CHANGE_AVATAR, and the crop result is then uploaded.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHANGE_NAME) {
            // The name is applied only when the rename screen returns OK_REUSLT with data; any
            // other return changes nothing.
            if (resultCode == OK_REUSLT) {
                if (data != null) {
                    String username = data.getStringExtra("name");
                    userNameView.setText(username);
                    zhiyueModel.getUser().setName(username);
                    // The model user is updated first so that onUserChanged and the score check
                    // see the new name.
                    application.onUserChanged();
                    checkUserInfoAndScoreForProfie();
                }
            }
        } else if ((requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) && resultCode == RESULT_OK) {
            List<ImageDraftImpl> selectInputedImageInfos = pictureDialogController.onActivityResult(requestCode,
                    resultCode, data);
            if (selectInputedImageInfos != null) {
                // Each returned image starts its own 120 by 120 crop, so a list with two images
                // would start two crops. A null entry shows the selection failure notice instead.
                for (ImageDraftImpl image : selectInputedImageInfos) {
                    if (image != null) {
                        ImageCrop.cropImageUri(this, Uri.fromFile(new File(image.getPath())), 120, 120,
                                REQUEST_CODE_CHANGE_AVATAR);
                    } else {
                        notice("选择图片失败");
                    }
                }
            }

        } else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {

            // The crop result code is not checked; the result counts as usable only if the intent
            // carries an extras bundle.
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    new ChangeAvatarTask(zhiyueModel, bitmap, application.getSystemManager().getAppImageDir())
                            .setCallback(new ChangeAvatarTask.ChangeAvatarCallback() {
                                @Override
                                public void handle(final Bitmap bitmap, final String message, final String avatar, final Exception ex) {
                                    // Three outcomes: an exception shows the exception notice, a
                                    // non-blank message shows the upload failure with that
                                    // message, and otherwise the new avatar is shown and the
                                    // success path runs.
                                    if (ex != null) {
                                        Notice.noticeException(getActivity(), ex);
                                        return;
                                    } else if (StringUtils.isNotBlank(message)) {
                                        notice("上传图片失败：" + message);
                                    } else {
                                        if (bitmap != null) {
                                            // The round-cropped copy is shown and the original is
                                            // recycled because nothing displays it any more; if
                                            // cropping returns null, the original is shown and
                                            // kept.
                                            Bitmap croppedBitmap = ImageResizer.getCroppedBitmap(bitmap);
                                            if (croppedBitmap != null) {
                                                avatarImageView.setImageBitmap(croppedBitmap);
                                                bitmap.recycle();
                                            } else
                                                avatarImageView.setImageBitmap(bitmap);
                                        }
                                        application.onUserChanged();
                                        notice("上传图片成功");
                                        checkUserInfoAndScoreForProfie();
                                    }
                                }
                            }).execute();
                    // Skips the crop failure notice below, which is reached only when the intent
                    // or its extras are null.
                    return;
                }
            }
            notice("截取图片失败");
        } else if (requestCode == REQUEST_CODE_CHANGE_REGION) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The model region changes only when a non-null region comes back;
                    // loadUserRegion then redraws the row with the new name and id.
                    PortalRegion portalRegion = PortalRegionListActivity.getPortalRegionForResult(data);
                    if (portalRegion != null) {
                        zhiyueModel.getUser().setRegion(portalRegion);
                        loadUserRegion();
                        application.onUserChanged();
                    }
                }
            }
        } else if (requestCode == ACTIVITY_REQUESTCODE_BIND_PHONE) {
            if(resultCode == RESULT_OK) {
                // The number from the "PHONE_NUM" extra is shown right away, and onPhoneBind
                // disables the bind row and enables password change.
                String phoneNo = data.getStringExtra("PHONE_NUM");
                onPhoneBind(phoneNo);
                zhiyueModel.getUser().setPhone(phoneNo);
            }
        } else if(requestCode == ACTIVITY_REQUESTCODE_CHANGE_PASSWORD){
            if(resultCode == RESULT_OK) {
                notice(R.string.vip_change_password_success);
            }
        }else if (requestCode == ACTIVITY_REQUESTCODE_EDIT_DESC) {
            // The description, address and name editors report success with their own code 1, not
            // RESULT_OK (-1), so these branches compare against those codes.
            if (resultCode == VipDescEditActivity.EDIT_SUCCESS) {
                // initUserDesc reads the description from the model user again and rebuilds the
                // click listener, so the editor opens with the new text next time.
                initUserDesc();
                application.onUserChanged();
                checkUserInfoAndScoreForProfie();
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_ADDR) {
            if (resultCode == VipInfoAddrActivity.OK_RESULT) {
                if (null != data) {
                    // The address from the "address" extra is stored in the model before
                    // loadUserAddr, which reads it from there.
                    String addr = data.getStringExtra("address");
                    zhiyueModel.getUser().setAddr(addr);
                    loadUserAddr();
                    application.onUserChanged();
                    checkUserInfoAndScoreForProfie();
                }
            }
        } else if (requestCode == ACTIVITY_REQUESTCODE_BINDSINA
                || requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO
                || requestCode == ACTIVITY_REQUESTCODE_BIND_QQ
                || requestCode == ACTIVITY_REQUESTCODE_BIND_RENREN) {
            // A successful bind refreshes the adapter's vendor list.
            // BrowserBase.RESULT_AUTH_DUPLICATE opens a dialog that can log out through
            // logOutCallback, and every other code, including a cancel, shows the bind failure
            // notice.
            if (RESULT_OK == resultCode) {
                snsBindAdapter.updateVendors();
                notice(R.string.bind_success);
                application.onUserChanged();
            } else if (resultCode == BrowserBase.RESULT_AUTH_DUPLICATE) {
                AuthDeduplicateDialog completeDialog = new AuthDeduplicateDialog(getActivity());
                completeDialog.show(true, logOutCallback);
            } else {
                notice(R.string.bind_fail);
            }

        } else if (requestCode == ACTIVITY_REQUESTCODE_EDIT_SERVICE_ADDR) {
            // 服务位置
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The editor returns the location as JSON. A parse error is caught and leaves
                    // the value null, so nothing is sent and no notice appears.
                    String address = data.getStringExtra("LOCATION_ADDRESS_INFO");
                    LocationAddressInfoMeta locationAddressInfoMeta = null;
                    try {
                        locationAddressInfoMeta = JsonParser.getValueEx(address, LocationAddressInfoMeta.class);
                    } catch (Exception e) {
                    }
                    if (locationAddressInfoMeta != null) {
                        // The patch is built from the parsed location plus the app id;
                        // serviceAccountAsync is set here because this branch is reached only
                        // through the service address row.
                        final ProviderLocationPatchMeta providerLocationPatchMeta = new ProviderLocationPatchMeta(locationAddressInfoMeta);
                        providerLocationPatchMeta.setApp_id(application.getAppId());
                        serviceAccountAsync.modifyProvider(providerLocationPatchMeta, new GenericAsyncTask.Callback<ActionMessage>() {

                            @Override
                            public void onBegin() {
                            }

                            @Override
                            public void handle(Exception exception, ActionMessage result, int tag) {
                                if (exception == null && (result != null)) {
                                    // Code 0 counts as success and shows the patch's location
                                    // text; a non-zero code without an exception shows nothing.
                                    int res = result.getCode();
                                    if (res == 0) {
                                        tvServiceAddr.setText(providerLocationPatchMeta.getLocation_where());
                                        notice("地址上传成功");
                                    }
                                } else {

                                    notice("地址上传失败");
                                }
                            }
                        });
                    }
                }
            }
        } else if (requestCode == ACTIVITY_REQUESTCODE_EDIT_SERVICE_DESC) {
            // 服务介绍
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Only the shown text changes here, to the "service_desc" extra.
                    String service_desc = data.getStringExtra("service_desc");
                    tvServiceDesc.setText(service_desc);
                }
            }
        }
    }

    /**
     * Offers the first-time score dialog once the profile counts as complete: a non-blank name, a
     * non-default avatar, a non-blank description and, only when multiple regions are enabled, a
     * non-blank address. Example: multiple regions enabled with a blank address means no dialog.
     */
    private void checkUserInfoAndScoreForProfie() {
        User user = zhiyueModel.getUser();
        if (StringUtils.isNotBlank(user.getName()) && StringUtils.isNotBlank(user.getAvatar()) && !user.isDefaultAvatar()
                && StringUtils.isNotBlank(user.getDesc())
                && (!application.getAppParams().isRegionEnabled()
                || (application.getAppParams().isRegionEnabled() && StringUtils.isNotBlank(user.getAddr())))) {
            FirstOperationScoreDialog dialog = new FirstOperationScoreDialog(getActivity(),
                    FirstOperationScoreDialog.OperationType.COMPLETE_VIP_INFO, null);
            dialog.show(null, null);
        }
    }

    /**
     * Shows a prompt when the description is blank or equals the 暂无简介 placeholder. The listener
     * captures the raw stored value, so the editor opens with that text, placeholder included.
     */
    private void initUserDesc() {
        User user = zhiyueModel.getUser();
        TextView text_desc = (TextView) findViewById(R.id.text_desc);
        final String desc = user.getDesc();
        if (StringUtils.isNotBlank(desc)) {
            if (StringUtils.equals("暂无简介", desc)) {
                text_desc.setText("点击输入简介");
            } else {
                text_desc.setText(desc);
            }
        } else {
            text_desc.setText("点击输入简介");
        }
        View.OnClickListener lay_desc_editOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipDescEditActivity.startForResult(getActivity(), desc,
                        ACTIVITY_REQUESTCODE_EDIT_DESC);
            }
        };
        findViewById(R.id.lay_desc_edit).setOnClickListener(lay_desc_editOnClickListener);
    }

    /**
     * Unbound state: the arrow shows, the row starts phone binding, and the password row is
     * hidden; its listener only shows the not-bound hint.
     */
    private void onPhoneUnbind() {
        findViewById(R.id.phone_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.phone_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipBindPhoneActivity.startForResult(getActivity(), ACTIVITY_REQUESTCODE_BIND_PHONE, "", "bind");
            }
        });
        findViewById(R.id.lay_password_root).setVisibility(View.GONE);
        findViewById(R.id.lay_password_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notice(R.string.hint_not_bind);
            }
        });
    }

    /**
     * Bound state: the number is shown, the phone row stops responding to clicks, and the password
     * row opens the change-password screen, whose result comes back under
     * ACTIVITY_REQUESTCODE_CHANGE_PASSWORD.
     */
    private void onPhoneBind(String phonenum) {
        ((TextView) findViewById(R.id.phone_num)).setText(phonenum);
        findViewById(R.id.phone_arrow).setVisibility(View.GONE);
        findViewById(R.id.phone_root).setClickable(false);
        findViewById(R.id.lay_password_root).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_password_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VipChangePasswordActivity.class);
                getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_CHANGE_PASSWORD);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases the images held by image views under the scroll
        // body.
        ImageWorker.recycleImageViewChilds(findViewById(R.id.body));
    }

    /**
     * Passed to the duplicate-account dialog. An exception shows a notice and keeps the screen
     * open; otherwise a success notice is shown and the activity ends with LOG_OUT_RESULT.
     */
    Login.Callback logOutCallback = new Login.Callback() {

        @Override
        public void onResult(AppStartup appStartup, Exception ex) {
            String message = "";
            if (ex != null) {
                Notice.noticeException(getActivity(), ex);
                return;
            } else {
                message = "退出登录成功";
            }
            notice(message);
            setResult(LOG_OUT_RESULT);
            finish();
        }
    };

}
