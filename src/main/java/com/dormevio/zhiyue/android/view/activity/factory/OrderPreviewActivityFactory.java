/*
 * Builds the intents that open the three shop screens and gives those screens static readers for
 * the same extras, so each key is written and read in one place. The customer view always gets the
 * shop's id and title, plus the whole meta as JSON when it can be written. The liked-list variant
 * is started for a result: buildIntentForResult builds it, and getOrderItemIdForResult and
 * getIsLikedForResult read it. The publish check gets every field of the shop form as its own
 * extra, and its readers give null, false or 0 for a missing field.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop screens: OrderPlacePreviewActivity (a customer's view of a shop, by its meta or by id
 * and title), OrderListPreviewActivity (the owner's view, by id) and OrderProductPreviewActivity
 * (the check before a shop is published or saved). The get* readers use the same keys.
 */
public class OrderPreviewActivityFactory {
	/**
	 * Four paths use this one key: the customer screen, the owner screen, the publish check and
	 * the liked result. A change here moves all of them at once.
	 */
	private static final String KEY_ORDER_ITEM_ID = "order_item_id";
	private static final String KEY_ORDER_TITLE = "order_title";
	private static final String KEY_ORDER_ITEM_META = "order_item_meta";
	private static final String KEY_IS_FROM_LIKE_LIST = "is_from_like_list";
	private static final String KEY_IS_LIKED = "is_liked";
	private static final String KEY_ORDER_MEMO = "order_memo";
	private static final String KEY_OWNER_NAME = "owner_name";
	private static final String KEY_OWNER_PHONE = "owner_phone";
	private static final String KEY_OWNER_ADDRESS = "owner_address";
	private static final String KEY_OWNER_MEMO = "owner_memo";
	private static final String KEY_OPEN_TIME = "open_time";
	private static final String KEY_CLOSE_TIME = "close_time";
	private static final String KEY_CAN_MESSAGE = "can_message";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	private static final String KEY_CREATE_TIME = "create_time";
	private static final String KEY_IMAGE_DRAFT = "image_draft";
	private static final String KEY_IMAGE_ID = "image_id";
	private static final String KEY_EXTRA_IMAGE_DRAFT = "extra_image_draft";
	private static final String KEY_CLIP_ID = "clip_id";
	private static final String KEY_TAG_ID = "tag_id";

	/* OrderPlacePreviewActivity */

	public static void start(Activity activity, OrderItemMeta meta) {
		activity.startActivity(buildIntent(activity, meta, false));
	}

	public static void start(Fragment fragment, OrderItemMeta meta) {
		// The intent takes its Context from the fragment's host activity while the fragment itself
		// starts it, so call this only while the fragment is attached; a null activity would break
		// the Intent constructor.
		fragment.startActivity(buildIntent(fragment.getActivity(), meta, false));
	}

	/**
	 * From the liked shops list; the result says whether the shop is still liked.
	 */
	public static void startForLiked(Activity activity, OrderItemMeta meta, int requestCode) {
		// Only this path sets the like-list flag to true; the two plain start methods pass false.
		activity.startActivityForResult(buildIntent(activity, meta, true), requestCode);
	}

	/**
	 * A shop known only by id: the screen loads it.
	 */
	public static Intent buildIntent(Context context, String title, String orderItemId) {
		Intent intent = new Intent(context, OrderPlacePreviewActivity.class);
		intent.putExtra(KEY_ORDER_TITLE, title);
		intent.putExtra(KEY_ORDER_ITEM_ID, orderItemId);
		return intent;
	}

	/**
	 * A meta that cannot be written falls back to its id and title.
	 */
	private static Intent buildIntent(Context context, OrderItemMeta meta, boolean fromLikeList) {
		Intent intent = buildIntent(context, meta.getTitle(), meta.getItemId());
		try {
			// When this write fails the extra is never set and getOrderItemMeta returns null, so a
			// reader must then fall back to the id under KEY_ORDER_ITEM_ID.
			intent.putExtra(KEY_ORDER_ITEM_META, JsonWriter.writeValue(meta));
		} catch (JsonFormaterException e) {
		}
		// The flag comes after the JSON attempt, so it is set whether or not the write succeeded.
		intent.putExtra(KEY_IS_FROM_LIKE_LIST, fromLikeList);
		return intent;
	}

	/**
	 * This intent names no component; it only carries the two values back to the caller, which
	 * reads them with getOrderItemIdForResult and getIsLikedForResult.
	 */
	public static Intent buildIntentForResult(String orderItemId, boolean isLiked) {
		Intent intent = new Intent();
		intent.putExtra(KEY_ORDER_ITEM_ID, orderItemId);
		intent.putExtra(KEY_IS_LIKED, isLiked);
		return intent;
	}

	public static String getOrderItemMeta(Intent intent) {
		return intent.getStringExtra(KEY_ORDER_ITEM_META);
	}

	/**
	 * The return type is a boxed Boolean, but it is never null, because getBooleanExtra falls back
	 * to false.
	 */
	public static Boolean getIsFromLikeList(Intent intent) {
		return intent.getBooleanExtra(KEY_IS_FROM_LIKE_LIST, false);
	}

	public static String getOrderItemIdForResult(Intent data) {
		return data.getStringExtra(KEY_ORDER_ITEM_ID);
	}

	/**
	 * A result without this extra reads as false, the same as not liked.
	 */
	public static Boolean getIsLikedForResult(Intent data) {
		return data.getBooleanExtra(KEY_IS_LIKED, false);
	}

	/* OrderListPreviewActivity */

	public static void startForList(Activity activity, String orderItemId, int requestCode) {
		// Only the id is passed: unlike the customer path, no title and no meta JSON are added.
		Intent intent = new Intent(activity, OrderListPreviewActivity.class);
		intent.putExtra(KEY_ORDER_ITEM_ID, orderItemId);
		activity.startActivityForResult(intent, requestCode);
	}

