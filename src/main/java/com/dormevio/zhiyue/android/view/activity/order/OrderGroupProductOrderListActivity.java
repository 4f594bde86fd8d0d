/*
 * Lists the orders returned for one order id and status, with a product summary in the list header
 * and footer. start packs the id, status, tag name and two flags into the intent, and onCreate
 * reads them back. onCreate then builds the list controller around the header and footer and calls
 * loadData, which fetches through OrderAsyncTask into LoaderCallback. LoaderCallback fills the
 * rows and passes non-empty results to initOrderInfo for the summary. When isAction is set, the
 * footer's confirm button sends confirmOrder, and ConfirmOrderCallback returns RESULT_OK and
 * closes the screen; a RESULT_OK from the detail screen instead triggers a reload.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class OrderGroupProductOrderListActivity extends FrameActivityBase {

	/**
	 * Intent extra keys written by start and read back in onCreate; both sides must use the same
	 * constants.
	 */
	static final String ORDER_ID = "ORDER_ID";
    static final String ORDER_STATUS = "ORDER_STATUS";
	static final String ORDER_TAG_NAME = "ORDER_TAG_NAME";
    static final String ORDER_IS_GROUP_STATUS = "ORDER_IS_GROUP_STATUS";
    static final String ORDER_IS_ACTION = "ORDER_IS_ACTION";

	/**
	 * Request code for the detail screen opened from a row; onActivityResult reloads only when
	 * this code comes back with RESULT_OK.
	 */
	static final int REQUEST_ORDER_DETAIL = 1;

	/**
	 * Binds each OrderOrderMeta to a row; headerView and footerView are handed to it as the list's
	 * header and footer, and initOrderInfo fills them only after data arrives.
	 */
	GenericListController<OrderOrderMeta> listController;
	View headerView;
	View footerView;
	
	String orderId;
    /**
     * Passed unchanged to orderGroupOrders together with orderId on every load.
     */
    String status;
	String tagName;
    boolean isGroupStatus;
    boolean isAction;

	/**
	 * Set by showLoadingDialog and dismissed in ConfirmOrderCallback.handle.
	 */
	Dialog loadingDialog;

	/**
	 * The caller receives RESULT_OK under requestCode once an order is confirmed here, because
	 * ConfirmOrderCallback sets it before finishing.
	 */
	public static void start(Activity context, String orderId, String status, String tagName, boolean isGroupStatus, boolean isAction, int requestCode) {
		Intent intent = new Intent(context, OrderGroupProductOrderListActivity.class);
		intent.putExtra(ORDER_ID, orderId);
		intent.putExtra(ORDER_STATUS, status);
        intent.putExtra(ORDER_TAG_NAME, tagName);
        intent.putExtra(ORDER_IS_GROUP_STATUS, isGroupStatus);
        intent.putExtra(ORDER_IS_ACTION, isAction);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_group_product_order_list);

		initSlidingMenu(true);

		// Kept hidden until LoaderCallback.onBegin shows it for the load.
		findViewById(R.id.header_progress).setVisibility(View.GONE);

		orderId = getIntent().getStringExtra(ORDER_ID);
        status = getIntent().getStringExtra(ORDER_STATUS);
		tagName = getIntent().getStringExtra(ORDER_TAG_NAME);
        // Both flags default to false when the extra is absent, so the confirm area stays hidden
        // and the group status text uses the no variant.
        isGroupStatus = getIntent().getBooleanExtra(ORDER_IS_GROUP_STATUS, false);
        isAction = getIntent().getBooleanExtra(ORDER_IS_ACTION, false);

		headerView = getLayoutInflater().inflate(R.layout.order_group_product_order_list_header, null);
		footerView = getLayoutInflater().inflate(R.layout.order_group_product_order_list_footer, null);
		listController = new GenericListController<OrderOrderMeta>(getActivity(), R.layout.order_group_product_order_list_item, headerView, footerView, (ListView) findViewById(R.id.list),
				new SimpleSetViewCallBack<OrderOrderMeta>() {
                    @Override
                    public void setData(View item, final OrderOrderMeta data) {
                        // The customer name prefers the order's own name entry and falls back to
                        // the buyer's name; it stays empty when neither exists.
                        if (data != null) {
                            String customer_name = "";
                            if (data.getData().get("name") != null) {
                                customer_name = data.getData().get("name");
                            } else if (data.getBuyer() != null) {
                                customer_name = data.getBuyer().getName();
                            }
                            ((TextView) item.findViewById(R.id.text_customer_name)).setText(customer_name);

                            String customer_content = data.getData().get("memo");
                            // With a memo the name gets a trailing colon, as in "Name:" beside the
                            // memo; without one the content is cleared so a recycled row does not
                            // keep an old memo.
                            if (StringUtils.isNotBlank(customer_content)) {
                                ((TextView) item.findViewById(R.id.text_customer_name)).setText(customer_name + ":");
                                ((TextView) item.findViewById(R.id.text_customer_content)).setText(customer_content);
                            } else {
                                ((TextView) item.findViewById(R.id.text_customer_content)).setText("");
                            }
                            ((TextView) item.findViewById(R.id.text_customer_address)).setText((CharSequence)data.getData().get("addr"));

                            // A missing or unparsable price falls back to 0, and an order with no
                            // products shows an empty count.
                            Float productPrice = new Float(0);
                            try {
                                productPrice = Float.valueOf(data.getProducts().get(0).getPrice());
                            } catch (Exception e) {
                            }
                            ((TextView) item.findViewById(R.id.text_product_price)).setText(String.format(getString(R.string.order_shop_amount), StringUtils.formatPrice(productPrice)));
                            if (data.getProducts() != null && data.getProducts().size() > 0) {
                                ((TextView) item.findViewById(R.id.text_product_count)).setText("x" + data.getProducts().get(0).getNum());
                            } else {
                                ((TextView) item.findViewById(R.id.text_product_count)).setText("");
                            }

                            // The call area is shown only when a phone number is present;
                            // INVISIBLE rather than GONE keeps its space, so the row layout does
                            // not shift.
                            if (StringUtils.isNotBlank(data.getData().get("tel"))) {
                                item.findViewById(R.id.lay_call_custmer).setVisibility(View.VISIBLE);
                                item.findViewById(R.id.lay_call_custmer).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        ViewUtils.callTelephone(getActivity(), "tel:" + data.getData().get("tel"));
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                            } else {
                                item.findViewById(R.id.lay_call_custmer).setVisibility(View.INVISIBLE);
                            }
                            ((TextView) item.findViewById(R.id.text_order_pay_status)).setText(data.getPay().getPayStatusMessage());
                            ((TextView) item.findViewById(R.id.text_order_amount)).setText(data.getTurnover() + getString(R.string.pay_account_unit));

                            // Opens the order detail for result, so a RESULT_OK from it reloads
                            // this list through onActivityResult.
                            item.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    OrderPlacedDetailActivity.startForResult(getActivity(), data.getOrderId(), "0", REQUEST_ORDER_DETAIL);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                        }
                    }
				});
		loadData();
	}

	private void loadData() {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
        // Each call starts a new task and a new LoaderCallback, so a reload repeats the whole
        // progress, fill and summary sequence.
        new OrderAsyncTask(application.getZhiyueModel()).orderGroupOrders(orderId, status, new LoaderCallback());
	}

	class LoaderCallback implements GenericAsyncTask.Callback<OrderOrderMetas> {

		@Override
		public void onBegin() {
			// The list is hidden during loading, so header, footer and rows disappear together
			// until handle decides what to show.
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.GONE);

		}

		@Override
		public void handle(Exception e, OrderOrderMetas result, int id) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);

			// On error the list stays hidden, as onBegin left it, and only a notice is shown.
			if (e != null) {
				Notice.noticeException(getActivity(), e);
			} else {
				List<OrderOrderMeta> itemMetas = result.getItems();
				listController.setData(itemMetas);
				// An empty or missing result leaves the list hidden and skips initOrderInfo, so
				// header and footer keep whatever they showed before.
				if (itemMetas == null || itemMetas.size() == 0) {
					findViewById(R.id.list).setVisibility(View.GONE);
				} else {

					findViewById(R.id.list).setVisibility(View.VISIBLE);

					initOrderInfo(itemMetas);

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, or a cancelled detail screen, leaves the current list as it is.
		if (requestCode == REQUEST_ORDER_DETAIL && resultCode == RESULT_OK) {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the list view to ImageWorker to release images held by its image views, the
		// header's product image among them.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.list));
	}
	
	 // 初始化页面
    private void initOrderInfo(List<OrderOrderMeta> itemMetas) {
    	String productName = "";
    	String productImage = "";
    	int productAllCount = 0;
    	Float productPrice = new Float(0);
    	Float productAllTurnOver = new Float(0);
    	// Walks the orders in order and stops at the first null item or item without products;
    	// name, image and price end up from the last item reached, while the counts of each item's
    	// first product are summed.
    	for (int i=0; i<itemMetas.size(); i++) {
    		OrderOrderMeta itemMeta = itemMetas.get(i);
    		if (itemMeta == null || itemMeta.getProducts() == null || itemMeta.getProducts().size() < 1) {
    			break;
    		}
    		productName = itemMeta.getProducts().get(0).getName();
    		productImage = itemMeta.getProducts().get(0).getImage();
    		if (StringUtils.isNotBlank(productImage)) {
    			// When the product has a non-blank image value, the first entry of its images
    			// array is used instead.
    			productImage = itemMeta.getProducts().get(0).getImages()[0];
    		}
    		productAllCount += itemMeta.getProducts().get(0).getNum();
    		try {
                productPrice = Float.valueOf(itemMeta.getProducts().get(0).getPrice());
            } catch (Exception e) {
            }
    	}
    	// The total is the last parsed price times the summed count, e.g. counts 2 and 3 at price
    	// 9.5 give 5 and 47.5; the orders' own turnover values are not added.
    	productAllTurnOver = productPrice*productAllCount;
        ZhiyueApplication myApp = (ZhiyueApplication) getApplication();
        // The image size is 50 density-independent pixels turned into pixels, e.g. 100 at density
        // 2.0.
        int needWidth = (int) (50 * myApp.getDisplayMetrics().density);
        // With no image the placeholder view is shown and no fetch is made.
        if (StringUtils.isBlank(productImage)) {
            headerView.findViewById(R.id.img_product_none).setVisibility(View.VISIBLE);
        } else {
            initImageView((ImageView)headerView.findViewById(R.id.img_product), productImage, needWidth, needWidth);
        }
        ((TextView)headerView.findViewById(R.id.text_product_name)).setText(productName);
        ((TextView)headerView.findViewById(R.id.text_group_status)).setText(isGroupStatus?R.string.group_status_yes:R.string.group_status_no);
        ((TextView)headerView.findViewById(R.id.text_order_status)).setText(tagName);
        ((TextView)footerView.findViewById(R.id.text_product_price)).setText(String.format(getString(R.string.order_shop_amount), StringUtils.formatPrice(productPrice)));
        ((TextView)footerView.findViewById(R.id.text_product_count)).setText("x"+productAllCount);
        ((TextView)footerView.findViewById(R.id.text_order_amount)).setText(StringUtils.formatPrice(productAllTurnOver) + getString(R.string.pay_account_unit));

        // Only a screen started with isAction offers confirmation, and the request confirms
        // orderId, the id this screen was opened with.
        if (isAction) {
            footerView.findViewById(R.id.lay_confirm).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ViewUtils.setViewPause(footerView.findViewById(R.id.btn_confirm));
                    // The dialog opened here is dismissed in ConfirmOrderCallback.handle, on
                    // success or failure alike.
                    showLoadingDialog(R.string.order_dealing_shop_text);
                    ZhiyueApplication application = (ZhiyueApplication) getApplication();
                    (new OrderAsyncTask(application.getZhiyueModel())).confirmOrder(orderId, new ConfirmOrderCallback(R.string.order_confirmed_shop_text));
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            footerView.findViewById(R.id.lay_confirm).setVisibility(View.GONE);
        }
    }
    
    private void initImageView(ImageView imageView, String imageId, int needWidth, int needHeight) {
        if (!StringUtils.isBlank(imageId)) {
            // The URL carries the requested pixel size; the load callback ignores its result, so
            // the fetcher alone puts the bitmap into the view.
            String imageUrl = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
            ZhiyueApplication myApp = (ZhiyueApplication) getApplication();
            myApp.createScopedImageFetcher().loadImageByUrl(imageUrl, imageView, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(ImageWorker.ImageQuery imageQuery, Bitmap result) {
                }
            });
        }
    }
    
    private void showLoadingDialog(int resId) {
        // Keeps the dialog in loadingDialog so ConfirmOrderCallback can dismiss it; a second call
        // replaces the reference.
        loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), resId);
        loadingDialog.show();
    }
    
    /**
     * Reports the confirm request: the button is disabled while it runs, re-enabled with the error
     * message on failure, and on success RESULT_OK goes back to the caller and the screen closes.
     */
    class ConfirmOrderCallback implements OrderAsyncTask.OrderOrderCallback {

        int noticeText;

        public ConfirmOrderCallback(int noticeText) {
            this.noticeText = noticeText;
        }

        @Override
        public void onBegin() {
            footerView.findViewById(R.id.btn_confirm).setEnabled(false);
        }

        @Override
        public void handle(Exception e, OrderOrderMeta data) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (e != null) {
                footerView.findViewById(R.id.btn_confirm).setEnabled(true);
                notice(getString(R.string.order_failed_confirm_text) + ":" + e.getMessage());
            } else {
                notice(R.string.order_success_apply);
                setResult(RESULT_OK);
                finish();
            }

        }
    }

}
