/*
 * Keeps a post draft for one clip and copies every edit into a local database row keyed by clipId,
 * so that reopening the screen can restore it. onCreate reads the clipId and an optional JSON
 * draft from the intent. It attaches text, image and contact callbacks that either update the
 * existing row or insert a new one, then checks the row's upload state to show a progress dialog,
 * a failure prompt, or the restored fields. While the screen is resumed, a broadcast receiver
 * follows upload status for the same clipId and drives the same dialogs. Posting stamps the upload
 * time and opens the preview screen, going through phone binding first when the user is not bound.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.sqlite.manager.DBPostInfoManager;
import com.dormevio.zhiyue.android.sqlite.model.DBPostInfo;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.GridImagesUploadController;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import java.util.List;

public class TougaoAutoSaveActivity extends BaseTougaoActivity {
    /**
     * Request code passed when starting phone binding; onActivityResult matches it to continue to
     * the preview screen.
     */
    private static final int REQUESTCODE_BIND_PHONE = 100;
    private DBPostInfoManager dbPostInfoManager;
    private MetaParser metaParser;
    /**
     * Shared by onCreate and the receiver and created lazily. While its dismiss listener is set,
     * dismissing it finishes the activity.
     */
    private Dialog loadingDialog;
    private ZhiyueModel zhiyueModel;
    /**
     * Key for the database row; every lookup, save and broadcast match in this class uses it.
     */
    private String clipId;
    private BroadcastReceiver uploadStatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the upload-update action, and only when the intent's clip id equals
            // this screen's clipId, so uploads of other clips are ignored.
            if (StringUtils.equals(intent.getAction(), "post.intent.action.UiUpdateService") && StringUtils.equals(clipId, DraftActivityFactory.getIntentClipId(intent))) {
                UploadStat uploadStat = DraftActivityFactory.getIntentUploadStat(intent);
                Log.d("uploadstat", uploadStat == null ? null : uploadStat.toString());
                // UPLOADING shows the loading dialog, UPLOAD_FAILED offers re-edit or discard, and
                // UPLOAD_SUCCESS only closes the dialog; other states fall through.
                switch (uploadStat) {
                    case UPLOADING:
                        if (loadingDialog == null) {
                            loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), R.string.post_info_tips_uploading, new View.OnClickListener() {
                                @Override
                                public void onClick(View e) {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                        loadingDialog.show();
                        // The listener is set on each UPLOADING broadcast, so closing the dialog,
                        // including by its own click handler, ends the screen.
                        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                        break;
                    case UPLOAD_FAILED:
                        if (loadingDialog != null) {
                            // The listener is cleared before dismissing so that closing the dialog
                            // here leaves the activity open.
                            loadingDialog.setOnDismissListener(null);
                            loadingDialog.dismiss();
                        }

                        // The first callback refills the fields from the stored row; the second
                        // deletes that row, so the draft is gone on the next open.
                        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), draft.getTitle(), "发送失败", "重新编辑", "丢弃", false, new CuttDialog.ConfirmCallback() {

                            @Override
                            public void onClick(View view) {
                                recoverData();
                            }
                        }, new CuttDialog.ConfirmCallback() {
                            @Override
                            public void onClick(View view) {
                                dbPostInfoManager.deletePostInfo(clipId);
                            }
                        });
                        break;
                    case UPLOAD_SUCCESS:
                        // Same clear-then-dismiss order as the failure case, so success closes
                        // only the dialog.
                        if (loadingDialog != null) {
                            loadingDialog.setOnDismissListener(null);
                            loadingDialog.dismiss();
                        }
                        break;
                }
            }
        }
    };

    /**
     * RESULT_CODE_LOGIN opens the tougao screen and RESULT_CODE_UNLOGIN shows a notice. Any other
     * code does nothing.
     */
    public static void onBindSnsActivityResult(final Context context,
                                               int resultCode, final IMenuAction menu) {
        if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            menu.gotoTougao();
        } else if (resultCode == VipLoginActivityController.RESULT_CODE_UNLOGIN) {
            Notice.notice(context, "必须登录才允许进入");
        }
    }

    /**
     * Order matters: initData sets clipId, the database manager and the model, which findView's
     * watchers and the restore step below depend on. findView assigns the views that recoverData
     * writes into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_new_v4);
        initSlidingMenu(false);
        initData();
        findView();
        // Removing an image rewrites the stored image list at once.
        setupGridImgController(new GridImagesUploadController.OnDeleteImgListener() {
            @Override
            public void onDelete() {
                autoSaveImgs();
            }
        });
        // Restoring runs only when a row already exists for a non-blank clipId.
        if (hasDraftData()) {
            DBPostInfo postinfo = dbPostInfoManager.getPostinfo(clipId);
            if (StringUtils.equals(postinfo.uploadStat, UploadStat.UPLOADING.toString())) {
                // The window is 1000*60*3 = 180000 ms, three minutes from the stored timestamp. A
                // row marked uploading and stamped 100000 ms ago shows the dialog. One stamped
                // 200000 ms ago shows nothing and restores no fields either.
                if (System.currentTimeMillis() - NumberUtils.parseLong(postinfo.timeStamp) <= 1000 * 60 * 3) {
                    loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), R.string.post_info_tips_uploading, new View.OnClickListener() {
                        @Override
                        public void onClick(View e) {
                            loadingDialog.dismiss();
                        }
                    });
                    loadingDialog.show();
                    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                }
            } else if (StringUtils.equals(postinfo.uploadStat, UploadStat.UPLOAD_FAILED.toString())) {
                // The stored title is used because the edit fields have not been filled yet at
                // this point.
                CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), postinfo.title, "发送失败", "重新编辑", "丢弃", false, new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View view) {
                        recoverData();
                    }
                }, new CuttDialog.ConfirmCallback() {
                    @Override
                    public void onClick(View view) {
                        dbPostInfoManager.deletePostInfo(clipId);
                    }
                });
            } else {
                // Any other state, including one cleared by saveDraft, refills the fields
                // directly.
                recoverData();
            }
        }
    }

    /**
     * Replaces the inherited draft with the one parsed from the intent JSON and applies a tag id
     * only if the intent carries one. A blank string or a parse failure leaves draft as it was,
     * and getPostInfo then creates a new one if it is null.
     */
    private void loadFromIntent() {
        String draftJson = PublishActivityFactory.getJson(getIntent());
        if (StringUtils.isNotBlank(draftJson)) {
            try {
                draft = metaParser.toTougaoDraft(draftJson);
                if (PublishActivityFactory.hasTagId(getIntent())) {
                    String tagId = PublishActivityFactory.getTagId(getIntent());
                    draft.setTagId(tagId);
                }
            } catch (DataParserException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parser must exist before loadFromIntent uses it, and clipId and the model must be set
     * before setTitle reads them.
     */
    private void initData() {
        application = ZhiyueApplication.getApplication();
        clipId = PublishActivityFactory.getClipId(getIntent());
        dbPostInfoManager = new DBPostInfoManager(getApplicationContext());
        zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
        metaParser = new MetaParser(new JsonParser());
        loadFromIntent();
        setTitle();
    }

    private void findView() {
        scrollView = (VerticalScrollView) findViewById(R.id.body);
        etTitle = (AutoHideSoftInputEditView) findViewById(R.id.post_title);
        etDesc = (AutoHideSoftInputEditView) findViewById(R.id.post_content);
        gvAddImg = (GridView) findViewById(R.id.grid_post_img);
        tvAddImgNotice = (TextView) findViewById(R.id.notice_add_img);
        tvContactAddr = (TextView) findViewById(R.id.text_contact_address);
        tvContactName = (TextView) findViewById(R.id.text_contact_name);
        tvContactTel = (TextView) findViewById(R.id.text_contact_tel);
        llContact = (ViewGroup) findViewById(R.id.text_insert_contact);
        rlContactInfo = (ViewGroup) findViewById(R.id.lay_contact);

        // Fills the notice with the image limit of 9.
        tvAddImgNotice.setText(String.format(getString(R.string.text_notice_add_img),
                9));
        // Watchers are attached only after the edit fields are assigned. Later setText calls in
        // recoverData also fire them and write the same values back, trimmed.
        autoSaveText();
        initContactInfo(false, null, null, null);
    }

    private void setTitle() {
        // The header shows the clip's name only when clipId is non-blank and the app's clip list
        // holds that clip. Otherwise the layout's header text stays.
        if (StringUtils.isNotBlank(clipId)) {
            ClipMeta clipMeta = zhiyueModel.getAppClips().getClip(clipId);
            if (clipMeta != null) {
                CardLink.ShowType showType = CardLink.ShowType.getType(clipMeta.getTemplate(), ZhiyueApplication.getApplication().getDefaultShowType());
                boolean show;
                if (showType == CardLink.ShowType.FORUM) {
                    show = true;
                } else if (showType == CardLink.ShowType.TRADE_FORUM) {
                    show = false;
                }
                ((TextView) findViewById(R.id.header_title)).setText(clipMeta.getName());
            }
        }
    }

    /**
     * Copies title, content, images and contact from the row into the views; a missing row changes
     * nothing.
     */
    private void recoverData() {
        DBPostInfo postinfo = dbPostInfoManager.getPostinfo(clipId);
        if (postinfo != null) {
            etTitle.setText(postinfo.title);
            etDesc.setText(postinfo.content);
            try {
                // Blank imageIds skips image loading. A parse failure is logged and leaves the
                // grid's current images in place.
                if (StringUtils.isNotBlank(postinfo.imageIds)) {
                    gridImageController.setImageInfos(metaParser.toLocalImgInfos(
                            postinfo.imageIds));
                    gridImageController.setGridList();
                }
            } catch (DataParserException e) {
                e.printStackTrace();
            }
            // hasContact is stored as 1 or 0 by autoSaveContact; any value other than 1 resets the
            // contact area.
            if (postinfo.hasContact == 1) {
                initContactInfo(true, postinfo.contactName, postinfo.contactAddr, postinfo.contactTel);
            } else {
                initContactInfo(false, null, null, null);
            }
        }
    }

    /**
     * Both conditions are needed. With a blank clipId, every autosave takes the insert branch
     * instead of updating.
     */
    private boolean hasDraftData() {
        return StringUtils.isNotBlank(clipId) && dbPostInfoManager.has(clipId);
    }

    /**
     * Reuses the draft loaded from the intent, so fields it carried, such as the tag id, survive,
     * and overwrites images, title and text with the current screen values.
     */
    private TougaoDraft getPostInfo() {
        String content = etDesc.getText().toString();
        String title = etTitle.getText().toString();
        if (draft == null) {
            draft = new TougaoDraft();

        }
        draft.setImages(gridImageController.getImageInfos());
        draft.setTitle(title);
        draft.setPostText(content);
        // The contact is set only when useContact is 1; otherwise any contact already on the draft
        // is left unchanged.
        if (useContact == 1) {
            String addr = tvContactAddr.getText().toString();
            String name = tvContactName.getText().toString();
            String phone = tvContactTel.getText().toString();
            draft.setContact(new Contact(null, name, addr, phone));
        }
        return draft;
    }

    @Override
    protected void cancelDialog() {

    }

    /**
     * Removes the stored row, if one exists, before leaving, so the next open starts empty.
     */
    @Override
    protected void deleteDraft() {
        if (hasDraftData()) {
            dbPostInfoManager.deletePostInfo(clipId);
        }
        back();
    }

    /**
     * Keeps the row but clears its upload state, so the next open restores the fields instead of
     * showing an upload dialog or failure prompt.
     */
    @Override
    protected void saveDraft() {
        back();
        dbPostInfoManager.clearUploadstat(clipId);
    }

    /**
     * Called from onResume and paired with the unregister in onPause, so status broadcasts are
     * handled only while the screen is in the foreground.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("post.intent.action.UiUpdateService");
        registerReceiver(uploadStatReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(uploadStatReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void doPost() {
        // Nothing happens unless checkVailid passes.
        if (checkVailid()) {
            draft = getPostInfo();
            // Restamps the row so the three-minute window in onCreate counts from this post
            // attempt.
            dbPostInfoManager.updateUploadTimestamp(clipId);
            if (!zhiyueModel.getUser().isBinded()) {
                // For an unbound user the draft is built here, and preview waits for the bind
                // result handled in onActivityResult.
                VipBindPhoneActivity.startForResult(getActivity(), REQUESTCODE_BIND_PHONE, null, "bind");
            } else {
                back();
                TougaoPreviewActivity.start(getActivity(), draft, clipId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PEEK_PICTURE_FLAG:
            // Picture results of either kind re-save the current image list.
            case TAKE_PICTURE_FLAG:
                autoSaveImgs();
                break;
            // A null result, such as after a cancelled edit, leaves the stored contact unchanged.
            case EDIT_CONTACT:
                if (data != null) {
                    boolean needContact = TougaoContactEditActivity.getNeedContactForResult(data);
                    String contactItemName = TougaoContactEditActivity
                            .getContactNameForResult(data);
                    String contactItemAddress = TougaoContactEditActivity
                            .getContactAddressForResult(data);
                    String contactItemTel = TougaoContactEditActivity.getContactTelForResult(data);
                    autoSaveContact(needContact, contactItemName, contactItemAddress, contactItemTel);
                }
                break;
            case REQUESTCODE_BIND_PHONE:
                // Only a successful bind continues to preview; any other result keeps the user on
                // this screen.
                if (resultCode == Activity.RESULT_OK) {
                    back();
                    TougaoPreviewActivity.start(getActivity(), draft, clipId);
                }
        }
    }

    /**
     * Updates the contact columns of the existing row, or inserts a row holding only the contact,
     * userId, clipId and the current time. needContact becomes 1 or 0, which recoverData reads
     * back.
     */
    private void autoSaveContact(boolean needContact, String contactName, String contactAddr, String contactTel) {
        if (hasDraftData()) {
            int i = needContact ? 1 : 0;
            dbPostInfoManager.updatePostInfoContact(i, contactName, contactAddr, contactTel, clipId);
        } else {
            DBPostInfo postInfo = new DBPostInfo();
            postInfo.userId = ZhiyueApplication.getApplication().getZhiyueModel().getUserId();
            postInfo.clipId = clipId;
            postInfo.hasContact = needContact ? 1 : 0;
            postInfo.contactAddr = contactAddr;
            postInfo.contactName = contactName;
            postInfo.contactTel = contactTel;
            postInfo.timeStamp = String.valueOf(System.currentTimeMillis());
            dbPostInfoManager.putPostInfo(postInfo);
        }
    }

    /**
     * Serializes the grid's current images to JSON. An empty or null list, or a serialization
     * failure, stores null, and recoverData skips a blank value.
     */
    private void autoSaveImgs() {
        String autoSaveImgs = null;
        try {
            List<ImageDraftImpl> imageInfos = gridImageController.getImageInfos();
            if (imageInfos != null && imageInfos.size() > 0) {
                autoSaveImgs = JsonWriter.writeValue(imageInfos);
            }
        } catch (JsonFormaterException e) {
            e.printStackTrace();
        }
        if (hasDraftData()) {
            dbPostInfoManager.updatePostInfoImgs(autoSaveImgs, clipId);
        } else {
            DBPostInfo postInfo = new DBPostInfo();
            postInfo.userId = ZhiyueApplication.getApplication().getZhiyueModel().getUserId();
            postInfo.clipId = clipId;
            postInfo.timeStamp = String.valueOf(System.currentTimeMillis());
            postInfo.imageIds = autoSaveImgs;
            dbPostInfoManager.putPostInfo(postInfo);
        }
    }

    /**
     * Each change to title or body is trimmed and written immediately. The first change with no
     * row yet inserts a row holding only that field plus clipId, userId and the current time;
     * later changes update it.
     */
    private void autoSaveText() {
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means stored text can differ from the field, e.g. "  hi " is stored as
                // "hi".
                String title = editable.toString().trim();
                if (hasDraftData()) {
                    dbPostInfoManager.updatePostInfoTitle(title, clipId);
                } else {
                    DBPostInfo postInfo = new DBPostInfo();
                    postInfo.title = title;
                    postInfo.clipId = clipId;
                    postInfo.userId = ZhiyueApplication.getApplication().getZhiyueModel().getUserId();
                    postInfo.timeStamp = String.valueOf(System.currentTimeMillis());
                    dbPostInfoManager.putPostInfo(postInfo);
                }
            }
        });
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString().trim();
                if (hasDraftData()) {
                    dbPostInfoManager.updatePostInfoText(content, clipId);
                } else {
                    DBPostInfo postInfo = new DBPostInfo();
                    postInfo.content = content;
                    postInfo.clipId = clipId;
                    postInfo.userId = ZhiyueApplication.getApplication().getZhiyueModel().getUserId();
                    postInfo.timeStamp = String.valueOf(System.currentTimeMillis());
                    dbPostInfoManager.putPostInfo(postInfo);
                }
            }
        });
    }
}
