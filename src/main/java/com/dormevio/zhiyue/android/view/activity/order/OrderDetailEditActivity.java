/*
 * Form for creating a new shop or editing an existing one; it hands the entered data to a preview
 * screen that does the actual publish. onCreate reads the launch extras and sets up the icon
 * picker and the two opening-hour pickers. For a new shop it pre-fills the phone from the
 * signed-in user; for an existing one it loads the shop through loadShop and setData, which fill
 * lat, lng, createTime, imageId and clipId for later use by gotoPreview. gotoPreview validates the
 * form and forwards every field. onActivityResult handles both the preview's answer and the picked
 * icon image.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建或修改店铺: 填写店铺信息后进入预览页(OrderProductPreviewActivity)发布或保存。
 * 预览页以RESULT_OK返回时本页也以RESULT_OK结束。
 */
public class OrderDetailEditActivity extends FrameActivity {

	static final String ITEM_ID = "ITEM_ID";
	static final String CLIP_ID = "CLIP_ID";
	static final String TAG_ID = "TAG_ID";
	static final String FOR_GROUP = "FOR_GROUP";

	/**
	 * The three request codes must stay distinct, because onActivityResult tells the preview
	 * result apart from the two picture results by code alone.
	 */
	static final int REQUEST_PREVIEW = 1;
	static final int TAKE_PICTURE_FLAG = 2;
	static final int PEEK_PICTURE_FLAG = 3;

	String itemId;
	String clipId;
	String tagId;
	/**
	 * 为了发布团购商品而创建店铺: 创建成功后打开我的店铺列表去添加团购商品
	 */
	boolean forGroup;

	/**
	 * Defaults to the moment the screen opened; setData replaces it with the stored creation time
	 * when an existing shop is loaded.
	 */
	long createTime;
	String lat;
	String lng;
	/**
	 * Path of the shop's existing icon, kept so the preview can reuse it when no new picture is
	 * picked.
	 */
	String imageId;
	/**
	 * Picture chosen on this screen; when it is non-null gotoPreview passes a null image id so the
	 * preview uses this draft instead.
	 */
	ImageDraftImpl imageDraft;
	ArrayList<ImageDraftImpl> extraImageDrafts;

	PictureDialogController pictureDialogController;
	ZhiyueScopedImageFetcher imageFetcher;

	public static void start(Context context, String itemId, int requestCode) {
		Intent intent = new Intent(context, OrderDetailEditActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and no
		// result can come back in that case.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void start(Activity activity, String itemId, String clipId, String tagId, int requestCode) {
		Intent intent = new Intent(activity, OrderDetailEditActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(CLIP_ID, clipId);
		intent.putExtra(TAG_ID, tagId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * @param fromStreet 从商品街进入, 不限定栏目
	 * @param forGroup 为了发布团购商品而创建店铺
	 */
	public static void start(Activity activity, String itemId, boolean fromStreet, boolean forGroup, int requestCode) {
		Intent intent = new Intent(activity, OrderDetailEditActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(FOR_GROUP, forGroup);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_edit);

		itemId = getIntent().getStringExtra(ITEM_ID);
		clipId = getIntent().getStringExtra(CLIP_ID);
		tagId = getIntent().getStringExtra(TAG_ID);
		forGroup = getIntent().getBooleanExtra(FOR_GROUP, false);
		createTime = System.currentTimeMillis();

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		// The picture request codes are handed to the controller so camera and gallery results
		// come back to onActivityResult under those codes.
		pictureDialogController = new PictureDialogController(getActivity(), application.getSystemManager(),
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		final PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(getActivity(),
				pictureDialogController);
		findViewById(R.id.shop_icon_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picture dialog starting from an empty selection.
				pictureDialogBuilder.show(false, 1, new ArrayList<ImageDraftImpl>(0));
			}
		});

		// The default times only seed the picker when a row is empty; they are not written into
		// the row until the user confirms a choice.
		initTimeRow(R.id.shop_open_time, "9:00");
		initTimeRow(R.id.shop_close_time, "21:00");

		((TextView) findViewById(R.id.btn_ok)).setText(R.string.next);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPreview();
			}
		});

		// A blank item id means a new shop; any other value means edit mode and triggers a load.
		if (StringUtils.isBlank(itemId)) {
			setHeaderTitle(R.string.shop_create_title);
			String phone = application.getZhiyueModel().getUser() != null
					? application.getZhiyueModel().getUser().getPhone() : null;
			if (StringUtils.isNotBlank(phone)) {
				((EditText) findViewById(R.id.shop_phone)).setText(phone);
			}
		} else {
			setHeaderTitle(R.string.shop_edit_title);
			loadShop(application);
		}
	}

