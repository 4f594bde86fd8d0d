/*
 * Fills in an already inflated product detail screen: every method finds views by id on the host
 * activity and binds the product, shop, price, review and message data given to initView. initView
 * is the entry point. It sends the description to a WebView or a TextView, and sends pricing
 * either to one normal price or to the waiting, selling or closed panels of initGroupStatusInfo.
 * It also loads announcement lists asynchronously. Shared state is the activity, the image
 * fetcher, one ArticleJumper and two list controllers built on first use. onDetroy recycles the
 * bitmaps these steps attach.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReferMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ReferMeta;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImages;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Owns no views of its own. The activity must already hold a content view that contains every id
 * used here, because each findViewById result is cast and used without a null check.
 */
public class ProductDetailView {

	static final long DayToSecond = 86400L;
	static final long HourToSecond = 3600L;
	static final long MiniteToSecond = 60L;

	Activity activity;
	ZhiyueScopedImageFetcher imageFetcher;
	ArticleJumper articleJumper;
	String productId;
	String itemId;
	ProductScrollController scrollController;
	/**
	 * Built the first time showProductRefer runs for a group product with refer enabled. Later
	 * calls reuse it and only feed it new rows.
	 */
	GenericListController<ReferMeta> owenerReferController;
	/**
	 * Same lifecycle as owenerReferController, but it fills the observer list instead of the owner
	 * list.
	 */
	GenericListController<ReferMeta> productReferController;
	/**
	 * Taken from the application once. Its widthPixels sizes the square image pager, the
	 * empty-image placeholder and the share banner.
	 */
	DisplayMetrics displayMetrics;
	int REQUEST_LOGIN_FOR_CHATTING = 0;

	/**
	 * The activity's application must be a ZhiyueApplication, because both the display metrics and
	 * later model lookups cast to it. The ArticleJumper made here is reused by the description and
	 * share-flow link handlers.
	 */
	public ProductDetailView(String productId, String itemId, Activity activity,
			ZhiyueScopedImageFetcher imageFetcher) {
		this.activity = activity;
		this.productId = productId;
		this.itemId = itemId;
		this.imageFetcher = imageFetcher;
		articleJumper = new ArticleJumper(activity);
		displayMetrics = ((ZhiyueApplication) activity.getApplication())
				.getDisplayMetrics();
	}

	public ProductDetailView(String productId, String itemId, Activity activity,
			ZhiyueScopedImageFetcher imageFetcher, int requestCode) {
		this(productId, itemId, activity, imageFetcher);
		this.REQUEST_LOGIN_FOR_CHATTING = requestCode;
	}