	/* OrderProductPreviewActivity */

	/**
	 * A blank orderItemId publishes a new shop, otherwise the shop is saved. imageId, when not
	 * blank, stands for an image already uploaded.
	 */
	public static void startForResult(Activity activity, String orderItemId, String title, String memo,
			String ownerName, String ownerPhone, String ownerAddress, String ownerMemo, String openTime,
			String closeTime, boolean canMessage, String lat, String lng, long createTime, ImageDraftImpl imageDraft,
			String imageId, ArrayList<ImageDraftImpl> extraImageDrafts, String clipId, String tagId, int requestCode) {
		// Every text field is written even when null, so its reader returns null for it.
		// canMessage and createTime are primitives, so they are always present.
		Intent intent = new Intent(activity, OrderProductPreviewActivity.class);
		intent.putExtra(KEY_ORDER_ITEM_ID, orderItemId);
		intent.putExtra(KEY_ORDER_TITLE, title);
		intent.putExtra(KEY_ORDER_MEMO, memo);
		intent.putExtra(KEY_OWNER_NAME, ownerName);
		intent.putExtra(KEY_OWNER_PHONE, ownerPhone);
		intent.putExtra(KEY_OWNER_ADDRESS, ownerAddress);
		intent.putExtra(KEY_OWNER_MEMO, ownerMemo);
		intent.putExtra(KEY_OPEN_TIME, openTime);
		intent.putExtra(KEY_CLOSE_TIME, closeTime);
		intent.putExtra(KEY_CAN_MESSAGE, canMessage);
		intent.putExtra(KEY_LAT, lat);
		intent.putExtra(KEY_LNG, lng);
		intent.putExtra(KEY_CREATE_TIME, createTime);
		// These three extras are added only for non-null values. hasImageDraft, hasImageId and
		// hasExtraImageDraft therefore report whether the caller supplied each one, not merely
		// whether it has a value.
		if (imageDraft != null) {
			intent.putExtra(KEY_IMAGE_DRAFT, imageDraft);
		}
		if (imageId != null) {
			intent.putExtra(KEY_IMAGE_ID, imageId);
		}
		if (extraImageDrafts != null) {
			// The list travels as a Serializable ArrayList, which is why the parameter is
			// ArrayList rather than List; getExtraImageDraft casts it back.
			intent.putExtra(KEY_EXTRA_IMAGE_DRAFT, extraImageDrafts);
		}
		intent.putExtra(KEY_CLIP_ID, clipId);
		intent.putExtra(KEY_TAG_ID, tagId);
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getOrderItemId(Intent intent) {
		return intent.getStringExtra(KEY_ORDER_ITEM_ID);
	}

	public static String getOrderTitle(Intent intent) {
		return intent.getStringExtra(KEY_ORDER_TITLE);
	}

	public static String getOrderMemo(Intent intent) {
		return intent.getStringExtra(KEY_ORDER_MEMO);
	}

	public static String getOwnerName(Intent intent) {
		return intent.getStringExtra(KEY_OWNER_NAME);
	}

	public static String getOwnerPhone(Intent intent) {
		return intent.getStringExtra(KEY_OWNER_PHONE);
	}

	public static String getOwnerAddress(Intent intent) {
		return intent.getStringExtra(KEY_OWNER_ADDRESS);
	}

	public static String getOwnerMemo(Intent intent) {
		return intent.getStringExtra(KEY_OWNER_MEMO);
	}

	public static String getOpenTime(Intent intent) {
		return intent.getStringExtra(KEY_OPEN_TIME);
	}

	public static String getCloseTime(Intent intent) {
		return intent.getStringExtra(KEY_CLOSE_TIME);
	}

	public static boolean getCanMessage(Intent intent) {
		return intent.getBooleanExtra(KEY_CAN_MESSAGE, false);
	}

	public static String getLat(Intent intent) {
		return intent.getStringExtra(KEY_LAT);
	}

	public static String getLng(Intent intent) {
		return intent.getStringExtra(KEY_LNG);
	}

	public static long getCreateTime(Intent intent) {
		// Defaults to 0 when the extra is absent. startForResult always writes a value, so a 0
		// from its intent means the caller passed 0.
		return intent.getLongExtra(KEY_CREATE_TIME, 0);
	}

	public static boolean hasImageDraft(Intent intent) {
		return intent.hasExtra(KEY_IMAGE_DRAFT);
	}

	public static ImageDraftImpl getImageDraft(Intent intent) {
		return (ImageDraftImpl) intent.getSerializableExtra(KEY_IMAGE_DRAFT);
	}

	public static boolean hasImageId(Intent intent) {
		return intent.hasExtra(KEY_IMAGE_ID);
	}

	public static String getImageId(Intent intent) {
		return intent.getStringExtra(KEY_IMAGE_ID);
	}

	public static boolean hasExtraImageDraft(Intent intent) {
		return intent.hasExtra(KEY_EXTRA_IMAGE_DRAFT);
	}

	/**
	 * The cast is unchecked: it assumes the extra holds the ArrayList written by startForResult.
	 * It returns null when the extra is absent.
	 */
	@SuppressWarnings("unchecked")
	public static List<ImageDraftImpl> getExtraImageDraft(Intent intent) {
		return (List<ImageDraftImpl>) intent.getSerializableExtra(KEY_EXTRA_IMAGE_DRAFT);
	}

	public static String getClipId(Intent intent) {
		return intent.getStringExtra(KEY_CLIP_ID);
	}

	public static String getTagId(Intent intent) {
		return intent.getStringExtra(KEY_TAG_ID);
	}
}
