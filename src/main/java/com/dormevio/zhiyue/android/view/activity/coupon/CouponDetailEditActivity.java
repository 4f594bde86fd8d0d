/*
 * Edits one coupon of a shop item. With no coupon in the intent it creates a new one. Otherwise it
 * fills the form from the coupon and also offers the coupon's customer list and its removal. The
 * coupon travels as JSON in the intent. Up to three images are picked through
 * PictureDialogController and come back in onActivityResult. save checks the form, builds one
 * callback and sends either a create or an update through CouponAsyncTask, and remove sends a
 * delete. Both end with RESULT_OK on success, and the commiting flag stops a second save while one
 * is running.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 店主发放新优惠券或修改已有的优惠券, 也可以停止发放、查看领取的用户。保存成功时以RESULT_OK返回。
 */
public class CouponDetailEditActivity extends FrameActivity {

	static final String SHOP_ITEM_ID = "SHOP_ITEM_ID";
	static final String COUPON = "COUPON";
	/**
	 * Request codes given to PictureDialogController and matched again in onActivityResult.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	static final int MAX_IMAGES = 3;
	/**
	 * Zero-padded so that the strings sort the same way the dates do. Month 3 becomes 03, so a
	 * "-03-" value sorts before a "-11-" value with the same year.
	 */
	static final String DATE_FORMAT = "%04d-%02d-%02d";
	static final String TIME_FORMAT = "%04d-%02d-%02d %02d:%02d";

	String shopItemId;
	CouponItemMeta coupon;
	ArrayList<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
	PictureDialogController pictureDialogController;
	ZhiyueScopedImageFetcher imageFetcher;
	CouponAsyncTask couponAsyncTask;
	/**
	 * Set in onBegin and cleared in handle. save returns early while it is true, so a second tap
	 * does not send a second request.
	 */
	boolean commiting = false;