	/**
	 * Steps run in this order: title, description, price block, type-specific shop labels, shop
	 * icon click, sales and score texts, shop icon, recommender, announcement lists, review or
	 * message tab, buy button color, images on first load only, and the share banner. The data map
	 * is optional. Its keys richDesc, refer, shareDiscount, shareFlowImage, shareFlowIid,
	 * shareFlowUrl and commitment turn extra sections on.
	 */
	public void initView(String name, String desc, String price,
			String originalPrice, String salesVolume, String payedVolume,
			String score, String shopImageId, final String shopName,
			final String shopId, final String shopLevel, String shopSalesVolume,
			String shopScore, String shopAdrr, final int reviews,
			final int comments, final List<ProductReviewMeta> reviewList,
			List<ImageInfo> imageInfoList, final List<CommentBvo> commentsList,
			List<ImageDraftImpl> imageDraftList, boolean isReload,
			boolean preview, boolean showReview, int type,
			final String groupPrice, String start, String close,
			int minAmount, int maxAmount, String groupNotice, int status,
			int groupWantAmount, int groupSellAmount, long groupStartDateTime,
			long clientStartTime, long clientEndTime,
			ProductRecommendInfoMeta recommend, int groupUnpayAmount,
			boolean showAsNormalProduct, final boolean fromStreet,
			final Map<String, String> data, int stock,
			List<OrderProductMeta> orderProductMetaList) {

		((TextView) activity.findViewById(R.id.text_title_product))
				.setText(name);
		// With no map there is no rich HTML, so the plain desc string is used or the description
		// is hidden.
		if (data != null) {
			showProductDesc(desc, data.get("richDesc"));
		} else {
			showProductDesc(desc, null);
		}
		// initPriceView also draws the commitment strip from data and picks the normal price or
		// the group/rush panels.
		initPriceView(type, originalPrice, price, groupPrice, showAsNormalProduct,
				status, groupWantAmount, groupSellAmount, clientStartTime,
				clientEndTime, groupUnpayAmount, minAmount, maxAmount,
				data, stock, orderProductMetaList);

		// For type 2 the shop and sales headings switch to the group wording, and the shop level
		// is shown through the level_text format.
		if (type == 2) {
			((TextView) activity.findViewById(R.id.text_tag_shop))
					.setText(activity
							.getString(R.string.product_group_seller_info));
			((TextView) activity.findViewById(R.id.text_tag_sell_num))
					.setText(activity
							.getString(R.string.product_group_sales_volume_title));
			activity.findViewById(R.id.text_shop_level).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.text_shop_level))
					.setText(String.format(
							activity.getString(R.string.level_text), shopLevel));
		}
		
		// The shop owner viewing their own product goes to VipCenterActivity with request code 99.
		// Anyone else goes to the shop owner's user page.
		activity.findViewById(R.id.image_shop_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (StringUtils.equals(shopId, ZhiyueApplication
								.getApplication().getZhiyueModel().getUserId())) {
							VipCenterActivity.start(activity,
									new VipCenterActivity.Meta(), 99);
						} else {
							UserInfoActivityFactory.start(activity, shopId,
									false);
						}
					}
				});
		((TextView) activity.findViewById(R.id.text_product_sales_volume))
				.setText(salesVolume);
		((TextView) activity.findViewById(R.id.text_product_payed_volume))
				.setText(payedVolume);
		// A blank score leaves the number empty and swaps the heading to the "no score" string, so
		// no stale number stays on screen.
		if (StringUtils.isBlank(score)) {
			((TextView) activity.findViewById(R.id.text_product_score))
					.setText("");
			((TextView) activity.findViewById(R.id.text_product_score_title))
					.setText(R.string.product_none_score);
		} else {
			((TextView) activity.findViewById(R.id.text_product_score))
					.setText(score);
			((TextView) activity.findViewById(R.id.text_product_score_title))
					.setText(R.string.product_score_title);
		}
		// A blank id returns at once, and the layout's own icon stays in place.
		initShopImageView(shopImageId);
		((TextView) activity.findViewById(R.id.text_shop_name))
				.setText(shopName);
		((TextView) activity.findViewById(R.id.text_shop_sales_volume))
				.setText(String.format(
						activity.getString(R.string.product_sales_volume),
						shopSalesVolume));
		if (StringUtils.isBlank(shopScore)) {
			((TextView) activity.findViewById(R.id.text_shop_score))
					.setText(R.string.no_any);
		} else {
			((TextView) activity.findViewById(R.id.text_shop_score))
					.setText(String.format(
							activity.getString(R.string.vip_score), shopScore));
		}

		// The recommender block is used only for non-group products. Bitmaps already in the block
		// are recycled before it is filled again, so a repeat initView does not keep the old
		// avatar bitmap alive.
		if (recommend != null && type != 2) {
			activity.findViewById(R.id.lay_product_recommend).setVisibility(
					View.VISIBLE);
			ImageWorker.recycleImageViewChilds(activity
					.findViewById(R.id.lay_product_recommend));
			showRecommend(recommend);
		} else {
			activity.findViewById(R.id.lay_product_recommend).setVisibility(
					View.GONE);
		}

		// Only the exact string "1" turns refer on, and showProductRefer also needs type 2 before
		// it fetches anything.
		boolean refer = false;
		if (data != null) {
			refer = StringUtils.equals("1", data.get("refer"));
		}
		showProductRefer(refer, type, productId, groupStartDateTime);
		// The review tab opens first only when reviews are asked for and at least one exists.
		// Otherwise the message tab opens. Both listeners below keep the same lists, so switching
		// tabs rebuilds from them without a reload.
		if (showReview && reviewList != null && reviewList.size() > 0) {
			showComments(showReview, reviews, reviewList, comments, commentsList,
					fromStreet);
		} else {
			showComments(false, reviews, reviewList, comments, commentsList,
					fromStreet);
		}

		// Each statistics click follows one pattern. It writes actionId on the shared statistics
		// object, then passes that object's serialNum, entranceId, goodId and the new actionId to
		// collectGoodsEntrance. The write must come first, or the previous click's id would be
		// reported.
		activity.findViewById(R.id.title_review).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZhiyueApplication.instance.getDataStatistic().actionId = "24";
						StatisticalUtil.collectGoodsEntrance(
								"1",
								ZhiyueApplication.instance.getDataStatistic().serialNum,
								ZhiyueApplication.instance.getDataStatistic().entranceId,
								ZhiyueApplication.instance.getDataStatistic().goodId,
								ZhiyueApplication.instance.getDataStatistic().actionId);
						showComments(true, reviews, reviewList, comments,
								commentsList, fromStreet);
					}
				});
		// The message tab reports action 26 and redraws with isTotal false. fromStreet is passed
		// along, so this tab can also scroll to the bottom.
		activity.findViewById(R.id.title_message).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZhiyueApplication.instance.getDataStatistic().actionId = "26";
						StatisticalUtil.collectGoodsEntrance(
								"1",
								ZhiyueApplication.instance.getDataStatistic().serialNum,
								ZhiyueApplication.instance.getDataStatistic().entranceId,
								ZhiyueApplication.instance.getDataStatistic().goodId,
								ZhiyueApplication.instance.getDataStatistic().actionId);
						showComments(false, reviews, reviewList, comments,
								commentsList, fromStreet);
					}
				});

		// These are the same two colors setBuyButtonEnable uses. Only the background changes here;
		// the click listener and clickability are left as they are.
		if (preview) {
			// 预览的话，按钮背景是灰色
			activity.findViewById(R.id.btn_buy).setBackgroundResource(
					R.color.iOS7_c);
		} else {
			activity.findViewById(R.id.btn_buy).setBackgroundResource(
					R.color.iOS7_d0);
		}

		// On reload the pager is not built again. initProductImageView appends to images_root, so
		// a second build would stack a second pager under the first.
		if (!isReload) {
			// Server image info, when present, replaces any draft list passed in. The server list
			// is turned into drafts because the pager and image viewer work on drafts.
			if (imageInfoList != null && imageInfoList.size() > 0) {
				imageDraftList = toImageDraft(imageInfoList);
			}

			if (imageDraftList != null && imageDraftList.size() > 0) {
				// Height equals screen width, so the gallery is square. On a 1080-pixel-wide
				// screen it is 1080 by 1080.
				int needHeight = displayMetrics.widthPixels;
				initProductImageView(
						(LinearLayout) activity.findViewById(R.id.images_root),
						imageDraftList, displayMetrics.widthPixels, needHeight);
				activity.findViewById(R.id.images_none).setVisibility(
						View.GONE);
			} else {
				activity.findViewById(R.id.images_root).setVisibility(
						View.GONE);
				activity.findViewById(R.id.images_none)
						.setVisibility(View.VISIBLE);

				// The placeholder gets the same square height as the gallery, so the page below
				// does not jump whether images exist or not.
				activity.findViewById(R.id.images_none).getLayoutParams().height = displayMetrics.widthPixels;
			}
		}

		// The banner needs shareDiscount equal to "1" and a non-blank shareFlowImage. The click
		// target is read from data only later, at click time.
		if (data != null
				&& StringUtils.equals(data.get("shareDiscount"), "1")
				&& StringUtils.isNotBlank(data.get("shareFlowImage"))) {
			String shareFlowImage = data.get("shareFlowImage");
			// The value has the form id;width;height. It must have at least three parts and a
			// non-zero width, otherwise the indexing, parsing or division below throws.
			String[] shareFlowImages = shareFlowImage.split(";");
			String shareImageId = shareFlowImages[0];
			int shareWidth = Integer.valueOf(shareFlowImages[1]);
			int shareHeight = Integer.valueOf(shareFlowImages[2]);
			if (StringUtils.isNotBlank(shareImageId)) {
				DisplayMetrics metrix = ((ZhiyueApplication) activity
						.getApplication()).getDisplayMetrics();
				int softWidth = metrix.widthPixels;
				// Keeps the image's aspect ratio at full screen width using integer division. For
				// "x;750;300" on a 1080-pixel screen, the height is 1080 * 300 / 750 = 432.
				int softHeight = softWidth * shareHeight / shareWidth;
				imageFetcher.loadImage(shareImageId, softWidth, softHeight,
						(ImageView) activity.findViewById(R.id.img_share_step));
				// The RelativeLayout params mean the image's parent must be a RelativeLayout. They
				// set the view to exactly the computed size.
				RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(
						metrix.widthPixels, softHeight);
				((ImageView) activity.findViewById(R.id.img_share_step))
						.setLayoutParams(margin);

				// The banner image loads for any status, but lay_share_step is made visible and
				// clickable only for a group product that is waiting (1) or selling (2).
				if (type == 2 && (status == 1 || status == 2)) {
					activity.findViewById(R.id.lay_share_step).setVisibility(
							View.VISIBLE);
					activity.findViewById(R.id.lay_share_step)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ZhiyueApplication.instance.getDataStatistic().actionId = "35";
									StatisticalUtil.collectGoodsEntrance(
											"1",
											ZhiyueApplication.instance.getDataStatistic().serialNum,
											ZhiyueApplication.instance.getDataStatistic().entranceId,
											ZhiyueApplication.instance.getDataStatistic().goodId,
											ZhiyueApplication.instance.getDataStatistic().actionId);
									// An article id in shareFlowIid wins over shareFlowUrl. When
									// both are blank the user only sees an error notice.
									String shareFlowIid = data
											.get("shareFlowIid");
									if (StringUtils.isNotBlank(shareFlowIid)) {
										articleJumper.gotoArticleAction(
												shareFlowIid, false, 1);
									} else {
										String shareFlowUrl = data
												.get("shareFlowUrl");
										if (StringUtils.isNotBlank(shareFlowUrl)) {
											InternalBrowserFactory
													.start(activity,
															activity.getString(R.string.title_share_to_free),
															shareFlowUrl,
															false,
															false,
															null,
															true);
										} else {
											Notice.notice(
													activity,
													R.string.error_jump_html_text);
										}
									}
								}
							});
				}
			}
		}
	}

	private void showProductDescInTextView(String desc, String richDesc) {
		if (StringUtils.isNotBlank(richDesc)) {
			Spanned spanText = Html.fromHtml(richDesc);
			((TextView) activity.findViewById(R.id.text_describe_product))
					.setText(spanText);
			((TextView) activity.findViewById(R.id.text_describe_product))
					.setMovementMethod(new LinkMovementMethod() {

						@Override
						public boolean onTouchEvent(TextView widget,
								Spannable buffer, MotionEvent event) {
							int action = event.getAction();

							if (action == MotionEvent.ACTION_UP
									|| action == MotionEvent.ACTION_DOWN) {
								int x = (int) event.getX();
								int y = (int) event.getY();

								x -= widget.getTotalPaddingLeft();
								y -= widget.getTotalPaddingTop();

								x += widget.getScrollX();
								y += widget.getScrollY();

								Layout layout = widget.getLayout();
								int line = layout.getLineForVertical(y);
								int off = layout.getOffsetForHorizontal(line, x);

								ClickableSpan[] link = buffer.getSpans(off,
										off, ClickableSpan.class);

								if (link.length != 0) {
									if (action == MotionEvent.ACTION_UP) {
										if (link[0] instanceof URLSpan) {
											String spanUrl = ((URLSpan) link[0])
													.getURL();
											String zhiyueUrl = ZhiyueUrl
													.domain();
											if (spanUrl.startsWith(zhiyueUrl)) {
												char type = spanUrl
														.charAt(zhiyueUrl
																.length());
												if (spanUrl.charAt(zhiyueUrl
														.length() + 1) == '/') {
													String gotoObjId = spanUrl
															.substring(zhiyueUrl
																	.length() + 2);
													int pos = gotoObjId
															.indexOf("/");
													if (pos > 0) {
														gotoObjId = gotoObjId
																.substring(
																		0, pos);
													}

													switch (type) {
													case 'i':
														articleJumper
																.gotoArticleAction(
																		gotoObjId,
																		false,
																		1,
																		0);
														return true;
													case 'p':
														articleJumper
																.gotoArticleAction(
																		gotoObjId,
																		false,
																		1,
																		1);
														return true;
													default:
														break;
													}
												}
												if (spanUrl.length() >= zhiyueUrl
														.length() + 2
														&& spanUrl.charAt(zhiyueUrl
																.length() + 1) == '/') {
													InternalBrowserFactory
															.start(activity,
																	" ", spanUrl,
																	false,
																	true, null,
																	true);
													return true;
												}
											}
										} else {
											link[0].onClick(widget);
										}
									} else {
										Selection.setSelection(buffer,
												buffer.getSpanStart(link[0]),
												buffer.getSpanEnd(link[0]));
									}
									return true;
								} else {
									Selection.removeSelection(buffer);
									Touch.onTouchEvent(widget, buffer, event);
									return false;
								}
							}
							return super.onTouchEvent(widget, buffer, event);
						}

					});
		} else if (StringUtils.isNotBlank(desc)) {
			((TextView) activity.findViewById(R.id.text_describe_product))
					.setText(desc);
		} else {
			((TextView) activity.findViewById(R.id.text_describe_product))
					.setText("");
			activity.findViewById(R.id.text_describe_product).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Rich HTML wins: the plain TextView is hidden and the WebView shows it. Without HTML, the
	 * plain description is shown. With neither, the text view is emptied and hidden.
	 */
	private void showProductDesc(String desc, String richDesc) {
		if (StringUtils.isNotBlank(richDesc)) {
			activity.findViewById(R.id.text_describe_product).setVisibility(
					View.GONE);
			WebView webView = (WebView) activity
					.findViewById(R.id.webview_richdesc);
			webView.setVisibility(View.VISIBLE);
			webView.setPadding(0, 0, 0, 0);
			// A scale of 0 leaves the starting zoom to the WebView's own default.
			webView.setInitialScale(0);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// JavaScript stays off, so the HTML can only show content and plain links, and every
			// navigation goes through the client below.
			webView.getSettings().setJavaScriptEnabled(false);
			// The app domain is the base URL, so relative links in the HTML resolve to it. Those
			// links then match the domain routing in shouldOverrideUrlLoading.
			webView.loadDataWithBaseURL(ZhiyueUrl.domain(), richDesc,
					"text/html", "utf-8", null);
			webView.setWebViewClient(new WebViewClient() {

				// Returning true consumes the navigation, so the WebView stays on the description.
				// Returning false lets the WebView load the URL in place. Each branch below picks
				// one of the two.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					if (url.startsWith(ZhiyueUrl.viewImageUrlBase())) {
						return true;
					}
					// intercept tel
					if (url.startsWith("tel:")) {

						return true;
					}
					if (url.startsWith("file://")) {
						return true;
					}
					// The prefix is cut off and the rest opens in the internal browser.
					// "local:abc" opens "abc".
					if (url.startsWith("local:")) {
						String localUrl = url.substring("local:".length());
						InternalBrowserFactory.start(activity, " ", localUrl,
								false, true, null, true);

						return true;
					}

					// Domain links have the form domain + one type letter + "/" + id, with an
					// optional "/" and more after it. For domain + "i/123/x", type is 'i' and the
					// id is "123". The length check makes sure the character after the type letter
					// exists.
					String zhiyueUrl = ZhiyueUrl.domain();
					if (url.startsWith(zhiyueUrl)
							&& url.length() >= zhiyueUrl.length() + 2) {
						char type = url.charAt(zhiyueUrl.length());
						if (url.charAt(zhiyueUrl.length() + 1) == '/') {
							String gotoObjId = url.substring(zhiyueUrl
									.length() + 2);
							int pos = gotoObjId.indexOf("/");
							// Only text after a slash past the first character is cut off. An id
							// with no later slash is kept whole.
							if (pos > 0) {
								gotoObjId = gotoObjId.substring(0, pos);
							}

							// 'g', 'u' and 'f' are consumed with no action. 'i' and 'p' open the
							// article through ArticleJumper, differing only in the last argument
							// (0 or 1).
							switch (type) {
							case 'g':
								return true;
							case 'u':
								return true;
							case 'i':
								articleJumper.gotoArticleAction(gotoObjId,
										false, 1, 0);
								return true;
							case 'p':
								articleJumper.gotoArticleAction(gotoObjId,
										false, 1, 1);
								return true;
							case 'f':
								return true;
							default:
								break;
							}
						}
						// A domain link with an unknown type letter still opens in the internal
						// browser, with a one-space title. If there is no slash after the type
						// letter, control falls to the final return and the WebView loads the link
						// itself.
						if (url.length() >= zhiyueUrl.length() + 2
								&& url.charAt(zhiyueUrl.length() + 1) == '/') {
							InternalBrowserFactory.start(activity, " ", url,
									false, true, null, true);
							return true;
						}
					}
					return false;
				}
			});
		} else if (StringUtils.isNotBlank(desc)) {
			((TextView) activity.findViewById(R.id.text_describe_product))
					.setText(desc);
		} else {
			((TextView) activity.findViewById(R.id.text_describe_product))
					.setText("");
			activity.findViewById(R.id.text_describe_product).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Only a group product (type 2) with refer on shows the owner and observer lists. Any other
	 * case hides both sections at once. The lists are filled when the async request returns, not
	 * during this call.
	 */
	private void showProductRefer(boolean refer, int type,
			String productId, long groupStartDateTime) {
		if (type == 2 && refer) {
			if (owenerReferController == null) {
				// Each row's holder comes from genericHolderView. setData reads it back from the
				// row's tag, so this code expects the controller to tag every row with that
				// holder.
				owenerReferController = new GenericListController<ReferMeta>(
						activity, R.layout.owner_list_item, null, null,
						(ListView) activity.findViewById(R.id.list_owner),
						new SimpleSetViewCallBack<ReferMeta>() {

							@Override
							public void setData(View child,
									final ReferMeta data) {
								ProductHolderView holder = (ProductHolderView) child
										.getTag();
								holder.text_announce_title.setText(data.getTitle());
								holder.text_group_seller_announce.setText(data
										.getContent());
								// A row click opens the announcement's article by item id and
								// reports action 28.
								child.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ArticleJumper jumper = new ArticleJumper(
												activity);
										jumper.gotoArticleAction(
												data.getItemId(), false, 1);
										ZhiyueApplication.instance.getDataStatistic().actionId = "28";
										StatisticalUtil.collectGoodsEntrance(
												"1",
												ZhiyueApplication.instance.getDataStatistic().serialNum,
												ZhiyueApplication.instance.getDataStatistic().entranceId,
												ZhiyueApplication.instance.getDataStatistic().goodId,
												ZhiyueApplication.instance.getDataStatistic().actionId);
									}
								});
							}
						}) {

					@Override
					public GenericListController.BaseHolderView genericHolderView(View view) {
						ProductHolderView holderView = new ProductHolderView();
						holderView.text_announce_title = (TextView) view
								.findViewById(R.id.text_announce_title);
						holderView.text_group_seller_announce = (TextView) view
								.findViewById(R.id.text_group_seller_announce);
						return holderView;
					}
				};
			}

			if (productReferController == null) {
				productReferController = new GenericListController<ReferMeta>(
						activity, R.layout.observer_list_item, null, null,
						(ListView) activity.findViewById(R.id.list_observer),
						new SimpleSetViewCallBack<ReferMeta>() {

							@Override
							public void setData(View child,
									final ReferMeta data) {
								ObserverHolderView observer = (ObserverHolderView) child
										.getTag();
								// A null row item is skipped, so the row keeps whatever it showed
								// before. A null user leaves only the name, level and avatar as
								// they were.
								if (data != null) {
									if (data.getUser() != null) {
										observer.text_observer_name
												.setText(data.getUser()
														.getName());
										observer.text_observer_level
												.setText(String
														.format(activity
																.getString(R.string.level_text),
																data.getUser()
																		.getLevel()));
										String avatar = data.getUser()
												.getAvatar();
										// A blank avatar falls back to the default avatar
										// drawable, so a reused row never shows another user's
										// photo.
										if (StringUtils.isNotBlank(avatar)) {
											imageFetcher
													.loadCroppedAvatar(
															avatar,
															0,
															0,
															observer.image_avatar_observer);
										} else {
											observer.image_avatar_observer
													.setImageResource(R.drawable.default_avatar_v1);
										}
									}
									observer.text_group_seller_announce
											.setText(data.getContent());
									// The inspection badge is set both ways on every bind, so
									// reused rows do not keep a badge from an earlier item.
									if (data.isInspection())
										observer.image_inspection
												.setVisibility(View.VISIBLE);
									else
										observer.image_inspection
												.setVisibility(View.GONE);
									child.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											ArticleJumper jumper = new ArticleJumper(
													activity);
											jumper.gotoArticleAction(
													data.getItemId(), false, 1);
											// The row position is read from the tag stored under
											// the ic_launcher resource id key, and the row must
											// carry that tag or the unboxing fails. Position 0
											// maps to 29 when the item is an inspection and 30
											// otherwise. Positions 1 to 4 map to 31 to 34. Later
											// positions keep the previous actionId.
											Integer keyIndex = (Integer) view
													.getTag(R.drawable.ic_launcher);
											if (keyIndex == 0
													&& data.isInspection())
												ZhiyueApplication.instance.getDataStatistic().actionId = "29";
											else if (keyIndex == 0)
												ZhiyueApplication.instance.getDataStatistic().actionId = "30";
											else if (keyIndex == 1)
												ZhiyueApplication.instance.getDataStatistic().actionId = "31";
											else if (keyIndex == 2)
												ZhiyueApplication.instance.getDataStatistic().actionId = "32";
											else if (keyIndex == 3)
												ZhiyueApplication.instance.getDataStatistic().actionId = "33";
											else if (keyIndex == 4)
												ZhiyueApplication.instance.getDataStatistic().actionId = "34";
											StatisticalUtil
													.collectGoodsEntrance(
															"1",
															ZhiyueApplication.instance.getDataStatistic().serialNum,
															ZhiyueApplication.instance.getDataStatistic().entranceId,
															ZhiyueApplication.instance.getDataStatistic().goodId,
															ZhiyueApplication.instance.getDataStatistic().actionId);
										}
									});
								}
							}
						}) {

					@Override
					public GenericListController.BaseHolderView genericHolderView(View view) {
						ObserverHolderView holderView = new ObserverHolderView();
						holderView.image_avatar_observer = (ImageView) view
								.findViewById(R.id.image_avatar_observer);
						holderView.image_inspection = (ImageView) view
								.findViewById(R.id.image_inspection);
						holderView.text_group_seller_announce = (TextView) view
								.findViewById(R.id.text_group_seller_announce);
						holderView.text_observer_level = (TextView) view
								.findViewById(R.id.text_observer_level);
						holderView.text_observer_name = (TextView) view
								.findViewById(R.id.text_observer_name);
						return holderView;
					}
				};
			}
			// The group start time is sent as its decimal string. onBegin does nothing, so nothing
			// shows while loading.
			new OrderAsyncTask(((ZhiyueApplication) activity.getApplication())
					.getZhiyueModel()).getProductRefer(productId, String.valueOf(groupStartDateTime), new GenericAsyncTask.Callback<ProductReferMeta>() {

						@Override
						public void onBegin() {

						}

						@Override
						public void handle(Exception er, ProductReferMeta data, int statCode) {
							// The exception is not read. A null result or an empty owner list
							// hides the owner section, and the same rule applies to observers
							// below. A failed request therefore hides both sections.
							if (data == null || data.getOwner() == null
									|| data.getOwner().size() <= 0) {
								activity.findViewById(
										R.id.lay_group_seller_announce)
										.setVisibility(View.GONE);
							} else {
								activity.findViewById(
										R.id.lay_group_seller_announce)
										.setVisibility(View.VISIBLE);
								owenerReferController.setData(data.getOwner());
							}
							if (data == null || data.getObserver() == null
									|| data.getObserver().size() <= 0) {
								activity.findViewById(R.id.lay_list_observer)
										.setVisibility(View.GONE);
							} else {
								activity.findViewById(R.id.lay_list_observer)
										.setVisibility(View.VISIBLE);
								productReferController.setData(data
										.getObserver());
							}
						}
					});
		} else {
			activity.findViewById(R.id.lay_group_seller_announce)
					.setVisibility(View.GONE);
			activity.findViewById(R.id.lay_list_observer).setVisibility(
					View.GONE);
		}

	}

	/**
	 * unGroup is the caller's showAsNormalProduct, groupMapResult is the data map, limit is the
	 * maximum amount and otherList is the list of other products. Only the group path uses most of
	 * the group arguments.
	 */
	private void initPriceView(int type, String originalPrice, String price,
			String groupPrice, boolean unGroup, int groupStatus,
			int groupWantAmount, int groupSellAmount, long clientStartTime,
			long clientEndTime, int groupUnpayAmount, int groupMinAmount,
			int limit, Map<String, String> groupMapResult, int stock,
			List<OrderProductMeta> otherList) {

		if (groupMapResult != null) {
			// The commitment text is split on ';', and each part becomes one row. The strip
			// appears only while a group is waiting or selling. Splitting ";" gives an empty
			// array, so the length check then keeps the strip hidden.
			final String commitment = groupMapResult.get("commitment");
			if (StringUtils.isNotBlank(commitment)) {

				String[] result = groupMapResult.get("commitment").split(";");
				if (result.length > 0
						&& (groupStatus == 1 || groupStatus == 2)) {
					activity.findViewById(R.id.lay_assure_shop).setVisibility(
							View.VISIBLE);
					for (String item : result) {
						View view = View.inflate(activity,
								R.layout.lay_product_assure_item, null);
						TextView text = (TextView) view
								.findViewById(R.id.text_assure_conent);
						text.setText(item);
						((LinearLayout) activity
								.findViewById(R.id.lay_assure_shop))
								.addView(view);
					}

					// A tap shows a loading dialog, asks the server for the commitment details and
					// shows them in a CommitmentInfoDialog. It reports action 17 first.
					activity.findViewById(R.id.lay_assure_shop)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ZhiyueApplication.instance.getDataStatistic().actionId = "17";
									StatisticalUtil.collectGoodsEntrance(
											"1",
											ZhiyueApplication.instance.getDataStatistic().serialNum,
											ZhiyueApplication.instance.getDataStatistic().entranceId,
											ZhiyueApplication.instance.getDataStatistic().goodId,
											ZhiyueApplication.instance.getDataStatistic().actionId);
									final Dialog loadingDialog = CuttDialog
											.createLoadingDialog(
													activity,
													activity.getLayoutInflater(),
													R.string.get_assure_loading);
									new OrderAsyncTask(
											((ZhiyueApplication) activity
													.getApplicationContext())
													.getZhiyueModel())
											.getCommitmentInfo(
													commitment,
													new GenericAsyncTask.Callback<Map<String, String>>() {

														@Override
														public void onBegin() {
															loadingDialog
																	.show();
														}

														@Override
														public void handle(
																Exception er,
																Map<String, String> data,
																int statCode) {
															loadingDialog
																	.dismiss();
															// The dialog is dismissed before the check, so it
															// closes on both paths. Success needs no exception
															// and a non-empty map. Anything else shows a failure
															// notice and stops.
															if (!(er == null && !(data == null || data.size() == 0))) {
																Notice.notice(
																		activity,
																		activity.getString(R.string.get_fail));
																return;
															}
															CommitmentInfoDialog commitmentInfoDialog = new CommitmentInfoDialog(
																	activity);
															commitmentInfoDialog
																	.show(data);
														}
													});
								}
							});
				}
			}
		}
		// && binds tighter than ||, so this reads (type is neither 1 nor 2) or unGroup. A type 2
		// product with unGroup true still gets the single normal price.
		if (type != 2 && type != 1 || unGroup) {

			// The whole-number part is drawn at 25sp and the dot with its decimals at 17sp. For
			// "12.50", pos is 2, so "12" is large and ".50" is small.
			if (price.contains(".")) {
				int pos = price.indexOf(".");
				Spannable ss = new SpannableString(price);
				int size = DensityUtil.sp2px(activity, 25);
				int size2 = DensityUtil.sp2px(activity, 17);
				ss.setSpan(new AbsoluteSizeSpan(size), 0, pos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(size2), pos, price.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) activity
						.findViewById(R.id.text_product_price_normal))
						.setText(ss);
				// The text before the dot must parse as an int. A value of 10000 or more, such as
				// 12345 from "12345.6", switches to the smaller card-title base size. A price with
				// no dot is set as plain text and its size is not changed.
				int s = Integer.valueOf(price.split("\\.")[0]);
				if (s >= 10000) {
					((TextView) activity
							.findViewById(R.id.text_product_price_normal))
							.setTextSize(activity
									.getResources()
									.getDimension(
											R.dimen.font_size_puretext_card_title));
				} else {
					((TextView) activity
							.findViewById(R.id.text_product_price_normal))
							.setTextSize(activity
									.getResources()
									.getDimension(
											R.dimen.font_size_special_large));
				}
			} else {
				((TextView) activity
						.findViewById(R.id.text_product_price_normal))
						.setText(price);
			}
		} else {
			// Group and rush products pass their prices, amounts and timing to the status panels.
			// Stock and the other-product list go along for the rush and closed states.
			initGroupStatusInfo(groupStatus, groupWantAmount, groupSellAmount,
					clientStartTime, clientEndTime, groupUnpayAmount,
					groupMinAmount, limit, type, originalPrice, price,
					groupPrice, stock, otherList);
		}

	}

	/**
	 * A blank avatar gets the default drawable instead of a fetch. The 5 in both spans below is
	 * the length of the fixed prefix, so a new prefix needs new span ends.
	 */
	private void showRecommend(ProductRecommendInfoMeta recommendinfo) {
		String avatar = recommendinfo.getAvatar();
		if (StringUtils.isNotBlank(avatar)) {
			imageFetcher.loadCroppedImage(avatar, 0, 0,
					(ImageView) activity.findViewById(R.id.avatar_recommender));
		} else {
			((ImageView) activity.findViewById(R.id.avatar_recommender))
					.setImageResource(R.drawable.default_avatar_v1);
		}
		((TextView) activity.findViewById(R.id.name_recommender))
				.setText(recommendinfo.getName());
		((TextView) activity.findViewById(R.id.addr_recommender))
				.setText(recommendinfo.getRegionName());
		// 前5个字符（“推荐理由:”）加粗并着色
		String place = "推荐理由:" + recommendinfo.getWords();
		SpannableStringBuilder builder = new SpannableStringBuilder(place);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity
				.getResources().getColor(R.color.iOS7_d0));
		builder.setSpan(colorSpan, 0, 5,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		StyleSpan style = new StyleSpan(Typeface.BOLD);
		builder.setSpan(style, 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) activity.findViewById(R.id.recommend_reason))
				.setText(builder);
	}

	/**
	 * isTotal true draws the review tab and false the message tab; the other tab's header gets the
	 * inactive color. isArticle asks the message tab to scroll the page to the bottom. The two
	 * counts are drawn the same way for both tabs.
	 */
	private void showComments(boolean isTotal, final int reviews,
			final List<ProductReviewMeta> reviewList, final int comments,
			final List<CommentBvo> commentsList, boolean isArticle) {
		if (isTotal) {
			activity.findViewById(R.id.title_review).setBackgroundResource(
					R.color.iOS7_a0);
			activity.findViewById(R.id.title_message).setBackgroundResource(
					R.color.iOS7_e0);
			// Both a positive review count and a non-empty list are needed. The count alone may be
			// larger than the list; it is used only for the "more" label.
			if (reviews > 0 && reviewList != null && reviewList.size() > 0) {
				activity.findViewById(R.id.lay_review).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.lay_review_more).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.footer_product_comment)
						.setVisibility(View.GONE);
				// The old rows' bitmaps are recycled before removeAllViews. This way every tab
				// switch rebuilds lay_review_root from nothing without keeping bitmaps from the
				// other tab.
				ImageWorker.recycleImageViewChilds(activity
						.findViewById(R.id.lay_review_root));
				((LinearLayout) activity.findViewById(R.id.lay_review_root))
						.removeAllViews();
				// Each review gets a fresh product_comment_list_item row bound by
				// ProductCommentViewHolder and is appended in list order.
				for (ProductReviewMeta review : reviewList) {
					final View viewReview = activity.getLayoutInflater()
							.inflate(R.layout.product_comment_list_item, null);
					final ProductCommentViewHolder holder = new ProductCommentViewHolder(
							viewReview, activity);
					holder.setItemView(review, imageFetcher, activity);
					((LinearLayout) activity.findViewById(R.id.lay_review_root))
							.addView(viewReview);
				}
				activity.findViewById(R.id.lay_review_none).setVisibility(
						View.GONE);
				((TextView) activity.findViewById(R.id.text_review_more))
						.setText(String.format(
								activity.getString(R.string.product_review_more_title),
								"" + reviews));
				activity.findViewById(R.id.lay_review_more)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "25";
								StatisticalUtil.collectGoodsEntrance(
										"1",
										ZhiyueApplication.instance.getDataStatistic().serialNum,
										ZhiyueApplication.instance.getDataStatistic().entranceId,
										ZhiyueApplication.instance.getDataStatistic().goodId,
										ZhiyueApplication.instance.getDataStatistic().actionId);
								// The "more" row reports action 25 and then opens the full review
								// list for this product.
								ProductCommentListActivity.start(activity,
										productId, 10);
							}
						});
			} else {
				// With no reviews, the empty panel shows the no-review text. The compose link is
				// hidden, because only messages offer one.
				activity.findViewById(R.id.lay_review_none).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.text_jump_comment).setVisibility(
						View.GONE);
				((TextView) activity.findViewById(R.id.text_product_none))
						.setText(R.string.product_review_none);
				activity.findViewById(R.id.lay_review).setVisibility(View.GONE);
			}
		} else {
			activity.findViewById(R.id.title_review).setBackgroundResource(
					R.color.iOS7_e0);
			activity.findViewById(R.id.title_message).setBackgroundResource(
					R.color.iOS7_a0);
			// A message tab needs at least one comment. The CommentBvo items are turned into
			// ArticleComment objects, and each one is shown in a product_message_list_item row.
			if (commentsList != null && commentsList.size() > 0) {
				activity.findViewById(R.id.lay_review).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.lay_review_more).setVisibility(
						View.GONE);
				ImageWorker.recycleImageViewChilds(activity
						.findViewById(R.id.lay_review_root));
				((LinearLayout) activity.findViewById(R.id.lay_review_root))
						.removeAllViews();
				List<ArticleComment> articleCommentList = ArticleBuilder
						.transform(commentsList);
				for (ArticleComment comment : articleCommentList) {
					final View viewReview = activity.getLayoutInflater()
							.inflate(R.layout.product_message_list_item, null);
					final ProductMessageListItemViewHolder holder = new ProductMessageListItemViewHolder(
							activity,
							viewReview,
							((ZhiyueApplication) activity.getApplication())
									.getZhiyueModel());
					holder.setItem(comment);
					holder.showItemLine(true);
					((LinearLayout) activity.findViewById(R.id.lay_review_root))
							.addView(viewReview);
				}
				activity.findViewById(R.id.lay_review_none).setVisibility(
						View.GONE);
				// The footer has two entries: write a message (true) and view all messages (false,
				// reported as action 27).
				activity.findViewById(R.id.footer_product_comment)
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.lay_write_comment)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ProductMessageListActivity.start(activity, productId, true);
							}
						});
				activity.findViewById(R.id.lay_show_comment)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "27";
								StatisticalUtil.collectGoodsEntrance(
										"1",
										ZhiyueApplication.instance.getDataStatistic().serialNum,
										ZhiyueApplication.instance.getDataStatistic().entranceId,
										ZhiyueApplication.instance.getDataStatistic().goodId,
										ZhiyueApplication.instance.getDataStatistic().actionId);
								ProductMessageListActivity.start(activity, productId, false);
							}
						});
			} else {
				// With no messages, the empty panel shows a link that opens the message screen in
				// write mode.
				activity.findViewById(R.id.lay_review_none).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.text_jump_comment).setVisibility(
						View.VISIBLE);
				((TextView) activity.findViewById(R.id.text_product_none))
						.setText(R.string.product_comments_none);
				((TextView) activity.findViewById(R.id.text_jump_comment))
						.setText(R.string.product_comment_jump);
				activity.findViewById(R.id.lay_review).setVisibility(View.GONE);
				activity.findViewById(R.id.text_jump_comment).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ProductMessageListActivity.start(activity, productId, true);
							}
						});
			}
			if (isArticle) {
				// The scroll is posted so that it runs after the current UI message. By then the
				// rows just added can be laid out, and the scroll reaches the new bottom.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						((VerticalScrollView) activity
								.findViewById(R.id.product_detail))
								.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		}

		// A zero count hides its label. A positive count only sets the text and does not set the
		// label visible again.
		if (reviews > 0) {
			((TextView) activity.findViewById(R.id.count_reviews)).setText(String.format(
					activity.getString(R.string.count_show), "" + reviews));
		} else {
			activity.findViewById(R.id.count_reviews).setVisibility(View.GONE);
		}
		if (comments > 0) {
			((TextView) activity.findViewById(R.id.count_messages)).setText(String.format(
					activity.getString(R.string.count_show), "" + comments));
		} else {
			activity.findViewById(R.id.count_messages).setVisibility(View.GONE);
		}
	}

	/**
	 * Row holder for owner announcements: a title and its content text.
	 */
	class ProductHolderView extends GenericListController.BaseHolderView {
		TextView text_announce_title;
		TextView text_group_seller_announce;
	}

	/**
	 * Row holder for observer announcements: avatar, inspection badge, content, level and name.
	 */
	class ObserverHolderView extends GenericListController.BaseHolderView {
		ImageView image_avatar_observer;
		ImageView image_inspection;
		TextView text_group_seller_announce;
		TextView text_observer_level;
		TextView text_observer_name;
	}

	/**
	 * The status panels are handled one after another. Status 1 shows the waiting panel, 2 the
	 * selling panel and 3 the closed panel. Each shown panel hides the normal price block, and
	 * each unmatched panel is hidden. Any other status hides all three while lay_group_status
	 * stays visible.
	 */
	public void initGroupStatusInfo(int status, int groupWantAmount,
			int groupSellAmount, long clientStartTime, long clientEndTime,
			int groupUnpayAmount, int groupMinAmount, int groupMaxAmount, int type,
			String originalPrice, String price, final String groupPrice,
			int stock, List<OrderProductMeta> orderProductMetaList) {
		activity.findViewById(R.id.lay_group_status).setVisibility(View.VISIBLE);
		// One timestamp is taken for all countdowns in this call. The values are drawn once and
		// not refreshed here.
		long currentTime = System.currentTimeMillis();
		if (status == 1) {
			activity.findViewById(R.id.lay_group_waiting).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.lay_product_normal_info).setVisibility(
					View.GONE);
			// The group price uses the same 25sp/17sp split as the normal price. The size class is
			// picked from price, not groupPrice. When price has no dot, the whole string must
			// parse as an int.
			if (groupPrice.contains(".")) {
				int pos = groupPrice.indexOf(".");
				Spannable ss = new SpannableString(groupPrice);
				int size = DensityUtil.sp2px(activity, 25);
				int size2 = DensityUtil.sp2px(activity, 17);
				ss.setSpan(new AbsoluteSizeSpan(size), 0, pos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(size2), pos, groupPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) activity.findViewById(R.id.product_price_special_waiting))
						.setText(ss);
				if (price.contains(".")) {
					int s = Integer.valueOf(price.split("\\.")[0]);
					if (s >= 10000) {
						((TextView) activity
								.findViewById(R.id.product_price_special_waiting))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_puretext_card_title));
					} else {
						((TextView) activity
								.findViewById(R.id.product_price_special_waiting))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_special_large));
					}
				} else {
					int s = Integer.valueOf(price);
					if (s >= 10000) {
						((TextView) activity
								.findViewById(R.id.product_price_special_waiting))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_puretext_card_title));
					} else {
						((TextView) activity
								.findViewById(R.id.product_price_special_waiting))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_special_large));
					}
				}

			} else {
				((TextView) activity.findViewById(R.id.product_price_special_waiting))
						.setText(groupPrice);
			}

			// For a rush product (type 1) the waiting title changes, and price becomes the
			// strike-through original. Only the local copy of originalPrice is replaced.
			if (type == 1) {
				((TextView) activity.findViewById(R.id.group_state_watting_title))
						.setText(activity.getString(R.string.rush_state_watting_title));
				originalPrice = price;
			}

			// When the group price equals the original, or there is no original, both the
			// strike-through price and the discount are hidden.
			if (StringUtils.equals(groupPrice, originalPrice)
					|| StringUtils.isBlank(originalPrice)) {
				((TextView) activity.findViewById(R.id.text_product_price_original))
						.setVisibility(View.GONE);
				activity.findViewById(R.id.text_discount_waiting).setVisibility(
						View.GONE);
			} else {
				((TextView) activity.findViewById(R.id.text_product_price_original))
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.text_discount_waiting).setVisibility(
						View.VISIBLE);
				double d;
				// 折扣最低显示0.1折
				if ((NumberUtils.doubleValueOf(groupPrice) / NumberUtils
						.doubleValueOf(originalPrice)) * 10 < 0.1) {
					d = 0.1;
				} else {
					// Discount is group price over original price times ten, in tenths of the full
					// price. A price of 45 against 100 gives 4.5. The "%.1f" is first put into the
					// resource string as its argument, and that result is then used as the format
					// for d.
					d = (NumberUtils.doubleValueOf(groupPrice) / NumberUtils
							.doubleValueOf(originalPrice)) * 10;
				}
				((TextView) activity.findViewById(R.id.text_discount_waiting))
						.setText(String.format(
								activity.getString(R.string.order_shop_discount,
										"%.1f"), d));
				((TextView) activity.findViewById(R.id.text_product_price_original))
						.setText(String.format(
								activity.getString(R.string.order_shop_amount),
								originalPrice));
				((TextView) activity.findViewById(R.id.text_product_price_original))
						.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			((TextView) activity.findViewById(R.id.text_want_amount)).setText(String
					.format(activity.getString(R.string.group_state_want_amount),
							groupWantAmount + ""));

			// Milliseconds until start are split into days, hours, minutes and seconds, each
			// padded to two digits. 93,784,000 ms is 93,784 s, which gives 1 day, 2 hours (7,384 /
			// 3600), 3 minutes (184 / 60) and 4 seconds, shown as 01 02 03 04.
			long orderTime = clientStartTime - currentTime;

			long dialyLong = 86400;
			long remainTimeDialy = orderTime / 1000 / dialyLong;
			long remainTimeHour = orderTime / 1000 % dialyLong / 3600;
			long remainTimeMinute = orderTime / 1000 % 3600 / 60;
			long remainTimeSecond = orderTime / 1000 % 60;
			((TextView) activity.findViewById(R.id.text_wait_day))
					.setText(remainTimeDialy < 10 ? ("0" + Long
							.toString(remainTimeDialy)) : Long
							.toString(remainTimeDialy));
			((TextView) activity.findViewById(R.id.text_wait_hour))
					.setText(remainTimeHour < 10 ? ("0" + Long
							.toString(remainTimeHour)) : Long
							.toString(remainTimeHour));
			((TextView) activity.findViewById(R.id.text_wait_minite))
					.setText(remainTimeMinute < 10 ? ("0" + Long
							.toString(remainTimeMinute)) : Long
							.toString(remainTimeMinute));
			((TextView) activity.findViewById(R.id.text_wait_second))
					.setText(remainTimeSecond < 10 ? ("0" + Long
							.toString(remainTimeSecond)) : Long
							.toString(remainTimeSecond));
		} else {
			activity.findViewById(R.id.lay_group_waiting).setVisibility(View.GONE);
		}
		if (status == 2) {
			activity.findViewById(R.id.lay_group_doing).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.lay_product_normal_info).setVisibility(
					View.GONE);
			// Sold counts paid and unpaid orders together. Later lines in this panel reuse it, and
			// the rush branch shows it too.
			final int sellAmount = groupSellAmount + groupUnpayAmount;
			((TextView) activity.findViewById(R.id.text_sell_amount))
					.setText(String.format(
							activity.getString(R.string.group_state_short_amount),
							sellAmount + ""));

			if (type == 2) {// 团购现象
				((TextView) activity.findViewById(R.id.text_sell_amount_product))
						.setText(activity.getString(R.string.text_group_sell_amount));
				// Once the minimum is reached, the shortfall rows are hidden. With a minimum of 10
				// and 7 sold, the else branch shows 10 - 7 = 3 still needed.
				if (sellAmount >= groupMinAmount) {
					activity.findViewById(R.id.text_min_amount_product).setVisibility(
							View.GONE);
					activity.findViewById(R.id.minamount_product).setVisibility(
							View.GONE);
					// A minimum of 0 with nothing sold counts as reached, but the success icon is
					// hidden and a shortfall of 1 is shown instead.
					if (groupMinAmount == 0 && sellAmount == 0) {
						activity.findViewById(R.id.ico_group_success).setVisibility(
								View.GONE);
						((TextView) activity.findViewById(R.id.text_minamount_product)).setText(String.format(
								activity.getString(R.string.text_state_short_amount)));
						((TextView) activity.findViewById(R.id.text_min_amount_product)).setText(String.format(activity.getString(R.string.group_state_short_amount),"1"));
						((TextView) activity.findViewById(R.id.text_min_amount_product)).setVisibility(View.VISIBLE);
						((TextView) activity.findViewById(R.id.minamount_product)).setVisibility(View.VISIBLE);
						((TextView) activity.findViewById(R.id.text_minamount_product)).setVisibility(View.VISIBLE);
					}
				} else {
					((TextView) activity.findViewById(R.id.text_minamount_product)).setText(String.format(
							activity.getString(R.string.text_state_short_amount)));
					((TextView) activity.findViewById(R.id.text_min_amount_product))
							.setText(String.format(
									activity.getString(R.string.group_state_short_amount),
									(groupMinAmount - sellAmount) + ""));
					((TextView) activity.findViewById(R.id.text_min_amount_product)).setVisibility(
							View.VISIBLE);
					activity.findViewById(R.id.minamount_product).setVisibility(
							View.VISIBLE);
					((TextView) activity.findViewById(R.id.text_minamount_product)).setVisibility(
							View.VISIBLE);
				}
			}
			if (groupPrice.contains(".")) {
				int pos = groupPrice.indexOf(".");
				Spannable ss = new SpannableString(groupPrice);
				int size = DensityUtil.sp2px(activity, 25);
				int size2 = DensityUtil.sp2px(activity, 17);
				ss.setSpan(new AbsoluteSizeSpan(size), 0, pos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(size2), pos, groupPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) activity
						.findViewById(R.id.text_product_price_special_doing))
						.setText(ss);
				if (price.contains(".")) {
					int s = Integer.valueOf(price.split("\\.")[0]);
					if (s >= 10000) {
						((TextView) activity
								.findViewById(R.id.text_product_price_special_doing))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_puretext_card_title));
					} else {
						((TextView) activity
								.findViewById(R.id.text_product_price_special_doing))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_special_large));
					}
				} else {
					int s = Integer.valueOf(price);
					if (s >= 10000) {
						((TextView) activity
								.findViewById(R.id.text_product_price_special_doing))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_puretext_card_title));
					} else {
						((TextView) activity
								.findViewById(R.id.text_product_price_special_doing))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_special_large));
					}
				}
			} else {
				((TextView) activity
						.findViewById(R.id.text_product_price_special_doing))
						.setText(groupPrice);
			}
			// 抢购逻辑
			if (type == 1) {
				((TextView) activity.findViewById(R.id.group_state_doing_title))
						.setText(activity
								.getString(R.string.rush_state_watting_doing));
				((TextView) activity.findViewById(R.id.text_sell_amount_product))
				.setText(activity.getString(R.string.text_rush_sell_amount));
				((TextView) activity.findViewById(R.id.text_sell_amount))
				.setText(String.format(
						activity.getString(R.string.group_state_short_amount),
						sellAmount + ""));			
				((TextView) activity.findViewById(R.id.text_minamount_product)).setText(String.format(
						activity.getString(R.string.text_rush_short_amount)));
				((TextView) activity.findViewById(R.id.text_minamount_product)).setVisibility(
						View.VISIBLE);
				((TextView) activity.findViewById(R.id.text_min_amount_product))
				.setText(String.format(
						activity.getString(R.string.group_state_short_amount),
						stock + ""));
				((TextView) activity.findViewById(R.id.text_min_amount_product)).setVisibility(
						View.VISIBLE);
				activity.findViewById(R.id.minamount_product).setVisibility(
						View.GONE);
				originalPrice = price;
			}

			if (StringUtils.equals(groupPrice, originalPrice)
					|| StringUtils.isBlank(originalPrice)) {
				((TextView) activity.findViewById(R.id.product_price_original_doing))
						.setVisibility(View.GONE);
				activity.findViewById(R.id.text_discount_doing).setVisibility(
						View.GONE);
			} else {
				((TextView) activity.findViewById(R.id.product_price_original_doing))
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.text_discount_doing).setVisibility(
						View.VISIBLE);
				double d;
				// 折扣最低显示0.1折
				if ((NumberUtils.doubleValueOf(groupPrice) / NumberUtils
						.doubleValueOf(originalPrice)) * 10 < 0.1) {
					d = 0.1;
				} else {
					d = (NumberUtils.doubleValueOf(groupPrice) / NumberUtils
							.doubleValueOf(originalPrice)) * 10;
				}
				((TextView) activity.findViewById(R.id.text_discount_doing))
						.setText(String.format(
								activity.getString(R.string.order_shop_discount,
										"%.1f"), d));
				((TextView) activity.findViewById(R.id.product_price_original_doing))
						.setText(String.format(
								activity.getString(R.string.order_shop_amount),
								originalPrice));
				((TextView) activity.findViewById(R.id.product_price_original_doing))
						.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// Same breakdown as the waiting countdown, but measured until the end time.
			long stillTime = clientEndTime - currentTime;
			long dialyLong = 86400;
			long remainTimeDialy = stillTime / 1000 / dialyLong;
			long remainTimeHour = stillTime / 1000 % dialyLong / 3600;
			long remainTimeMinute = stillTime / 1000 % 3600 / 60;
			long remainTimeSecond = stillTime / 1000 % 60;

			((TextView) activity.findViewById(R.id.text_doing_day))
					.setText(remainTimeDialy < 10 ? ("0" + Long
							.toString(remainTimeDialy)) : Long
							.toString(remainTimeDialy));
			((TextView) activity.findViewById(R.id.text_doing_hour))
					.setText(remainTimeHour < 10 ? ("0" + Long
							.toString(remainTimeHour)) : Long
							.toString(remainTimeHour));
			((TextView) activity.findViewById(R.id.text_doing_minite))
					.setText(remainTimeMinute < 10 ? ("0" + Long
							.toString(remainTimeMinute)) : Long
							.toString(remainTimeMinute));
			((TextView) activity.findViewById(R.id.text_doing_second))
					.setText(remainTimeSecond < 10 ? ("0" + Long
							.toString(remainTimeSecond)) : Long
							.toString(remainTimeSecond));
		} else {
			activity.findViewById(R.id.lay_group_doing)
					.setVisibility(View.GONE);
		}
		if (status == 3) {
			activity.findViewById(R.id.lay_group_closed).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.lay_product_normal_info).setVisibility(
					View.GONE);
			if (groupPrice.contains(".")) {
				int pos = groupPrice.indexOf(".");
				Spannable ss = new SpannableString(groupPrice);
				int size = DensityUtil.sp2px(activity, 25);
				int size2 = DensityUtil.sp2px(activity, 17);
				ss.setSpan(new AbsoluteSizeSpan(size), 0, pos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(size2), pos, groupPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) activity.findViewById(R.id.product_price_special_closed))
						.setText(ss);
				if (price.contains(".")) {
					int s = Integer.valueOf(price.split("\\.")[0]);
					if (s >= 10000) {
						((TextView) activity
								.findViewById(R.id.product_price_special_closed))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_puretext_card_title));
					} else {
						((TextView) activity
								.findViewById(R.id.product_price_special_closed))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_special_large));
					}
				} else {
					int s = Integer.valueOf(price);
					if (s >= 10000) {
						((TextView) activity
								.findViewById(R.id.product_price_special_closed))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_puretext_card_title));
					} else {
						((TextView) activity
								.findViewById(R.id.product_price_special_closed))
								.setTextSize(activity
										.getResources()
										.getDimension(
												R.dimen.font_size_special_large));
					}
				}
			} else {
				((TextView) activity.findViewById(R.id.product_price_special_closed))
						.setText(groupPrice);
			}
			// The closed panel reuses the discount rule: hidden when there is no original or it
			// equals the group price, with 0.1 as the lowest value shown.
			if (StringUtils.equals(groupPrice, originalPrice)
					|| StringUtils.isBlank(originalPrice)) {
				((TextView) activity
						.findViewById(R.id.text_product_price_original_closed))
						.setVisibility(View.GONE);
				activity.findViewById(R.id.text_discount_closed).setVisibility(
						View.GONE);
			} else {
				((TextView) activity
						.findViewById(R.id.text_product_price_original_closed))
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.text_discount_closed).setVisibility(
						View.VISIBLE);
				double d;
				// 折扣最低显示0.1折
				if ((NumberUtils.doubleValueOf(groupPrice) / NumberUtils
						.doubleValueOf(originalPrice)) * 10 < 0.1) {
					d = 0.1;
				} else {
					d = (NumberUtils.doubleValueOf(groupPrice) / NumberUtils
							.doubleValueOf(originalPrice)) * 10;
				}
				((TextView) activity.findViewById(R.id.text_discount_closed))
						.setText(String.format(
								activity.getString(R.string.order_shop_discount,
										"%.1f"), d));
				((TextView) activity
						.findViewById(R.id.text_product_price_original_closed))
						.setText(String.format(
								activity.getString(R.string.order_shop_amount),
								originalPrice));
				((TextView) activity
						.findViewById(R.id.text_product_price_original_closed))
						.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			((TextView) activity.findViewById(R.id.text_sell_amount_close))
					.setText(String.format(
							activity.getString(R.string.group_state_sell_amount),
							groupSellAmount + ""));

			// A closed product switches the page to the list of other products and disables the
			// buy button there.
			initOffView(orderProductMetaList);
		} else {
			activity.findViewById(R.id.lay_group_closed)
					.setVisibility(View.GONE);
		}
	}

	private void initGroupInfo(String start_text, String close_text,
			int minAmount, String groupNotice) {
		activity.findViewById(R.id.lay_product_notice).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.text_group_start))
				.setText(String.format(
						activity.getString(R.string.group_notice_start),
						start_text));
		((TextView) activity.findViewById(R.id.text_group_close))
				.setText(String.format(
						activity.getString(R.string.group_notice_close),
						close_text));
		((TextView) activity.findViewById(R.id.text_group_min_amount)).setText(String
				.format(activity.getString(R.string.group_notice_min_amount),
						minAmount + ""));
		if (StringUtils.isNotBlank(groupNotice)) {
			((TextView) activity.findViewById(R.id.text_group_notice)).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.text_group_notice)).setText(groupNotice);
		} else {
			((TextView) activity.findViewById(R.id.text_group_notice)).setVisibility(View.GONE);
			((TextView) activity.findViewById(R.id.text_group_notice)).setText("");
		}
	}

	/**
	 * The icon is fetched at 50 by 50. The callback shows a cropped copy and recycles the source
	 * bitmap, because only the copy stays on screen. If cropping returns null, the source is shown
	 * as is. The progress bar hides only when a bitmap arrives.
	 */
	public void initShopImageView(String imageId) {
		if (StringUtils.isBlank(imageId)) {
			return;
		}
		final ImageView imageView = (ImageView) activity
				.findViewById(R.id.image_shop_icon);
		int maxLength = 50;
		imageFetcher.loadImage(imageId, maxLength, maxLength, imageView,
				new ImageWorker.ImageQuery.Callback() {

					@Override
					public void handle(ImageWorker.ImageQuery iq, Bitmap bitmap) {
						if (bitmap != null) {
							Bitmap fitter = null;
							fitter = ImageResizer.getCroppedBitmap(bitmap);
							// Recycles the bitmap the view already shows before the new one is
							// set, so the old icon is released at once.
							ImageWorker.recycleImageViewChilds(imageView);
							if (fitter != null) {
								imageView.setImageBitmap(fitter);
								bitmap.recycle();
							} else {
								imageView.setImageBitmap(bitmap);
							}
							activity.findViewById(R.id.shop_icon_progress_bar)
									.setVisibility(View.GONE);
						}
					}
				});
	}

	private void initProductImageView(LinearLayout imageLayout,
			final List<ImageDraftImpl> images, int needWidth, int needHeight) {

		// The pager gets its own scoped image fetcher from the application instead of the shared
		// one.
		PagerImages pagerImages = new PagerImages(activity.getApplicationContext(),
				needWidth, needHeight, ((ZhiyueApplication) activity
						.getApplication()).createScopedImageFetcher(), null,
				new PagerImages.Listerner() {

					@Override
					public void onPageScrollStateChanged(int state,
							int currentPage) {

					}

					// A page tap reports action 16 and opens the full-screen viewer at the tapped
					// page, sized to the system screen width.
					@Override
					public void onPageClick(int offset) {
						ZhiyueApplication.instance.getDataStatistic().actionId = "16";
						StatisticalUtil.collectGoodsEntrance(
								"1",
								ZhiyueApplication.instance.getDataStatistic().serialNum,
								ZhiyueApplication.instance.getDataStatistic().entranceId,
								ZhiyueApplication.instance.getDataStatistic().goodId,
								ZhiyueApplication.instance.getDataStatistic().actionId);
						ImgViewerActivityFactory.start(
								activity,
								images,
								offset,
								null,
								null,
								null,
								false,
								((ZhiyueApplication) activity.getApplication())
										.getSystemManager().getDisplayMetrics().widthPixels);
					}

					@Override
					public void onContactClick() {
					}
				}, false);
		// Data is set before the pager view is added. The view is appended to the given layout,
		// which is why initView builds it only once.
		pagerImages.setData(images);
		imageLayout.addView(pagerImages.getView());

	}

	/**
	 * A null list gives null. Null entries are dropped, so the result can be shorter than the
	 * input. For three infos with one null, two drafts are returned.
	 */
	private List<ImageDraftImpl> toImageDraft(List<ImageInfo> images) {
		List<ImageDraftImpl> imageDrafts = images == null ? null : new ArrayList<ImageDraftImpl>(
				images.size());
		if (images != null) {
			for (ImageInfo imageInfo : images) {
				if (imageInfo != null) {
					ImageDraftImpl imageDraft = new ImageDraftImpl(imageInfo);
					imageDrafts.add(imageDraft);
				}
			}
		}
		return imageDrafts;
	}

	/**
	 * Recycles bitmaps under the gallery, review rows, shop icon and other-product list. The views
	 * must not be drawn again after this.
	 */
	public void onDetroy() {

		ImageWorker.recycleImageViewChilds(activity
				.findViewById(R.id.images_root));
		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_review_root));
		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_shop_icon));
		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_other_product));
	}

	public void setShopInfoListener(View.OnClickListener listener) {
		activity.findViewById(R.id.lay_shop).setOnClickListener(listener);
	}

	public void setBuyButtonListener(View.OnClickListener listener) {

		activity.findViewById(R.id.btn_buy).setOnClickListener(listener);

	}

	public void setBuyButtonText(String text) {
		((Button) activity.findViewById(R.id.btn_buy)).setText(text);
	}

	public String getBuyButtonText() {
		return ((Button) activity.findViewById(R.id.btn_buy)).getText()
				.toString();
	}

	/**
	 * Only clickability changes, not the enabled state. The colors are the two buy-button colors
	 * initView also picks for preview and normal mode.
	 */
	public void setBuyButtonEnable(boolean enable) {
		((Button) activity.findViewById(R.id.btn_buy)).setClickable(enable);
		if (enable) {
			activity.findViewById(R.id.btn_buy).setBackgroundResource(
					R.color.iOS7_d0);
		} else {
			activity.findViewById(R.id.btn_buy).setBackgroundResource(
					R.color.iOS7_c);
		}
	}

	/**
	 * The product body is hidden and replaced by other products. Old row bitmaps are recycled and
	 * the rows removed before new rows are added. An empty or null list shows the "none" view, and
	 * a non-empty one leaves that view as it was.
	 */
	public void initOffView(List<OrderProductMeta> orderProductMetaList) {
		activity.findViewById(R.id.lay_other_product).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.product_info_body).setVisibility(View.GONE);
		activity.findViewById(R.id.btn_buy).setEnabled(false);
		activity.findViewById(R.id.btn_buy).setBackgroundResource(R.color.iOS7_c);
		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_other_product));
		((LinearLayout) activity.findViewById(R.id.order_other_list)).removeAllViewsInLayout();
		if (orderProductMetaList != null && orderProductMetaList.size() > 0) {
			for (int num = 0; num < orderProductMetaList.size(); num++) {
				OrderProductMeta meta = orderProductMetaList.get(num);
				insertProduct(meta);
			}
		} else {
			activity.findViewById(R.id.order_other_none).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null item adds nothing. Type 2 items use the group row layout and all other types use the
	 * normal product row, and either row is appended to order_other_list. groupStatus here comes
	 * from the current group status and only chooses tag icons. The texts use getGroupStatus.
	 */
	private void insertProduct(final OrderProductMeta oMeta) {
		if (oMeta == null)
			return;
		int groupStatus = oMeta.getCurrentGroupStatus();
		final View viewProduct;
		if (oMeta.getType() == 2) {
			viewProduct = activity.getLayoutInflater().inflate(
					R.layout.group_list_item, null);
			((TextView) viewProduct.findViewById((R.id.text_product_name)))
					.setText(oMeta.getName());
			String price = oMeta.getGroupPrice();
			// Same split as the detail price, but with a 24sp whole-number part.
			if (price.contains(".")) {
				int pos = price.indexOf(".");
				Spannable ss = new SpannableString(price);
				int size = DensityUtil.sp2px(activity, 24);
				int size2 = DensityUtil.sp2px(activity, 17);
				ss.setSpan(new AbsoluteSizeSpan(size), 0, pos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(size2), pos, price.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) viewProduct.findViewById(R.id.text_product_price))
						.setText(ss);
			} else {
				((TextView) viewProduct.findViewById(R.id.text_product_price))
						.setText(price);
			}

			DisplayMetrics dm = ((ZhiyueApplication) activity
					.getApplication()).getDisplayMetrics();
			// 115dp in pixels, used as the group thumbnail size. A density of 3 gives 345.
			int maxLength = (int) (115 * dm.density);
			// The discount badge shows only when a regular price exists and differs from the group
			// price. Both must parse as doubles.
			if (StringUtils.isNotBlank(oMeta.getRegularPrice())
					&& !StringUtils.equals(oMeta.getGroupPrice(),
							oMeta.getRegularPrice())) {
				((TextView) viewProduct.findViewById(R.id.text_product_original_price))
						.setText(String.format(
								activity.getString(R.string.order_shop_amount),
								oMeta.getRegularPrice()));
				((TextView) viewProduct.findViewById(R.id.text_product_original_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView) viewProduct.findViewById(R.id.text_product_original_price)).setVisibility(View.VISIBLE);

				((TextView) viewProduct.findViewById(R.id.text_product_discount)).setVisibility(View.VISIBLE);
				double groupPrice = Double.valueOf(oMeta.getGroupPrice());
				double sellPrice = Double.valueOf(oMeta.getRegularPrice());
				// DecimalFormat "0.0" rounds to one decimal. 30 against 100 gives "3.0折". 1
				// against 500 gives 0.02, which formats as "0.0" and is shown as "0.1折" instead.
				double d = (groupPrice / sellPrice) * 10;
				DecimalFormat df = new DecimalFormat("0.0");
				if (StringUtils.equals("0.0", df.format(d))) {
					((TextView) viewProduct.findViewById(R.id.text_product_discount)).setText("0.1折");
				} else {
					((TextView) viewProduct.findViewById(R.id.text_product_discount)).setText(df.format(d) + "折");
				}
			} else {
				((TextView) viewProduct.findViewById(R.id.text_product_original_price)).setVisibility(View.GONE);
				((TextView) viewProduct.findViewById(R.id.text_product_discount)).setVisibility(View.GONE);
			}

			final long clientStartTime;
			final long clientEndTime;

			clientStartTime = oMeta.getGroupStartDateTime();
			clientEndTime = oMeta.getClientEndTime();

			long currentTime = System.currentTimeMillis();
			// Stays "0" when every unit below is zero or negative.
			String result = "0";
			// For a selling group the largest whole unit left is shown. 5,400,000 ms is 5,400 s,
			// which gives 0 days and 1 hour, so "1小时". 90 s gives 0 hours and 1 minute, so "1分钟".
			// Under a minute shows seconds.
			if (oMeta.getGroupStatus() == 2) {
				int sellAmount = oMeta.getGroupSellAmount()
						+ oMeta.getGroupUnpayAmount();
				if (sellAmount == 0) {
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setVisibility(View.GONE);
					((TextView) viewProduct.findViewById(R.id.text_group_amount)).setVisibility(View.GONE);
				} else {
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setVisibility(View.VISIBLE);
					((TextView) viewProduct.findViewById(R.id.text_group_amount)).setVisibility(View.VISIBLE);
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count))
							.setText(sellAmount + "");
					((TextView) viewProduct.findViewById(R.id.text_group_amount))
							.setText(activity
									.getResources()
									.getString(
											R.string.text_group_sell_amount));
				}
				viewProduct.findViewById(R.id.text_group_doing).setVisibility(View.VISIBLE);
				long stillTime = clientEndTime - currentTime;
				long remainTimeHour = stillTime / 1000 % 86400 / 3600;
				if (stillTime / 1000 / 86400 >= 1) {
					result = Long.toString(stillTime / 1000 / 86400) + "天";
				} else if (remainTimeHour >= 1) {
					result = Long.toString(remainTimeHour) + "小时";
				} else if (stillTime / 1000 % 3600 / 60 <= 59
						&& 1 <= stillTime / 1000 % 3600 / 60) {
					result = Long.toString(stillTime / 1000 % 3600 / 60) + "分钟";
				} else if (stillTime / 1000 % 60 < 60 && 0 < stillTime / 1000 % 60) {
					result = Long.toString(stillTime / 1000 % 60) + "秒";
				}
				((TextView) viewProduct.findViewById(R.id.text_time_group)).setText(result);
				((TextView) viewProduct.findViewById(R.id.text_time_group)).setVisibility(View.VISIBLE);
			}

			if (oMeta.getGroupStatus() == 1) {
				if (oMeta.getGroupWantAmount() == 0) {
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setVisibility(View.GONE);
					((TextView) viewProduct.findViewById(R.id.text_group_amount)).setVisibility(View.GONE);
				} else {
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setVisibility(View.VISIBLE);
					((TextView) viewProduct.findViewById(R.id.text_group_amount)).setVisibility(View.VISIBLE);
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setText(oMeta.getGroupWantAmount() + "人");
					((TextView) viewProduct.findViewById(R.id.text_group_amount)).setText(activity.getResources().getString(
									R.string.group_list_want_text));

				}
				viewProduct.findViewById(R.id.text_group_doing).setVisibility(View.GONE);
				long remainDay = DateUtils.daysBetween(currentTime, clientStartTime);
				// Pattern HH:mm gives a 24-hour clock in the device's default time zone. 21:05
				// stays "21:05".
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				Date startDate = new Date(clientStartTime);
				String startTime = sdf.format(startDate);
				// The days are counted by calendar date in the device's time zone. Example: at
				// 20:00 a start at 10:00 the next day gives remainDay 1, so the text is "明天" plus
				// the HH:mm time.
				if (remainDay < 1) {
					result = "今天" + startTime + "开团";
				} else if (1 <= remainDay && remainDay < 2) {
					result = "明天" + startTime + "开团";
				} else if (remainDay >= 2) {
					result = Long.toString(remainDay) + "天后开团";
				}
				((TextView) viewProduct.findViewById(R.id.text_time_group)).setText(result);
				((TextView) viewProduct.findViewById(R.id.text_time_group)).setVisibility(View.VISIBLE);
			}

			// An ended or sold-out item grays out the discount, prices and counts. It also hides
			// the selling badge and timer, overriding what the status 2 or 1 branch just set. All
			// other items get the normal colors back.
			if (oMeta.getGroupStatus() == 3 || oMeta.isSellOut()) {
				int sellAmount = oMeta.getGroupSellAmount() + oMeta.getGroupUnpayAmount();
				if (sellAmount == 0) {
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setVisibility(View.GONE);
					((TextView) viewProduct.findViewById(R.id.text_group_amount)).setVisibility(View.GONE);
				} else {
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setVisibility(View.VISIBLE);
					((TextView) viewProduct.findViewById(R.id.text_group_amount)).setVisibility(View.VISIBLE);
					((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setText(sellAmount + "");
					((TextView) viewProduct.findViewById(R.id.text_group_amount))
							.setText(activity.getResources().getString(R.string.text_group_sell_amount));
				}
				((TextView) viewProduct.findViewById(R.id.text_product_discount)).setBackgroundResource(R.drawable.bg_discount_gray);
				((TextView) viewProduct.findViewById(R.id.text_product_original_price)).setTextColor(activity.getResources().getColor(R.color.iOS7_c));
				((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setTextColor(activity.getResources().getColor(R.color.iOS7_c));
				((TextView) viewProduct.findViewById(R.id.text_group_amount)).setTextColor(activity.getResources().getColor(R.color.iOS7_c));
				viewProduct.findViewById(R.id.text_group_doing).setVisibility(View.GONE);
				viewProduct.findViewById(R.id.text_time_group).setVisibility(View.GONE);
			} else {
				((TextView) viewProduct.findViewById(R.id.text_product_discount)).setBackgroundResource(R.drawable.bg_general_img);
				((TextView) viewProduct.findViewById(R.id.text_product_original_price)).setTextColor(activity.getResources().getColor(R.color.iOS7_b));
				((TextView) viewProduct.findViewById(R.id.text_product_sell_count)).setTextColor(activity.getResources().getColor(R.color.iOS7_d0));
				((TextView) viewProduct.findViewById(R.id.text_group_amount)).setTextColor(activity.getResources().getColor(R.color.iOS7_d0));	
			}
			
			final View itemView = viewProduct;
			// With no images, the empty placeholder is shown. Otherwise the fetch uses
			// getImageInfo for the image id, not the first item of getImages.
			if (oMeta.getImages() == null || oMeta.getImages().size() <= 0) {
				viewProduct.findViewById(R.id.image_null).setVisibility(View.VISIBLE);
				viewProduct.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				viewProduct.findViewById(R.id.image_product).setVisibility(View.GONE);
			} else {
				viewProduct.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
				viewProduct.findViewById(R.id.image_product).setVisibility(View.VISIBLE);
				viewProduct.findViewById(R.id.image_loading).setVisibility(View.GONE);
				viewProduct.findViewById(R.id.image_null).setVisibility(View.GONE);
				imageFetcher.loadImage(oMeta.getImageInfo().getImageId(), maxLength, maxLength, ((ImageView) viewProduct.findViewById(R.id.image_product)), new ImageWorker.ImageQuery.Callback() {
					@Override
					public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
						// The spinner hides on every callback, even when no bitmap was loaded.
						itemView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
					}
				});
			}	
			// Opens the tapped product's detail page and records the jump from this product. Group
			// rows always use the group-buy category.
			viewProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderProductDetailInfoActivity
							.start(activity, oMeta.getId(), false, false);
					StatisticalUtil.articleViewCommit(ViewArticleCommiter
							.buildEntityJump(productId, oMeta.getId(), 0,
									ViewArticleCommiter.CatType.PRODUCT_GROUPBUY));
				}
			});
			// The last check wins: sold out replaces any status icon with the ended icon.
			if (oMeta.getProductTypeGroup()) {
				viewProduct.findViewById(R.id.image_tag).setVisibility(View.VISIBLE);
				if (groupStatus == 1) {
					((ImageView) viewProduct.findViewById(R.id.image_tag)).setImageResource(R.drawable.icon_group_wait);
				}
				if (groupStatus == 3) {
					((ImageView) viewProduct.findViewById(R.id.image_tag)).setImageResource(R.drawable.icon_group_end);
				}
				if (groupStatus == 2) {
					((ImageView) viewProduct.findViewById(R.id.image_tag)).setImageResource(R.drawable.icon_group_selling);
				}
				if (oMeta.isSellOut()) {
					((ImageView) viewProduct.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.icon_group_end);
				}
			} else {
				viewProduct.findViewById(R.id.image_tag).setVisibility(View.GONE);
			}
		} else {

			viewProduct = activity.getLayoutInflater().inflate(
					R.layout.product_list_item, null);
			((TextView) viewProduct.findViewById((R.id.text_product_name)))
					.setText(oMeta.getName());
			// Rush items (type 1) show the group price as their price. Every other type shows the
			// normal price.
			if (oMeta.getType() == 1) {
				((TextView) viewProduct.findViewById(R.id.text_product_price))
						.setText(String.format(
								activity.getString(R.string.order_shop_amount),
								oMeta.getGroupPrice()));
			} else {
				((TextView) viewProduct.findViewById(R.id.text_product_price))
						.setText(String.format(
								activity.getString(R.string.order_shop_amount),
								oMeta.getPrice()));
			}
			// The struck-through value is getPrice. It shows when a regular price exists and the
			// group price differs from getPrice.
			if (StringUtils.isNotBlank(oMeta.getRegularPrice())
					&& !StringUtils.equals(oMeta.getGroupPrice(),
							oMeta.getPrice())) {
				((TextView) viewProduct.findViewById(R.id.text_product_original_price))
						.setText(String.format(
								activity.getString(R.string.order_shop_amount),
								oMeta.getPrice()));
				((TextView) viewProduct.findViewById(R.id.text_product_original_price))
						.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView) viewProduct.findViewById(R.id.text_product_original_price))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) viewProduct.findViewById(R.id.text_product_original_price))
						.setVisibility(View.GONE);
			}

			((TextView) viewProduct.findViewById(R.id.text_product_sell_count))
					.setText((oMeta.getGroupSellAmount() + oMeta
							.getGroupUnpayAmount()) + "");
			// getStat must be non-null. A blank rate shows the "no score" heading instead of a
			// number.
			if (StringUtils.isBlank(oMeta.getStat().getRate())) {
				((TextView) viewProduct.findViewById((R.id.text_product_rate)))
						.setText("");
				((TextView) viewProduct.findViewById((R.id.text_product_title)))
						.setText(R.string.product_none_score);
			} else {
				((TextView) viewProduct.findViewById((R.id.text_product_rate)))
						.setText(oMeta.getStat().getRate());
				((TextView) viewProduct.findViewById((R.id.text_product_title)))
						.setText(R.string.product_score_title);
			}
			int distance = oMeta.getDistance();
			String result;
			// The distance is taken as meters. Above 100 it is rounded to tenths of a kilometer:
			// 1234 gives (1234 + 50) / 100 = 12, shown as "1.2". Up to 100 the raw meters are
			// shown.
			if (distance > 100) {
				// 四舍五入到0.1公里
				int tenths = (distance + 50) / 100;
				result = String.format(
						activity.getString(R.string.product_distance_kmile),
						tenths / 10 + "." + tenths % 10);
			} else {
				result = String.format(
						activity.getString(R.string.product_distance_mile),
						distance + "");
			}
			((TextView) viewProduct.findViewById(R.id.text_product_distance))
					.setText(result);
			((TextView) viewProduct.findViewById(R.id.text_product_distance))
					.setVisibility(View.VISIBLE);
			final View itemView = viewProduct;
			if (oMeta.getImages() == null || oMeta.getImages().size() <= 0) {
				viewProduct.findViewById(R.id.image_null).setVisibility(View.VISIBLE);
				viewProduct.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				viewProduct.findViewById(R.id.image_product).setVisibility(View.GONE);
			} else {
				viewProduct.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
				viewProduct.findViewById(R.id.image_product).setVisibility(View.VISIBLE);
				viewProduct.findViewById(R.id.image_loading).setVisibility(View.GONE);
				viewProduct.findViewById(R.id.image_null).setVisibility(View.GONE);
				// Normal rows load the first image at a fixed 150 by 150 and hide the spinner on
				// any callback.
				imageFetcher.loadImage(oMeta.getImages().get(0).getImageId(),
						150, 150, ((ImageView) viewProduct.findViewById(R.id.image_product)), new ImageWorker.ImageQuery.Callback() {
							@Override
							public void handle(ImageWorker.ImageQuery imageQuery,Bitmap bitmap) {
								itemView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
							}
						});
			}
			// The statistics category for normal rows comes from the item's product type.
			viewProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderProductDetailInfoActivity
							.start(activity, oMeta.getId(), false, false);
					StatisticalUtil.articleViewCommit(ViewArticleCommiter
							.buildEntityJump(productId, oMeta.getId(), 0, ViewArticleCommiter
									.getCatByProductType(oMeta.getType())));
				}
			});
			// Rush items get a tag icon for waiting, selling or over. Any other status leaves the
			// layout's default image.
			if (oMeta.getProductTypeRush()) {
				viewProduct.findViewById(R.id.image_tag).setVisibility(View.VISIBLE);
				if (groupStatus == 1) {
					((ImageView) viewProduct.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_rush_wait);
				}
				if (groupStatus == 2) {
					((ImageView) viewProduct.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_rush_selling);
				}
				if (groupStatus == 3) {
					((ImageView) viewProduct.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_group_over);
				}
			} else {
				viewProduct.findViewById(R.id.image_tag).setVisibility(View.GONE);
			}
		}
		((LinearLayout) activity.findViewById(R.id.order_other_list)).addView(viewProduct);
	}
}
