/*
 * Fragment screen for composing a second-hand sale post: a title, a description, up to nine images
 * and a price, all held in a SecondHandTougaoDraft. onCreateView builds the views and the image
 * grid controller, fills the draft from the saved state or from the host activity's intent, and
 * pushes it into the views. The price row opens a dialog that writes back into the draft. The save
 * button validates the form, checks phone binding, blocked status and network, then runs a
 * DraftUploaderTask that uploads images before posting. Saving as a draft instead stores it with
 * the draft manager and closes the activity.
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
import android.widget.GridView;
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
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.GridImagesUploadController;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.CuttSecondHandPriceEditDialog;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import org.apache.http.HttpException;

public class SecondHandSaleTougaoFragment extends BaseTougaoFragment implements View.OnClickListener {
    public static SecondHandSaleTougaoFragment newInstance() {
        return new SecondHandSaleTougaoFragment();
    }

    ViewGroup viewGroup;
    VerticalScrollView vsv_fshts_body;
    EditText et_fshts_title;
    EditText et_fshts_desc;
    GridView gv_fshts_add_img;
    LinearLayout ll_fshts_price;
    TextView tv_fshts_price;
    TextView tv_fshts_notice_add_img;
    Button btn_fshts_save;
    MetaParser metaParser;
    /**
     * Bundle key under which onSaveInstanceState stores the draft as JSON and loadFromSaved reads
     * it back.
     */
    private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";

    /**
     * Shared state of the screen: the loaders fill it, the price dialog, updateDraft and doPost
     * write into it, and the upload callback reads it. It stays null if neither the saved state
     * nor the intent yields a parsable draft.
     */
    SecondHandTougaoDraft secondHandTougaoDraft;
    /**
     * 当前最大图片数
     */
    static final int MAX_IMG_COUNT = 9;
    /**
     * 图片大小
     */
    static final int IMG_WIDTH = DensityUtil.dp2px(ZhiyueApplication.getApplication(), 60);
    /**
     * Both sizes are converted from 60dp once, when the class loads, through the application
     * instance, so the application must exist before this class is first used.
     */
    static final int IMG_HEIGHT = DensityUtil.dp2px(ZhiyueApplication.getApplication(), 60);
    /**
     * 控制器
     */
    GridImagesUploadController gridImagesUploadController;
    /**
     * Request codes dispatched in onActivityResult; the two picture codes go to the grid
     * controller, so they must differ from the bind-phone code.
     */
    static final int TAKE_PICTURE_FLAG = 1;
    static final int PEEK_PICTURE_FLAG = 2;
    static final int REQUESTCODE_BIND_PHONE = 3;

    ZhiyueApplication application;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because the click, result and upload callbacks use these fields rather than
        // calling getActivity() again.
        application = ZhiyueApplication.getApplication();
        activity = getActivity();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_second_hand_tougao_sale, container, false);
        metaParser = new MetaParser(new JsonParser());
        initView();
        // Must run after initView, which finds the grid view, and before reloadData, which hands
        // draft images to this controller. No delete listener is installed.
        setupGridImgController(null);
        // A restore uses only the saved bundle; the intent is read only on a fresh start.
        if (savedInstanceState != null) {
            loadFromSaved(savedInstanceState);
            reloadData();
        } else {
            loadFromIntent();
            reloadData();
        }

        // Runs after reloadData, so the trade-type check there sees the loaded value; from here on
        // the draft carries trade type 0 and this fixed type id, and these are what doPost sends.
        secondHandTougaoDraft.setTradeType(0);
        secondHandTougaoDraft.setTypeId("999999");

        return viewGroup;
    }

    private void initView() {
        vsv_fshts_body = (VerticalScrollView) viewGroup.findViewById(R.id.vsv_fshts_body);
        et_fshts_title = (EditText) viewGroup.findViewById(R.id.et_fshts_title);
        et_fshts_desc = (EditText) viewGroup.findViewById(R.id.et_fshts_desc);
        gv_fshts_add_img = (GridView) viewGroup.findViewById(R.id.gv_fshts_add_img);
        ll_fshts_price = (LinearLayout) viewGroup.findViewById(R.id.ll_fshts_price);
        tv_fshts_price = (TextView) viewGroup.findViewById(R.id.tv_fshts_price);
        tv_fshts_notice_add_img = (TextView) viewGroup.findViewById(R.id.tv_fshts_notice_add_img);
        btn_fshts_save = (Button) viewGroup.findViewById(R.id.btn_fshts_save);

        // The notice string is a format template filled with the image limit, 9.
        tv_fshts_notice_add_img.setText(String.format(getString(R.string.text_notice_add_img), MAX_IMG_COUNT));

        btn_fshts_save.setOnClickListener(this);
        ll_fshts_price.setOnClickListener(this);
    }

    private void setupGridImgController(GridImagesUploadController.OnDeleteImgListener onDeleteImgListener) {
        gridImagesUploadController = new GridImagesUploadController(getActivity(), gv_fshts_add_img, MAX_IMG_COUNT, IMG_WIDTH, IMG_HEIGHT, false, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
        gridImagesUploadController.setOnAddImgListener(new GridImagesUploadController.OnAddImgListener() {
            @Override
            public void showNotice() {
                tv_fshts_notice_add_img.setVisibility(View.VISIBLE);

            }

            @Override
            public void hideNotice() {
                tv_fshts_notice_add_img.setVisibility(View.GONE);
            }
        });

        gridImagesUploadController.setOnDeleteImgListener(onDeleteImgListener);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_fshts_price:

                // Default shown by the dialog: a missing or unparsable sale price is caught below
                // and leaves 0.
                float price = 0;
                try {
                    price = Float.parseFloat(secondHandTougaoDraft.getSalePrice());
                } catch (Exception e) {

                }

                CuttSecondHandPriceEditDialog cuttSecondHandPriceEditDialog = new CuttSecondHandPriceEditDialog(getActivity(),
                        getActivity().getLayoutInflater(),new CuttSecondHandPriceEditDialog.PriceCallback() {
                    @Override
                    public void onPrice(double price, boolean isFree) {
                        // Free sets the price string to "0.00". A non-free price of 0 shows
                        // "negotiable" and stores "0.00" too, so an earlier price is not posted.
                        if (isFree) {
                            secondHandTougaoDraft.setFree(isFree);
                            secondHandTougaoDraft.setSalePrice("0.00");
                            tv_fshts_price.setText(R.string.free);
                        } else { //不是0元
                            // The free flag is set before the range check, so an out-of-range
                            // entry still clears it while the stored price and the label stay as
                            // they were. For example, 100000000 only shows the notice.
                            secondHandTougaoDraft.setFree(isFree);
                            if (price == 0) {
                                tv_fshts_price.setText(R.string.negotiable);
                                secondHandTougaoDraft.setSalePrice(StringUtils.formatPrice(price));
                            } else if (price > 0 && price <= 99999999.99) {
                                tv_fshts_price.setText(StringUtils.formatPrice(price) + getString(R.string.pay_account_unit));
                                secondHandTougaoDraft.setSalePrice(StringUtils.formatPrice(price));
                            } else {
                                Notice.notice(activity, "输入价格应在0~99999999.99之间");
                            }

                        }

                    }
                });
                // The dialog opens with the current price and free flag; the chosen values come
                // back through the callback above.
                cuttSecondHandPriceEditDialog.createDialog(price, secondHandTougaoDraft.isFree());
                break;
            case R.id.btn_fshts_save:

                // A user with no phone must bind one first. doPost then runs from onActivityResult
                // when REQUESTCODE_BIND_PHONE returns RESULT_OK.
                if (StringUtils.isBlank(application.getZhiyueModel().getUser().getPhone())) {
                    VipBindPhoneActivity.startForResult(getActivity(), REQUESTCODE_BIND_PHONE, null, "bind");
                } else {
                    doPost();
                }

                break;
        }
    }

    /**
     * Copies the raw, untrimmed editor text and the grid's images into the draft. It is
     * null-safe, but the returned draft may be null.
     */
    private SecondHandTougaoDraft updateDraft() {
        String content = et_fshts_desc.getText().toString();
        String title = et_fshts_title.getText().toString();

        if (secondHandTougaoDraft != null) {
            secondHandTougaoDraft.setPostText(content);
            secondHandTougaoDraft.setTitle(title);
            secondHandTougaoDraft.setImages(gridImagesUploadController.getImageInfos());
        }

        return secondHandTougaoDraft;
    }

    /**
     * 重载数据
     */
    private void reloadData() {
        // These stay null unless a draft is shown; a blank value leaves the matching view
        // untouched rather than clearing it.
        String desc = null;
        String title = null;
        String price = null;
        // A draft with trade type 1 leaves every field empty here, so its text, price and images
        // are not shown on this sale screen.
        if (secondHandTougaoDraft != null&&
                secondHandTougaoDraft.getTradeType()!=1) {
            desc = secondHandTougaoDraft.getPostText();
            title = secondHandTougaoDraft.getTitle();
            price = secondHandTougaoDraft.getSalePrice();
            gridImagesUploadController.setImageInfos(secondHandTougaoDraft.getImages());
            gridImagesUploadController.setGridList();
        }

        if (StringUtils.isNotBlank(desc)) {
            et_fshts_desc.setText(desc);
        }
        if (StringUtils.isNotBlank(title)) {
            et_fshts_title.setText(title);
        }

        if (StringUtils.isNotBlank(price)) {
            // The stored string is shown with the currency unit appended, so a free draft shows
            // its stored "0.00" with the unit rather than the free label.
            tv_fshts_price.setText(price + getString(R.string.pay_account_unit));
        }
    }

    private void loadFromIntent() {
        Intent intent = getActivity().getIntent();
        // Only null is skipped here, unlike loadFromSaved, which also skips blank strings; a
        // DataParserException leaves the draft unchanged.
        String draftJson = PublishActivityFactory.getJson(intent);
        if (draftJson != null) {
            try {
                secondHandTougaoDraft = metaParser.toSecondHandTougaoDraft(draftJson);
            } catch (DataParserException e) {
            }
        }
    }

    private void loadFromSaved(Bundle savedInstanceState) {
        String articleDraftJson = savedInstanceState.getString(BOUNDLE_ARTICLE_DRAFT);
        if (StringUtils.isNotBlank(articleDraftJson)) {
            try {
                secondHandTougaoDraft = metaParser.toSecondHandTougaoDraft(articleDraftJson);
            } catch (DataParserException e) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the current editor text and images into the draft first, so the saved JSON
        // matches the screen. If writing fails, no key is stored and a later restore loads no
        // draft.
        updateDraft();

        try {
            String draftJson = JsonWriter.writeValue(secondHandTougaoDraft);
            outState.putString(BOUNDLE_ARTICLE_DRAFT, draftJson);
        } catch (JsonFormaterException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request code, moves focus back to the description and hides
        // the soft keyboard.
        et_fshts_desc.setFocusable(true);
        et_fshts_desc.setFocusableInTouchMode(true);
        et_fshts_desc.requestFocus();
        ViewUtils.hideSoftInputMode(vsv_fshts_body, activity, true);

        if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
            // A successful gallery pick clears the grid first, so the returned selection replaces
            // the current images; a camera result is passed on without clearing.
            if (requestCode == PEEK_PICTURE_FLAG && resultCode == Activity.RESULT_OK) {
                gridImagesUploadController.clearImages(false);
            }
            gridImagesUploadController.onActivityResult(requestCode, resultCode, data);
            gridImagesUploadController.setGridList();
        } else if (requestCode == REQUESTCODE_BIND_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                // Resumes the post that the save button deferred; a cancelled binding leaves the
                // form as it was.
                doPost();
            }
        }
    }

    public void doPost() {
        // Validation runs first, so an invalid form shows its notice without the button ever being
        // disabled.
        if (checkVailid()) {
            // The button stays disabled until the upload callback runs, the network check fails or
            // the user is found blocked.
            btn_fshts_save.setClickable(false);
            // Unlike updateDraft, the text is trimmed before posting.
            secondHandTougaoDraft.setTitle(et_fshts_title.getText().toString().trim());
            secondHandTougaoDraft.setPostText(et_fshts_desc.getText().toString().trim());
            secondHandTougaoDraft.setImages(gridImagesUploadController.getImageInfos());


            // The blocked check comes before the network check; either failure re-enables the
            // button and returns before any task starts.
            if(VenderLoader.checkBlocked(application.getZhiyueModel().getUser(), activity)){
                btn_fshts_save.setClickable(true);
                return;
            }

            if(!application.getSystemManager().netWorkable()) {
                Notice.notice(activity, R.string.error_network_disable);
                btn_fshts_save.setClickable(true);
                return ;
            }
            DraftUploaderTask uploaderTask = new DraftUploaderTask(application.getZhiyueModel(), secondHandTougaoDraft, getActivity(), application.getDraftManager(),
                    ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)), false, application.getSystemManager(), new DraftUploaderTask.Callback() {
                @Override
                public ActionMessage upload() throws HttpException, DataParserException {
                    Object shareMsg = null;
                    // Uploads the draft images first, and a non-null ActionMessage from that step
                    // becomes the result with nothing posted. Otherwise the helper's image text is
                    // appended to the post text, and its image ids are sent along with the draft's
                    // fields, with the trade type passed as a string.
                    DraftImageUploadHelper imageHelper = new DraftImageUploadHelper();

                    ActionMessage errorMessage = imageHelper.uploadAndGenText(application.getZhiyueModel(), secondHandTougaoDraft.getImages());
                    if (errorMessage != null)
                        shareMsg = errorMessage;
                    else
                        shareMsg = application.getZhiyueModel().postSecondHand(
                                secondHandTougaoDraft.getPostText() + imageHelper.imageText, imageHelper.imageId, "0",
                                secondHandTougaoDraft.getTitle(), "", secondHandTougaoDraft.getLoc(), secondHandTougaoDraft.getTarget(),
                                0, secondHandTougaoDraft.getTagId(), secondHandTougaoDraft.getEntry(), secondHandTougaoDraft.getIssueId(),
                                secondHandTougaoDraft.getTypeId(),String.valueOf(secondHandTougaoDraft.getTradeType()), secondHandTougaoDraft.getSalePrice(),
                                secondHandTougaoDraft.getOldPrice(),secondHandTougaoDraft.getQualityLevel());

                    return (ActionMessage) shareMsg;
                }

                @Override
                public void onPostExecute(boolean successUploaded, ActionMessage actionMessage) {
                    // Re-enabled on every outcome, including a failed upload.
                    btn_fshts_save.setClickable(true);

                    Activity topActivity = ActivityManager.getInstance().getTopActivity();

                    // The score dialog uses the top activity, which may differ from this
                    // fragment's activity; with no top activity or a failed upload, the screen
                    // stays open.
                    if (topActivity != null && successUploaded) {
                        new FirstOperationScoreDialog(topActivity, FirstOperationScoreDialog.OperationType.POST, null).show(null, null);
                        // Only a SecondHandPostActionMessage carries share data, which is returned
                        // with RESULT_OK. Other successes finish without setting a result.
                        if (actionMessage instanceof SecondHandPostActionMessage) {
                            SecondHandPostActionMessage secondHandPostActionMessage = (SecondHandPostActionMessage) actionMessage;
                            SecondHandPostActionMessage.Share share = secondHandPostActionMessage.getData();

                            Intent intent = new Intent();
                            intent.putExtra("share", share);
                            // Besides the share data, the caller receives the parent type id, the
                            // type name and the trade type.
                            intent.putExtra("typeId", secondHandTougaoDraft.getParentTypeId());
                            intent.putExtra("typeName", secondHandTougaoDraft.getTypeName());
                            intent.putExtra("tradeType",secondHandTougaoDraft.getTradeType());
                            activity.setResult(Activity.RESULT_OK, intent);
                        }
                        activity.finish();
                    }
                }
            });
            uploaderTask.execute();
        }
    }

    /**
     * Checks title, description and images in that order, trimming the text; the first empty one
     * shows its notice and returns false.
     */
    public boolean checkVailid() {
        if (StringUtils.isBlank(et_fshts_title.getText().toString().trim())) {
            Notice.notice(activity, "请填写商品标题");
            return false;
        }

        if (StringUtils.isBlank(et_fshts_desc.getText().toString().trim())) {
            Notice.notice(activity, "请填写商品描述");
            return false;
        }

        if (gridImagesUploadController.isEmpty()) {
            Notice.notice(activity, "请选择图片");
            return false;
        }

        return true;
    }

    /**
     * Nothing to cancel on this screen.
     */
    @Override
    public void cancelDialog() {
    }

    @Override
    public void deleteDraft() {
        // Discarding only closes the activity; nothing is removed from the draft manager here.
        activity.finish();
    }

    @Override
    public void saveDraft() {
        // updateDraft may return null when no draft was loaded. The draft is added on the calling
        // thread while commitNow runs in a background task, and the activity finishes without
        // waiting for that write.
        application.getDraftManager().addDraft(updateDraft());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                application.getDraftManager().commitNow();
                return null;
            }
        }.execute();

        activity.finish();
    }

    @Override
    protected boolean hasInput() {
        // True if either text field has input or the grid holds any image.
        return ViewUtils.inputNotEmpty(et_fshts_title) || ViewUtils.inputNotEmpty(et_fshts_desc) || !gridImagesUploadController.isEmpty();
    }
}
