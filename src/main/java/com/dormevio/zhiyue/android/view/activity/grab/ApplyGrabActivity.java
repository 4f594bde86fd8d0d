/*
 * Lets the user fill in and submit an application form: prefix, title, content, key words, owner,
 * phone, note, images, start and end times and an amount, with a fee worked out from downloaded
 * settings. The form stays hidden until getGrabSettings has loaded the settings, or until onCreate
 * restores them from the saved state. On every edit of the amount, calc recomputes the money and
 * subMoney fields from the fee rules. applyGrab checks the form in a fixed order and sends it
 * through grabAsyncTask; on success it opens the payment screen and finishes with RESULT_OK.
 * startCalendar and endCalendar are shared between the picker dialogs in onClick and the time
 * checks in applyGrab.
 */
package com.dormevio.zhiyue.android.view.activity.grab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.grab.GrabApplyResultMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabSettingsMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.order.pay.PaymentPatternActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.GrabAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.GrabEditText;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles its own view clicks through onClick, which dispatches on the view id.
 */
public class ApplyGrabActivity extends FrameActivity implements View.OnClickListener {

    private ImageView mIvAlertClose;
    private ImageView mIvPrefixAlert;
    private EditText mEtPrefix;
    private EditText mEtTitle;
    private EditText mEtContent;
    private EditText mEtMsg;
    private EditText mEtPhone;
    private HorizontalScrollView mUploadImgs;
    private LinearLayout mImgPost;
    private LinearLayout mPostImgHolder;
    private ImageView mBtnAddImg;
    private LinearLayout mLlStartTime;
    private LinearLayout mLlEndTime;
    private LinearLayout mLlWords;
    private EditText mEtKey;
    private EditText mEtOwner;
    private GrabEditText mEtGrab;
    private TextView mTvCalcResult;
    private TextView mTvService;
    private TextView mTvTotal;
    private Button mBtnOk;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    /**
     * Request codes given to extraImageController for camera and picker results; onActivityResult
     * handles no other codes.
     */
    static final int TAKE_PICTURE_FLAG2 = 0;
    static final int PEEK_PICTURE_FLAG2 = 1;
    private TextView mTvCount;
    private PopupWindow popupWindow;
    /**
     * Start and end moments of the grab; the picker dialogs in onClick change their fields, and
     * applyGrab compares them.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    /**
     * Set to the construction time in the constructor and not changed elsewhere in this class, so
     * applyGrab rejects a start earlier than when the screen was created.
     */
    Calendar curCalendar = Calendar.getInstance();
    /**
     * Matched against each fee's grab type in calc to choose the fee rule, and sent as the type in
     * applyGrab.
     */
    String grabTypeId = "0";
    /**
     * Service phone number from the application. When it is empty the service row is hidden;
     * otherwise it is dialled from the tv_service confirm dialog.
     */
    private String kf;
    private LinearLayout mLLBottom;
    private RelativeLayout mRl_Alert;
    private ScrollView mSv;
    /**
     * Settings from the server or from the saved state; their types and fees are copied into the
     * two lists below.
     */
    GrabSettingsMeta grabSettingsMeta;
    private List<GrabSettingsMeta.GrabType> types;
    private List<GrabSettingsMeta.GrabFee> fees;
    /**
     * Holds the picked images shown in post_img_holder; applyGrab requires at least one.
     */
    private DraftImageController extraImageController;

    /**
     * Amount the user entered, in yuan, as last computed by calc or loaded by initHasInput.
     */
    public double money;

    /**
     * Service fee in yuan, worked out from the matching fee rule.
     */
    public double subMoney;