	public static void start(Activity activity, String shopItemId, CouponItemMeta coupon, int requestCode) {
		Intent intent = new Intent(activity, CouponDetailEditActivity.class);
		intent.putExtra(SHOP_ITEM_ID, shopItemId);
		// A coupon that fails to serialize is left out, and the screen then opens in create mode.
		if (coupon != null) {
			try {
				intent.putExtra(COUPON, JsonWriter.writeValue(coupon));
			} catch (Exception e) {
			}
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_edit);

		shopItemId = getIntent().getStringExtra(SHOP_ITEM_ID);
		String couponJson = getIntent().getStringExtra(COUPON);
		// A missing extra, or JSON that fails to parse, leaves coupon null, which selects create
		// mode below.
		if (StringUtils.isNotBlank(couponJson)) {
			try {
				coupon = JsonParser.getValueEx(couponJson, CouponItemMeta.class);
			} catch (Exception e) {
			}
		}
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		couponAsyncTask = new CouponAsyncTask(application.getZhiyueModel());
		pictureDialogController = new PictureDialogController(getActivity(), application.getSystemManager(),
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		final PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(getActivity(),
				pictureDialogController);
		findViewById(R.id.coupon_edit_add_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is checked here and again when picked images arrive, because a single
				// pick may return more images than there are slots left.
				if (images.size() >= MAX_IMAGES) {
					notice(String.format(getString(R.string.product_images_full), MAX_IMAGES));
					return;
				}
				// Asks for no more than the slots left; with one image already added this is 2.
				pictureDialogBuilder.show(false, MAX_IMAGES - images.size(), new ArrayList<ImageDraftImpl>(0));
			}
		});
		// The validity range takes dates only. The start time, which only create sends, also takes
		// an hour and a minute.
		initDateRow(R.id.coupon_edit_from, false);
		initDateRow(R.id.coupon_edit_to, false);
		initDateRow(R.id.coupon_edit_start, true);

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		if (coupon == null) {
			setHeaderTitle(R.string.coupon_create_title);
		} else {
			setHeaderTitle(R.string.coupon_edit_page_title);
			setData(coupon);
		}
	}

	private void setData(final CouponItemMeta coupon) {
		((EditText) findViewById(R.id.coupon_edit_title)).setText(coupon.getTitle());
		((EditText) findViewById(R.id.coupon_edit_desc)).setText(coupon.getDesc());
		// -1 means no limit, the same value save sends for an empty total, so the field stays
		// empty in that case.
		if (coupon.getTotal() != -1) {
			((EditText) findViewById(R.id.coupon_edit_total)).setText(coupon.getTotal() + "");
		}
		((TextView) findViewById(R.id.coupon_edit_from)).setText(coupon.getFrom());
		((TextView) findViewById(R.id.coupon_edit_to)).setText(coupon.getTo());
		// 开抢时间只能在发放时设置
		findViewById(R.id.coupon_edit_start).setVisibility(View.GONE);
		// Existing images go through addImage like picked ones, so they count toward MAX_IMAGES
		// and can be removed by tapping.
		if (coupon.getImages() != null) {
			for (ImageInfo image : coupon.getImages()) {
				addImage(new ImageDraftImpl(image));
			}
		}

		// The customer list and removal apply only to an existing coupon, so these rows appear
		// only in edit mode.
		findViewById(R.id.coupon_edit_customers).setVisibility(View.VISIBLE);
		findViewById(R.id.coupon_edit_customers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponCustomerListActivity.start(getActivity(), coupon.getId());
			}
		});
		findViewById(R.id.coupon_edit_remove).setVisibility(View.VISIBLE);
		findViewById(R.id.coupon_edit_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.coupon_edit_remove),
						getString(R.string.coupon_edit_remove_ask), new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View view) {
								remove(coupon.getId());
							}
						});
			}
		});
	}

	private void initDateRow(int viewId, final boolean withTime) {
		final TextView view = (TextView) findViewById(viewId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pickers open on the current date and time, not on the value already shown
				// in the row.
				final Calendar calendar = Calendar.getInstance();
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
						if (!withTime) {
							// DatePicker months are 0-based, hence month + 1. Locale.US keeps the
							// digits ASCII so the strings compare correctly in save.
							view.setText(String.format(Locale.US, DATE_FORMAT, year, month + 1, day));
							return;
						}
						new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int hour, int minute) {
								// The picker runs in 24-hour mode, so hour is 0 to 23 and the text
								// reads as date, then HH:mm.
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
		final LinearLayout container = (LinearLayout) findViewById(R.id.coupon_edit_images);
		final ImageView imageView = new ImageView(getActivity());
		// 64dp converted to pixels; at density 2.0 this gives 128 px, with a right margin of 16
		// px.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = size / 8;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(imageView);
		// Local drafts are decoded from their file path at thumbnail size; other drafts are loaded
		// by their path as a URL.
		if (image.isLocal()) {
			imageFetcher.loadLocalImage(image.getPath(), size, size, imageView, new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					// A null bitmap means the picked file could not be decoded. The notice is
					// shown, but the view and the draft stay in place.
					if (bitmap == null) {
						notice(R.string.select_image_fail);
					}
				}
			});
		} else {
			imageFetcher.loadImage(image.getPath(), imageView);
		}
		// 点击图片去掉
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the draft frees a slot, so the add button works again while there are
				// fewer than MAX_IMAGES images.
				images.remove(image);
				container.removeView(imageView);
			}
		});
	}

	private String text(int viewId) {
		return ((TextView) findViewById(viewId)).getText().toString().trim();
	}

	private void save() {
		if (commiting) {
			return;
		}
		String title = text(R.id.coupon_edit_title);
		if (StringUtils.isBlank(title)) {
			notice(R.string.coupon_title_empty);
			return;
		}
		String from = text(R.id.coupon_edit_from);
		String to = text(R.id.coupon_edit_to);
		// An end date is required whenever a start date is set; an end date on its own passes.
		if (StringUtils.isNotBlank(from) && StringUtils.isBlank(to)) {
			notice(R.string.coupon_date_empty);
			return;
		}
		// 日期都是yyyy-MM-dd, 可以直接按字符串比较
		if (StringUtils.isNotBlank(from) && from.compareTo(to) > 0) {
			notice(R.string.coupon_date_error);
			return;
		}
		// -1 is sent for an empty or unparsable total, for example "abc" or a number outside the
		// int range.
		int total = -1;
		String totalText = text(R.id.coupon_edit_total);
		if (StringUtils.isNotBlank(totalText)) {
			try {
				total = Integer.parseInt(totalText);
			} catch (NumberFormatException e) {
				total = -1;
			}
		}
		String desc = text(R.id.coupon_edit_desc);
		// One callback serves both create and update. Result code 0 means success; otherwise the
		// server's message is shown if it has one, or a generic failure text.
		CouponAsyncTask.CouponItemCallback callback = new CouponAsyncTask.CouponItemCallback() {
			@Override
			public void onBegin() {
				commiting = true;
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, CouponItemMeta result) {
				commiting = false;
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					Notice.noticeException(getActivity(), e);
				} else if (result == null || result.getResult() != 0) {
					notice(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
							: getString(R.string.action_fail));
				} else {
					notice(R.string.action_success);
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		};
		// Only create sends the start time, which matches the start row being hidden in edit mode.
		if (coupon == null) {
			couponAsyncTask.createCoupon(shopItemId, title, images, desc, from, to, total,
					text(R.id.coupon_edit_start), callback);
		} else {
			couponAsyncTask.updateCoupon(coupon.getId(), title, images, desc, from, to, total, callback);
		}
	}

	private void remove(String couponId) {
		// Removal has its own callback and no commiting check; on success it also closes the
		// screen with RESULT_OK.
		couponAsyncTask.removeCoupon(couponId, new GenericAsyncTask.Callback<ActionMessage>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, ActionMessage result, int count) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					Notice.noticeException(getActivity(), e);
				} else if (result == null || result.getCode() != 0) {
					notice(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
							: getString(R.string.action_fail));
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
		// Other request codes and cancelled picks are ignored without a notice; only an OK result
		// with nothing usable shows one.
		if ((requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) && resultCode == Activity.RESULT_OK) {
			List<ImageDraftImpl> picked = pictureDialogController.onActivityResult(requestCode, resultCode, data);
			if (picked == null || picked.isEmpty()) {
				notice(R.string.select_image_fail);
				return;
			}
			for (ImageDraftImpl image : picked) {
				// Null entries, and images beyond MAX_IMAGES, are dropped without a notice.
				if (image != null && images.size() < MAX_IMAGES) {
					addImage(image);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the thumbnail views that addImage put into the image row.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.coupon_edit_images));
	}
}
