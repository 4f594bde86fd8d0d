/*
 * Lets the user write a second-hand "want" post (a title, a description and a price) and keeps it
 * in a SecondHandTougaoDraft. onCreateView restores the draft from saved state or from the
 * launching intent's JSON and copies it into the fields. It then forces trade type 1 and type id
 * "999999" onto the draft. Saving first checks that the user has a phone bound; if not, it sends
 * them to VipBindPhoneActivity with request code 3. It then validates and uploads through
 * DraftUploaderTask. The activity is finished after a successful post, a draft save or a delete.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.draft.SecondHandTougaoDraft;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandPostActionMessage;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.CuttSecondHandPriceWantEditDialog;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import org.apache.http.HttpException;

public class SecondHandWantTougaoFragment extends BaseTougaoFragment implements View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores the draft as JSON and loadFromSaved reads
     * it back.
     */
    private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
    Activity activity;// 活动基类
    VerticalScrollView vsv_fshtw_body;
    EditText et_fshtw_desc, et_fshtw_title;// 标题、描述
    Button btn_fshtw_save;// 保存按钮
    LinearLayout ll_fshtw_price;
    TextView tv_fshtw_price;

    ZhiyueApplication application;
    /**
     * Draft shared by the input fields, the price dialog, draft saving and the upload; it stays
     * null if neither saved state nor the intent yields a parsable draft.
     */
    SecondHandTougaoDraft secondHandTougaoDraft;
    MetaParser metaParser;
    ViewGroup viewGroup;
    /**
     * Request code handed to VipBindPhoneActivity; onActivityResult resumes posting when a
     * RESULT_OK result comes back with this code.
     */
    static final int REQUESTCODE_BIND_PHONE = 3;

    public static SecondHandWantTougaoFragment newInstance() {
        return new SecondHandWantTougaoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = ZhiyueApplication.getApplication();
        activity = getActivity();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_second_hand_tougao_want, container, false);
        metaParser = new MetaParser(new JsonParser());
        initView();
        // Saved state takes priority because onSaveInstanceState wrote the user's edits into it,
        // while the intent still carries the JSON the screen was launched with.
        if (savedInstanceState != null) {
            loadFromSaved(savedInstanceState);
            reloadData();
        } else {
            loadFromIntent();
            reloadData();
        }
        // Applied after reloadData, so whatever the loaded draft carried, this screen always posts
        // trade type 1 and type id "999999". A draft loaded with trade type 0 shows no text
        // (reloadData skips it) but is still posted as type 1.
        secondHandTougaoDraft.setTradeType(1);
        secondHandTougaoDraft.setTypeId("999999");
        return viewGroup;
    }

    private void initView() {
        vsv_fshtw_body = (VerticalScrollView) viewGroup.findViewById(R.id.vsv_fshtw_body);
        et_fshtw_title = (EditText) viewGroup.findViewById(R.id.et_fshtw_title);
        et_fshtw_desc = (EditText) viewGroup.findViewById(R.id.et_fshtw_desc);
        ll_fshtw_price = (LinearLayout) viewGroup.findViewById(R.id.ll_fshtw_price);
        tv_fshtw_price = (TextView) viewGroup.findViewById(R.id.tv_fshtw_price);
        btn_fshtw_save = (Button) viewGroup.findViewById(R.id.btn_fshtw_save);
        btn_fshtw_save.setOnClickListener(this);
        ll_fshtw_price.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fshtw_price:
                new CuttSecondHandPriceWantEditDialog(getActivity(), getActivity().getLayoutInflater(), new CuttSecondHandPriceWantEditDialog.PriceCallback() {

                    @Override
                    public void onPrice(double price) {
                        // Range is inclusive at both ends. For example, 12.5 is shown as the
                        // formatted price plus the unit and limit strings, and the draft stores
                        // the same formatted string so reloadData can show it again. Out-of-range
                        // values leave both the label and the draft unchanged.
                        if (price >= 0 && price <= 99999999.99d) {
                            tv_fshtw_price.setText(StringUtils.formatPrice(price) + getString(R.string.pay_account_unit) + getString(R.string.price_limit));
                            secondHandTougaoDraft.setSalePrice(StringUtils.formatPrice(price));
                        } else {
                            Notice.notice(activity, "输入价格应在0~99999999.99之间");
                        }
                    }
                }).createDialog(0, true);
                break;
            case R.id.btn_fshtw_save:
                // With no bound phone the user is sent to bind one first; posting then resumes
                // from onActivityResult, not from here.
                String phone = application.getZhiyueModel().getUser().getPhone();
                if (StringUtils.isBlank(phone)) {
                    VipBindPhoneActivity.startForResult(getActivity(), REQUESTCODE_BIND_PHONE, null, "bind");
                } else {
                    doPost();
                }
                break;
        }
    }

    /**
     * Copies the raw, untrimmed field text into the draft and returns it, or returns null when no
     * draft exists. onSaveInstanceState and saveDraft use it; doPost writes trimmed values itself.
     */
    private SecondHandTougaoDraft updateDraft() {
        String text = et_fshtw_desc.getText().toString();
        String title = et_fshtw_title.getText().toString();
        if (secondHandTougaoDraft != null) {
            secondHandTougaoDraft.setPostText(text);
            secondHandTougaoDraft.setTitle(title);
        }
        return secondHandTougaoDraft;
    }

    private void reloadData() {
        String text = null;
        String title = null;
        String price = null;
        // A trade type of 0 counts as no usable content. Each field is only set when its value is
        // non-blank, so a blank draft value never clears what the layout already shows.
        if (secondHandTougaoDraft != null && secondHandTougaoDraft.getTradeType() != 0) {
            text = secondHandTougaoDraft.getPostText();
            title = secondHandTougaoDraft.getTitle();
            price = secondHandTougaoDraft.getSalePrice();
        }
        if (StringUtils.isNotBlank(text)) {
            et_fshtw_desc.setText(text);
        }
        if (StringUtils.isNotBlank(title)) {
            et_fshtw_title.setText(title);
        }
        if (StringUtils.isNotBlank(price)) {
            // Uses the same unit and limit suffix as the price dialog, so a restored price reads
            // the same as a freshly entered one.
            tv_fshtw_price.setText(price + getString(R.string.pay_account_unit) + getString(R.string.price_limit));
        }
    }

    private void loadFromIntent() {
        Intent intent = getActivity().getIntent();
        // A parse failure is swallowed and leaves the draft as it was, which is null on first
        // creation.
        String json = PublishActivityFactory.getJson(intent);
        if (json != null) {
            try {
                secondHandTougaoDraft = metaParser.toSecondHandTougaoDraft(json);
            } catch (DataParserException ignored) {
            }
        }
    }

    private void loadFromSaved(Bundle savedInstanceState) {
        final String articleDraftJson = savedInstanceState.getString(BOUNDLE_ARTICLE_DRAFT);
        // A missing or blank entry, for example when serialization failed at save time, leaves the
        // draft untouched.
        if (StringUtils.isNotBlank(articleDraftJson)) {
            try {
                this.secondHandTougaoDraft = metaParser
                        .toSecondHandTougaoDraft(articleDraftJson);
            } catch (DataParserException ignored) {

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存输入内容
        super.onSaveInstanceState(outState);
        // Flushes the current field text into the draft before serializing; without it, edits made
        // since loading would be lost when the fragment is recreated.
        this.updateDraft();
        try {
            // A formatting failure is ignored and nothing is stored under the key, so a restore
            // then finds no draft JSON.
            String draftJson = JsonWriter.writeValue(secondHandTougaoDraft);
            outState.putString(BOUNDLE_ARTICLE_DRAFT, draftJson);
        } catch (JsonFormaterException ignored) {
        }
    }

    /**
     * The save button is disabled before the upload and enabled again in onPostExecute, on the
     * no-network branch, or when the user is blocked.
     */
    public void doPost() {
        if (checkVailid()) {// 校验
            btn_fshtw_save.setClickable(false);
            // Trimmed values overwrite the draft so the upload sends exactly what checkVailid just
            // validated.
            secondHandTougaoDraft.setTitle(et_fshtw_title.getText().toString().trim());
            secondHandTougaoDraft.setPostText(et_fshtw_desc.getText().toString().trim());
            // A true result from checkBlocked means the user may not post; that branch only
            // re-enables the button.
            if (!VenderLoader.checkBlocked(application.getZhiyueModel().getUser(), activity)) {
                if (application.getSystemManager().netWorkable()) {
                    new DraftUploaderTask(application.getZhiyueModel(), secondHandTougaoDraft,
                            getActivity(), application.getDraftManager(),
                            (NotificationManager) application
                                    .getSystemService(Context.NOTIFICATION_SERVICE), false,
                            application.getSystemManager(), new DraftUploaderTask.Callback() {
                        @Override
                        public ActionMessage upload() throws HttpException, DataParserException {
                            // Runs inside DraftUploaderTask. Draft fields are passed positionally
                            // next to fixed values, and the trade type is sent as a string (1
                            // becomes "1").
                            ActionMessage actionMessage = application.getZhiyueModel().postSecondHand(secondHandTougaoDraft.getPostText(),
                                    null, "0", secondHandTougaoDraft.getTitle(), "", secondHandTougaoDraft.getLoc(), secondHandTougaoDraft.getTarget(), 0,
                                    secondHandTougaoDraft.getTagId(), secondHandTougaoDraft.getEntry(), secondHandTougaoDraft.getIssueId(), secondHandTougaoDraft.getTypeId(),
                                    String.valueOf(secondHandTougaoDraft.getTradeType()), secondHandTougaoDraft.getSalePrice(), secondHandTougaoDraft.getOldPrice(), secondHandTougaoDraft.getQualityLevel());// 返回包含帖子数据的ActionMessage
                            return actionMessage;
                        }

                        @Override
                        public void onPostExecute(boolean successUploaded, ActionMessage actionMessage) {
                            // Re-enabled whatever the outcome, so after a failed upload the user
                            // stays on the form and can tap save again.
                            btn_fshtw_save.setClickable(true);

                            Activity topActivity = ActivityManager
                                    .getInstance().getTopActivity();
                            // The score dialog is shown on whichever activity ActivityManager
                            // reports on top. Without a top activity or after a failure, this
                            // screen stays open.
                            if (topActivity != null && successUploaded) {
                                new FirstOperationScoreDialog(topActivity, FirstOperationScoreDialog.OperationType.POST, null)
                                        .show(null, null);// 积分相关
                                // Only a SecondHandPostActionMessage carries share data. Any other
                                // successful result finishes the activity without setting a result
                                // intent.
                                if (actionMessage instanceof SecondHandPostActionMessage) {
                                    SecondHandPostActionMessage shamh = (SecondHandPostActionMessage) actionMessage;
                                    SecondHandPostActionMessage.Share share = shamh.getData();
                                    Intent intent = new Intent();
                                    intent.putExtra("share", share);
                                    // Sends the draft's parent type id and type name rather than
                                    // the fixed typeId set in onCreateView.
                                    intent.putExtra("typeId", secondHandTougaoDraft.getParentTypeId());
                                    intent.putExtra("typeName", secondHandTougaoDraft.getTypeName());
                                    intent.putExtra("tradeType", secondHandTougaoDraft.getTradeType());
                                    activity.setResult(Activity.RESULT_OK, intent);
                                }
                                activity.finish();

                            }
                        }

                    }).execute();
                } else {// 网络不通
                    Notice.notice(activity, R.string.error_network_disable);
                    btn_fshtw_save.setClickable(true);
                }
            } else {
                btn_fshtw_save.setClickable(true);
            }
        }
    }

    /**
     * 校验所填数据的合法性
     *
     * @return true-合法 false-不合法
     */
    public boolean checkVailid() {
        // The title is checked before the description, so only the first missing field is
        // reported. Both are trimmed, so text that is only whitespace counts as blank.
        boolean vailid = false;
        if (StringUtils.isBlank(et_fshtw_title.getText().toString().trim())) {
            Notice.notice(activity, "请填写商品标题");
        } else if (StringUtils.isBlank(et_fshtw_desc.getText().toString().trim())) {
            Notice.notice(activity, "请填写商品描述");
        } else {
            vailid = true;
        }
        return vailid;
    }

    @Override
    public void cancelDialog() {

    }

    @Override
    public void deleteDraft() {
        // Only closes the screen; nothing here removes a draft from the draft manager.
        activity.finish();
    }

    @Override
    public void saveDraft() {

        // The draft is added in memory at once and written to file on a background thread. The
        // activity finishes without waiting, so the success notice appears after finish, through
        // the kept activity reference.
        application.getDraftManager().addDraft(updateDraft());
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void res) {
                Notice.notice(activity, R.string.article_save_draft_success);
            }
            @Override
            protected Void doInBackground(Void... params) {
                application.getDraftManager().updateDraftToFile();
                return null;
            }
        }.execute();
        activity.finish();
    }

    @Override
    protected boolean hasInput() {
        // Only title and description count as input; a price set alone does not.
        return ViewUtils.inputNotEmpty(et_fshtw_title) || ViewUtils.inputNotEmpty(et_fshtw_desc);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_BIND_PHONE:
                // Only a successful bind resumes posting; any other result leaves the form as it
                // is.
                if (resultCode == Activity.RESULT_OK) {
                    doPost();
                }
                break;
        }
    }
}
