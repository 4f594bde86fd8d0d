/*
 * A form for creating or editing a shop product. The short start opens an empty form with only the
 * ids and the group flag. The long start packs an existing product's fields into extras, which
 * onCreate copies into the form through setData when the product id is non-blank. The type is 2
 * when the group flag is set, else 1 for rush, else 0, and the group section shows for types 1 and
 * 2. Picked pictures are kept in the images list next to a row of thumbnails; submit validates and
 * converts the fields, sends them with createProduct, and finishes with RESULT_OK on success.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 添加或修改店铺中的商品(普通商品、抢购商品或团购商品)。保存成功时以RESULT_OK返回。
 */
public class OrderProductDetailEditActivity extends FrameActivity {

	/**
	 * Intent extra keys written by the start methods and read back in onCreate and setData.
	 */
	static final String PRODUCT_ID = "PRODUCT_ID";
	static final String ITEM_ID = "ITEM_ID";
	static final String IMAGES = "IMAGES";
	static final String NAME = "NAME";
	static final String DESC = "DESC";
	static final String PRICE = "PRICE";
	static final String REGULAR_PRICE = "REGULAR_PRICE";
	static final String STOCK = "STOCK";
	static final String GROUP = "GROUP";
	static final String RUSH = "RUSH";
	static final String GROUP_PRICE = "GROUP_PRICE";
	static final String GROUP_MIN_AMOUNT = "GROUP_MIN_AMOUNT";
	static final String GROUP_MAX_AMOUNT = "GROUP_MAX_AMOUNT";
	static final String GROUP_LIMIT = "GROUP_LIMIT";
	static final String GROUP_START = "GROUP_START";
	static final String GROUP_CLOSE = "GROUP_CLOSE";
	static final String GROUP_NOTICE = "GROUP_NOTICE";
	static final String DELIVERY_TIME = "DELIVERY_TIME";
	static final String DELIVERY_AREA = "DELIVERY_AREA";
	static final String EDITABLE = "EDITABLE";
	static final String OVERRIDE_SHOP = "OVERRIDE_SHOP";

	/**
	 * Request codes for the camera and gallery flows; onActivityResult handles only these two.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	/**
	 * At most six pictures per product. Both the add button and onActivityResult enforce this
	 * limit.
	 */
	static final int MAX_IMAGES = 6;
	/**
	 * Year, month, day, hour and minute, zero-padded to widths 4, 2, 2, 2 and 2, joined by dashes,
	 * a space and a colon.
	 */
	static final String TIME_FORMAT = "%04d-%02d-%02d %02d:%02d";

	/** 商品类型: 0 普通, 1 抢购, 2 团购 */
	int type;
	/**
	 * Blank for a new product. A non-blank id selects the edit title, fills the form from the
	 * extras, and lets a false EDITABLE extra turn OK off.
	 */
	String productId;
	String itemId;
	/**
	 * Forces submit to send the override flag as 1 even when no delivery time or area is filled
	 * in.
	 */
	boolean overrideShop;
	/**
	 * Pictures in display order: existing ones from the extras and newly picked ones. addImage and
	 * the remove dialog change this list and the thumbnail row together, so the two stay in step.
	 */
	ArrayList<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
	/**
	 * Raised in the request's onBegin and lowered in its handle, so taps on OK while a save is
	 * running are ignored.
	 */
	boolean commiting = false;

	PictureDialogController pictureDialogController;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * 新建商品
	 */
	public static void start(Activity activity, String productId, String itemId, String shopImageId, String shopName,
			String shopSalesVolume, String shopScore, boolean canPay, boolean canCash, boolean isGroup,
			int requestCode) {
		// With no extras besides the ids and the group flag, a blank productId gives an empty form
		// titled for creating a product or a group product.
		activity.startActivityForResult(buildIntent(activity, productId, itemId).putExtra(GROUP, isGroup), requestCode);
	}

