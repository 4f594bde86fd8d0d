/*
 * Lists the users who took one coupon, page by page; the coupon id comes from the intent. Each row
 * shows the user's name and avatar, the coupon number and whether it was used. The list controller
 * asks for a first page or the next one, and load sends the matching cursor to CouponAsyncTask.
 * The callback rebuilds or extends items and hands the whole list back to the controller. The
 * cursor next is shared between calls: a fresh load always sends "0", and every successful page
 * replaces next with the server's value.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取了某张优惠券的用户(店主查看), 显示券号和是否已使用。
 */
public class CouponCustomerListActivity extends FrameActivity {

	static final String COUPON_ID = "COUPON_ID";

	String couponId;
	/**
	 * Cursor sent by load-more; it starts at "0", the same value a fresh load sends.
	 */
	String next = "0";
	List<CouponItemMeta> items = new ArrayList<CouponItemMeta>();
	CouponAsyncTask couponAsyncTask;
	GenericLoadMoreListController<CouponItemMeta> listController;
	ZhiyueScopedImageFetcher imageFetcher;

	public static void start(Context context, String couponId) {
		Intent intent = new Intent(context, CouponCustomerListActivity.class);
		intent.putExtra(COUPON_ID, couponId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		setHeaderTitle(R.string.coupon_customer_title);
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		couponId = getIntent().getStringExtra(COUPON_ID);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		couponAsyncTask = new CouponAsyncTask(application.getZhiyueModel());
		imageFetcher = application.createScopedImageFetcher();

		listController = new GenericLoadMoreListController<CouponItemMeta>(getActivity(), R.layout.list_item,
				(LoadMoreListView) findViewById(R.id.load_more_list), null, new SimpleSetViewCallBack<CouponItemMeta>() {
					@Override
					public void setData(View view, CouponItemMeta item) {
						// Only status 1 counts as used; any other value shows as unused. A null
						// user leaves the name empty and hides the avatar.
						UserInfo user = item.getUser();
						((TextView) view.findViewById(R.id.item_title)).setText(user != null ? user.getName() : "");
						((TextView) view.findViewById(R.id.item_desc)).setText(String.format(
								getString(R.string.coupon_num), item.getNum()));
						((TextView) view.findViewById(R.id.item_extra)).setText(item.getStatus() == 1
								? R.string.coupon_used : R.string.coupon_unused);
						ImageView avatar = (ImageView) view.findViewById(R.id.item_image);
						// The image view is hidden rather than left blank, so a reused row view
						// cannot keep showing an earlier user's picture.
						if (user != null && StringUtils.isNotBlank(user.getAvatar())) {
							avatar.setVisibility(View.VISIBLE);
							imageFetcher.loadCroppedAvatar(user.getAvatar(), 0, 0, avatar);
						} else {
							avatar.setVisibility(View.GONE);
						}
					}
				}, new GenericLoadMoreListController.LoadCallBack() {
					@Override
					public void loadNew(boolean force) {
						// Both paths ignore their arguments: a refresh always restarts from the
						// first page, and load-more always continues from next.
						load(true);
					}

					@Override
					public void loadMore(List<Object> datas) {
						load(false);
					}
				});
	}

	private void load(final boolean isNew) {
		couponAsyncTask.loadCouponUsers(couponId, isNew ? "0" : next,
				new GenericAsyncTask.Callback<CouponItemMetas>() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, CouponItemMetas result, int count) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// The loading state is ended before any branch, so an error or an empty
						// result does not leave it running.
						listController.destoryLoading();
						if (e != null) {
							Notice.noticeException(getActivity(), e);
							// On error, items and next keep their values, so a later load-more
							// asks for the same page again.
							listController.resetFooter(false);
							return;
						}
						if (isNew) {
							// A fresh load replaces the list instead of clearing it in place,
							// which drops the items of all earlier pages.
							items = new ArrayList<CouponItemMeta>();
						}
						if (result != null && result.getItems() != null) {
							items.addAll(result.getItems());
						}
						// Empty after merging, for example a fresh load that returned no items.
						// The empty text is shown and next is left as it was.
						if (items.isEmpty()) {
							listController.clear();
							listController.setNoData(getString(R.string.coupon_customer_empty));
							return;
						}
						listController.setData(items);
						// next为-1或空时没有更多了
						next = result != null ? result.getNext() : null;
						// For example, next "20" shows the load-more footer, while "-1", an empty
						// value or a null result hides it; a null result also sets next to null.
						listController.resetFooter(StringUtils.isNotBlank(next) && !StringUtils.equals(next, "-1"));
					}
				});
	}
}
