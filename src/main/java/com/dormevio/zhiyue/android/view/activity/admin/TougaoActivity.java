/*
 * Builds and runs the compose screen for a post: title, body text, up to nine images, an optional
 * location, optional contact details, and a target column with an optional second-level tag.
 * onCreate restores state from a saved bundle, or else reads a draft from the launching intent.
 * When that draft carries only an item id, it fetches the article from the server so it can be
 * edited. The tougaoDraft field is the shared store of content: updateDraft copies the widgets
 * into it before the draft is posted, kept as a local draft or written to the bundle. The right
 * header button checks for a bound phone, validates, starts a background upload and closes the
 * screen. Leaving with unsaved input sends finish through a save, discard or cancel dialog.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.ClipTagSpinner;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserLocationController;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.GridImagesUploadController;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.ArticleEditTextLoaderTask;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.BadgeView;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.slidingmenu.lib.SlidingMenu;

import org.apache.http.HttpException;

/**
 * btnActionHeaderRight0 is the callback the two-button header uses for its right button, which
 * posts.
 */
public class TougaoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	/**
	 * Cached once in onCreate; the posting code reads zhiyueModel.getUser() again each time
	 * instead of this field.
	 */
	User user;

	// =====================
	// 对于文本输入相关操作
	// =====================

	AutoHideSoftInputEditView titleInput;
	/**
	 * Body text input; its text goes into the draft's post text and is checked against a 10000
	 * character limit.
	 */
	AutoHideSoftInputEditView textInput;
	/**
	 * Only used in the toast text; the title limit of 50 is written as a literal in onCreate and
	 * postContentValid.
	 */
	public static final int MAX_TITLE_COUNT = 50;

	// =====================
	// 对于图片选择相关操作
	// =====================

	/** 按扭 - "添加图片" */
	View adminAddImage;
	/**
	 * Owns the selected images; updateDraft copies its list into the draft, and
	 * onSaveInstanceState also stores it under its own bundle key.
	 */
	GridImagesUploadController gridImageController;
	/**
	 * Derived in onCreate from the model's maximum width; see the example there.
	 */
	int MAX_WIDTH;
	int MAX_HEIGHT;
	/**
	 * Passed to the grid controller as its image cap and formatted into the add-image notice text.
	 */
	static final int MAX_IMAGE_COUNT = 9;

	// ===========================
	// 对于定位服务相关操作
	// ===========================

	TextView postGeo;
	ImageView geoImageView;
	/**
	 * Parses draft JSON from the intent and from the saved bundle, and the image list JSON from
	 * the bundle.
	 */
	MetaParser metaParser;

	// ======================
	// 对于草稿相关操作
	// ======================

	TougaoDraft tougaoDraft;

	// =====================
	// 对于“一级栏目”“二级栏目”选择相关操作。
	// =====================
	ClipSpinner clipSpinner;

	/**
	 * Second-level selector; it is clickable only while a first-level column is selected or fixed.
	 */
	ClipTagSpinner clipTagSpinner;

	// ===================
	// 对于徽标Badge的一些处理
	// ===================
	BadgeRefreshable badgeRefreshable;

	// =================
	// 对于其他属性
	// =================
	boolean isForumDraft = false;
	/**
	 * Column this user last posted to, read from user settings in onCreate; loadFromIntent
	 * replaces it with the draft's target when the draft has a tag and the intent gives no column.
	 */
	String lastClipId;
	/**
	 * Tag restored by the column listener only when the selected column equals lastClipId.
	 */
	String lastClipTagId;

	/**
	 * Bundle keys: the draft JSON, the image list JSON (kept apart from the draft) and the forum
	 * flag.
	 */
	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";

	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";

	private static final String BOUNDLE_IS_FORUM_DRAFT = "is_forum_draft";

	/**
	 * Any result code other than these two is ignored.
	 */
	public static void onBindSnsActivityResult(Context context, int resultCode, IMenuAction menuAction) {
		// A successful login opens the post screen again. A refused login only shows a notice.
		if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
			menuAction.gotoTougao();
		} else if (resultCode == VipLoginActivityController.RESULT_CODE_UNLOGIN) {
			Notice.notice(context, "必须登录才允许进入");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post_new_v4);

		initSlidingMenu();
		// Margin touch mode lets the sliding menu open only by dragging from the screen edge, so
		// gestures inside the form do not open it.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		user = zhiyueModel.getUser();

		metaParser = new MetaParser(new JsonParser());

		geoImageView = (ImageView) findViewById(R.id.geoflag);
		postGeo = (TextView) findViewById(R.id.post_geo);

		MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
		// Integer division runs first: a width of 1080 gives 270 * 3 = 810, and 1081 also gives
		// 810.
		MAX_HEIGHT = MAX_WIDTH / 4 * 3;

		adminAddImage = findViewById(R.id.btn_add_img);
		textInput = (AutoHideSoftInputEditView) findViewById(R.id.post_content);
		titleInput = (AutoHideSoftInputEditView) findViewById(R.id.post_title);
		// Must run after both inputs are assigned, because it attaches text watchers to them.
		setBtnPostStatus();

		Spinner postClip = (Spinner) findViewById(R.id.post_clip);

		// Read before the spinner is built so setClipPos below can preselect the last used column;
		// a blank value leaves the default selection.
		lastClipId = ((ZhiyueApplication) getApplication()).getUserSettings().getLastPublishClip(zhiyueModel.getUserId());
		clipSpinner = new ClipSpinner(postClip, zhiyueModel.getAppClips(), new ClipSpinner.ClipCallback() {
			@Override
			public boolean filter(ClipMeta clipMeta) {
				// && binds tighter than ||, so this is true when the clip has a sub type other
				// than NO_SUB, or contrib is 0, or (contrib is not 1 and the type is not normal).
				// For example contrib 2 on a normal column gives false for the last term.
				return !ClipMeta.toSubType(clipMeta.getSub()).equals(ClipMeta.SubType.NO_SUB) || clipMeta.getContrib() == 0
						|| clipMeta.getContrib() != 1 && clipMeta.getType() != ClipMeta.ColumnType.normal.ordinal();
			}
		});

		clipSpinner.setAdapter(new ClipSpinAdapter(this, android.R.layout.simple_spinner_item, clipSpinner.getClipArray(), getLayoutInflater(), getResources(), postClip, true));

		clipSpinner.setClipPos(lastClipId);
		textClipName = (TextView) findViewById(R.id.text_clip_name);

		Spinner postClipTag = (Spinner) findViewById(R.id.post_clip_tag);
		textTagName = (TextView) findViewById(R.id.text_tag_name);
		clipTagSpinner = new ClipTagSpinner(this, postClipTag, zhiyueModel.getAppClips());

		// The tag selector is enabled only when a last column exists, and then it loads that
		// column's tags and the last tag.
		if (StringUtils.isNotBlank(lastClipId)) {
			clipTagSpinner.setClickable(true);
			clipTagSpinner.setClipId(clipSpinner.getClipId(), true, clipSpinner.getClipIsNoneAll());
			lastClipTagId = ((ZhiyueApplication) getApplication()).getUserSettings().getLastPublishClipTag(zhiyueModel.getUser().getId());
			clipTagSpinner.setClipTagPos(lastClipTagId);
		} else {
			clipTagSpinner.setClickable(false);
		}

		// Grid of 60dp cells; the two request codes come back through onActivityResult for the
		// camera and the picker.
		gridImageController = new GridImagesUploadController(getActivity(), (GridView) findViewById(R.id.grid_post_img), MAX_IMAGE_COUNT, DensityUtil.dp2px(getActivity(), 60),
				DensityUtil.dp2px(getActivity(), 60), false, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		gridImageController.setOnAddImgListener(new GridImagesUploadController.OnAddImgListener() {
			@Override
			public void showNotice() {
				findViewById(R.id.notice_add_img).setVisibility(View.VISIBLE);
			}

			@Override
			public void hideNotice() {
				findViewById(R.id.notice_add_img).setVisibility(View.GONE);
			}
		});

		((TextView) findViewById(R.id.notice_add_img)).setText(String.format(getString(R.string.text_notice_add_img), MAX_IMAGE_COUNT));

		// Shows a counting toast once the title passes 50 characters.
		ViewUtils.addTextCountUpdaterToast(titleInput, 50, "标题限定不超过" + MAX_TITLE_COUNT, getActivity());

		// A saved bundle wins over the intent: the intent's draft JSON is read only on first
		// creation, while loadFromSaved still re-applies the intent's column and tag locks.
		if (savedInstanceState != null) {
			loadFromSaved(savedInstanceState);
			reloadData();
		} else {
			loadFromIntent();

			// Server edit path: the post button stays hidden by setLoading(true) until handle
			// runs.
			if (isNeedQueryContribDraftForUpdate()) {
				setLoading(true);
				new ArticleEditTextLoaderTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getArticleEditText(tougaoDraft.getItemId(), new ArticleEditTextLoaderTask.Callback() {

					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception e, ArticleEditText message) {
						setLoading(false);
						// On failure only a notice is shown; the draft keeps its item id with
						// blank title and text, and the contact block is left as it was.
						if (e != null || message == null) {
							notice(R.string.error_query_data_failed);
						} else {
							// Values are stored in the draft even when blank, but only non-blank
							// ones are written into the inputs.
							tougaoDraft.setPostText(message.getText());
							tougaoDraft.setTitle(message.getTitle());

							if (StringUtils.isNotBlank(message.getText())) {
								textInput.setText(message.getText());
							}
							if (StringUtils.isNotBlank(message.getTitle())) {
								titleInput.setText(message.getTitle());
							}
							// Image ids from the server replace the grid contents.
							if (message.getImageIds() != null) {
								gridImageController.setList(message.getImageIds());
								gridImageController.setGridList();
							}

							// A contact object from the server is shown filled in, even if its
							// fields are blank.
							if (message.getContact() != null) {
								initContactInfo(true, message.getContact().getName(), message.getContact().getAddress(),
										message.getContact().getPhone());
							} else {
								initContactInfo(false, "", "", "");
							}

						}

					}

				});
			} else {
				// Local draft path: the contact is shown as filled only when its name is
				// non-blank.
				reloadData();
				if (tougaoDraft.getContact() != null) {
					initContactInfo(StringUtils.isNotBlank(tougaoDraft.getContact().getName()),
							tougaoDraft.getContact().getName(), tougaoDraft.getContact().getAddress(),
							tougaoDraft.getContact().getPhone());
				} else {
					initContactInfo(false, "", "", "");
				}
			}
		}
		// Runs after every branch above has set spinner positions, so the column and tag labels
		// match the initial selection.
		initClipAndTagText(postClip, postClipTag);

		postClip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> paramAdapterView, View view, int position, long id) {
				// Events are ignored while the spinner view is not clickable, as when the column
				// is fixed by the intent.
				if (!postClip.isClickable()) {
					return;
				}
				if (StringUtils.isNotBlank(clipSpinner.getClipId())) {
					clipTagSpinner.setClickable(true);
					clipTagSpinner.setClipId(clipSpinner.getClipId(), true, clipSpinner.getClipIsNoneAll());
					// The remembered tag is restored only when the user goes back to the
					// remembered column; any other column keeps the tag spinner's own default.
					if (StringUtils.equals(clipSpinner.getClipId(), lastClipId)) {
						clipTagSpinner.setClipTagPos(lastClipTagId);
					}
				} else {
					clipTagSpinner.setClickable(false);
					clipTagSpinner.clear();
				}
				reloadClipText();
			}

			@Override
			public void onNothingSelected(AdapterView<?> paramAdapterView) {
				clipTagSpinner.setClickable(false);
				clipTagSpinner.clear();
				textClipName.setText("");
				textTagName.setText("");
				findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
			}
		});

		postClipTag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> paramAdapterView, View view, int paramInt, long paramLong) {
				reloadTagText();
			}

			@Override
			public void onNothingSelected(AdapterView<?> paramAdapterView) {
				textTagName.setText("");
				findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
			}
		});

		View geoField = findViewById(R.id.geo_field);
		locationController = new UserLocationController(this, zhiyueApplication.getSystemManager(),
				newMessageReceiver);
		geoField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap toggles location: with no stored location it starts GPS, otherwise it
				// stops it.
				if (StringUtils.isBlank(tougaoDraft.getLoc())) {
					locationController.loadGps();
				} else {
					locationController.unloadGps();
				}
			}
		});
		// Location is requested as soon as the screen opens; results reach the draft through
		// newMessageReceiver.
		locationController.loadGps();

		findViewById(R.id.order_insert_root).setVisibility(View.GONE);
		
		// Hides the keyboard on a touch of blank space; returning false lets the touch still reach
		// child views.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 点击空白处, 输入法消失
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				return false;
			}
		});

	}

	/**
	 * Picks a full and a gray text color for the post button by theme; the button starts gray and
	 * turns to the full color once both title and body have text.
	 */
	private void setBtnPostStatus() {
		int userType = zhiyueApplication.getThemeRes();
		int color = 0;
		int grayColor = 0;
		if (userType == com.dormevio.zhiyue.android.R.style.cuttThemeStyle_Blue) {
			grayColor = getResources().getColor(R.color.text_btn_trans__blue);
			color = getResources().getColor(R.color.nav_btn_text__blue);
			((Button) findViewById(R.id.btn_header_right_0)).setTextColor(grayColor);
		} else if (userType == com.dormevio.zhiyue.android.R.style.cuttThemeStyle_Pink) {
			grayColor = getResources().getColor(R.color.text_btn_trans__pink);
			color = getResources().getColor(R.color.nav_btn_text__pink);
			((Button) findViewById(R.id.btn_header_right_0)).setTextColor(grayColor);
		} else if (userType == com.dormevio.zhiyue.android.R.style.cuttThemeStyle_Red_ckxx01) {
			grayColor = getResources().getColor(R.color.text_btn_trans__ckxx);
			color = getResources().getColor(R.color.nav_btn_text__ckxx);
			((Button) findViewById(R.id.btn_header_right_0)).setTextColor(grayColor);
		} else if (userType == com.dormevio.zhiyue.android.R.style.cuttThemeStyle_Grey) {
			grayColor = getResources().getColor(R.color.text_btn_trans);
			color = getResources().getColor(R.color.nav_btn_text);
			((Button) findViewById(R.id.btn_header_right_0)).setTextColor(grayColor);
		} else {
			grayColor = getResources().getColor(R.color.text_btn_trans__district);
			color = getResources().getColor(R.color.nav_btn_text__district);
			((Button) findViewById(R.id.btn_header_right_0)).setTextColor(grayColor);
		}
		addTextColorUpdater(titleInput, textInput, (Button) findViewById(R.id.btn_header_right_0), color, grayColor, getActivity());

	}

	/**
	 * Both watchers apply the same rule, so an edit in either field re-checks both. For example
	 * title "a" with an empty body stays gray. TextUtils.isEmpty treats whitespace as text, so a
	 * title of one space colors the button even though postContentValid rejects it as blank.
	 */
	public void addTextColorUpdater(final TextView listenText1, final TextView listenText2, final TextView modifyText, final int color, final int grayColor, final Context context) {
		listenText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(listenText1.getText()) && !TextUtils.isEmpty(listenText2.getText())) {
					modifyText.setTextColor(color);
				} else {
					modifyText.setTextColor(grayColor);
				}
			}
		});
		listenText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(listenText1.getText()) && !TextUtils.isEmpty(listenText2.getText())) {
					modifyText.setTextColor(color);
				} else {
					modifyText.setTextColor(grayColor);
				}
			}
		});

	}

	/**
	 * 判断是否是编辑服务器上草稿。
	 * 
	 * 判断规则, 存在itemId, 并且标题，文本内容和图片都为空。
	 */
	private boolean isNeedQueryContribDraftForUpdate() {
		// 如果存在itemId, 并且标题，文本内容和图片都为空，我们认为就是从服务器获取数据编辑。
		return tougaoDraft != null && StringUtils.isNotBlank(tougaoDraft.getItemId())
				&& StringUtils.isBlank(tougaoDraft.getTitle()) && StringUtils.isBlank(tougaoDraft.getPostText())
				&& (tougaoDraft.getImages() == null || tougaoDraft.getImages().size() == 0);
	}

	/**
	 * Labels that mirror the current column and tag names; they are refreshed by reloadClipText
	 * and reloadTagText.
	 */
	TextView textClipName;
	TextView textTagName;

	UserLocationController locationController;
	/**
	 * Receives location updates from the controller created in onCreate; onNewLocation updates the
	 * label and icon, onGpsInfo records the value.
	 */
	UserLocationController.NewLocationReceiver newMessageReceiver = new UserLocationController.NewLocationReceiver() {

		@Override
		public void onNewLocation(String location, boolean active) {
			postGeo.setText(location);
			if (active) {
				geoImageView.setImageResource(R.drawable.geoflag_active);
			} else {
				geoImageView.setImageResource(R.drawable.geoflag);
			}
		}

		@Override
		public void onGpsInfo(String info) {
			// The stored value is what postArticle sends as the location, and it drives the toggle
			// in the geo field click handler.
			tougaoDraft.setLoc(info);
		}
	};

	private void reloadClipText() {
		textClipName.setText(clipSpinner.getClipName());
	}

	/**
	 * The tag block is visible only when the tag spinner has any tags.
	 */
	private void reloadTagText() {
		textTagName.setText(clipTagSpinner.getClipTagName());

		if (clipTagSpinner.haveClipTag()) {
			findViewById(R.id.lay_tag_info).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
		}
	}

	/**
	 * Called from onCreate with the column spinner first and the tag spinner second; with no
	 * selected item the label is cleared instead of read.
	 */
	private void initClipAndTagText(Spinner postUploadedFilter, Spinner postSliderImg) {
		if (postUploadedFilter.getSelectedItem() != null) {
			reloadClipText();
		} else {
			textClipName.setText("");
		}

		if (postSliderImg.getSelectedItem() != null) {
			reloadTagText();
		} else {
			textTagName.setText("");
			findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
		}
	}

	/**
	 * While loading, the post button is disabled and hidden, the contact entry is disabled, and
	 * the header progress shows.
	 */
	private void setLoading(boolean isLoading) {
		findViewById(R.id.btn_header_right_0).setEnabled(!isLoading);

		if (isLoading) {
			findViewById(R.id.btn_header_right_0).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.text_insert_contact).setEnabled(!isLoading);
		if (isLoading) {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 1 when filled contact details are shown, else 0; updateDraft copies the contact labels only
	 * when it is 1, and postArticle receives it as is.
	 */
	int useContact;

	/**
	 * Both branches keep the insert-contact entry visible; they differ in whether the filled block
	 * shows and in which flag the editor gets when opened.
	 */
	private void initContactInfo(boolean isDefaultContact, String name, String address, String telphone) {
		if (!isDefaultContact) {
			useContact = 0;
			findViewById(R.id.text_insert_contact).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_contact).setVisibility(View.GONE);
			findViewById(R.id.lay_creator_contact).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns through onActivityResult with EDIT_CONTACT; the keyboard is hidden
					// for both inputs before leaving.
					TougaoContactEditActivity.start(getActivity(), EDIT_CONTACT);
					ViewUtils.hideSoftInputMode(textInput, getActivity(), true);
					ViewUtils.hideSoftInputMode(titleInput, getActivity(), true);
				}
			});
			// Starts a contact fetch with a null argument.
			new ContactTask(zhiyueModel).getContact(null);
		} else {
			useContact = 1;
			findViewById(R.id.text_insert_contact).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_contact).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_contact_name)).setText(name);
			((TextView) findViewById(R.id.text_contact_address)).setText(address);
			((TextView) findViewById(R.id.text_contact_tel)).setText(telphone);
			findViewById(R.id.lay_creator_contact).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opened with the flag set, since contact details are already shown.
					TougaoContactEditActivity.start(getActivity(), true, EDIT_CONTACT);
					ViewUtils.hideSoftInputMode(textInput, getActivity(), true);
					ViewUtils.hideSoftInputMode(titleInput, getActivity(), true);
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The badge shows the count of failed drafts and is hidden at zero; its margin is 1.5 times
	 * the banner button size cut to int, so 40px gives 60.
	 */
	private BadgeRefreshable initBadgeRefresher(View badgeItem) {
		DraftManager draftManager = zhiyueApplication.getDraftManager();
		int failed = draftManager.getFailed();
		BadgeView badgeView = ViewUtils.makeBadge(getBaseContext(), (View) badgeItem.getParent(),
				ViewUtils.badgeNumberBuilder(failed));
		badgeView.setBadgePosition(2);
		badgeView.setBadgeMargin((int) (getResources().getDimensionPixelSize(R.dimen.banner_btn_size) * 1.5), 0);
		if (failed > 0) {
			badgeView.show();
		} else {
			badgeView.hide();
		}
		return new BadgeRefresher(badgeView);
	}

	/**
	 * Only non-blank draft values overwrite the inputs. The draft's target preselects a column
	 * only when the intent carries no column id, so an explicit column wins.
	 */
	private void reloadData() {
		String postText = null;
		String title = null;
		if (tougaoDraft != null) {
			postText = tougaoDraft.getPostText();
			title = tougaoDraft.getTitle();
		}
		if (StringUtils.isNotBlank(postText)) {
			textInput.setText(postText);
		}
		if (StringUtils.isNotBlank(title)) {
			titleInput.setText(title);
		}

		if (!PublishActivityFactory.hasClipId(getIntent()) && tougaoDraft != null) {
			String clipId = tougaoDraft.getTarget();
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (locationController != null) {
			// Stops location updates before the screen is destroyed.
			locationController.destory();
		}
		// Unregisters the draft badge refreshable from the application.
		zhiyueApplication.removeBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.draft);
		super.onDestroy();
	}

	/**
	 * Parse failures in the next two blocks keep the previous draft and image values.
	 */
	private void loadFromSaved(Bundle savedInstanceState) {
		String draftJson = savedInstanceState.getString(BOUNDLE_ARTICLE_DRAFT);
		if (StringUtils.isNotBlank(draftJson)) {
			try {
				tougaoDraft = metaParser.toTougaoDraft(draftJson);
			} catch (DataParserException e) {
				// 采用默认值，所以这里没有值得关注的处理
			}
		}

		String selectedImageInfoJson = savedInstanceState.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(selectedImageInfoJson)) {
			try {
				// Images come back from their own key rather than from the draft's image list.
				gridImageController.setImageInfos(metaParser.toLocalImgInfos(selectedImageInfoJson));
				gridImageController.setGridList();
			} catch (DataParserException e) {
				// 采用默认值，所以这里没有值得关注的处理
			}
		}

		// The forum flag only changes the header title here; updateDraft later uses it to set the
		// forum name.
		isForumDraft = savedInstanceState.getBoolean(BOUNDLE_IS_FORUM_DRAFT, false);
		if (isForumDraft)
			((TextView) findViewById(R.id.header_title)).setText(R.string.title_activity_newpost_forum);

		// The contact is shown as filled only when its stored name is non-blank.
		initContactInfo(StringUtils.isNotBlank(tougaoDraft.getContact().getName()),
				tougaoDraft.getContact().getName(), tougaoDraft.getContact().getAddress(),
				tougaoDraft.getContact().getPhone());

		// Column and tag locks from the intent are applied again after a restore.
		if (PublishActivityFactory.hasClipId(getIntent())) {
			String clipId = PublishActivityFactory.getClipId(getIntent());
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
				// A fixed column loads its tags, locks the column spinner and hides both the
				// column info and the selector.
				clipTagSpinner.setClipId(clipSpinner.getClipId(), true, clipSpinner.getClipIsNoneAll());
				clipSpinner.setClickable(false);

				findViewById(R.id.lay_clip_tag_info).setVisibility(View.GONE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.GONE);

			} else {
				// A present but blank column id keeps the selector visible so the user picks one.
				findViewById(R.id.lay_clip_tag_info).setVisibility(View.GONE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.VISIBLE);
			}
		}

		// A non-blank tag id from the intent selects that tag and locks the tag spinner.
		if (PublishActivityFactory.hasTagId(getIntent())) {
			String tagId = PublishActivityFactory.getTagId(getIntent());
			if (StringUtils.isNotBlank(tagId)) {
				clipTagSpinner.setClipTagPos(tagId);
				clipTagSpinner.setClickable(false);
			}
		}
	}

	/**
	 * 从Intent中加载数据。
	 */
	private void loadFromIntent() {
		Intent intent = getIntent();
		String draftJson = PublishActivityFactory.getJson(intent);
		if (draftJson != null) {
			try {
				tougaoDraft = metaParser.toTougaoDraft(draftJson);
				// Images saved in the draft fill the grid, and the add-image notice is hidden.
				gridImageController.setImageInfos(tougaoDraft.getImages());
				findViewById(R.id.notice_add_img).setVisibility(View.GONE);
				gridImageController.setGridList();
			} catch (DataParserException e) {
				// 采用默认值，所以这里没有值得关注的处理
				tougaoDraft = new TougaoDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS, "", null, null);
			}
		} else {
			// 没有草稿时（如从社区发帖）新建一篇，由用户选择栏目
			tougaoDraft = new TougaoDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS, "", null, null);
		}

		// Target is the intent's column id when present, even if blank, else the draft's target;
		// it picks the header title and the forum flag below.
		String target = "";

		if (PublishActivityFactory.hasClipId(intent)) {
			String clipId = PublishActivityFactory.getClipId(intent);
			target = clipId;
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
				clipTagSpinner.setClipId(clipSpinner.getClipId(), true, clipSpinner.getClipIsNoneAll());
				clipSpinner.setClickable(false);

				findViewById(R.id.lay_clip_tag_info).setVisibility(View.GONE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.GONE);
			} else {
				findViewById(R.id.lay_clip_tag_info).setVisibility(View.GONE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.VISIBLE);
			}

		} else if (tougaoDraft != null) {
			target = tougaoDraft.getTarget();
		}
		// An intent tag selects and locks the tag spinner, even when the id is blank.
		if (PublishActivityFactory.hasTagId(intent)) {
			String tagId = PublishActivityFactory.getTagId(intent);
			clipTagSpinner.setClipTagPos(tagId);
			clipTagSpinner.setClickable(false);
		} else if (tougaoDraft != null) {
			// With no column in the intent, the draft's column and tag become the remembered pair,
			// so the column listener restores this tag when that column is selected.
			String draftTagId = tougaoDraft.getTagId();
			if (StringUtils.isNotBlank(draftTagId)) {
				if (!PublishActivityFactory.hasClipId(intent)) {
					lastClipId = tougaoDraft.getTarget();
					lastClipTagId = draftTagId;
				}
				clipTagSpinner.setClipTagPos(draftTagId);
			}
		}

		// A draft with an issue id hides both column blocks; postContentValid then skips the
		// column checks and updateDraft keeps the draft's target and tag.
		if (tougaoDraft != null) {
			String issueId = tougaoDraft.getIssueId();
			if (StringUtils.isNotBlank(issueId)) {
				findViewById(R.id.lay_clip_tag_info).setVisibility(View.GONE);
				findViewById(R.id.lay_clip_tag_selector).setVisibility(View.GONE);
			}
		}

		ClipMeta clip = null;
		if (StringUtils.isNotBlank(target)) {
			// A blank target skips the lookup, so the title and forum flag stay unchanged.
			clip = zhiyueModel.getAppClips().getClip(target);
		}

		if (clip != null) {
			// Columns whose show type is FORUM or TRADE_FORUM mark the draft as a forum post, and
			// the header shows the column name.
			CardLink.ShowType showType = CardLink.ShowType.getType(clip.getTemplate(), zhiyueApplication.getDefaultShowType());
			if (showType == CardLink.ShowType.FORUM || showType == CardLink.ShowType.TRADE_FORUM)
				isForumDraft = true;

			((TextView) findViewById(R.id.header_title)).setText(clip.getName());
		}
	}

	/**
	 * Request codes for the image grid, unused order screens, the contact editor and phone
	 * binding.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	static final int INSERT_ORDER = 3;
	static final int VIEW_ORDER = 4;
	static final int EDIT_CONTACT = 5;

	private static final int REQUESTCODE_BIND_PHONE = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the keyboard on each return from another screen.
		ViewUtils.hideSoftInputMode(findViewById(R.id.body), getApplicationContext(), true);
		if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
			// A successful pick clears existing images before the result is applied; a camera
			// result skips the clearing.
			if (requestCode == PEEK_PICTURE_FLAG && resultCode == Activity.RESULT_OK) {
				gridImageController.clearImages(false);
			}

			gridImageController.onActivityResult(requestCode, resultCode, data);
			gridImageController.setGridList();
			findViewById(R.id.notice_add_img).setVisibility(View.GONE);
		} else if (requestCode == INSERT_ORDER || requestCode == VIEW_ORDER) {

		} else if (requestCode == EDIT_CONTACT) {
			// Null data leaves the contact display unchanged.
			if (data != null) {
				boolean isDefaultContact = TougaoContactEditActivity.getNeedContactForResult(data);
				String name = TougaoContactEditActivity.getContactNameForResult(data);
				String address = TougaoContactEditActivity.getContactAddressForResult(data);
				String telphone = TougaoContactEditActivity.getContactTelForResult(data);
				initContactInfo(isDefaultContact, name, address, telphone);
			}
		} else if (requestCode == REQUESTCODE_BIND_PHONE && resultCode == Activity.RESULT_OK) {
			// After a successful phone binding the post is retried at once, running all checks
			// again.
			btnActionHeaderRight0(findViewById(R.id.btn_header_right_0));
			return;
		}
	}

	@Override
	public void finish() {
		// Releases the grid's image views on each call to finish.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.grid_post_img));

		// True means the save dialog is shown; the dialog closes the screen itself through
		// super.finish, so this call returns without closing.
		boolean saved = trySave();
		if (!saved) {
			super.finish();
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		// Post flow: require a bound phone, remember the column and tag, validate, check the block
		// state and network, then upload in the background and close.
		boolean blocked = false;

		// 没有绑定则绑定 绑定当前号码
		if (StringUtils.isBlank(zhiyueModel.getUser().getPhone())) {
			// Returns here through onActivityResult with REQUESTCODE_BIND_PHONE, which calls this
			// method again.
			VipBindPhoneActivity.startForResult(getActivity(), REQUESTCODE_BIND_PHONE, null, "bind");
			return;
		}

		// The column and tag are remembered for this user before validation, so they are stored
		// even when the post is rejected.
		String clipId = clipSpinner.getClipId();
		if (StringUtils.isNotBlank(clipId)) {
			((ZhiyueApplication) getApplication()).getUserSettings().setLastPublishClip(zhiyueModel.getUser().getId(), clipId);
		}
		String clipTagId = clipTagSpinner.getClipTagId();
		if (StringUtils.isNotBlank(clipTagId)) {
			((ZhiyueApplication) getApplication()).getUserSettings().setLastPublishClipTag(zhiyueModel.getUser().getId(), clipTagId);
		}

		// A null draft means validation failed and already showed a notice; the screen stays open.
		TougaoDraft draft = tryPost();
		if (draft != null) {
			// A blocked user gets no upload, yet the screen still closes below.
			blocked = VenderLoader.checkBlocked(zhiyueModel.getUser(), this);
			if (!blocked) {

				// Without network the method returns before closing, so the input stays on screen.
				if (!zhiyueApplication.getSystemManager().netWorkable()) {
					notice(R.string.error_network_disable);
					return;
				}

				new DraftUploaderTask(zhiyueModel, draft, this, zhiyueApplication.getDraftManager(),
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), false, zhiyueApplication.getSystemManager(),
						new DraftUploaderTask.Callback() {

							@Override
							public void onPostExecute(boolean okStatus, ActionMessage msg) {
								// The top activity is used because this screen has already
								// finished when the upload completes.
								Activity activity = ActivityManager.getInstance().getTopActivity();

								if (activity != null) {
									if (okStatus) {
										FirstOperationScoreDialog dialog = new FirstOperationScoreDialog(activity, FirstOperationScoreDialog.OperationType.POST, null);
										dialog.show(null, null);
									}
								}
							}

							@Override
							public ActionMessage upload() throws HttpException, DataParserException {
								DraftImageUploadHelper imageHelper = new DraftImageUploadHelper();
								// Images are uploaded first; a null message is treated as success,
								// and a non-null one is returned without posting the text.
								ActionMessage actionMessage = imageHelper.uploadAndGenText(zhiyueModel,
										draft.getImages());

								boolean postSuccess = (actionMessage == null);
								if (postSuccess) {
									// An item id means an edit of an existing article; otherwise a
									// new article is posted with location, target, contact flag,
									// tag, entry and issue id. In both cases the image text from
									// the helper is appended to the body.
									if (StringUtils.isNotBlank(draft.getItemId())) {

										actionMessage = zhiyueModel.updateArticle(draft.getItemId(), draft.getTitle(),
												draft.getPostText() + imageHelper.imageText, draft.getContact().getName(),
												draft.getContact().getAddress(), draft.getContact().getPhone());

									} else {
										actionMessage = zhiyueModel.postArticle(
												draft.getPostText() + imageHelper.imageText, imageHelper.imageId, "0",
												draft.getTitle(), "", draft.getLoc(), draft.getTarget(), useContact,
												draft.getTagId(), draft.getEntry(), draft.getIssueId());
									}
								}

								return actionMessage;
							}
						}).execute();
			}
			
			// Calls the base finish directly so no save dialog appears after posting.
			super.finish();
		}
	}

	/**
	 * Null fields and whitespace-only text count as empty.
	 */
	private boolean textNotEmpty(AutoHideSoftInputEditView textEdit) {
		return textEdit != null && textEdit.getText() != null && StringUtils.isNotBlank(textEdit.getText().toString());
	}

	/**
	 * True when the body, the title or the image grid has content.
	 */
	private boolean hasInput() {
		return textNotEmpty(textInput) || textNotEmpty(titleInput) || !gridImageController.isEmpty();
	}

	/**
	 * 还有未保存的内容。
	 */
	private boolean trySave() {
		// The dialog is shown only when there is input and a draft; an open menu is closed first
		// so it does not cover the dialog.
		boolean saveConfirmationShown = false;
		if (hasInput() && tougaoDraft != null) {
			if (menu.isMenuShowing())
				menu.toggle();

			DraftManager draftManager = zhiyueApplication.getDraftManager();
			Draft draft = updateDraft();
			initSaveDraftDialog(draftManager, draft);
			saveConfirmationShown = true;
		}
		return saveConfirmationShown;
	}

	/**
	 * Choice 0 saves and closes, 1 closes without adding the draft, 2 keeps the screen open; the
	 * dialog is dismissed in all three cases.
	 */
	private void initSaveDraftDialog(final DraftManager draftManager, final Draft draft) {
		CharSequence[] items = { getString(R.string.btn_save_draft), getString(R.string.btn_delete),
				getString(R.string.btn_cancel) };
		android.app.Dialog listDialog = CuttListDialog.createDialog(getActivity(), getLayoutInflater(),
				getString(R.string.btn_draft_next), items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							draftSave(draftManager, draft);
							TougaoActivity.super.finish();
							break;
						case 1:
							TougaoActivity.super.finish();
							break;
						case 2:
							break;
						}
						dialog.dismiss();
					}
				});
		listDialog.show();

	}

	protected void draftSave(final DraftManager draftManager, Draft draft) {
		// The draft is added on the calling thread; only writing the list runs in the background,
		// and exceptions there are swallowed.
		draftManager.addDraft(draft);
		// 在后台保存草稿列表
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					draftManager.save();
				} catch (Exception e) {
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Checks run in order and the first failure shows its notice: column, tag (only when
	 * getClipIsNoneAll is true), blank title, title over 50 characters, body over 10000
	 * characters, then empty body with no images. A draft with an issue id skips both column
	 * checks. For example a 51 character title fails, while a blank body with one image passes.
	 */
	private boolean postContentValid() {
		boolean isValid = false;
		if (StringUtils.isBlank(clipSpinner.getClipId()) && tougaoDraft != null
				&& StringUtils.isBlank(tougaoDraft.getIssueId())) {
			notice("未选择栏目");
		} else if (clipSpinner.getClipIsNoneAll() && StringUtils.isBlank(clipTagSpinner.getClipTagId())
				&& tougaoDraft != null && StringUtils.isBlank(tougaoDraft.getIssueId())) {
			notice("未选择二级栏目");
		} else {
			String title = titleInput.getText().toString();
			if (StringUtils.isBlank(title)) {
				notice("标题为空");
			} else if (title.length() > 50) {
				notice("标题长度不能大于50字");
			} else {

				String content = textInput.getText().toString();
				if (content.length() > 10000) {
					notice("内容长度不能大于1万字");
				} else if (StringUtils.isBlank(content) && gridImageController.isEmpty()) {
					notice("内容为空");
				} else {
					isValid = true;
				}
			}
		}
		return isValid;
	}

	/**
	 * 更新草稿数据。
	 */
	private TougaoDraft updateDraft() {
		// Read before the null check so the current text is used whichever path follows.
		String content = textInput.getText().toString();
		String title = titleInput.getText().toString();

		if (tougaoDraft != null) {

			tougaoDraft.setImages(gridImageController.getImageInfos());
			tougaoDraft.setPostText(content);
			tougaoDraft.setTitle(title);

			// With an issue id, the target, column name and tag already in the draft are kept.
			if (StringUtils.isBlank(tougaoDraft.getIssueId())) {
				tougaoDraft.setTarget(clipSpinner.getClipId());
				tougaoDraft.setClipName(clipSpinner.getClipName());

				tougaoDraft.setTagId(clipTagSpinner.getClipTagId());
				tougaoDraft.setTagName(clipTagSpinner.getClipTagName());
			}

			// 设置联系信息
			String name = "";
			String address = "";
			String phone = "";
			// When useContact is 0 the contact fields are written as empty strings, clearing
			// earlier values.
			if (useContact == 1) {
				name = ((TextView) findViewById(R.id.text_contact_name)).getText().toString();
				address = ((TextView) findViewById(R.id.text_contact_address)).getText()
						.toString();
				phone = ((TextView) findViewById(R.id.text_contact_tel)).getText().toString();
			}

			// A missing contact is created with an empty first argument and the collected fields.
			if (tougaoDraft.getContact() == null) {
				tougaoDraft.setContact(new Contact("", name, address, phone));
			} else {
				tougaoDraft.getContact().setName(name);
				tougaoDraft.getContact().setAddress(address);
				tougaoDraft.getContact().setPhone(phone);
			}

			// Forum posts get the forum name string; otherwise the draft's name is left as it was.
			if (isForumDraft)
				tougaoDraft.setName(getString(R.string.post_forum_name));
		}

		return tougaoDraft;
	}

	/**
	 * 尝试发送当前文章。
	 * 
	 * @return 此文章草稿草稿。如果文章内容不合法则返回null。
	 */
	protected TougaoDraft tryPost() {
		// Returns null when validation fails, without touching the draft.
		TougaoDraft draft = null;
		if (postContentValid()) {
			draft = updateDraft();
		}
		return draft;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the widgets into the draft first so the bundle holds the current input.
		updateDraft();

		String draftJson;
		String imageInfosJson;
		// On a JSON error none of the three keys is stored, so loadFromSaved finds no draft JSON
		// and keeps its defaults.
		try {
			draftJson = JsonWriter.writeValue(tougaoDraft);
			imageInfosJson = JsonWriter.writeValue(gridImageController.getImageInfos());
			outState.putString(BOUNDLE_ARTICLE_DRAFT, draftJson);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, imageInfosJson);
			outState.putBoolean(BOUNDLE_IS_FORUM_DRAFT, isForumDraft);
		} catch (JsonFormaterException e) {
			// 文章草稿格式不正确。没有必要抛出异常给用户，忽略
		}

		super.onSaveInstanceState(outState);
	}
}