	/**
	 * 修改已有的商品, 表单中预先填好商品原来的内容
	 */
	public static void start(Activity activity, String productId, String itemId, String shopImageId, String shopName,
			String shopSalesVolume, String shopScore, boolean canPay, boolean canCash, List<ImageInfo> images,
			String name, String desc, String price, String regularPrice, String stock, boolean isPin,
			boolean isGroup, boolean isRush, String groupPrice, int groupMinAmount, int groupMaxAmount,
			int groupLimit, String groupStart, String groupClose, String groupNotice, int deliveryTime,
			String deliveryArea, int groupStatus, boolean editable, boolean overrideShop, int requestCode) {
		Intent intent = buildIntent(activity, productId, itemId);
		// Only non-null images with a non-blank id are kept, and only their ids are put in the
		// intent.
		ArrayList<String> imageIds = new ArrayList<String>();
		if (images != null) {
			for (ImageInfo image : images) {
				if (image != null && StringUtils.isNotBlank(image.getImageId())) {
					imageIds.add(image.getImageId());
				}
			}
		}
		intent.putStringArrayListExtra(IMAGES, imageIds);
		intent.putExtra(NAME, name);
		intent.putExtra(DESC, desc);
		intent.putExtra(PRICE, price);
		intent.putExtra(REGULAR_PRICE, regularPrice);
		intent.putExtra(STOCK, stock);
		intent.putExtra(GROUP, isGroup);
		intent.putExtra(RUSH, isRush);
		intent.putExtra(GROUP_PRICE, groupPrice);
		intent.putExtra(GROUP_MIN_AMOUNT, groupMinAmount);
		intent.putExtra(GROUP_MAX_AMOUNT, groupMaxAmount);
		intent.putExtra(GROUP_LIMIT, groupLimit);
		intent.putExtra(GROUP_START, groupStart);
		intent.putExtra(GROUP_CLOSE, groupClose);
		intent.putExtra(GROUP_NOTICE, groupNotice);
		intent.putExtra(DELIVERY_TIME, deliveryTime);
		intent.putExtra(DELIVERY_AREA, deliveryArea);
		intent.putExtra(EDITABLE, editable);
		intent.putExtra(OVERRIDE_SHOP, overrideShop);
		activity.startActivityForResult(intent, requestCode);
	}

	private static Intent buildIntent(Activity activity, String productId, String itemId) {
		Intent intent = new Intent(activity, OrderProductDetailEditActivity.class);
		intent.putExtra(PRODUCT_ID, productId);
		intent.putExtra(ITEM_ID, itemId);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_edit);

