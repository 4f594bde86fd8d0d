/*
 * Drives the admin screen for writing a new article or confirming a submitted one, keeping the
 * whole edit in one ArticleDraft that every path reads and writes. onCreate wires the column and
 * sub-column spinners, the image grid and location lookup, then fills the draft from the
 * saved-state Bundle if present, else from the Intent, before reloadData copies its text into the
 * inputs. The right header button validates via deliever and checkText, copies the inputs into the
 * draft with updateDraft and hands it to a DraftUploaderTask whose upload callback posts or
 * confirms according to source. Leaving through finish with unsent input opens a save-draft dialog
 * instead of closing. onSaveInstanceState writes the draft, images and source as JSON for
 * loadFromSaved to read back.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.ClipTagSpinner;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserLocationController;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.GridImagesUploadController;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.ScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpException;

/**
 * 管理员发文页. 支持发文和确认发文
 */
public class PublishActivity extends FrameActivity implements
        FrameActivity.FrameHeader2btn {
    
    /**
     * Bundle keys written by onSaveInstanceState and read back by loadFromSaved; both sides must
     * use the same names or the draft is lost on recreation.
     */
    private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
    private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";
    private static final String BOUNDLE_SOURCE_DRAFT = "draft_source";
    
    /**
     * Request codes handed to GridImagesUploadController; onActivityResult compares requestCode
     * against PEEK_PICTURE_FLAG, so the two values must differ.
     */
    static final int TAKE_PICTURE_FLAG = 1;
    static final int PEEK_PICTURE_FLAG = 2;
    /**
     * Cap on grid images, also substituted into the add-image notice text at the end of onCreate.
     */
    static final int MAX_IMAGE_COUNT = 20;

    /**
     * Title limit for the counter attached in onCreate; checkText enforces the same limit as the
     * literal 50, so both must change together.
     */
    static final int MAX_TITLE_COUNT = 50;
    
    UserLocationController locationController;
    /**
     * Column and sub-column last published by this user, read from user settings; they preselect
     * the spinners, and lastClipTagId is restored only when the chosen column equals lastClipId.
     */
    String lastClipId;
    String lastClipTagId;
    /**
     * Set in onCreate from the model's maximum width, with MAX_HEIGHT at three quarters by integer
     * steps: width 720 gives 720/4=180, then 180*3=540. Dividing first drops the remainder, so 721
     * also gives 540.
     */
    int MAX_WIDTH;
    int MAX_HEIGHT;
    ImageView geoImageView;
    TextView postGeo;

    AutoHideSoftInputEditView textInput;
    AutoHideSoftInputEditView titleInput;
    AutoHideSoftInputEditView noteInput;
    /**
     * Decides how the right header button submits: article posts a new article, article_post
     * confirms a submission. Set by loadFromSaved or loadFromIntent; stays null when the Intent's
     * source index is not below the enum size.
     */
    PublishActivityFactory.AdminSource source;

    /**
     * One draft shared by the location callback, updateDraft, trySave and the upload callbacks;
     * null when neither the Bundle nor the Intent supplied one, and trySave then never offers to
     * save.
     */
    ArticleDraft articleDraft;
    GridImagesUploadController gridImageController;
        
    View adminAddImage;
    LinearLayout imageList;
    Spinner postClip;
    ClipSpinner clipSpinner;
    ClipTagSpinner clipTagSpinner;
    ZhiyueModel zhiyueModel;
    MetaParser metaParser;

    ZhiyueApplication zhiyueApplication;
    
    Geocoder geocoder;

    /**
     * Badge listener registered with the application after the first completed draft save;
     * onDestroy unregisters it.
     */
    BadgeRefreshable badgeRefreshable;

    /**
     * 定位的结果渲染页面
     */
    UserLocationController.NewLocationReceiver newMessageReceiver = new UserLocationController.NewLocationReceiver() {
        
        @Override
        public void onNewLocation(String locationMsg, boolean hasLoc) {
            // Shows the location text; hasLoc picks the active or plain flag icon so the icon
            // tracks whether a position was found.
            postGeo.setText(locationMsg);
            if (hasLoc) {
                geoImageView.setImageResource(R.drawable.geoflag_active);
            } else {
                geoImageView.setImageResource(R.drawable.geoflag);
            }
        }

        @Override
        public void onGpsInfo(String loc) {
            // Stores the location on the draft; the geo field's click handler checks it to choose
            // between loadGps and unloadGps, and the article upload sends it via getLoc.
            articleDraft.setLoc(loc);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_post);
        initSlidingMenu();
        
        geocoder = new Geocoder(this, Locale.CHINA);
        zhiyueApplication = ((ZhiyueApplication) getApplication());
        zhiyueModel = zhiyueApplication.getZhiyueModel();
        metaParser = new MetaParser(new JsonParser());
        
        postClip = (Spinner) findViewById(R.id.post_clip);
        // Read before the column spinner is built so setClipPos below can preselect it.
        lastClipId = ((ZhiyueApplication) getApplication()).getUserSettings()
                .getLastPublishClip(zhiyueModel.getUser().getId());
        clipSpinner = new ClipSpinner(postClip,
                zhiyueModel.getAppClips(), new ClipSpinner.ClipCallback() {

                    @Override
                    public boolean filter(ClipMeta clip) {
                        // Returns true for any column that is not of normal type or whose editable
                        // flag is not 1; what ClipSpinner does with that result is decided inside
                        // ClipSpinner.
                        return (clip.getType() != ClipMeta.ColumnType.normal.ordinal() || clip
                                .getEditable() != 1);
                    }});
        clipSpinner.setAdapter(new ClipSpinAdapter(this,
                android.R.layout.simple_spinner_item, clipSpinner
                        .getClipArray(), getLayoutInflater(), getResources(),
                postClip, true));
        clipSpinner.setClipPos(lastClipId);
        // Each column selection rebuilds the sub-column spinner for that column; the remembered
        // sub-column is restored only when the user lands on lastClipId again, and a blank column
        // id disables and clears the sub-column spinner.
        postClip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if (StringUtils.isNotBlank(clipSpinner.getClipId())) {
                    clipTagSpinner.setClickable(true);
                    clipTagSpinner.setClipId(clipSpinner.getClipId(), true,
                            clipSpinner.getClipIsNoneAll());
                    if (StringUtils.equals(clipSpinner.getClipId(),
                            lastClipId)) {
                        clipTagSpinner.setClipTagPos(lastClipTagId);
                    }
                } else {
                    clipTagSpinner.setClickable(false);
                    clipTagSpinner.clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                clipTagSpinner.setClickable(false);
                clipTagSpinner.clear();
            }

        });

        Spinner postClipTag = (Spinner) findViewById(R.id.post_clip_tag);
        clipTagSpinner = new ClipTagSpinner(this, postClipTag,
                zhiyueModel.getAppClips());
        // Preselects the sub-column once at start-up for a user who has published before;
        // lastClipTagId is read only here, so without a remembered column it stays null.
        if (StringUtils.isNotBlank(lastClipId)) {
            clipTagSpinner.setClickable(true);
            clipTagSpinner.setClipId(clipSpinner.getClipId(), true,
                    clipSpinner.getClipIsNoneAll());
            lastClipTagId = ((ZhiyueApplication) getApplication())
                    .getUserSettings().getLastPublishClipTag(
                            zhiyueModel.getUser().getId());
            clipTagSpinner.setClipTagPos(lastClipTagId);
        } else {
            clipTagSpinner.setClickable(false);
        }

        geoImageView = (ImageView) findViewById(R.id.geoflag);
        postGeo = (TextView) findViewById(R.id.post_geo);

        MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
        MAX_HEIGHT = (MAX_WIDTH / 4 * 3);

        // 添加照片按钮：
        adminAddImage = findViewById(R.id.btn_add_img);

        textInput = (AutoHideSoftInputEditView) findViewById(R.id.post_content);
        titleInput = (AutoHideSoftInputEditView) findViewById(R.id.post_title);
        noteInput = (AutoHideSoftInputEditView) findViewById(R.id.post_own_msg);
        // Attaches the ViewUtils title counter with MAX_TITLE_COUNT and its message; checkText
        // still rejects longer titles at submit.
        ViewUtils.addTextCountUpdaterToast(titleInput, MAX_TITLE_COUNT,
                "标题限定不超过" + MAX_TITLE_COUNT, getActivity());
        
        // Passes the image cap, two 60dp sizes converted to pixels for this screen, and both
        // request codes, whose results come back through onActivityResult.
        gridImageController = new GridImagesUploadController(getActivity(),
                (GridView) findViewById(R.id.grid_post_img), MAX_IMAGE_COUNT,
                DensityUtil.dp2px(getActivity(), 60),
                DensityUtil.dp2px(getActivity(), 60), false, TAKE_PICTURE_FLAG,
                PEEK_PICTURE_FLAG);
        // The grid shows or hides the add-image hint through these callbacks.
        gridImageController
                .setOnAddImgListener(new GridImagesUploadController.OnAddImgListener() {

                    @Override
                    public void hideNotice() {
                        findViewById(R.id.notice_add_img).setVisibility(
                                View.GONE);
                    }

                    @Override
                    public void showNotice() {
                        findViewById(R.id.notice_add_img).setVisibility(
                                View.VISIBLE);
                    }
                });
        
        // A recreated activity restores from its own Bundle rather than the Intent, so edits made
        // before recreation win over the draft it was launched with.
        if (savedInstanceState != null) {
            loadFromSaved(savedInstanceState);
        } else {
            loadFromIntent();
        }

        View geoField = findViewById(R.id.geo_field);
        locationController = new UserLocationController(this,
                zhiyueApplication.getSystemManager(), newMessageReceiver);
        // Tapping the location row toggles: with no location on the draft it starts a lookup,
        // otherwise it calls unloadGps.
        geoField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(articleDraft.getLoc())) {
                    locationController.loadGps();
                } else {
                    locationController.unloadGps();
                }
            }
        });
        
        // Must run after the load step so the inputs receive the loaded draft's text.
        reloadData();
        // Starts a lookup right away, so a draft gets a location without the user tapping the row.
        locationController.loadGps();
        
        // 输入法
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on each touch down on the body; returning false lets the
                // touch continue to other handlers.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(),
                            true);
                } 
                return false;
            }
        });
        
        ((TextView) findViewById(R.id.notice_add_img)).setText(String.format(
                getString(R.string.text_notice_add_img), MAX_IMAGE_COUNT));

    }

    /**
     * Builds the failed-draft badge on the parent of the left header button from the draft
     * manager's failed count: a count of 3 shows the badge with that number, 0 hides it. The
     * margin is 1.5 times the banner button size, truncated to whole pixels.
     */
    private BadgeRefreshable initBadgeRefresher(View toolbarLeft) {
        int count = zhiyueApplication.getDraftManager().getFailed();
        BadgeView badgeView = ViewUtils.makeBadge(getBaseContext(),
                (View) toolbarLeft.getParent(),
                ViewUtils.badgeNumberBuilder(count));
        badgeView.setBadgePosition(2);
        badgeView.setBadgeMargin((int) (getResources().getDimensionPixelSize(
                R.dimen.banner_btn_size) * 1.5), 0);
        if (count > 0) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
        return new BadgeRefresher(badgeView);
    }

    /**
     * Stops location updates when the controller exists, and unregisters the draft badge listener
     * from the application before teardown.
     */
    protected void onDestroy() {
        if (locationController != null) {
            locationController.destory();
        }
        zhiyueApplication.removeBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.draft);
        super.onDestroy();
    }

    /**
     * 重新加载数据
     */
    private void reloadData() {
        String text = null;
        String title = null;
        String note = null;
        if (articleDraft != null) {
            text = articleDraft.getPostText();
            title = articleDraft.getTitle();
            note = articleDraft.getNote();
        }
        // Each field is set only when non-blank, so a blank stored value leaves its input as it
        // is; with articleDraft null all three stay null and nothing changes.
        if (StringUtils.isNotBlank(text)) {
            textInput.setText(text);
        }
        if (StringUtils.isNotBlank(title)) {
            titleInput.setText(title);
        }
        if (StringUtils.isNotBlank(note)) {
            noteInput.setText(note);
        }
    }

    /**
     * 从保存信息中加载发文信息
     * @param bundle
     */
    private void loadFromSaved(Bundle bundle) {
        // The source is recovered from the saved name: only an exact article match yields article,
        // while any other value, including a missing key, parses the JSON as a confirmation draft
        // and hides the add-image button.
        String json = bundle.getString(BOUNDLE_ARTICLE_DRAFT);
        if (StringUtils.isNotBlank(json)) {
            try {
                if (StringUtils.equals(
                        bundle.getString(BOUNDLE_SOURCE_DRAFT),
                        PublishActivityFactory.AdminSource.article.name())) {
                    source = PublishActivityFactory.AdminSource.article;
                    articleDraft = metaParser.toArticleDraft(json);
                } else {
                    source = PublishActivityFactory.AdminSource.article_post;
                    articleDraft = metaParser.toArticlePostDraft(json);
                    adminAddImage.setVisibility(View.GONE);
                }
            } catch (DataParserException e) {
                // An unreadable draft starts a new article, as 发文 from the menu does.
                source = PublishActivityFactory.AdminSource.article;
                articleDraft = new ArticleDraft(System.currentTimeMillis(), "", "20002", UploadStat.UN_PROCESS);
            }
        }

        // Grid selections are restored from their own key rather than the draft's image list;
        // unreadable JSON leaves the grid as built.
        json = bundle.getString(BOUNDLE_SELECTED_IMAGE_INFO);
        if (StringUtils.isNotBlank(json)) {
            try {
                gridImageController.setImageInfos(metaParser
                        .toLocalImgInfos(json));
                gridImageController.setGridList();
            } catch (DataParserException e) {
                // nothing
            }
        }

    }

    /**
     * 从Intent的Extra信息中加载
     */
    private void loadFromIntent() {
        Intent i = getIntent();
        // The Intent carries the source as an index into AdminSource; an index at or past the enum
        // size skips loading, leaving source and articleDraft null.
        if (PublishActivityFactory.getSource(i) < PublishActivityFactory.AdminSource.values().length) {
            source = PublishActivityFactory.AdminSource.values()[PublishActivityFactory.getSource(i)];
            String json = PublishActivityFactory.getJson(i);
            // Without JSON nothing is loaded, so source is set but articleDraft stays null.
            if (json != null) {
                switch (source) {
                case article:
                    try {
                        articleDraft = metaParser.toArticleDraft(json);
                    } catch (DataParserException e) {
                        // An unreadable draft starts a new article, as 发文 from the menu does.
                        articleDraft = new ArticleDraft(System.currentTimeMillis(), "", "20002", UploadStat.UN_PROCESS);
                    }
                    break;
                case article_post:
                    try {
                        articleDraft = metaParser.toArticlePostDraft(json);
                        // Confirmation drafts hide the add-image button, as loadFromSaved does for
                        // them.
                        adminAddImage.setVisibility(View.GONE);
                    } catch (DataParserException e) {
                        // The submission to confirm is unknown, so a new article starts instead.
                        source = PublishActivityFactory.AdminSource.article;
                        articleDraft = new ArticleDraft(System.currentTimeMillis(), "", "20002", UploadStat.UN_PROCESS);
                    }
                    break;
                }

                // Seeds the grid from the draft's images and hides the hint when there is at least
                // one.
                gridImageController.setImageInfos(articleDraft.getImages());
                gridImageController.setGridList();
                if (articleDraft.getImages() != null && articleDraft.getImages().size() >0) {
                    findViewById(R.id.notice_add_img).setVisibility(
                            View.GONE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful picker result first clears the grid through clearImages(true) before the
        // controller handles it; camera results go straight to the controller.
        if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
            gridImageController.clearImages(true);
        }
        // Runs for every request and result code, after which the grid is redrawn and the hint
        // hidden, even when the user cancelled.
        gridImageController.onActivityResult(requestCode, resultCode, data);
        gridImageController.setGridList();
        
        // 隐藏下方的提示
        findViewById(R.id.notice_add_img).setVisibility(
                View.GONE);

    }

    @Override
    public void finish() {
        // When trySave shows the save dialog, closing is left to the dialog's choices; otherwise
        // the activity closes at once.
        boolean done = trySave();
        if (!done) {
            super.finish();
        }
    }

    /**
     * False for a null view, null text, or text that is only whitespace.
     */
    private boolean textNotEmpty(AutoHideSoftInputEditView input) {
        return input != null && input.getText() != null
                && StringUtils.isNotBlank(input.getText().toString());
    }

    /**
     * 是否已经输入文字
     */
    private boolean hasInput() {
        // Any non-blank field or at least one grid image counts as input.
        return textNotEmpty(textInput) || textNotEmpty(titleInput)
                || textNotEmpty(noteInput) || !gridImageController.isEmpty();
    }

    /**
     * 尝试保存文章
     */
    private boolean trySave() {
        // Nothing to save when every field is blank and there are no images, or when no draft was
        // loaded; finish then closes directly.
        if ((!hasInput()) || (articleDraft == null) ) {
            return false;
        }

        // Closes the sliding menu first if it is open.
        if (menu.isMenuShowing()) {
            menu.toggle();
        }

        DraftManager draftManager = zhiyueApplication.getDraftManager();

        // updateDraft copies the inputs into articleDraft now, so the dialog saves what was on
        // screen when finish was called.
        initSaveDraftDialog(draftManager, updateDraft());
        return true;
    }

    private void initSaveDraftDialog(final DraftManager draftManager,
            final Draft draft) {
        // Item order sets the index passed to onClick: 0 saves and closes, 1 closes without
        // saving, and 2 (cancel) or any other index only dismisses, keeping the user on the page.
        CharSequence[] items = new CharSequence[] {
                getString(R.string.btn_save_draft),
                getString(R.string.btn_delete),
                getString(R.string.btn_cancel) };
        CuttListDialog.createDialog(this.getActivity(), getLayoutInflater(),
                getString(R.string.btn_draft_next), items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            draftSave(draftManager, draft);
                            // Calls the superclass finish directly, bypassing this class's finish
                            // so the save dialog is not offered again.
                            PublishActivity.super.finish();
                            break;
                        case 1:
                            PublishActivity.super.finish();
                            break;
                        default:
                            break;
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Adds the draft in memory at once, then writes all drafts on a background thread; badge work
     * happens on the main thread after the write.
     */
    protected void draftSave(final DraftManager draftManager, final Draft draft) {
        draftManager.addDraft(draft);

        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                draftManager.saveDrafts();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // when upload completed, update red num

                // A closing page registers no badge: its onDestroy may have run already and would
                // not remove it.
                if (badgeRefreshable == null && !isFinishing()) {
                    // Registers the badge listener on the first save only; later saves just
                    // request a refresh.
                    badgeRefreshable = initBadgeRefresher(findViewById(R.id.btn_header_left_0));
                    zhiyueApplication.addBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.draft);
                }

                zhiyueApplication.refreshBadge(BadgeRequestFactory.Type.draft);
            }
        }.execute();
    }

    @Override
    public void btnActionHeaderRight0(View v) {
        // Stores the chosen column and sub-column before validation, so they are remembered even
        // when checkText rejects the post.
        String clipId = clipSpinner.getClipId();
        if (StringUtils.isNotBlank(clipId)) {
            ((ZhiyueApplication) getApplication()).getUserSettings()
                    .setLastPublishClip(zhiyueModel.getUser().getId(), clipId);
        }
        String clipTagId = clipTagSpinner.getClipTagId();
        if (StringUtils.isNotBlank(clipTagId)) {
            ((ZhiyueApplication) getApplication()).getUserSettings()
                    .setLastPublishClipTag(zhiyueModel.getUser().getId(),
                            clipTagId);
        }
        
        // deliever(false) validates and fills the draft without saving it; null means checkText
        // already showed a notice and nothing is sent.
        final ArticleDraft article = deliever(false);
        if (article != null) {

            // check network
            if (!zhiyueApplication.getSystemManager().netWorkable()) {
                this.notice(R.string.error_network_disable);
                return;
            }

            // The result of show decides below whether this method closes the page; the dialog's
            // callback also closes it through the superclass finish.
            boolean done = new FirstOperationScoreDialog(getActivity(),
                    FirstOperationScoreDialog.OperationType.POST, new ScoreDialog.Callback() {

                        @Override
                        public void handle() {
                            PublishActivity.super.finish();
                        }
                    }).show(null, null);

            switch (source) {
            case article:
                DraftUploaderTask uploadTask = new DraftUploaderTask(zhiyueModel,
                        article, this, zhiyueApplication.getDraftManager(),
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE),
                        false, zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {

                    @Override
                    public void onPostExecute(boolean success, ActionMessage result) {
                        if (!success) {
                            String title = article.getTitle();
                            // The failure notice shortens long titles to 10 characters plus an
                            // ellipsis: a 15-character title shows its first 10 characters then
                            // "...".
                            if (title.length() > 10) {
                                title = title.substring(0,10) + "...";
                            }
                            notice(String.format(getString(R.string.error_upload_failed), title));
                        }
                    }

                    @Override
                    public ActionMessage upload() throws HttpException, DataParserException {

                        // Uploads the images first; a non-null message from uploadAndGenText is
                        // returned as the result and the article is not posted. On null, the
                        // helper's image text is appended to the body and its image id is sent
                        // with the article.
                        DraftImageUploadHelper uploadHelper = new DraftImageUploadHelper();
                        ActionMessage msg = uploadHelper
                                .uploadAndGenText(zhiyueModel,
                                        article.getImages());
                        if (msg == null) {
                            msg = zhiyueModel.postArticle(
                                    article.getPostText()
                                    + uploadHelper.imageText,
                                    uploadHelper.imageId,
                                    articleDraft.getClipId(),
                                    article.getTitle(),
                                    articleDraft.getNote(),
                                    article.getLoc(),
                                    article.getTarget(),
                                    0,
                                    article.getTagId(),
                                    article.getEntry());
                        }
                        return msg;
                    }});
                uploadTask.execute();
                break;
            case article_post:
                uploadTask = new DraftUploaderTask(zhiyueModel,
                        article, this, zhiyueApplication.getDraftManager(),
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE),
                        false, zhiyueApplication.getSystemManager(), new DraftUploaderTask.Callback() {

                    @Override
                    public void onPostExecute(boolean success, ActionMessage result) {
                    }

                    @Override
                    public ActionMessage upload()
                            throws HttpException, DataParserException {
                        ActionMessage msg;
                        // Relies on source article_post being paired with a draft from
                        // toArticlePostDraft in both load paths.
                        ArticlePostDraft postDraft = (ArticlePostDraft) article;
                        String imgMsg = "";
                        List<ImageDraftImpl> images = postDraft.getImages();
                        // Each image becomes one tag line appended to the body: paths a and b give
                        // "[image=a]\n[image=b]\n". With no images the body is sent unchanged.
                        if (images != null)
                            for (ImageDraftImpl img : images) {
                                imgMsg += "[image=" + img.getPath() + "]" + "\n";
                            }
                        msg = zhiyueModel.confirmContrib(
                                postDraft.getContribId(),
                                postDraft.getClipId(),
                                postDraft.getTitle(),
                                postDraft.getPostText() + imgMsg,
                                postDraft.getNote(),
                                postDraft.getTagId());
                        return msg;
                    }});
                uploadTask.execute();
                break;
            }
            
            if (!done) {
                super.finish();
            }
        }

    }

    /**
     * check if can post
     * 
     * @return true if can post
     */
    private boolean checkText() {
        // Checks run in this order and stop at the first failure, so only one notice shows:
        // column, required sub-column, blank body, blank title, body over 10000 characters, title
        // over 50.
        if (StringUtils.isBlank(clipSpinner.getClipId())) {
            this.notice("未选择栏目");
            return false;
        }

        // A sub-column is required only when the column's getClipIsNoneAll flag is set.
        if (clipSpinner.getClipIsNoneAll()
                && StringUtils.isBlank(clipTagSpinner.getClipTagId())) {
            this.notice("未选择二级栏目");
            return false;
        }

        if (StringUtils.isBlank(textInput.getText().toString())) {
            this.notice("内容为空");
            return false;
        }

        if (StringUtils.isBlank(titleInput.getText().toString())) {
            this.notice("标题为空");
            return false;
        }

        // 内容
        if (textInput.getText().toString().length() > 10000) {
            this.notice("内容长度不能大于1万字");
            return false;
        }

        // 标题
        if (titleInput.getText().toString().length() > 50) {
            this.notice("标题长度不能大于50字");
            return false;
        }
        return true;
    }

    /**
     * Copies the current inputs, grid images and spinner choices into articleDraft and returns
     * that same object, or null when there is no draft. The note is written only when non-blank,
     * so clearing the note field keeps the earlier note.
     */
    private ArticleDraft updateDraft() {
        String text = textInput.getText().toString();
        String title = titleInput.getText().toString();
        String note = noteInput.getText().toString();

        if (articleDraft != null) {
            articleDraft.setImages(gridImageController.getImageInfos());
            articleDraft.setPostText(text);
            articleDraft.setTitle(title);
            articleDraft.setClipId(clipSpinner.getClipId());
            articleDraft.setClipName(clipSpinner.getClipName());
            articleDraft.setTagId(clipTagSpinner.getClipTagId());
            articleDraft.setTagName(clipTagSpinner.getClipTagName());
            if (StringUtils.isNotBlank(note))
                articleDraft.setNote(note); 
            return articleDraft;
        }

        return null;
    }

    /**
     * get text and image msg
     * 
     * @return new draft
     */
    @SuppressWarnings("deprecation")
    protected ArticleDraft deliever(boolean saveOnly) {
        if (!checkText()) {
            return null;
        }

        // Only saveOnly adds the draft and writes all drafts in the background; the right header
        // button passes false, and the upload task receives the draft manager instead.
        ArticleDraft article = updateDraft();
        final DraftManager draftManager = zhiyueApplication.getDraftManager();
        if (saveOnly) {
            draftManager.addDraft(article);
            notice("草稿已保存");

            new AsyncTask<Void, Integer, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    draftManager.saveDrafts();
                    return null;
                }

            }.execute();
        }

        return article;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Syncs the inputs into the draft before serialising; a JSON error skips all three keys,
        // so recreation finds no draft in the Bundle and starts with source and articleDraft null.
        updateDraft();
        try {
            String jsonDraft = JsonWriter.writeValue(articleDraft);
            String jsonImgInfo = JsonWriter.writeValue(gridImageController.getImageInfos());
            // The source name is taken from the draft's class rather than the source field, and
            // loadFromSaved reads it back with an exact match on article.
            String source = articleDraft instanceof ArticlePostDraft ? PublishActivityFactory.AdminSource.article_post.name() : PublishActivityFactory.AdminSource.article.name();
            outState.putString(BOUNDLE_ARTICLE_DRAFT, jsonDraft);
            outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, jsonImgInfo);
            outState.putString(BOUNDLE_SOURCE_DRAFT, source);
        } catch (JsonFormaterException e) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * RESULT_CODE_LOGIN continues to publishing, and RESULT_CODE_UNLOGIN shows that login is
     * required. Other codes are ignored.
     */
    public static void onBindSnsActivityResult(Context context, int resultCode, IMenuAction action) {
        switch (resultCode) {
        case VipLoginActivityController.RESULT_CODE_LOGIN:
            action.gotoPublish();
            break;
        case VipLoginActivityController.RESULT_CODE_UNLOGIN:
            // 必须登录才允许进入
            Notice.notice(context, "必须登录才允许进入");
            break;
        }
    }

}