    private ZhiyueApplication application;
    /**
     * Created in the constructor with the shared model and used only by applyGrab to send the
     * request.
     */
    private GrabAsyncTask grabAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_grab);
        // The optional draft article is read before initView, but it is applied only after fresh
        // settings arrive, so a restored activity does not prefill from it.
        Article hasInputArticle = (Article) getIntent().getSerializableExtra(ARTICLE_META);
        this.kf =  ZhiyueApplication.getApplication().getKF();
        initView();
        // After a restore, the saved settings are reused and the content is shown without fetching
        // again. The types and fees are taken from the restored settings.
        if (savedInstanceState != null){
            grabSettingsMeta = (GrabSettingsMeta) savedInstanceState.getSerializable("grabSettingsMeta");
            if (grabSettingsMeta != null && grabSettingsMeta.getData() != null) {
                types = grabSettingsMeta.getData().getTypes();
                fees = grabSettingsMeta.getData().getFees();
            }
            showContentView(true);
        }else {
            getGrabSettings(hasInputArticle);
        }
    }

    /**
     * Wires up views and listeners while the form is still hidden; showContentView(true) is called
     * only once settings exist.
     */
    private void initView(){
        super.initSlidingMenu();
        setHeaderTitle(R.string.apply_grab);
        // findViews must run first, because every line below uses the fields it fills.
        findViews(getWindow().getDecorView());
        // The alert banner shows until this user closes it; the close click stores the per-user
        // flag that is read here.
        boolean hasReadGrabAlert = application.getUserSettings().getGrabAlertState(application.getZhiyueModel().getUserId());
        mRl_Alert.setVisibility(hasReadGrabAlert ? View.GONE : View.VISIBLE);
        // Starts the breakdown at an amount of zero and a fee of zero.
        mTvCalcResult.setText(String.format(getString(R.string.grab_calc_result), 0, 0));
        showContentView(false);
        mIvAlertClose.setOnClickListener(this);
        mLlStartTime.setOnClickListener(this);
        mLlEndTime.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mIvPrefixAlert.setOnClickListener(this);
        /* 添加默认手机号 */
        User user = application.getZhiyueModel().getUser();
        // Prefills the phone field with the account's number, with spaces removed before it
        // reaches the phone check in applyGrab.
        if (user != null && StringUtils.isNotBlank(user.getPhone())){
            String userName = user.getPhone();
            mEtPhone.setText(userName.replaceAll(" ",""));
        }

        // Shows the typed length of the note against a limit of 90 in text_count_hint.
        ViewUtils.addTextCountUpdater(mEtMsg, mTvCount, 90, this);

        // Without a service number the whole service row is hidden and tv_service gets no click
        // listener, so onClick never receives that id.
        if (TextUtils.isEmpty(kf)){
            findViewById(R.id.ll_service).setVisibility(View.GONE);
        }else {
            mTvService.setOnClickListener(this);
        }
        // Both labels start at the current time. applyGrab only checks that these labels are not
        // empty; the real time comparison uses the calendars.
        mTvStartTime.setText(DateUtils.dateyyyy_MM_dd_HH_mm(System.currentTimeMillis()));
        mTvEndTime.setText(DateUtils.dateyyyy_MM_dd_HH_mm(System.currentTimeMillis()));
        // Touching the scroll area or the bottom bar hides the keyboard; returning false lets the
        // view still handle the touch, so scrolling keeps working.
        mSv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.hideSoftInputMode(v, ApplyGrabActivity.this, true);
                return false;
            }
        });
        mLLBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.hideSoftInputMode(v, ApplyGrabActivity.this, true);
                return false;
            }
        });
        // Every edit of the amount reruns calc, so money, subMoney and the labels follow the text.
        mEtGrab.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calc();
            }
        });

        ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        // Images are capped at 9. The two request codes route camera and picker results back
        // through onActivityResult.
        extraImageController = new DraftImageController(
                this,
                ((ZhiyueApplication) getApplication()).getSystemManager(),
                imageFetcher,
                (LinearLayout) findViewById(R.id.post_img_holder),
                findViewById(R.id.btn_add_img),
                TAKE_PICTURE_FLAG2,
                PEEK_PICTURE_FLAG2,
                false,
                9,
                new ImageUploadControllerBase.ImageChangeCallback() {

                    @Override
                    public void onNewCount(int totalNum, int newCount) {
                        // Warns once the new count reaches the total; the controller itself
                        // decides whether more images can be added.
                        if (newCount >= totalNum)
                            notice(R.string.images_reach_limit);
                    }
                }
        );

        // Each of these three fields clears its hint while focused and restores it on blur.
        mEtPrefix.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mEtPrefix.setHint("");
                else
                    mEtPrefix.setHint(R.string.grab_prefix_hint);
            }
        });

        mEtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mEtTitle.setHint("");
                else
                    mEtTitle.setHint(R.string.grab_title_hint);
            }
        });

        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mEtContent.setHint("");
                else
                    mEtContent.setHint(R.string.grab_content_hint);
            }
        });
    }

    /**
     * Fills the form from a draft article after the settings load; a null article does nothing.
     * The article's amount and fee are divided by 100 to get yuan.
     */
    private void initHasInput(Article hasInputArticle){
        if(hasInputArticle!=null){
            mEtPrefix.setText(hasInputArticle.getPrefix());
            mEtTitle.setText(hasInputArticle.getTitle());
            mEtContent.setText(hasInputArticle.getDesc());
            mEtPhone.setText(hasInputArticle.getPhone());
            mEtMsg.setText(hasInputArticle.getMemo());
            mTvStartTime.setText(DateUtils.dateyyyy_MM_dd_HH_mm(hasInputArticle.getStartTime()));
            mTvEndTime.setText(DateUtils.dateyyyy_MM_dd_HH_mm(hasInputArticle.getEndTime()));
            // Key words and owner are set only when not blank, so empty values leave those fields
            // as they are.
            if(StringUtils.isNotBlank(hasInputArticle.getCmtWords())){
                mEtKey.setText(hasInputArticle.getCmtWords());
            }
            if(StringUtils.isNotBlank(hasInputArticle.getOwner())){
                mEtOwner.setText(hasInputArticle.getOwner());
            }
            money = hasInputArticle.getAmount()/100;
            subMoney = hasInputArticle.getFee()/100;
            // Setting this text fires the watcher, so calc runs here and resets money and subMoney
            // from the fee rules; the next two lines only change the labels.
            mEtGrab.getEditText().setText(String.valueOf(money));
            mTvCalcResult.setText(String.format(getString(R.string.grab_calc_result), money, subMoney));
            mTvTotal.setText("￥"+(money+subMoney)+ "0");
            // Each stored image id is added to the controller as a remote image.
            if(hasInputArticle.getImageIds()!=null && hasInputArticle.getImageIds().size()>0){
                for (String imageId : hasInputArticle.getImageIds()){
                    extraImageController.addRemoteImage(imageId);
                }
            }
        }
    }

    /**
     * Recomputes the amount and fee from the amount field. It takes the first fee whose grab type
     * equals grabTypeId and whose type is 1. A style 2 rule gives a fixed fee of value/100; a
     * style 1 rule takes value percent of the amount. With value "5" and an amount of 200, style 1
     * gives 10.0 and style 2 gives 0.05.
     */
    private void calc() {
        String grabInput = mEtGrab.getEditText().getText().toString().trim();
        double calcGrabInput = 0;
        double calcSubInput = 0;
        GrabSettingsMeta.GrabFee feeInfo = null;

        if (fees != null) {
            for (GrabSettingsMeta.GrabFee fee : fees) {
                if (grabTypeId.equals(fee.getGrabType()) && fee.getType() == 1) {
                    feeInfo = fee;
                    break;
                }
            }
        }

        // Text that is empty or not a number leaves the amount at 0, which also makes the fee 0.
        try {
            calcGrabInput = Double.parseDouble(grabInput);
        } catch (NumberFormatException e) {
        }

        if (calcGrabInput == 0) {
            calcSubInput = 0;
        } else {
            // With no matching rule, or with any other style, the fee stays 0.
            if (feeInfo != null) {
                if (feeInfo.getStyle() == 2) {
                    calcSubInput = Double.parseDouble(feeInfo.getValue()) / 100;
                } else if (feeInfo.getStyle() == 1) {
                    calcSubInput = Double.parseDouble(feeInfo.getValue()) * calcGrabInput / 100;
                }
            }
        }
        mTvCalcResult.setText(String.format(getString(R.string.grab_calc_result), calcGrabInput, calcSubInput));

        // The total is the plain sum after a yuan sign; for example, 200 plus 10.0 shows as
        // ￥210.0.
        mTvTotal.setText("￥" + (calcGrabInput + calcSubInput));
        this.money = calcGrabInput;
        this.subMoney = calcSubInput;
    }

    /**
     * Checks the form and sends it. Each check shows a notice and stops at the first failure, in
     * this order: nonzero total, minimum amount, at least one image, phone format, required text
     * fields, time labels, start not before curCalendar, end after start.
     */
    private void applyGrab() {
        if (money + subMoney == 0) {
            notice(getString(R.string.input_grab_amount));
            return;
        }
        // An amount below 50 yuan is rejected unless the app id equals the value compared here.
        if (money < 50 && !StringUtils.equals(application.getAppId(), "324160")) {
            notice("填写的红包数额不能低于50元");
            return;
        }

        List<ImageDraftImpl> imageInfos = extraImageController.getImageInfos();
        if (imageInfos == null || imageInfos.size() == 0) {
            notice(R.string.coupon_none_image_fail);
            return;
        }

        String type = grabTypeId;
        String title = mEtTitle.getText().toString().trim();
        String prefix = mEtPrefix.getText().toString().trim();
        String key = mEtKey.getText().toString().trim();
        String owner = mEtOwner.getText().toString().trim();
        String content = mEtContent.getText().toString().trim();
        String phone = mEtPhone.getText().toString().trim();
        String startTime = mTvStartTime.getText().toString().trim();
        String endTime = mTvEndTime.getText().toString().trim();
        String msg = mEtMsg.getText().toString().trim();
        // Converts yuan to integer cents for the request. The value is rounded to the nearest
        // cent, so 50.5 becomes 5050. These locals shadow the fields of
        // the same name.
        int money = (int) Math.round(this.money * 100);
        int subMoney = (int) Math.round(this.subMoney * 100);

        if (!StringUtils.isMobileNumber(phone)){
            notice("手机号非法");
            return;
        }
        // isEtNull is applied left to right and stops at the first empty field, which gets focus;
        // the note field is not required.
        if (isEtNull(title, R.string.title_empty_error, mEtTitle) || isEtNull(prefix, R.string.prefix_empty_error, mEtPrefix) || isEtNull(key, R.string.key_empty_error, mEtKey)
                || isEtNull(content, R.string.content_empty_error, mEtContent) || isEtNull(phone, R.string.phone_empty_error, mEtPhone)
                || isEtNull(owner, R.string.owner_empty_error, mEtOwner))
            return;

        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            notice(getString(R.string.grab_time_empty_error));
            return;
        }

        // The start must not be earlier than curCalendar, the time the activity was built; an
        // equal time is allowed.
        if (startCalendar.getTimeInMillis() < curCalendar.getTimeInMillis()){
            notice(getString(R.string.grab_time_start_error));
            return;
        }

        // The end must be strictly after the start, so equal times fail.
        if (endCalendar.getTimeInMillis() <= startCalendar.getTimeInMillis()){
            notice(getString(R.string.grab_time_error));
            return;
        }
        // Times are sent as the label strings and the amounts as cents, while the checks above
        // used the calendars.
        grabAsyncTask.apply(owner, type, title, prefix, key, phone,
                msg, imageInfos, content, startTime, endTime, money, subMoney,
                new GenericAsyncTask.Callback<GrabApplyResultMeta>() {

                    @Override
                    public void onBegin() {
                        // The button stays disabled until handle runs, so a second tap cannot send
                        // another request in the meantime.
                        mBtnOk.setEnabled(false);
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, GrabApplyResultMeta result, int newCount) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        mBtnOk.setEnabled(true);
                        // On failure the button is enabled again and the error text is shown; the
                        // form keeps its contents so the user can retry.
                        if (e != null || result == null) {
                            Notice.notice(getActivity(), "2131427531:" + (e != null ? e.getMessage() : "")
                                    + (result != null ? result.getMessage() : ""));
                        } else {
                            try{
                                // On success the returned data becomes an Article for the payment
                                // screen. RESULT_OK tells the caller the application was made
                                // before this screen closes.
                                Article article = ArticleBuilder.make(result.getData(), null, null, 0);
                                PaymentPatternActivity.start(getActivity(), article, false, result.getData().getPayInfo());
                                setResult(RESULT_OK);
                                finish();
                            }catch (Exception ex){}
                        }
                    }
                });
    }

    /**
     * Loads the settings through a GenericAsyncTask whose query asks the model for them; the
     * header spinner shows until handle runs.
     */
    private void getGrabSettings(final Article hasInputArticle){
        GenericAsyncTask<GrabSettingsMeta> gsTask= new GenericAsyncTask<GrabSettingsMeta>() {
            @Override
            protected void query(
                    GenericAsyncTask<GrabSettingsMeta>.Result result)
                    throws Exception {
                result.result = application.getZhiyueModel().getGrabSettingsMeta();
            }
        };
        gsTask.setCallback(new GenericAsyncTask.Callback<GrabSettingsMeta>() {

            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, GrabSettingsMeta result, int newCount) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // On failure the form stays hidden, because initView hid it and nothing in this
                // branch shows it.
                if (e != null || result == null) {
                    Notice.notice(getActivity(), "2131427531:" + (e != null ? e.getMessage() : "")
                            + (result != null ? result.getMessage() : ""));
                } else {
                    // types and fees are filled before initHasInput, because the amount text it
                    // sets triggers calc, which reads fees.
                    showContentView(true);
                    grabSettingsMeta = result;
                    GrabSettingsMeta.GrabData data = grabSettingsMeta.getData();
                    types = data.getTypes();
                    fees = data.getFees();
                    initHasInput(hasInputArticle);
                }
            }
        });
        gsTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases bitmaps held by the image views under img_post, then clears the controller's
        // images if the controller exists.
        View postImg = findViewById(R.id.img_post);
        ImageWorker.recycleImageViewChilds(postImg);
        if (extraImageController != null)
            extraImageController.clearImages(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two picture request codes are handled here.
        if (requestCode != TAKE_PICTURE_FLAG2 && requestCode != PEEK_PICTURE_FLAG2)
            return;

        // Image selection
        if (extraImageController != null) {
            // A successful picker result clears the current images before the controller processes
            // it; camera results do not clear them.
            if (requestCode == PEEK_PICTURE_FLAG2
                    && resultCode == Activity.RESULT_OK)
                extraImageController.clearImages(false);
            extraImageController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreate rebuild types and fees and show the form without fetching again. If the
        // fetch had not finished this stores null, and the restored form then has no fee rules, so
        // calc gives a fee of 0.
        outState.putSerializable("grabSettingsMeta",grabSettingsMeta);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the layout's views to the fields by id, looked up from the window's decor view.
     */
    private void findViews(View convertView) {
        mSv = (ScrollView) convertView.findViewById(R.id.sv);
        mLLBottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);

        mIvAlertClose = (ImageView) convertView.findViewById(R.id.iv_alert_close);
        mRl_Alert = (RelativeLayout) convertView.findViewById(R.id.rl_alert);

        mIvPrefixAlert = (ImageView) convertView.findViewById(R.id.iv_prefix_alert);
        mEtPrefix = (EditText) convertView.findViewById(R.id.et_prefix);
        mEtTitle = (EditText) convertView.findViewById(R.id.et_title);
        mEtContent = (EditText) convertView.findViewById(R.id.et_content);
        mEtMsg = (EditText) convertView.findViewById(R.id.et_msg);
        mEtPhone = (EditText) convertView.findViewById(R.id.et_phone);
        mUploadImgs = (HorizontalScrollView) convertView.findViewById(R.id.upload_imgs);
        mImgPost = (LinearLayout) convertView.findViewById(R.id.img_post);
        mPostImgHolder = (LinearLayout) convertView.findViewById(R.id.post_img_holder);
        mBtnAddImg = (ImageView) convertView.findViewById(R.id.btn_add_img);
        mLlStartTime = (LinearLayout) convertView.findViewById(R.id.ll_start_time);
        mLlEndTime = (LinearLayout) convertView.findViewById(R.id.ll_end_time);
        mLlWords = (LinearLayout) convertView.findViewById(R.id.ll_words);
        mEtKey = (EditText) convertView.findViewById(R.id.et_key);
        mEtOwner = (EditText) convertView.findViewById(R.id.et_owner);
        mEtGrab = (GrabEditText) convertView.findViewById(R.id.et_grab);
        mTvCalcResult = (TextView) convertView.findViewById(R.id.tv_calc_result);
        mTvService = (TextView) convertView.findViewById(R.id.tv_service);
        mTvTotal = (TextView) convertView.findViewById(R.id.tv_total);
        mBtnOk = (Button) convertView.findViewById(R.id.btn_ok);
        mTvStartTime = (TextView) convertView.findViewById(R.id.tv_starttime);
        mTvEndTime = (TextView) convertView.findViewById(R.id.tv_endtime);
        mTvCount = (TextView) convertView.findViewById(R.id.text_count_hint);
    }

    @Override
    public void onClick(View v) {
        // Each click is wrapped between the enter and exit tracing calls around the id switch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Closing the alert saves the per-user flag, so initView hides the alert on later
            // visits.
            case R.id.iv_alert_close:
                application.getUserSettings().setGrabAlertState(application.getZhiyueModel().getUserId(), true);
                mRl_Alert.setVisibility(View.GONE);
                break;
            case R.id.iv_prefix_alert:
                showPrefixPop();
                break;
            // Opens a time dialog and a date dialog together. The date listener only changes
            // startCalendar's year, month and day, and the label is refreshed only when a time is
            // set.
            case R.id.ll_start_time:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startCalendar.set(Calendar.MINUTE, minute);
                        mTvStartTime.setText(DateUtils.dateyyyy_MM_dd_HH_mm(startCalendar
                                .getTimeInMillis()));
                    }
                }, 24, 0, true).show();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                }, curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH) + 1).show();
                break;
            // Works like the start case, but for endCalendar and the end label.
            case R.id.ll_end_time:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        endCalendar.set(Calendar.MINUTE, minute);
                        mTvEndTime.setText(DateUtils.dateyyyy_MM_dd_HH_mm(endCalendar
                                .getTimeInMillis()));
                    }
                }, 24, 0, true).show();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, monthOfYear);
                        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                }, curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH) + 1).show();
                break;
            case R.id.tv_service:
                // Asks for confirmation before calling the service number with a CALL intent. The
                // contact statistic is recorded each time the dialog is opened, whether or not the
                // call is confirmed.
                CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.call), kf,
                        getString(R.string.btn_ok), getString(R.string.btn_cancel), true,
                        new CuttDialog.ConfirmCallback() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                Intent phoneIntent = new Intent("android.intent.action.CALL",
                                        Uri.parse("tel:" + kf));
                                startActivity(phoneIntent);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        }, null);
                StatisticalUtil.traceOpL2(StatisticalUtil.TraceOpL2Group.GRAB, StatisticalUtil.TraceOpL2GroupFunc.CONTACT);
                break;
            case R.id.btn_ok:
                applyGrab();
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds the full-screen, focusable popup once and reuses it on later clicks; its close icon
     * and its ok button each just dismiss it.
     */
    private void showPrefixPop() {
        if (popupWindow == null) {
            View view = View.inflate(this, R.layout.layout_prefix_pop, null);
            view.findViewById(R.id.iv_alert_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    popupWindow.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        // Shown at the top-left of the content view with no offset.
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Returns true after showing the message and moving focus to the field when input is empty.
     * Callers pass trimmed text, so a field holding only spaces counts as empty.
     */
    private boolean isEtNull(String input, int messageId, EditText et){
        if (TextUtils.isEmpty(input)){
            notice(messageId);
            et.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Hides or shows the scroll area and the bottom bar together.
     */
    private void showContentView(boolean show) {
        mSv.setVisibility(show ? View.VISIBLE : View.GONE);
        mLLBottom.setVisibility(show ? View.VISIBLE : View.GONE);
    }

	/*-------------------------------- static start activity  ------------------------------------------------*/
    private static final String ARTICLE_META = "article";

    /**
     * Runs before onCreate, so application and grabAsyncTask already exist when initView uses
     * them; curCalendar is fixed here as the earliest allowed start.
     */
    public ApplyGrabActivity() {
        curCalendar.setTime(new Date());
        application = ZhiyueApplication.getApplication();
        grabAsyncTask = new GrabAsyncTask(application.getZhiyueModel());
    }

    /**
     * Opens the form with no draft and no result expected.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, ApplyGrabActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, ApplyGrabActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes a draft article, which is applied after the settings load.
     */
    public static void startForResult(Activity context, Article article, int requestCode) {
        Intent intent = new Intent(context, ApplyGrabActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARTICLE_META, article);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        checkAndConfirmFinish();
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        checkAndConfirmFinish();
    }

    /**
     * Asks before leaving when any checked text field has content; otherwise it finishes at once.
     * Confirming finishes without saving anything.
     */
    private void checkAndConfirmFinish() {
        if (hasInput()) {
            CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                    getString(R.string.order_confirm_cancel), "",
                    getString(R.string.btn_ok), getString(R.string.btn_cancel), false,
                    new CuttDialog.ConfirmCallback() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            finish();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, null);
        } else
            finish();
    }

    /**
     * Only title, prefix, key words, content and owner count. Phone, note, amount and images are
     * ignored, and the phone may already be prefilled by initView.
     */
    private boolean hasInput() {
        String title = mEtTitle.getText().toString().trim();
        String prefix = mEtPrefix.getText().toString().trim();
        String key = mEtKey.getText().toString().trim();
        String owner = mEtOwner.getText().toString().trim();
        String content = mEtContent.getText().toString().trim();
        return (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(prefix)
                || !TextUtils.isEmpty(key) || !TextUtils
                .isEmpty(content) || !TextUtils.isEmpty(owner));
    }
}