	private void initTimeRow(int viewId, final String defaultTime) {
		final TextView timeView = (TextView) findViewById(viewId);
		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with an empty close-time row the picker opens at "21:00"; once a time
				// is confirmed, the picker reopens at that value.
				String current = timeView.getText().toString();
				ShopTimePickerDialog.createDialog(getActivity(), getLayoutInflater(),
						StringUtils.isBlank(current) ? defaultTime : current,
						new ShopTimePickerDialog.ConfirmCallback() {
							@Override
							public void handle(String hourMin) {
								timeView.setText(hourMin);
							}
						});
			}
		});
	}

	private void loadShop(ZhiyueApplication application) {
		// The cached list of the user's own shops is tried first, so no request is made when the
		// shop is already known.
		OrderItemMeta meta = application.getZhiyueModel().getOrderManagers().getOrderDefinedListManager()
				.findOrderItem(itemId);
		if (meta != null) {
			setData(meta);
			return;
		}
		new OrderAsyncTask(application.getZhiyueModel()).getOrderInfo(itemId, true,
				new OrderAsyncTask.OrderItemCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderItemMeta result) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// Without a shop to edit the screen cannot continue, so it closes after
						// reporting the problem.
						if (e != null || result == null) {
							Notice.noticeException(getActivity(), e);
							finish();
						} else {
							setData(result);
						}
					}
				});
	}

	private void setData(OrderItemMeta meta) {
		// OrderShopInfo wraps the meta and supplies the value for each field below.
		OrderShopInfo shopInfo = new OrderShopInfo(meta);
		((EditText) findViewById(R.id.shop_title)).setText(shopInfo.getOrderTitle());
		((EditText) findViewById(R.id.shop_desc)).setText(shopInfo.getOrderMemo());
		((EditText) findViewById(R.id.shop_owner_name)).setText(shopInfo.getOwnerName());
		((EditText) findViewById(R.id.shop_phone)).setText(shopInfo.getOwnerPhone());
		((EditText) findViewById(R.id.shop_address)).setText(shopInfo.getOwnerAddress());
		((EditText) findViewById(R.id.shop_owner_memo)).setText(shopInfo.getOwnerMemo());
		((TextView) findViewById(R.id.shop_open_time)).setText(shopInfo.getShopHoursBegin());
		((TextView) findViewById(R.id.shop_close_time)).setText(shopInfo.getShopHoursEnd());
		((CheckBox) findViewById(R.id.shop_can_message)).setChecked(shopInfo.isCanMessage());
		lat = shopInfo.getLat();
		lng = shopInfo.getLng();
		createTime = shopInfo.getCreateTime();
		// A clip id given at launch takes precedence; the shop's own clip id is used only when
		// none was passed.
		if (StringUtils.isBlank(clipId)) {
			clipId = meta.getClipId();
		}
		if (shopInfo.getPics() != null) {
			// Copied into a new list that is passed to the preview as the extra images.
			extraImageDrafts = new ArrayList<ImageDraftImpl>(shopInfo.getPics());
		}
		ImageDraftImpl icon = shopInfo.getIcon();
		if (icon != null && StringUtils.isNotBlank(icon.getPath())) {
			imageId = icon.getPath();
			imageFetcher.loadImage(imageId, (ImageView) findViewById(R.id.shop_icon));
		}
	}

	private String text(int viewId) {
		return ((TextView) findViewById(viewId)).getText().toString().trim();
	}

	private void gotoPreview() {
		String title = text(R.id.shop_title);
		String phone = text(R.id.shop_phone);
		String openTime = text(R.id.shop_open_time);
		String closeTime = text(R.id.shop_close_time);
		// Checks run in this order: title, phone, then both times; the first failure shows its
		// notice and stops without opening the preview.
		if (StringUtils.isBlank(title)) {
			notice(R.string.shop_title_empty);
			return;
		}
		if (StringUtils.isBlank(phone)) {
			notice(R.string.shop_phone_empty);
			return;
		}
		if (StringUtils.isBlank(openTime) || StringUtils.isBlank(closeTime)) {
			notice(R.string.shop_time_empty);
			return;
		}
		// 新店铺没有位置时使用当前定位
		if (StringUtils.isBlankLoc(lat, lng) && getLocation() != null) {
			lat = Double.toString(getLocation().getLatitude());
			lng = Double.toString(getLocation().getLongitude());
		}
		// 重新选了图标时上传新图, 否则沿用原来的图片id
		String previewImageId = imageDraft != null ? null : imageId;
		OrderPreviewActivityFactory.startForResult(getActivity(), itemId, title, text(R.id.shop_desc),
				text(R.id.shop_owner_name), phone, text(R.id.shop_address), text(R.id.shop_owner_memo),
				openTime, closeTime, ((CheckBox) findViewById(R.id.shop_can_message)).isChecked(), lat, lng,
				createTime, imageDraft, previewImageId, extraImageDrafts, clipId, tagId, REQUEST_PREVIEW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PREVIEW) {
			if (resultCode == Activity.RESULT_OK) {
				// When the screen was opened to create a shop for a group product and a new shop
				// was just created, the shop list is opened so the user can go on to add that
				// product.
				if (forGroup && StringUtils.isBlank(itemId)) {
					OrderListActivity.start(getActivity(), true);
				}
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if ((requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG)
				&& resultCode == Activity.RESULT_OK) {
			// Only the first returned image is used, because a shop has a single icon.
			List<ImageDraftImpl> images = pictureDialogController.onActivityResult(requestCode, resultCode, data);
			if (images != null && images.size() > 0 && images.get(0) != null) {
				imageDraft = images.get(0);
				final ImageView iconView = (ImageView) findViewById(R.id.shop_icon);
				// The picture is decoded at the icon view's current size; a null bitmap is
				// reported as a failed selection.
				imageFetcher.loadLocalImage(imageDraft.getPath(), iconView.getWidth(), iconView.getHeight(), iconView,
						new ImageWorker.ImageQuery.Callback() {
							@Override
							public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
								if (bitmap == null) {
									notice(R.string.select_image_fail);
								}
							}
						});
			} else {
				notice(R.string.select_image_fail);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps held by the icon row's image views when the screen is destroyed.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.shop_icon_row));
	}
}
