/*
 * Previews a shop item built from the launching Intent's extras and submits it as a new item or as
 * an update to an existing one. onCreate reads the fields and chooses publish or save mode by
 * whether orderItemId is blank, and initActivityView then starts an async fetch of order defaults.
 * DefaultsCallback fills selectedOrderFieldMetas, builds an OrderShopInfo for the view controller
 * and only then wires the confirm button. submit sends a define or update request, and
 * UpdateOrderCallback either offers a retry dialog that calls submit again, or reports success,
 * marks a user without a shop as having one, and finishes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.street.StreetController;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class OrderProductPreviewActivity extends FrameActivity {
	protected static final int REQUEST_CODE_MEMBER = 8;
	String orderItemId;

	String orderTitle;
	Button btnConfirm;
	String orderMemo;
	/**
	 * In create mode createTime becomes the current time and updateTime is -1. In edit mode
	 * createTime comes from the Intent and updateTime becomes the current time.
	 */
	long createTime;
	long updateTime;
	String ownerName;
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;
	String ownerMemo;
	boolean ownerCanMessage;
	ImageDraftImpl imageDraft;
	List<ImageDraftImpl> extraImageDrafts = null;
	String clipId;
	String openTime;
	String closeTime;
	String lat;
	String lng;
	String imageId;

	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;

	OrderAsyncTask orderAsyncTask;

	OrderPreviewViewController controller;
	OrderPreviewCouponMemberView couponMemberView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		Intent intent = getIntent();
		orderItemId = OrderPreviewActivityFactory.getOrderItemId(intent);
		orderTitle = OrderPreviewActivityFactory.getOrderTitle(intent);
		orderMemo = OrderPreviewActivityFactory.getOrderMemo(intent);
		ownerName = OrderPreviewActivityFactory.getOwnerName(intent);
		// The nickname comes from the logged-in user, not from the Intent.
		ownerNickName = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getUser().getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(intent);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(intent);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(intent);
		openTime = OrderPreviewActivityFactory.getOpenTime(intent);
		closeTime = OrderPreviewActivityFactory.getCloseTime(intent);
		ownerCanMessage = OrderPreviewActivityFactory.getCanMessage(intent);
		lat = OrderPreviewActivityFactory.getLat(intent);
		lng = OrderPreviewActivityFactory.getLng(intent);
		createTime = OrderPreviewActivityFactory.getCreateTime(intent);
		// A blank orderItemId means a new item, so the confirm button reads publish. Otherwise an
		// existing item is being edited and the button reads save.
		if (StringUtils.isBlank(orderItemId)) {
			createTime = System.currentTimeMillis();
			updateTime = -1;
			Button mBtnConfirm=(Button) findViewById(R.id.btn_confirm);
			mBtnConfirm.setText(R.string.order_confirm_publish);
		} else {
			createTime = OrderPreviewActivityFactory.getCreateTime(intent);
			updateTime = System.currentTimeMillis();
			Button mBtnConfirm=(Button) findViewById(R.id.btn_confirm);
			mBtnConfirm.setText(R.string.order_save);
		}

		
		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();

		if (OrderPreviewActivityFactory.hasImageDraft(intent)) {
			imageDraft = OrderPreviewActivityFactory.getImageDraft(intent);

		} else {
			imageDraft = null;
		}

		// An explicit image id extra wins. Otherwise a remote draft's path serves as the id, and a
		// local draft or no draft gives an empty id, so submit falls back to passing imageDraft
		// itself.
		if (OrderPreviewActivityFactory.hasImageId(intent)) {
			imageId = OrderPreviewActivityFactory.getImageId(intent);
		} else {
			if (imageDraft != null) {
				if (imageDraft.isLocal()) {
					imageId = "";
				} else {
					imageId = imageDraft.getPath();
				}
			} else {
				imageId = "";
			}
		}

		if (OrderPreviewActivityFactory.hasExtraImageDraft(intent)) {
			extraImageDrafts = OrderPreviewActivityFactory
					.getExtraImageDraft(intent);
		}

		clipId = OrderPreviewActivityFactory.getClipId(intent);
 
		// The controller must exist before initActivityView, because DefaultsCallback calls its
		// initView.
		controller = new OrderPreviewViewController(getActivity(),
				((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(), false, false, true, false,
				false, false, false, 0);
		couponMemberView = new OrderPreviewCouponMemberView(getActivity(),
				findViewById(R.id.lay_order_coupon));
		initActivityView();
	}

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplicationContext())
						.getZhiyueModel());
		// The confirm button gets its click listener only inside a successful defaults response,
		// so nothing can be submitted before the defaults arrive or after they fail.
		orderAsyncTask.getDefaults(new DefaultsCallback());
	}

	/**
	 * A new item goes to defineSimpleOrder with the draft and the Intent's tag id. An edit goes to
	 * updateSimpleOrder, passing the existing imageId when it is non-blank and the imageDraft
	 * otherwise.
	 */
	private void submit() {
		if (StringUtils.isBlank(orderItemId)) {
			orderAsyncTask.defineSimpleOrder(ownerName, ownerPhone, null, null,
					ownerAddress, ownerMemo, selectedOrderFieldMetas,
					orderTitle, orderMemo, imageDraft, clipId,
					OrderPreviewActivityFactory.getTagId(getIntent()),
					openTime, closeTime, ownerCanMessage, extraImageDrafts,
					lat, lng, new UpdateOrderCallback());
		} else {
			if (StringUtils.isNotBlank(imageId)) {
				orderAsyncTask.updateSimpleOrder(ownerName, ownerPhone, null,
						null, ownerAddress, ownerMemo, selectedOrderFieldMetas,
						orderTitle, orderMemo, orderItemId, imageId, clipId,
						"", openTime, closeTime, ownerCanMessage,
						extraImageDrafts, lat, lng, new UpdateOrderCallback());
			} else {

				orderAsyncTask.updateSimpleOrder(ownerName, ownerPhone, null,
						null, ownerAddress, ownerMemo, selectedOrderFieldMetas,
						orderTitle, orderMemo, orderItemId, imageDraft,
						clipId, "", openTime, closeTime, ownerCanMessage,
						extraImageDrafts, lat, lng, new UpdateOrderCallback());
			}
		}
	}

	/**
	 * Called only from DefaultsCallback after the view is filled. A later call replaces the
	 * earlier listener.
	 */
	private void initActivityBtn() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				submit();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.recycleView();
	}



	/**
	 * Confirming the dialog resubmits with the same field values, because submit reads only the
	 * activity's fields.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry), true,
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						submit();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception exception, OrderDefaultsMeta result) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (exception != null) {
				Notice.noticeException(getActivity(), exception);
			} else {
				// The default fields are appended to the same list that submit sends with the
				// order.
				List<OrderFieldMeta> defaultFields = result.getFields();
				for (int i = 0; i < defaultFields.size(); i++) {
					OrderFieldMeta orderFieldValue = defaultFields.get(i);
					selectedOrderFieldMetas.add(orderFieldValue);
				}

				String ownerId = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getUserId();

			ClipMetaList lst = ((ZhiyueApplication) getApplication())
					.getZhiyueModel().getAppClips();
			// The clip is looked up first in the app's loaded clips and then through
			// StreetController. If neither finds it, the name stays at the no_any string.
			ClipMeta clip = null;
			if (lst != null) {
				clip = lst.getClip(clipId);
			}
			if (clip == null) {
				clip = StreetController.getClipMeta(clipId);
			}
			String clipName = getString(R.string.no_any);
			if (clip != null) {
				clipName = clip.getName();
			}
			String tagId=OrderPreviewActivityFactory.getTagId(getIntent());
			// Like the lookup above, this uses the app's clips only when they are loaded.
			String tagName = lst != null ? lst.getTagName(clipId, tagId) : null;//当前贴子的类别
			// A non-blank imageId takes precedence over the draft. mainIcon stays null when
			// neither is present.
			ImageDraftImpl mainIcon=null;
			if (StringUtils.isNotBlank(imageId)) {
				mainIcon=new ImageDraftImpl(imageId,false);
			}
			else if(imageDraft!=null){
				mainIcon=imageDraft;
			}
			

				OrderShopInfo shop = new OrderShopInfo(null, orderTitle,
						orderMemo, createTime, updateTime, clipName,tagName,
						ownerId, ownerName, ownerNickName, ownerPhone,
						ownerAddress, ownerMemo, ownerCanMessage, mainIcon,
						lat, lng, openTime, closeTime, extraImageDrafts);
				
				controller.initView(shop);
				
				couponMemberView
						.setData(orderItemId, "0", null, false, "", null, 8);
				initActivityBtn();
			}
		}
	}

	class UpdateOrderCallback implements OrderAsyncTask.OrderItemCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// Disabling the button blocks a second submission while the request runs. It is
			// re-enabled only on failure, because success finishes the activity.
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception exception, OrderItemMeta result) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);

			if (exception != null) {
				Notice.noticeException(getActivity(), exception);
				btnConfirm.setEnabled(true);
				onPostFail();
			} else {

				// A status of 11 shows order_create_success. Any other result, null included,
				// shows action_success.
				if (result != null && result.getStatus() == 11) {
					notice(R.string.order_create_success);
				} else {
					notice(R.string.action_success);
				}
				// The result is set before finish so the launching activity receives RESULT_OK.
				setResult(RESULT_OK);
				ZhiyueApplication app = (ZhiyueApplication) getApplication();
				User user = app.getZhiyueModel().getUser();
				if (user != null) {
					// The first successful submission by a user recorded as having no shop flips
					// that flag and notifies the app of the user change.
					if (user.getShop() == User.USER_NOT_CREATED_SHOP) {
						app.getZhiyueModel().getUserManager()
								.updateUserShop(User.USER_HAVE_CREATED_SHOP);
						app.onUserChanged();
					}
				}
				finish();
			}
		}
	}

}
