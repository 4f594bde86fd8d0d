/*
 * Runs the form for posting a second-hand item for sale or for free, keeping every edit in one
 * SecondHandTougaoDraft. onCreate fills the draft from the saved-state bundle or from the
 * launching intent's JSON, then reloadData copies it into the views, and category types are
 * fetched in the background with one retry. Popups, price dialogs and the free/sale switch write
 * both a text view and the matching draft field. doPost validates the form, copies title, text and
 * images into the draft, and hands it to DraftUploaderTask, which uploads the images and then
 * posts the item. The draft is also serialized into the bundle on save and handed to the base
 * class on finish.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.widget.CuttPriceEditDialog;
import com.dormevio.zhiyue.android.view.widget.VDHLayout;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;
import com.dormevio.zhiyue.android.view.widget.WheelSelectPopupwindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Acts as the click listener for the form rows, the listener for the free/sale switch, and the
 * scroll listener that closes the category popup.
 */
public class SecondHandSaleTougaoActivity extends BaseTougaoActivity implements View.OnClickListener,
		VDHLayout.OnSwitchListener, VerticalScrollView.OnScrollListener {

	/**
	 * Bundle keys written by onSaveInstanceState and read back by loadFromSaved; the draft and the
	 * image list are stored under separate keys.
	 */
	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";
	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";
	/**
	 * Per-user function-notice key that records whether the tips banner was closed; read by
	 * showTips and written in onClick.
	 */
	private static final String FUNC_TIP_CLOSE = "tip_close";
	private TextView btnHeaderRight;
	private TextView tvHeaderTitle;
	private TextView tvSort;
	private TextView tvPrice;
	private TextView tvOriginPrice;
	private TextView tvQualityLevel;
	private VDHLayout vlSwitch;
	private ImageView ivSwitchIcon;
	private TextView tvfree;
	private LinearLayout llSale;
	private TextView tvSwitchFree;
	private TextView tvSwitchSale;
	private RelativeLayout llTIps;
	/**
	 * Turns the draft JSON from the intent or the bundle into a SecondHandTougaoDraft, and the
	 * saved image JSON into image infos.
	 */
	MetaParser metaParser;
	private SelectSortPopupWindow selectSortPopupWindow;
	private WheelSelectPopupwindow wheelSelectPopupwindow;
	/**
	 * Stays null until loadFromIntent or loadFromSaved sets it, and is dereferenced by most
	 * methods below, so those loaders must run first in onCreate.
	 */
	private SecondHandTougaoDraft secondHandTougaoDraft;
	/**
	 * Mirrors the switch position; when true, checkVailid skips both price checks.
	 */
	private boolean isFree = false;
	private SecondHandManager secondHandManager;
	private ProgressBar progress;
	/**
	 * Counts finished category-type requests: a request runs while it is at most 1, so a failure
	 * with reTry 0 (then 1) retries once, and a second failure (reTry 2) shows a notice instead.
	 */
	private int reTry = 0;
	/**
	 * Built on first use by showExposurePop and then reused.
	 */
	private PopupWindow exposurePop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_secondhandsale_tougao);
		initSlidingMenu(false);

		application = ZhiyueApplication.getApplication();
		metaParser = new MetaParser(new JsonParser());
		secondHandManager = new SecondHandManager(application.getZhiyueModel());
		findview();
		initTitle();
		showTips();
		// The grid controller must exist before either loader runs, because both loaders put
		// images into gridImageController.
		setupGridImgController(null);
		if (savedInstanceState != null) {
			// After a restore, the contact row is filled inside loadFromSaved; on a first launch
			// it is filled from the intent's draft below.
			loadFromSaved(savedInstanceState);
			reloadData();
		} else {
			loadFromIntent();
			reloadData();
			if (secondHandTougaoDraft.getContact() != null) {
				// The first argument is true only when the stored contact has a non-blank name; a
				// missing contact shows an empty, unused contact row.
				initContactInfo(StringUtils.isNotBlank(secondHandTougaoDraft.getContact().getName()),
						secondHandTougaoDraft.getContact().getName(), secondHandTougaoDraft.getContact().getAddress(),
						secondHandTougaoDraft.getContact().getPhone());
			} else {
				initContactInfo(false, "", "", "");
			}
		}
		// Runs after the draft is loaded because the request reads the draft's target.
		initSecondHandAllTypes();

	}

	/**
	 * Each callback with an exception, a null or a false result calls this method again, and reTry
	 * bounds that to two requests in total.
	 */
	private void initSecondHandAllTypes() {
		if (reTry <= 1)
			new GenericAsyncTask<Boolean>() {

				@Override
				protected void query(GenericAsyncTask<Boolean>.Result result) throws Exception {
					result.result = secondHandManager.getAllSecondHandTypes(secondHandTougaoDraft.getTarget());
				}
			}.setCallback(new GenericAsyncTask.Callback<Boolean>() {

				@Override
				public void onBegin() {
					// Category selection stays blocked and the header spinner shows until the type
					// request ends, whether it succeeds or fails.
					tvSort.setClickable(false);
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void handle(Exception ex, Boolean up, int type) {
					progress.setVisibility(View.GONE);
					reTry++;
					if (ex != null || up == null || !up) {
						tvSort.setClickable(true);
						initSecondHandAllTypes();
					} else {
						if (up)
							tvSort.setClickable(true);
					}
				}
			}).execute();
		else {
			notice("加载分类失败");
		}
	}

	private void showTips() {
		// Reads the per-user flag set when the close button is tapped, so a closed banner stays
		// hidden on later visits.
		if (application.getUserSettings()
				.getFunctionNotice(application.getZhiyueModel().getUserId(), FUNC_TIP_CLOSE)) {
			llTIps.setVisibility(View.GONE);
		} else {
			llTIps.setVisibility(View.VISIBLE);
		}
	}

	private void initTitle() {
		tvHeaderTitle.setText("转出");
		btnHeaderRight.setText("发布");
	}

	private void findview() {
		scrollView = (VerticalScrollView) findViewById(R.id.sv_shstg);
		tvHeaderTitle = (TextView) findViewById(R.id.header_title);
		progress = (ProgressBar) findViewById(R.id.header_progress);
		btnHeaderRight = (TextView) findViewById(R.id.btn_header_right_0);
		TextView tvTips = (TextView) findViewById(R.id.tv_shstg_tips);
		ImageButton ibTipsClose = (ImageButton) findViewById(R.id.ib_shstg_tip_close);
		llTIps = (RelativeLayout) findViewById(R.id.ll_shstg_tips);
		tvAddImgNotice = (TextView) findViewById(R.id.tv_shstg_notice_add_img);
		gvAddImg = (GridView) findViewById(R.id.gv_shstg_add_img);
		etDesc = (EditText) findViewById(R.id.et_shstg_desc);
		etTitle = (EditText) findViewById(R.id.et_shstg_title);
		tvSort = (TextView) findViewById(R.id.tv_shstg_sort);
		llContact = (LinearLayout) findViewById(R.id.ll_shstg_contact);
		rlContactInfo = (RelativeLayout) findViewById(R.id.rl_shstg_contact_info);
		tvContactName = (TextView) findViewById(R.id.tv_shstg_contact_name);
		tvContactAddr = (TextView) findViewById(R.id.tv_shstg_contact_address);
		tvContactTel = (TextView) findViewById(R.id.tv_shstg_contact_tel);
		ViewGroup llPrice = (ViewGroup) findViewById(R.id.ll_shstg_price);
		tvPrice = (TextView) findViewById(R.id.tv_shstg_price);
		ViewGroup llOriginPrice = (ViewGroup) findViewById(R.id.ll_shstg_origin_price);
		tvOriginPrice = (TextView) findViewById(R.id.tv_shstg_origin_price);
		ViewGroup llQualityLevel = (ViewGroup) findViewById(R.id.ll_shstg_qualityLevel);
		tvQualityLevel = (TextView) findViewById(R.id.tv_shstg_qualityLevel);
		vlSwitch = (VDHLayout) findViewById(R.id.vl_shstg_switch);
		ivSwitchIcon = (ImageView) findViewById(R.id.iv_shstg_switch_icon);
		tvfree = (TextView) findViewById(R.id.tv_shstg_free);
		llSale = (LinearLayout) findViewById(R.id.ll_shstg_sale);
		tvSwitchFree = (TextView) findViewById(R.id.tv_shstg_switch_free);
		tvSwitchSale = (TextView) findViewById(R.id.tv_shstg_switch_sale);
		// Fills the placeholder in the add-image notice with the number 9.
		tvAddImgNotice.setText(String.format(getString(R.string.text_notice_add_img),
				Integer.valueOf(9)));
		// All these rows share this activity as listener; onClick tells them apart by view id.
		llContact.setOnClickListener(this);
		ibTipsClose.setOnClickListener(this);
		tvTips.setOnClickListener(this);
		tvSort.setOnClickListener(this);
		llPrice.setOnClickListener(this);
		llOriginPrice.setOnClickListener(this);
		llQualityLevel.setOnClickListener(this);
		vlSwitch.setOnSwitchListener(this);
		scrollView.setOnScrollListener(this);

	}

	@Override
	protected void doPost() {
		// Publishing is disabled during the upload so a second tap cannot start another one; each
		// early return below enables it again.
		if (!checkVailid()) {
			return;
		}
		btnHeaderRight.setClickable(false);
		// Title and description are trimmed here, while updateDraft stores them untrimmed for
		// drafts and saved state.
		secondHandTougaoDraft.setTitle(etTitle.getText().toString().trim());
		secondHandTougaoDraft.setPostText(etDesc.getText().toString().trim());
		secondHandTougaoDraft.setImages(gridImageController.getImageInfos());
		// A blocked user or a missing network stops the post after the draft fields were already
		// updated.
		if (VenderLoader.checkBlocked(application.getZhiyueModel().getUser(), this)) {
			btnHeaderRight.setClickable(true);
			return;
		}
		if (!application.getSystemManager().netWorkable()) {
			notice(R.string.error_network_disable);
			btnHeaderRight.setClickable(true);
			return;
		}

		DraftUploaderTask task = new DraftUploaderTask(application.getZhiyueModel(), secondHandTougaoDraft,
				getActivity(), application.getDraftManager(),
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE), false,
				application.getSystemManager(), new DraftUploaderTask.Callback() {

					@Override
					public ActionMessage upload() throws HttpException, DataParserException {
						// Uploads the draft images first; a non-null message from that step is
						// returned as the result, and the post request is then not sent.
						DraftImageUploadHelper helper = new DraftImageUploadHelper();
						ActionMessage am = helper.uploadAndGenText(application.getZhiyueModel(),
								secondHandTougaoDraft.getImages());
						if (am != null) {
							return am;
						}

						// The body is the description followed by the image text the helper built,
						// and the uploaded image ids are passed as well. The literal "0" and the
						// empty string are passed in their positions as given.
						return application.getZhiyueModel().postSecondHand(
								secondHandTougaoDraft.getPostText() + helper.imageText, helper.imageId, "0",
								secondHandTougaoDraft.getTitle(), "", secondHandTougaoDraft.getLoc(),
								secondHandTougaoDraft.getTarget(), useContact, secondHandTougaoDraft.getTagId(),
								secondHandTougaoDraft.getEntry(), secondHandTougaoDraft.getIssueId(),
								secondHandTougaoDraft.getTypeId(), String.valueOf(secondHandTougaoDraft.getTradeType()),
								secondHandTougaoDraft.getSalePrice(), secondHandTougaoDraft.getOldPrice(),
								secondHandTougaoDraft.getQualityLevel());
					}

					@Override
					public void onPostExecute(boolean success, ActionMessage am) {
						btnHeaderRight.setClickable(true);
						// The score dialog is shown on the activity ActivityManager reports as
						// top; if there is none, nothing is shown and this activity does not
						// finish.
						Activity top = ActivityManager.getInstance().getTopActivity();
						if (top != null) {
							if (success) {
								FirstOperationScoreDialog postScoreDialog = new FirstOperationScoreDialog(top,
										FirstOperationScoreDialog.OperationType.POST, null);
								postScoreDialog.show(null, null);
								if (am instanceof SecondHandPostActionMessage) {
									SecondHandPostActionMessage msg = (SecondHandPostActionMessage) am;
									SecondHandPostActionMessage.Share share = msg.getData();
									// Reuses the launching intent as the result and adds the share
									// data, the parent type id and name, and the trade type; other
									// message types finish without setting a result.
									Intent intent = getIntent();
									intent.putExtra("share", share);
									intent.putExtra("typeId",
											secondHandTougaoDraft.getParentTypeId());
									intent.putExtra("typeName",
											secondHandTougaoDraft.getTypeName());
									intent.putExtra("tradeType",
											secondHandTougaoDraft.getTradeType());
									setResult(RESULT_OK, intent);
								}
								// Calls the base class finish directly and skips this class's
								// finish override, so the draft is not handed to the base field on
								// a successful post.
								SecondHandSaleTougaoActivity.super.finish();
							}
						}
					}
				});
		task.execute();

	}

	@Override
	protected void cancelDialog() {
	}

	@Override
	protected void deleteDraft() {
		// Only leaves the screen; nothing is removed from the draft manager here.
		back();
	}

	@Override
	protected void saveDraft() {
		// Saves the draft with the current form values. The image caching runs in the background
		// while back() runs at once, without waiting for it.
		application.getDraftManager().addDraft(updateDraft());
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				for (int i = 0; i < secondHandTougaoDraft.getImages().size(); i++) {
					application.getCache().putImage(secondHandTougaoDraft.getImages().get(i).getPath());
				}
				return null;
			}
		}.execute();
		back();
	}

	private void showExposurePop() {
		if (exposurePop == null) {
			View view = getLayoutInflater().inflate(R.layout.layout_exposure_pop, null);
			view.findViewById(R.id.iv_lep_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exposurePop.dismiss();
				}
			});
			// Full-screen and focusable (the last argument); the zero-colour drawable gives it a
			// transparent background.
			exposurePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			exposurePop.setTouchable(true);
			exposurePop.setBackgroundDrawable(new ColorDrawable(0x0000000));
		}
		exposurePop.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	protected boolean checkVailid() {
		// Checks run in order: category, title, description, images, then the prices when not
		// free. The first failure shows its notice and stops. The category check reads tvSort's
		// text, not the draft's typeId.
		if (StringUtils.isBlank(tvSort.getText().toString().trim())) {
			notice("请选择分类");
			return false;
		}
		if (StringUtils.isBlank(etTitle.getText().toString().trim())) {
			notice("请填写商品标题");
			return false;
		}
		if (StringUtils.isBlank(etDesc.getText().toString().trim())) {
			notice("请填写商品描述");
			return false;
		}
		if (gridImageController.isEmpty()) {
			notice("请选择图片");
			return false;
		}
		if (!isFree) {
			if (StringUtils.isBlank(tvPrice.getText().toString().trim())) {
				notice("请输入卖价");
				return false;
			}

			// A true result means the sale price is above the original price, so the form is
			// rejected.
			if (checkPriceLegal()) {
				notice("卖价不能超过原价");
				return false;
			}
		}

		return true;
	}

	/**
	 * 验证价格是否合法
	 * 
	 * @return 卖价超过原价时返回 true
	 */
	private boolean checkPriceLegal() {
		// Compares only when both prices parse above zero. For example, original "100.00" and sale
		// "120.00" give true, while a blank or zero original price gives false and any sale price
		// passes.
		if (!isFree && !StringUtils.isBlank(secondHandTougaoDraft.getOldPrice())
				&& NumberUtils.floatValueOf(secondHandTougaoDraft.getOldPrice()) > 0
				&& !StringUtils.isBlank(secondHandTougaoDraft.getSalePrice())
				&& NumberUtils.floatValueOf(secondHandTougaoDraft.getSalePrice()) > 0) {
			if (NumberUtils.floatValueOf(secondHandTougaoDraft.getOldPrice()) < NumberUtils
					.floatValueOf(secondHandTougaoDraft.getSalePrice())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_shstg_tip_close:
			// Stores the closed state for the current user id, matching what showTips reads.
			application.getBaseUserSettings().setFunctionNotice(application.getZhiyueModel().getUserId(),
					FUNC_TIP_CLOSE, true);
			llTIps.setVisibility(View.GONE);
			break;
		case R.id.tv_shstg_tips:
			showExposurePop();
			break;
		case R.id.tv_shstg_sort:
			if (selectSortPopupWindow == null) {
				// The popup is created once with iloadListData, which fetches parent and child
				// categories; the select listener is set again on every tap.
				selectSortPopupWindow = new SelectSortPopupWindow(getActivity(), iloadListData);
			}
			selectSortPopupWindow.setSortsubSelectListener(new SelectSortPopupWindow.SortsubSelectListener() {

				@Override
				public void onSelect(IdNameMeta parentData, IdNameMeta data) {
					// Stores the child id as typeId and the parent id as parentTypeId, and shows
					// the child name, which reloadData later shows from subTypeName.
					tvSort.setText(data.getName());
					secondHandTougaoDraft.setTypeId(data.getId());
					secondHandTougaoDraft.setParentTypeId(parentData.getId());// 分类Id
					secondHandTougaoDraft.setTypeName(parentData.getName());// 父级类别名称
					secondHandTougaoDraft.setSubTypeName(data.getName());// 子级类别名称
				}
			});
			selectSortPopupWindow.showPop(tvSort);
			// The arrow shows up while the popup is open, and the dismiss listener below turns it
			// back down when it closes, including the dismiss in onScroll.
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
		case R.id.ll_shstg_price:
			new CuttPriceEditDialog(getActivity(), getActivity().getLayoutInflater(),
					new CuttPriceEditDialog.PriceCallback() {

				@Override
				public void onPrice(double price) {
					// Accepts 0 to 9999999 inclusive. For example, 12.5 is formatted once and the
					// same string goes to both the view and the draft, which keeps the view and
					// draft prices equal for checkPriceLegal.
					if (price < 0 || price > 9999999) {
						notice("输入价格应在0~9999999之间");
					} else {
						tvPrice.setText(StringUtils.formatPrice(price));
						secondHandTougaoDraft.setSalePrice(StringUtils.formatPrice(price));
					}
				}
			}).createDialog(0f);
			break;

		case R.id.ll_shstg_origin_price:
			new CuttPriceEditDialog(getActivity(), getActivity().getLayoutInflater(),
					new CuttPriceEditDialog.PriceCallback() {

				@Override
				public void onPrice(double price) {
					if (price < 0 || price > 9999999) {
						notice("输入价格应在0~9999999之间");
					} else {
						tvOriginPrice.setText(StringUtils.formatPrice(price));
						secondHandTougaoDraft.setOldPrice(StringUtils.formatPrice(price));
					}

				}
			}).createDialog(0f);
			break;

		case R.id.ll_shstg_qualityLevel:
			if (wheelSelectPopupwindow == null) {
				wheelSelectPopupwindow = new WheelSelectPopupwindow(getActivity());
			}
			wheelSelectPopupwindow.setOnWheelSelectListener(new WheelSelectPopupwindow.OnWheelSelectListener() {
				@Override
				public void onSelect(IdNameMeta data) {
					tvQualityLevel.setText(data.getName());
					secondHandTougaoDraft.setQualityLevel(data.getId());// 成色Id
					secondHandTougaoDraft.setQualityLevelDesc(data.getName());// 成色描述
				}
			});
			ArrayList<IdNameMeta> datas = new ArrayList<IdNameMeta>();
			String[] array = getResources().getStringArray(R.array.quality_level);
			// Builds ids "1" to "10" named from quality_level entries 0 to 9, so that array needs
			// at least ten entries.
			for (int i = 1; i <= 10; i++) {
				datas.add(new IdNameMeta(String.valueOf(i), array[i - 1]));
			}
			wheelSelectPopupwindow.showPop(getWindow().getDecorView(), datas);
			break;
		case R.id.ll_shstg_contact:
			// Opens the contact editor with true and 5 as arguments.
			TougaoContactEditActivity.start(getActivity(), true, 5);
			break;
		}
	}

	private SecondHandTougaoDraft updateDraft() {
		// Unlike doPost, the title and description here are stored untrimmed.
		String title = etTitle.getText().toString();
		String desc = etDesc.getText().toString();
		if (secondHandTougaoDraft != null) {
			secondHandTougaoDraft.setImages(gridImageController.getImageInfos());
			secondHandTougaoDraft.setPostText(desc);
			secondHandTougaoDraft.setTitle(title);
		}
		String contactName = "";
		String contactAddr = "";
		String contactTel = "";
		// Contact fields are copied only when useContact is 1; otherwise the draft's contact is
		// cleared to empty strings.
		if (useContact == 1) {
			contactName = tvContactName.getText().toString();
			contactAddr = tvContactAddr.getText().toString();
			contactTel = tvContactTel.getText().toString();
		}
		if (secondHandTougaoDraft.getContact() == null) {
			// Creates the contact on first save with an empty first argument; later calls change
			// the existing object in place.
			secondHandTougaoDraft.setContact(new Contact("", contactName, contactAddr, contactTel));
		} else {
			secondHandTougaoDraft.getContact().setName(contactName);
			secondHandTougaoDraft.getContact().setAddress(contactAddr);
			secondHandTougaoDraft.getContact().setPhone(contactTel);
		}
		return secondHandTougaoDraft;
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		// Only passes the call on to super; the draft is saved by the single-bundle overload
		// below.
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Refreshes the draft from the views before serializing it. If JSON writing fails, the
		// keys that were not yet stored are missing, and loadFromSaved then skips them as blank.
		updateDraft();
		try {
			String shsTougao = JsonWriter.writeValue(secondHandTougaoDraft);
			String imageInfo = JsonWriter.writeValue(gridImageController.getImageInfos());
			outState.putString(BOUNDLE_ARTICLE_DRAFT, shsTougao);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, imageInfo);
		} catch (JsonFormaterException e) {
		}
	}

	@Override
	public void finish() {
		// Hands the current draft to the base class's draft field before the base finish runs.
		draft = secondHandTougaoDraft;
		super.finish();
	}

	/**
	 * 初始化加载数据
	 */
	private void reloadData() {
		// Only non-blank draft values replace the view text, so empty fields keep the layout's
		// default text.
		String title = null;
		String desc = null;
		String salePrice = null;
		String oldPrice = null;
		String typeName = null;
		String subTypeName = null;
		String qualityLevel = null;
		if (secondHandTougaoDraft != null) {
			title = secondHandTougaoDraft.getTitle();
			desc = secondHandTougaoDraft.getPostText();
			salePrice = secondHandTougaoDraft.getSalePrice();
			oldPrice = secondHandTougaoDraft.getOldPrice();
			typeName = secondHandTougaoDraft.getTypeName();
			subTypeName = secondHandTougaoDraft.getSubTypeName();
			qualityLevel = secondHandTougaoDraft.getQualityLevelDesc();
		}
		if (StringUtils.isNotBlank(title)) {
			etTitle.setText(title);
		}
		if (StringUtils.isNotBlank(desc)) {
			etDesc.setText(desc);
		}
		if (StringUtils.isNotBlank(salePrice)) {
			tvPrice.setText(salePrice);
		}
		if (StringUtils.isNotBlank(oldPrice)) {
			tvOriginPrice.setText(oldPrice);
		}
		if (StringUtils.isNotBlank(subTypeName)) {
			tvSort.setText(subTypeName);
		}
		if (StringUtils.isNotBlank(qualityLevel)) {
			tvQualityLevel.setText(qualityLevel);
		}
		// Free drafts put the switch in the false position and priced drafts in the true position.
		if (secondHandTougaoDraft.isFree()) {
			vlSwitch.switchOn(false);
		} else {
			vlSwitch.switchOn(true);
		}

	}

	/**
	 * 首次从intent拿数据
	 */
	private void loadFromIntent() {
		// If the intent carries no JSON or parsing fails, the draft stays null and the images are
		// left unchanged.
		Intent src = getIntent();
		String json = PublishActivityFactory.getJson(src);
		if (json != null) {
			try {
				secondHandTougaoDraft = metaParser.toSecondHandTougaoDraft(json);
				gridImageController.setImageInfos(secondHandTougaoDraft.getImages());
				gridImageController.setGridList();
			} catch (DataParserException e) {
			}
		}
	}

	private void loadFromSaved(Bundle savedInstanceState) {
		// Restores the draft and then the image grid from their separate keys; the grid uses the
		// saved image list, not the draft's own image list.
		String artileDraft = savedInstanceState.getString(BOUNDLE_ARTICLE_DRAFT);
		if (StringUtils.isNotBlank(artileDraft)) {
			try {
				secondHandTougaoDraft = metaParser.toSecondHandTougaoDraft(artileDraft);
			} catch (DataParserException e) {
			}
		}

		String imageInfo = savedInstanceState.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(imageInfo)) {
			try {
				gridImageController.setImageInfos(metaParser.toLocalImgInfos(imageInfo));
				gridImageController.setGridList();
			} catch (DataParserException e) {
			}
		}
		// Fills the contact row from the restored draft; the first argument is true only when the
		// name is non-blank.
		initContactInfo(StringUtils.isNotBlank(secondHandTougaoDraft.getContact().getName()),
				secondHandTougaoDraft.getContact().getName(), secondHandTougaoDraft.getContact().getAddress(),
				secondHandTougaoDraft.getContact().getPhone());
	}

	@Override
	public void switchOn() {
		// Sale mode copies the prices back from the text views. For example, a sale price of 50,
		// then switching to free (draft "0.00"), then back to sale gives 50 again, because
		// switchOff leaves the views untouched.
		ivSwitchIcon.setImageResource(R.drawable.icon_sale);
		tvfree.setVisibility(View.GONE);
		llSale.setVisibility(View.VISIBLE);
		tvSwitchFree.setTextColor(getResources().getColor(R.color.iOS7_c__district));
		tvSwitchSale.setTextColor(getResources().getColor(R.color.iOS7_a__district));
		isFree = false;
		secondHandTougaoDraft.setSalePrice(tvPrice.getText().toString().trim());
		secondHandTougaoDraft.setOldPrice(tvOriginPrice.getText().toString().trim());
		secondHandTougaoDraft.setFree(isFree);

	}

	@Override
	public void switchOff() {
		// Free mode hides the price rows and stores "0.00" for both prices in the draft, while the
		// text views keep their values.
		ivSwitchIcon.setImageResource(R.drawable.icon_free);
		tvfree.setVisibility(View.VISIBLE);
		llSale.setVisibility(View.GONE);
		tvSwitchFree.setTextColor(getResources().getColor(R.color.iOS7_a__district));
		tvSwitchSale.setTextColor(getResources().getColor(R.color.iOS7_c__district));
		isFree = true;
		secondHandTougaoDraft.setSalePrice("0.00");
		secondHandTougaoDraft.setOldPrice("0.00");
		secondHandTougaoDraft.setFree(isFree);
	}

	@Override
	public void onScroll(VerticalScrollView sv, int l, int t, int oldl, int oldt) {
		// Any scroll closes an open category popup so it does not stay over the moving form.
		if (selectSortPopupWindow != null) {
			if (selectSortPopupWindow.isShowing()) {
				selectSortPopupWindow.dismiss();
			}
		}

	}

	/**
	 * 分类异步加载器
	 */
	SelectSortPopupWindow.IloadListData iloadListData = new SelectSortPopupWindow.IloadListData() {

		/**
		 * 加载分类父类列表
		 */
		@Override
		public void loadSortList(final GenericListController sortController, final View emptyTip,
				final View contentView) {
			// Loads the parent categories into the popup's list. An exception, a null list or an
			// empty list shows emptyTip and hides contentView instead.
			new GenericAsyncTask<List<IdNameMeta>>() {

				@Override
				protected void query(GenericAsyncTask<List<IdNameMeta>>.Result result) throws Exception {
					result.result = secondHandManager.getSortList();
				}
			}.setCallback(new GenericAsyncTask.Callback<List<IdNameMeta>>() {

				@Override
				public void onBegin() {
				}

				@Override
				public void handle(Exception ex, List<IdNameMeta> up, int type) {
					if (ex == null && up != null && up.size() > 0)
						sortController.setData(up);
					else {
						emptyTip.setVisibility(View.VISIBLE);
						contentView.setVisibility(View.GONE);
					}

				}
			}).execute();
		}

		/**
		 * 加载分类子类列表
		 */
		@Override
		public void loadSortSubList(final GenericListController sortSubController, final IdNameMeta sortData) {
			// Loads the children of sortData. The exception is not checked, and a null or empty
			// result makes the parent its own only child, so choosing it sets typeId and
			// parentTypeId to the same id.
			new GenericAsyncTask<List<IdNameMeta>>() {

				@Override
				protected void query(GenericAsyncTask<List<IdNameMeta>>.Result result) throws Exception {
					result.result = secondHandManager.getSortSubList(sortData.getId());
				}
			}.setCallback(new GenericAsyncTask.Callback<List<IdNameMeta>>() {

				@Override
				public void onBegin() {
				}

				@Override
				public void handle(Exception ex, List<IdNameMeta> up, int type) {
					if (up != null && up.size() > 0)
						sortSubController.setData(up);
					else {
						List<IdNameMeta> meta = new ArrayList<IdNameMeta>();
						meta.add(sortData);
						sortSubController.setData(meta);
					}

				}
			}).execute();
		}
	};

}