		Intent intent = getIntent();
		productId = intent.getStringExtra(PRODUCT_ID);
		itemId = intent.getStringExtra(ITEM_ID);
		overrideShop = intent.getBooleanExtra(OVERRIDE_SHOP, false);
		// Group wins over rush: when both flags are set, the type is 2.
		if (intent.getBooleanExtra(GROUP, false)) {
			type = 2;
		} else if (intent.getBooleanExtra(RUSH, false)) {
			type = 1;
		} else {
			type = 0;
		}

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		pictureDialogController = new PictureDialogController(getActivity(), application.getSystemManager(),
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		final PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(getActivity(),
				pictureDialogController);
		findViewById(R.id.product_add_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (images.size() >= MAX_IMAGES) {
					notice(String.format(getString(R.string.product_images_full), MAX_IMAGES));
					return;
				}
				// The dialog is told how many slots are left, e.g. with four pictures held it may
				// return up to two.
				pictureDialogBuilder.show(false, MAX_IMAGES - images.size(), new ArrayList<ImageDraftImpl>(0));
			}
		});

		findViewById(R.id.product_group).setVisibility(type != 0 ? View.VISIBLE : View.GONE);
		initDateTimeRow(R.id.group_start);
		initDateTimeRow(R.id.group_close);

		// A blank id means creation, and type 2 gets the group-product title; otherwise the form
		// is filled from the extras.
		if (StringUtils.isBlank(productId)) {
			setHeaderTitle(type == 2 ? R.string.product_group_create_title : R.string.product_create_title);
		} else {
			setHeaderTitle(R.string.product_edit_title);
			setData(intent);
		}

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// EDITABLE defaults to true, so only an explicit false on an existing product disables OK.
		// The filled form stays visible.
		if (StringUtils.isNotBlank(productId) && !intent.getBooleanExtra(EDITABLE, true)) {
			notice(R.string.product_not_editable);
			findViewById(R.id.btn_ok).setEnabled(false);
		}
	}

	private void setData(Intent intent) {
		ArrayList<String> imageIds = intent.getStringArrayListExtra(IMAGES);
		if (imageIds != null) {
			for (String imageId : imageIds) {
				// Each id goes through addImage, which adds it to images and creates its
				// thumbnail.
				addImage(new ImageDraftImpl(imageId, false));
			}
		}
		setText(R.id.product_name, intent.getStringExtra(NAME));
		setText(R.id.product_desc, intent.getStringExtra(DESC));
		setText(R.id.product_price, intent.getStringExtra(PRICE));
		setText(R.id.product_regular_price, intent.getStringExtra(REGULAR_PRICE));
		setText(R.id.product_stock, intent.getStringExtra(STOCK));
		if (type != 0) {
			setText(R.id.group_price, intent.getStringExtra(GROUP_PRICE));
			// Missing integer extras default to 0 and are shown as the text "0" rather than an
			// empty field.
			setText(R.id.group_min_amount, intent.getIntExtra(GROUP_MIN_AMOUNT, 0) + "");
			setText(R.id.group_max_amount, intent.getIntExtra(GROUP_MAX_AMOUNT, 0) + "");
			setText(R.id.group_limit, intent.getIntExtra(GROUP_LIMIT, 0) + "");
			setText(R.id.group_start, intent.getStringExtra(GROUP_START));
			setText(R.id.group_close, intent.getStringExtra(GROUP_CLOSE));
			setText(R.id.group_notice, intent.getStringExtra(GROUP_NOTICE));
		}
		int deliveryTime = intent.getIntExtra(DELIVERY_TIME, 0);
		// A delivery time of 0 or less leaves the field empty instead of showing 0.
		if (deliveryTime > 0) {
			setText(R.id.product_delivery_time, deliveryTime + "");
		}
		setText(R.id.product_delivery_area, intent.getStringExtra(DELIVERY_AREA));
	}

	/**
	 * Null text is shown as an empty field.
	 */
	private void setText(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text == null ? "" : text);
	}

	/**
	 * Returns the field's text with surrounding whitespace trimmed, so a field of only spaces
	 * reads as empty.
	 */
	private String text(int viewId) {
		return ((TextView) findViewById(viewId)).getText().toString().trim();
	}

	private void initDateTimeRow(int viewId) {
		final TextView view = (TextView) findViewById(viewId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pickers open at the current date and time. The time picker appears only
				// after a date is set, and the field is written only when both are chosen, so
				// cancelling either one keeps the old text.
				final Calendar calendar = Calendar.getInstance();
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
						new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int hour, int minute) {
								// DatePicker months start at 0, hence month + 1. Locale.US keeps
								// the digits ASCII whatever the device locale.
								view.setText(String.format(Locale.US, TIME_FORMAT, year, month + 1, day, hour, minute));
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	private void addImage(final ImageDraftImpl image) {
		images.add(image);
		final LinearLayout container = (LinearLayout) findViewById(R.id.product_images);
		final ImageView imageView = new ImageView(getActivity());
		// Thumbnails are 64 dp square; at density 2.0 that is 128 px, with a 16 px right margin.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = size / 8;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(imageView);
		// Newly picked local files are decoded at thumbnail size from their path; other drafts are
		// loaded by path through loadImage.
		if (image.isLocal()) {
			imageFetcher.loadLocalImage(image.getPath(), size, size, imageView, new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					if (bitmap == null) {
						notice(R.string.select_image_fail);
					}
				}
			});
		} else {
			imageFetcher.loadImage(image.getPath(), imageView);
		}
		// 点击图片可以把它去掉
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.remove_image)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removes the draft and its thumbnail together, which frees one of
								// the six slots.
								images.remove(image);
								container.removeView(imageView);
							}
						}).setNegativeButton(R.string.btn_cancel, null).show();
			}
		});
	}

	/**
	 * Returns -1 for text that is not a number, including an empty field, so callers treat any
	 * negative value as invalid; e.g. "12.5" gives 12.5 and "abc" gives -1.
	 */
	private static double parsePrice(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Falls back to defaultValue for an empty or non-integer field; e.g. "3" gives 3, and "3.5"
	 * gives the default.
	 */
	private static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Checks run in order and the first failure shows its notice and stops: name, at least one
	 * picture, price, regular price, then the group fields for rush and group products.
	 */
	private void submit() {
		if (commiting) {
			return;
		}
		String name = text(R.id.product_name);
		if (StringUtils.isBlank(name)) {
			notice(R.string.product_name_empty);
			return;
		}
		if (images.isEmpty()) {
			notice(R.string.product_image_empty);
			return;
		}
		double price = parsePrice(text(R.id.product_price));
		if (price < 0) {
			notice(R.string.product_price_error);
			return;
		}
		String regularPriceText = text(R.id.product_regular_price);
		// An empty regular price falls back to the sale price; e.g. price 9.9 with no regular
		// price sends 9.9 for both.
		double regularPrice = StringUtils.isBlank(regularPriceText) ? price : parsePrice(regularPriceText);
		if (regularPrice < 0) {
			notice(R.string.product_price_error);
			return;
		}
		// An empty or invalid stock is sent as 0.
		int stock = parseInt(text(R.id.product_stock), 0);

		// Plain products are sent with these empty and zero group values.
		String groupPrice = "";
		int groupMinAmount = 0;
		int groupMaxAmount = 0;
		int groupLimit = 0;
		String groupStart = "";
		String groupClose = "";
		String groupNotice = "";
		if (type != 0) {
			double groupPriceValue = parsePrice(text(R.id.group_price));
			if (groupPriceValue < 0) {
				notice(R.string.product_price_error);
				return;
			}
			// The group price is sent as text with two decimals; e.g. 9.5 is sent as "9.50".
			groupPrice = String.format(Locale.US, "%.2f", groupPriceValue);
			// Min and max default to -1, so a blank or malformed field fails the check below. The
			// limit defaults to 0.
			groupMinAmount = parseInt(text(R.id.group_min_amount), -1);
			groupMaxAmount = parseInt(text(R.id.group_max_amount), -1);
			groupLimit = parseInt(text(R.id.group_limit), 0);
			// A max of 0 skips the ordering check; otherwise max must be at least min. E.g. min 5
			// with max 3 is rejected, and min 5 with max 0 passes.
			if (groupMinAmount < 0 || groupMaxAmount < 0 || (groupMaxAmount > 0 && groupMaxAmount < groupMinAmount)) {
				notice(R.string.group_amount_error);
				return;
			}
			groupStart = text(R.id.group_start);
			groupClose = text(R.id.group_close);
			// Both times must be filled in; they are sent as the text the pickers wrote.
			if (StringUtils.isBlank(groupStart) || StringUtils.isBlank(groupClose)) {
				notice(R.string.group_time_empty);
				return;
			}
			groupNotice = text(R.id.group_notice);
		}
		// An empty or invalid delivery time becomes 0, which counts as not set. E.g. a time of 30
		// with an empty area gives override 1, while 0 with an empty area gives 0 unless
		// overrideShop is set.
		int deliveryTime = parseInt(text(R.id.product_delivery_time), 0);
		String deliveryArea = text(R.id.product_delivery_area);
		// 填了配送时间或范围时以商品的设置为准
		int override = overrideShop || deliveryTime > 0 || StringUtils.isNotBlank(deliveryArea) ? 1 : 0;

		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).createProduct(productId, itemId,
				images, name, text(R.id.product_desc), price, regularPrice, stock, type, groupPrice,
				groupMinAmount, groupMaxAmount, groupLimit, groupStart, groupClose, groupNotice, deliveryTime,
				deliveryArea, override, new OrderAsyncTask.OrderProductCallback() {
					@Override
					public void onBegin() {
						// The in-flight flag is raised here, so later taps on OK are dropped until
						// handle runs.
						commiting = true;
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderProductMeta result) {
						commiting = false;
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// On failure the form stays open with its contents, so the user can try
						// again.
						if (e != null || result == null) {
							Notice.noticeException(getActivity(), e);
						} else {
							notice(R.string.action_success);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only successful camera or gallery results. A successful result with no usable
		// picture shows the failure notice.
		if ((requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) && resultCode == Activity.RESULT_OK) {
			List<ImageDraftImpl> picked = pictureDialogController.onActivityResult(requestCode, resultCode, data);
			if (picked == null || picked.isEmpty()) {
				notice(R.string.select_image_fail);
				return;
			}
			for (ImageDraftImpl image : picked) {
				// Pictures beyond the limit are dropped without notice; e.g. with five held, only
				// the first non-null picked picture is added.
				if (image != null && images.size() < MAX_IMAGES) {
					addImage(image);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps held by the thumbnails in the pictures row.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.product_images));
	}
}
