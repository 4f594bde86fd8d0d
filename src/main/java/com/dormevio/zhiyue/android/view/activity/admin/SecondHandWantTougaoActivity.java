/*
 * Builds and submits a second-hand "want to buy" post made of a title, a description, images, a
 * category and optional contact details. The working state is the secondHandTougaoDraft object. It
 * is first loaded from the launching intent's JSON or from a saved bundle, then copied back from
 * the views by updateDraft before it is saved or posted. A background task fetches the category
 * types (retrying once), while the sort popup pulls top-level and sub-category lists through
 * iloadListData and writes the chosen ids into the draft. doPost validates the form, checks that
 * the user is not blocked and that the network is up, then uploads through DraftUploaderTask and,
 * on success, returns a result intent and closes.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.manager.SecondHandManager;
import com.dormevio.zhiyue.android.model.meta.draft.SecondHandTougaoDraft;
import com.dormevio.zhiyue.android.model.meta.second_hands.SecondHandPostActionMessage;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class SecondHandWantTougaoActivity extends BaseTougaoActivity implements View.OnClickListener, VerticalScrollView.OnScrollListener {

    /**
     * Bundle key for the whole draft serialized as JSON, written in onSaveInstanceState and read
     * in loadFromSaved.
     */
    private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
    /**
     * Bundle key for the grid's image list, stored separately from the draft JSON and restored
     * straight into gridImageController.
     */
    private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";
    /**
     * Created lazily on the first tap of the sort view and then reused, so later taps reopen the
     * same popup.
     */
    SelectSortPopupWindow selectSortPopupWindow;
    MetaParser metaParser;
    SecondHandManager secondHandManager;
    SecondHandTougaoDraft secondHandTougaoDraft;
    private ProgressBar progress;
    private TextView tvHeaderTitle;
    private TextView btnHeaderRight;
    private TextView tvSort;
    /**
     * Counts finished category-type requests; initSecondHandAllTypes stops retrying once it
     * exceeds 1.
     */
    private int reTry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondhandwant_tougao);
        initSlidingMenu(false);
        application = ZhiyueApplication.getApplication();
        metaParser = new MetaParser(new JsonParser());
        secondHandManager = new SecondHandManager(application.getZhiyueModel());
        // Views must be bound and the grid controller set up before the load methods run, because
        // they write into gridImageController and the text fields.
        findView();
        initTitle();
        setupGridImgController(null);
        // A non-null bundle means the activity is being recreated, so the draft and images come
        // from the saved JSON instead of the intent.
        if (savedInstanceState != null) {
            loadFromSaved(savedInstanceState);
            reloadData();
        } else {
            loadFromIntent();
            reloadData();
            // Contact details are shown as present only when the stored contact has a non-blank
            // name; otherwise the contact area starts empty.
            if (secondHandTougaoDraft.getContact() != null) {
                initContactInfo(StringUtils.isNotBlank(secondHandTougaoDraft.getContact().getName()), secondHandTougaoDraft.getContact().getName(),
                        secondHandTougaoDraft.getContact().getAddress(), secondHandTougaoDraft.getContact().getPhone());
            } else {
                initContactInfo(false, "", "", "");
            }
        }
        initSecondHandAllTypes();
    }

    /**
     * With reTry starting at 0, the first call runs the request and its callback raises reTry to
     * 1. A failure calls this method again, and since 1 <= 1 a second request runs and raises it
     * to 2. A further failure reaches the else branch and only shows a notice, so at most two
     * requests are made.
     */
    private void initSecondHandAllTypes() {
        if (reTry <= 1) {
            new GenericAsyncTask<Boolean>() {

                @Override
                protected void query(Result result) throws Exception {
                    result.result = secondHandManager.getAllSecondHandTypes(secondHandTougaoDraft.getTarget());
                }

            }.setCallback(new GenericAsyncTask.Callback<Boolean>() {
                @Override
                public void onBegin() {
                    // The sort view is disabled while the request is in flight; both outcomes of
                    // the callback make it clickable again.
                    tvSort.setClickable(false);
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void handle(Exception ex, Boolean result, int totalObjects) {
                    progress.setVisibility(View.GONE);
                    reTry++;
                    // An exception, a null result and false are all treated as a failure and lead
                    // to a retry.
                    if (ex != null || result == null || !result) {
                        tvSort.setClickable(true);
                        initSecondHandAllTypes();
                    } else {
                        if (result) {
                            tvSort.setClickable(true);
                        }
                    }
                }
            }).execute();
        } else {
            notice("分类加载失败");
        }
    }

    private void initTitle() {
        tvHeaderTitle.setText("求购");
        btnHeaderRight.setText("发布");
    }

    private void findView() {
        scrollView = (VerticalScrollView) findViewById(R.id.sv_shwtg);
        tvHeaderTitle = (TextView) findViewById(R.id.header_title);
        progress = (ProgressBar) findViewById(R.id.header_progress);
        btnHeaderRight = (TextView) findViewById(R.id.btn_header_right_0);
        // addImage
        tvAddImgNotice = (TextView) findViewById(R.id.tv_shwtg_notice_add_img);
        gvAddImg = (GridView) findViewById(R.id.gv_shwtg_add_img);
        etDesc = (EditText) findViewById(R.id.et_shwtg_desc);
        etTitle = (EditText) findViewById(R.id.et_shwtg_title);
        tvSort = (TextView) findViewById(R.id.tv_shwtg_sort);
        llContact = (LinearLayout) findViewById(R.id.ll_shwtg_contact);
        rlContactInfo = (RelativeLayout) findViewById(R.id.rl_shwtg_contact_info);
        tvContactName = (TextView) findViewById(R.id.tv_shwtg_contact_name);
        tvContactAddr = (TextView) findViewById(R.id.tv_shwtg_contact_address);
        tvContactTel = (TextView) findViewById(R.id.tv_shwtg_contact_tel);

        tvAddImgNotice.setText(String.format(getString(R.string.text_notice_add_img), 9));
        llContact.setOnClickListener(this);
        tvSort.setOnClickListener(this);
        scrollView.setOnScrollListener(this);
    }

    /**
     * Copies the current text fields and grid images into the draft and returns that same
     * instance, ready to be saved, serialized or handed to the draft manager.
     */
    private SecondHandTougaoDraft updateDraft() {
        String title = etTitle.getText().toString();
        String desc = etDesc.getText().toString();
        if (secondHandTougaoDraft != null) {
            secondHandTougaoDraft.setImages(gridImageController.getImageInfos());
            secondHandTougaoDraft.setPostText(desc);
            secondHandTougaoDraft.setTitle(title);
        }
        String name = "";
        String address = "";
        String phone = "";
        // Contact fields are read from the views only when useContact is 1; otherwise the draft's
        // contact is overwritten with empty name, address and phone.
        if (useContact == 1) {
            name = tvContactName.getText().toString();
            address = tvContactAddr.getText().toString();
            phone = tvContactTel.getText().toString();
        }
        if (secondHandTougaoDraft.getContact() == null) {
            // The first constructor argument is passed as an empty string; the other three carry
            // the values chosen above.
            secondHandTougaoDraft.setContact(new Contact("", name, address, phone));
        } else {
            secondHandTougaoDraft.getContact().setName(name);
            secondHandTougaoDraft.getContact().setAddress(address);
            secondHandTougaoDraft.getContact().setPhone(phone);
        }
        return secondHandTougaoDraft;
    }

    /**
     * Pushes draft values back into the views, but only non-blank ones replace the view contents,
     * so empty draft fields leave the layout's defaults in place.
     */
    private void reloadData() {
        String desc = null;
        String title = null;
        String subTypeName = null;
        if (secondHandTougaoDraft != null) {
            desc = secondHandTougaoDraft.getPostText();
            title = secondHandTougaoDraft.getTitle();
            secondHandTougaoDraft.getTypeName();
            subTypeName = secondHandTougaoDraft.getSubTypeName();
        }
        if (StringUtils.isNotBlank(desc)) {
            etDesc.setText(desc);
        }
        if (StringUtils.isNotBlank(title)) {
            etTitle.setText(title);
        }
        if (StringUtils.isNotBlank(subTypeName)) {
            tvSort.setText(subTypeName);
        }
    }

    /**
     * The draft JSON is read from the intent through PublishActivityFactory; a parse failure is
     * ignored and leaves the draft and grid untouched.
     */
    private void loadFromIntent() {
        Intent intent = getIntent();
        String json = PublishActivityFactory.getJson(intent);
        if (json != null) {
            try {
                secondHandTougaoDraft = metaParser.toSecondHandTougaoDraft(json);
                // The grid is seeded from the draft's own image list and then asked to rebuild its
                // list.
                gridImageController.setImageInfos(secondHandTougaoDraft.getImages());
                gridImageController.setGridList();
            } catch (DataParserException e) {
            }
        }
    }

    /**
     * Restores the draft and the image list from their two bundle keys. A blank or unparseable
     * entry is skipped, so one can be restored without the other.
     */
    private void loadFromSaved(Bundle savedInstanceState) {
        String articleDraftJson = savedInstanceState.getString(BOUNDLE_ARTICLE_DRAFT);
        if (StringUtils.isNotBlank(articleDraftJson)) {
            try {
                secondHandTougaoDraft = metaParser.toSecondHandTougaoDraft(articleDraftJson);
            } catch (DataParserException e) {
            }
        }
        String selectedImageJson = savedInstanceState.getString(BOUNDLE_SELECTED_IMAGE_INFO);
        if (StringUtils.isNotBlank(selectedImageJson)) {
            try {
                // Images come from their own saved key rather than the draft's image field.
                gridImageController.setImageInfos(metaParser.toLocalImgInfos(selectedImageJson));
                gridImageController.setGridList();
            } catch (DataParserException e) {
            }
        }
        initContactInfo(StringUtils.isNotBlank(secondHandTougaoDraft.getContact().getName()), secondHandTougaoDraft.getContact().getName(),
                secondHandTougaoDraft.getContact().getAddress(), secondHandTougaoDraft.getContact().getPhone());
    }

    /**
     * This variant only delegates to the superclass; the draft is written in the single-argument
     * override below.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // updateDraft runs first so the serialized draft holds the text currently typed in the
        // fields.
        updateDraft();
        // If serialization throws, neither key is written, and a later restore finds them blank
        // and skips them.
        try {
            String draftJson = JsonWriter.writeValue(secondHandTougaoDraft);
            String imagesJson = JsonWriter.writeValue(gridImageController.getImageInfos());
            outState.putString(BOUNDLE_ARTICLE_DRAFT, draftJson);
            outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, imagesJson);
        } catch (JsonFormaterException e) {
        }
    }

    @Override
    public void finish() {
        // The current draft is handed to the inherited draft field before the base finish runs.
        draft = secondHandTougaoDraft;
        super.finish();
    }

    @Override
    protected void doPost() {
        if (checkVailid()) {
            // The post button is disabled to block a second submission. It is re-enabled in
            // onPostExecute, and before the early returns for a blocked user or no network.
            btnHeaderRight.setClickable(false);
            // Title and description are trimmed here, unlike updateDraft, which stores them as
            // typed.
            secondHandTougaoDraft.setTitle(etTitle.getText().toString().trim());
            secondHandTougaoDraft.setPostText(etDesc.getText().toString().trim());
            secondHandTougaoDraft.setImages(gridImageController.getImageInfos());
            if (VenderLoader.checkBlocked(application.getZhiyueModel().getUser(), this)) {
                btnHeaderRight.setClickable(true);
                return;
            }
            if (!application.getSystemManager().netWorkable()) {
                notice(R.string.error_network_disable);
                btnHeaderRight.setClickable(true);
                return;
            }
            DraftUploaderTask task = new DraftUploaderTask(application.getZhiyueModel(), secondHandTougaoDraft, getActivity(), application.getDraftManager(), (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), false, application.getSystemManager(),
                    new DraftUploaderTask.Callback() {
                        // Runs inside DraftUploaderTask. Images are uploaded first; only a null
                        // message from the image helper lets the post request go out, and any
                        // non-null message is returned instead.
                        public ActionMessage upload() throws HttpException, DataParserException {
                            DraftImageUploadHelper imageHelper = new DraftImageUploadHelper();
                            ActionMessage msg = imageHelper.uploadAndGenText(application.getZhiyueModel(), secondHandTougaoDraft.getImages());
                            if (msg == null) {
                                // The generated image text is appended to the description, and the
                                // image ids are sent alongside it. The trade type is passed as its
                                // string form.
                                msg = application.getZhiyueModel().postSecondHand(secondHandTougaoDraft.getPostText() + imageHelper.imageText, imageHelper.imageId,
                                        "0",
                                        secondHandTougaoDraft.getTitle(),
                                        "",
                                        secondHandTougaoDraft.getLoc(),
                                        secondHandTougaoDraft.getTarget(),
                                        useContact,
                                        secondHandTougaoDraft.getTagId(),
                                        secondHandTougaoDraft.getEntry(),
                                        secondHandTougaoDraft.getIssueId(),
                                        secondHandTougaoDraft.getTypeId(),
                                        String.valueOf(secondHandTougaoDraft.getTradeType()),
                                        secondHandTougaoDraft.getSalePrice(),
                                        secondHandTougaoDraft.getOldPrice(),
                                        secondHandTougaoDraft.getQualityLevel());

                            }
                            return msg;
                        }

                        // The post button is re-enabled on every outcome. Only a successful upload
                        // with a live top activity shows the score dialog and closes this screen;
                        // otherwise the form stays open for another try.
                        public void onPostExecute(boolean successUploaded, ActionMessage postCommentMessage) {
                            btnHeaderRight.setClickable(true);
                            final Activity topActivity = ActivityManager.getInstance().getTopActivity();
                            if (topActivity != null && successUploaded) {
                                FirstOperationScoreDialog foscoreDialog = new FirstOperationScoreDialog(topActivity, FirstOperationScoreDialog.OperationType.POST, null);
                                foscoreDialog.show(null, null);
                                // The result intent carries the share data, parent type id, type
                                // name and trade type only when the server reply is a
                                // SecondHandPostActionMessage. It reuses this activity's launching
                                // intent as the result.
                                if (postCommentMessage instanceof SecondHandPostActionMessage) {
                                    SecondHandPostActionMessage actionMessage = (SecondHandPostActionMessage) postCommentMessage;
                                    SecondHandPostActionMessage.Share share = actionMessage.getData();
                                    Intent intent = getIntent();
                                    intent.putExtra("share", share);
                                    intent.putExtra("typeId", secondHandTougaoDraft.getParentTypeId());
                                    intent.putExtra("typeName", secondHandTougaoDraft.getTypeName());
                                    intent.putExtra("tradeType", secondHandTougaoDraft.getTradeType());
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                // Calling the superclass finish directly skips this class's finish
                                // override, so the draft field is not set on a successful post.
                                SecondHandWantTougaoActivity.super.finish();
                            }
                        }
                    });
            task.execute();
        }
    }

    @Override
    protected boolean checkVailid() {
        boolean valid = false;
        if (StringUtils.isBlank(tvSort.getText().toString().trim())) {
            notice("请选择分类");
        } else if (StringUtils.isBlank(etTitle.getText().toString().trim())) {
            notice("请填写商品标题");
        } else if (StringUtils.isBlank(etDesc.getText().toString().trim())) {
            notice("请填写商品描述");
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void cancelDialog() {
    }

    @Override
    protected void deleteDraft() {
        back();
    }

    @Override
    protected void saveDraft() {
        // The updated draft is added to the draft manager on the calling thread; the background
        // task then queries the draft proxies and shows the saved notice when it completes.
        application.getDraftManager().addDraft(updateDraft());
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return application.getDraftManager().getDraftProxies();
            }

            @Override
            protected void onPostExecute(Object temp) {
                notice("已保存到草稿箱");
            }

        }.execute();
        // back() runs straight away without waiting for the background task, so the saved notice
        // appears after navigation has begun.
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shwtg_sort:
                // The popup receives iloadListData, which supplies both list levels when the popup
                // requests them.
                if (selectSortPopupWindow == null) {
                    selectSortPopupWindow = new SelectSortPopupWindow(getActivity(), iloadListData);
                }
                // The selection listener is replaced on each tap. A selection sets the visible
                // text and subtype name from the child item, and the type id from the child's id.
                // The parent id and the type name come from the parent item.
                selectSortPopupWindow.setSortsubSelectListener(new SelectSortPopupWindow.SortsubSelectListener() {

                    @Override
                    public void onSelect(IdNameMeta parentData, IdNameMeta data) {
                        tvSort.setText(data.getName());
                        secondHandTougaoDraft.setTypeId(data.getId());
                        secondHandTougaoDraft.setParentTypeId(parentData.getId());
                        secondHandTougaoDraft.setTypeName(parentData.getName());
                        secondHandTougaoDraft.setSubTypeName(data.getName());
                    }
                });
                selectSortPopupWindow.showPop(tvSort);
                // The arrow icon is chosen from the popup state right after showPop, and the
                // dismiss listener below returns it to the down arrow.
                if (selectSortPopupWindow.isShowing()) {
                    tvSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                } else {
                    tvSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                }
                selectSortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        tvSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                    }
                });
                break;
            case R.id.ll_shwtg_contact:
                // Opens the contact editor; the boolean and the numeric argument are passed
                // through as they stand.
                TougaoContactEditActivity.start(getActivity(), true, 5);
                break;
            default:
                break;
        }
    }

    /**
     * Supplies the sort popup's data. Each call starts its own async task and fills the given list
     * controller when the result arrives.
     */
    SelectSortPopupWindow.IloadListData iloadListData = new SelectSortPopupWindow.IloadListData() {
        @Override
        public void loadSortList(final GenericListController sortController, final View emptyTip, final View contentView) {
            new GenericAsyncTask<List<IdNameMeta>>() {

                @Override
                protected void query(Result result) throws Exception {
                    result.result = secondHandManager.getSortList();
                }

            }.setCallback(new GenericAsyncTask.Callback<List<IdNameMeta>>() {
                @Override
                public void onBegin() {
                }

                @Override
                public void handle(Exception ex, List<IdNameMeta> result, int totalObjects) {

                    // An exception or an empty or missing list hides the content view and shows
                    // the empty tip instead of filling the controller.
                    if (ex != null || result == null || result.size() <= 0) {
                        emptyTip.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                    } else {
                        sortController.setData(result);
                    }
                }
            }).execute();
        }

        @Override
        public void loadSortSubList(final GenericListController sortSubController, final IdNameMeta sortData) {
            new GenericAsyncTask<List<IdNameMeta>>() {

                @Override
                protected void query(Result result) throws Exception {
                    result.result = secondHandManager.getSortSubList(sortData.getId());
                }

            }.setCallback(new GenericAsyncTask.Callback<List<IdNameMeta>>() {
                @Override
                public void onBegin() {
                }

                @Override
                public void handle(Exception ex, List<IdNameMeta> result, int totalObjects) {
                    //2级菜单
                    if (result == null || result.size() <= 0) {
                        List<IdNameMeta> datas = new ArrayList<>();
                        datas.add(sortData);
                        sortSubController.setData(datas);
                    } else {
                        sortSubController.setData(result);
                    }
                }
            }).execute();
        }

    };

    /**
     * Any scroll of the form dismisses an open sort popup, which also runs its dismiss listener
     * and resets the arrow icon.
     */
    @Override
    public void onScroll(VerticalScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // 关闭sortSelector
        if (selectSortPopupWindow != null && selectSortPopupWindow.isShowing()) {
            selectSortPopupWindow.dismiss();
        }
    }
}
