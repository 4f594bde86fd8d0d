/*
 * Runs a paged list of service products inside ServiceListActivity, showing either the account's
 * own products (isMine) or one provider's. initList builds a GenericLoadMoreListController; its
 * load callbacks go to the account task or the provider task depending on isMine, and its row
 * binder calls initItem. initItem fills each row from a ProductMeta and wires the detail, delete,
 * edit, pause/resume and share actions. Delete and pause/resume send changes through
 * ServiceAccountAsync and reload the whole list on success. Every callback uses the controller
 * field, so initList must run before reload can do anything.
 */
package com.dormevio.zhiyue.android.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.ProductModifyMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductCategoryMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.community.ServiceShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ServiceListController {

	private ServiceListActivity activity;
	/**
	 * Management mode switch, set through setFlag. It is read only when a row is bound, so rows
	 * already on screen keep their old look until they are bound again.
	 */
	private boolean flag;
	private final LayoutInflater inflater;
	private ProviderMeta providerMeta;
	private LoadMoreListView list;
	/**
	 * When true, products load through the account task and rows can show the management bar; when
	 * false, they load through the provider task using providerMeta's provider id.
	 */
	private boolean isMine;
	/**
	 * Account-side async calls: loading the account's own pages, deleting a product and changing
	 * its suspended state.
	 */
	private final ServiceAccountAsync task;
	private ServiceProviderAsync providerTask;
	private ILoadingView loadingView;

	/**
	 * Three tag backgrounds; initItem picks one at random for each product.
	 */
	private int Tagbgs[] = { R.drawable.iv_service_bg_blue, R.drawable.iv_service_bg_green, R.drawable.iv_service_bg_yellow };
	/**
	 * Maps product id to the chosen drawable id, stored as a decimal string. The map lives as long
	 * as this controller and is never cleared, so a product keeps its colour across reloads.
	 */
	private Map<String,String> tagBgMap = new TreeMap<String,String>();
	/**
	 * Null until initList runs; reload checks for that, but the load and action callbacks use it
	 * directly.
	 */
	private GenericLoadMoreListController controller;
	private ZhiyueApplication zhiyueApplication;
	

	public ServiceListController(ServiceListActivity activity, LoadMoreListView list, ProviderMeta providerMeta, boolean isMine, ILoadingView loadingView) {
		this.activity = activity;
		this.list = list;
		this.providerMeta = providerMeta;
		this.isMine = isMine;
		this.loadingView = loadingView;
		// The cast assumes the activity's Application is a ZhiyueApplication.
		zhiyueApplication = (ZhiyueApplication) activity.getApplication();
		inflater = LayoutInflater.from(activity);
		task = new ServiceAccountAsync(zhiyueApplication);
		providerTask = new ServiceProviderAsync(zhiyueApplication);
	}
	
	public void setFlag(boolean flag){
		this.flag = flag;
		
	}

	/**
	 * Forces a remote refresh of the first page; it does nothing if initList has not run yet.
	 */
	public void reload() {
		if (controller != null) {
			controller.reload(true);
		}
	}
	
	public void initList(){
		// Rows are inflated from service_list_item; the anonymous subclass below supplies the row
		// holder that initItem reads back.
		controller = new GenericLoadMoreListController<ProductMeta>(
				this.activity, R.layout.service_list_item,
				this.list, null,
				new SimpleSetViewCallBack<ProductMeta>() {
					@Override
					public void setData(View item, ProductMeta data) {
						super.setData(item, data);
						initItem(item, data);
					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					// Chooses the first-page source by isMine; forceRemote is passed on so that
					// cached data may be skipped.
					@Override
					public void loadNew(boolean forceRemote) {
						if(!isMine){
							loadProviderProductsNew(forceRemote, providerMeta.getProvider_id());
						}else{
							loadMyProductsNew(forceRemote);
						}
						
					}

					// The old items are not used here; the async tasks keep their own paging
					// position between first and more calls.
					@Override
					public void loadMore(List<Object> old) {
						if(!isMine){
							loadProviderProductsMore(providerMeta.getProvider_id());
						}else{
							loadMyProductsMore();
						}
						
						
					}
				}) {
			// Looks up each row's child views once per inflated view. initItem casts item.getTag()
			// to ServiceListItemViewHolder, so it depends on this holder being stored as the row's
			// tag.
			@Override
			public GenericListController.BaseHolderView genericHolderView(
					View view) {
				ServiceListItemViewHolder viewHolder = new ServiceListItemViewHolder();
				viewHolder.btn_delete = (TextView) view.findViewById(R.id.btn_delete);
				viewHolder.btn_stop = (TextView) view.findViewById(R.id.btn_stop);
				viewHolder.btn_edit = (TextView) view.findViewById(R.id.btn_edit);
				viewHolder.btn_share = (TextView) view.findViewById(R.id.btn_share);
				viewHolder.tv_service_tag = (TextView) view.findViewById(R.id.tv_service_tag);
				viewHolder.tv_service_name = (TextView) view.findViewById(R.id.tv_service_name);
				viewHolder.tv_service_status = (TextView) view.findViewById(R.id.tv_service_status);
				viewHolder.iv_service_detail = (ImageView) view.findViewById(R.id.iv_service_detail);
				viewHolder.tv_service_desc = (TextView) view.findViewById(R.id.tv_service_desc);
				viewHolder.tv_serice_price = (TextView) view.findViewById(R.id.tv_serice_price);
				viewHolder.ll_service_manager = (ViewGroup) view.findViewById(R.id.ll_service_manager);
				viewHolder.rl_service_detail = (ViewGroup) view.findViewById(R.id.rl_service_detail);
				viewHolder.space_line = view.findViewById(R.id.space_line);
				return viewHolder;
			}
		};
		// Hides the load-more footer until the first page reports whether more pages exist.
		controller.resetFooter(false);
		controller.reload(true);
	}
	class ServiceListItemViewHolder extends GenericListController.BaseHolderView{
		TextView btn_delete;
		TextView btn_edit;
		TextView btn_share;
		TextView btn_stop;
		TextView tv_service_tag;
		TextView tv_service_name;
		TextView tv_service_status;
		ImageView iv_service_detail;
		TextView tv_service_desc;
		TextView tv_serice_price;
		ViewGroup ll_service_manager;
		ViewGroup rl_service_detail;
		View space_line;
	}

	/**
	 * Binds one row. Recycled views carry over earlier visibility and listeners, so every branch
	 * below sets the state it needs again.
	 */
	private void initItem(View item, final ProductMeta data) {
		
		ServiceListItemViewHolder viewholder = (ServiceListItemViewHolder) item.getTag();
		List<ProductCategoryMeta> product_categories = data.getProduct_categories();
		// The tag shows only the first category's name; with no categories it is hidden entirely
		// (GONE).
		if(product_categories!=null && product_categories.size()>0){
			String name = product_categories.get(0).getName();
			viewholder.tv_service_tag.setVisibility(View.VISIBLE);
			viewholder.tv_service_tag.setText(name);
			// remember the randomly picked tag background per product so it stays stable across rebinds
			String tagBgId = tagBgMap.get(data.getProduct_id());
			if(StringUtils.isBlank(tagBgId)){
				// Math.random() is below 1, so Math.random() * 3 cast to int gives 0, 1 or 2. For
				// example, 0.7 * 3 = 2.1 gives index 2, the yellow background.
				int tagBgIdRes = Tagbgs[(int) (Math.random() * 3)];
				viewholder.tv_service_tag.setBackgroundResource(tagBgIdRes);
				tagBgMap.put(data.getProduct_id(), String.valueOf(tagBgIdRes));
			}else{
				// The stored value is the drawable id written by String.valueOf above, so parsing
				// it back gives the same resource.
				int tagBgIdRes = Integer.parseInt(tagBgId);
				viewholder.tv_service_tag.setBackgroundResource(tagBgIdRes);
			}
		}else{
			viewholder.tv_service_tag.setVisibility(View.GONE);
		}
		
		viewholder.tv_service_name.setText(data.getTitle());
		// Status decides the status label and which action buttons show. Only a published, running
		// product (status 1, not suspended) offers share.
		switch (data.getStatus()) {
		case 1:
			// A published product can be running or paused; the stop button becomes "pause
			// service" or "resume service" to match.
			if(!data.isSuspendedEx1()){
				viewholder.tv_service_status.setText("已发布");// 1(已发布-可编辑) 2(待审核-可编辑) 3(未通过-可编辑) 4(已下架-可编辑)
				viewholder.btn_delete.setVisibility(View.VISIBLE);
				viewholder.btn_stop.setVisibility(View.VISIBLE);
				viewholder.btn_edit.setVisibility(View.VISIBLE);
				viewholder.btn_share.setVisibility(View.VISIBLE);
				viewholder.btn_stop.setText("暂停服务");
			}else{
				viewholder.tv_service_status.setText("暂停中");
				viewholder.btn_delete.setVisibility(View.VISIBLE);
				viewholder.btn_stop.setVisibility(View.VISIBLE);
				viewholder.btn_edit.setVisibility(View.VISIBLE);
				viewholder.btn_share.setVisibility(View.GONE);
				viewholder.btn_stop.setText("继续服务");
			}
			break;
		case 2:
			viewholder.tv_service_status.setText("待审核");
			viewholder.btn_delete.setVisibility(View.VISIBLE);
			viewholder.btn_stop.setVisibility(View.GONE);
			viewholder.btn_edit.setVisibility(View.VISIBLE);
			viewholder.btn_share.setVisibility(View.GONE);
			break;
		case 3:
			viewholder.tv_service_status.setText("未通过");
			viewholder.btn_delete.setVisibility(View.VISIBLE);
			viewholder.btn_stop.setVisibility(View.GONE);
			viewholder.btn_edit.setVisibility(View.VISIBLE);
			viewholder.btn_share.setVisibility(View.GONE);
			break;
		case 4:
			viewholder.tv_service_status.setText("已下架");
			viewholder.btn_delete.setVisibility(View.VISIBLE);
			viewholder.btn_stop.setVisibility(View.GONE);
			viewholder.btn_edit.setVisibility(View.VISIBLE);
			viewholder.btn_share.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		viewholder.tv_service_desc.setText(data.getDescription());
		ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(data.getImage(), viewholder.iv_service_detail);
		String price = StringUtils.formatPrice(data.getPrice());
		// formatPrice output containing a minus sign is shown as "negotiable" instead of an
		// amount; for example, a formatted "-1" shows "面议".
		if(price.contains("-")){
			viewholder.tv_serice_price.setText("面议");
		}else{
			viewholder.tv_serice_price.setText(String.format(activity.getString(R.string.pay_num), price));
		}
		
		// The management bar (delete, stop, edit, share) shows only when flag and isMine are both
		// true. The status label shows whenever flag is true.
		if (flag) {
			if (isMine) {
				viewholder.ll_service_manager.setVisibility(View.VISIBLE);
				viewholder.space_line.setVisibility(View.GONE);
				viewholder.tv_service_status.setVisibility(View.VISIBLE);
			} else {
				viewholder.ll_service_manager.setVisibility(View.GONE);
				viewholder.space_line.setVisibility(View.VISIBLE);
				viewholder.tv_service_status.setVisibility(View.VISIBLE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
			// when management mode is off.
			viewholder.tv_service_status.setVisibility(View.INVISIBLE);
			viewholder.ll_service_manager.setVisibility(View.GONE);
			viewholder.space_line.setVisibility(View.VISIBLE);
		}
		
		// Tapping the detail area opens the product detail for providerMeta and this product's id.
		viewholder.rl_service_detail.setClickable(true);
		viewholder.rl_service_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceDetailInfoActivity.start(activity, providerMeta, data.getProduct_id());
			}
		});
		
		viewholder.btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a can_edit value of exactly "1" allows deletion; otherwise an alert with a
				// no-op confirm callback just explains why.
				if(StringUtils.equals(data.getCan_edit(), "1")){
					
					deleteService(data);
				}else{
					
					CuttDialog.createAlertDialog(activity, inflater, activity.getString(R.string.delete_service_alert), null, activity.getString(R.string.i_know), false, true, new CuttDialog.ConfirmCallback() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}
			}
		});
		
		viewholder.btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Editing first needs a confirmation. The edit screen is opened for a result with
				// request code 10, which the activity can use to trigger a reload.
				if(StringUtils.equals(data.getCan_edit(), "1")){
					CuttDialog.createConfirmDialog(activity, inflater, activity.getString(R.string.eidt_service_notice), null, activity.getString(R.string.eidt_service), true, new CuttDialog.ConfirmCallback() {
						
						@Override
						public void onClick(View v) {
							int requestReload = 10;
							ServiceProductEditActivity.startForResult(activity, data,requestReload);
						}
					});
				}else{
					CuttDialog.createAlertDialog(activity, inflater, activity.getString(R.string.eidt_service_alert), null, activity.getString(R.string.i_know), false, true, new CuttDialog.ConfirmCallback() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					
				}
				
			}
		});
		
		viewholder.btn_stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopOrRestartService(data,v);
				
			}
		});
		
		viewholder.btn_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(data);
			}
		});
	}

	/**
	 * Asks for confirmation; only the confirm button sends the delete request.
	 */
	private void deleteService(final ProductMeta data) {
		
		CuttDialog.createConfirmDialog(activity, inflater, "确定要删除该服务吗?", null, "删除", true, new CuttDialog.ConfirmCallback() {
			
			@Override
			public void onClick(View v) {
				task.deleteServiceProduct(data.getProduct_id(), new GenericAsyncTask.Callback<ActionMessage>() {

					@Override
					public void handle(Exception exception, ActionMessage result,
							int fromCache) {
						if (loadingView != null) {
							loadingView.hideLoading();
						}
						// A thrown error or a missing response counts as failure, and the list is
						// left unchanged.
						if (exception != null || result == null) {
							Notice.notice(activity, "删除失败");
							return;
						}
						// Code 0 means success: the list is reloaded from the first page so the
						// deleted item disappears. Any other code shows the same failure notice.
						switch (result.getCode()) {
						case 0:
							controller.reload(true);
							Notice.notice(activity, "删除成功");
							break;

						default:
							Notice.notice(activity, "删除失败");
							break;
						}
					}

					@Override
					public void onBegin() {
						if (loadingView != null) {
							loadingView.showLoading();
						}
					}
				});
			}
		});
	}

	/**
	 * The share image is the first product image if there is one, else the first description
	 * image; with neither, the image list stays null.
	 */
	private void share(ProductMeta product) {
		List<ImageInfo> candiateImages = null;
		if(product.getProduct_images()!=null && product.getProduct_images().size()>0){
			candiateImages = ShareInfo.buildSingleImageList(product.getProduct_images().get(0).getImage());
		}else if(product.getDescription_images()!=null &&product.getDescription_images().size()>0){
			candiateImages = ShareInfo.buildSingleImageList(product.getDescription_images().get(0).getImage());
		}
		// The description is the share_desc template filled with the app's Chinese name, and the
		// product's share_url is the link target.
		ShareInfo shareInfo = new ServiceShareInfo("",
				product.getTitle(), product.getProduct_id(), "",
				String.format(activity.getString(R.string.share_desc), ZhiyueApplication.getApplication().getBaseAppParams().appChName()),
				0, product.getShare_url(), candiateImages, null,ZhiyueApplication.getApplication().getBaseAppParams().appChName());
		ShareTargetList shareTargetList = new ShareTargetList(activity);
		CuttDialog.createShareToSNSDialog(
				ZhiyueApplication.getApplication(), activity,
				activity.getLayoutInflater(), "", 204, 20, 26,
				20, 26, 0, shareTargetList
						.getArticleSahreList(), 5, 0,
				0, 45, 3, 20, 3, shareInfo, 0);

	}

	/**
	 * Toggles the suspended state. productMeta is not updated here; the reload on success brings
	 * back fresh data.
	 */
	private void stopOrRestartService(final ProductMeta productMeta, final View view) {
		// Disabling the button until the response arrives stops repeated taps from sending
		// duplicate requests.
		view.setClickable(false);
		ProductModifyMeta productModifyMeta = new ProductModifyMeta(productMeta);
		// The new value is the opposite of the current one: a suspended product is sent "0" and a
		// running one "1".
		if(productMeta.isSuspendedEx1()){
			productModifyMeta.setSuspended("0");
		}else{
			productModifyMeta.setSuspended("1");
		}
		task.modifyServiceProduct(productMeta.getProduct_id(), productModifyMeta, new GenericAsyncTask.Callback<ActionMessage>() {

			@Override
			public void handle(Exception exception, ActionMessage result,
					int fromCache) {
				// The button is re-enabled on every outcome, success or failure.
				view.setClickable(true);
				if (loadingView != null) {
					loadingView.hideLoading();
				}
				if (exception != null || result == null) {
					Notice.notice(activity, "操作失败");
					return;
				}
				switch (result.getCode()) {
				case 0:
					// productMeta still holds the state from before the request, so "not
					// suspended" here means the service has just been stopped.
					if(!productMeta.isSuspendedEx1()){
						Notice.notice(activity, "已停止该服务");
					}else{
						Notice.notice(activity, "已继续该服务");
					}
					controller.reload(true);
					break;
				default:
					// On a non-zero code, the server's message (when not blank) is shown first,
					// followed by the generic failure notice.
					if(StringUtils.isNotBlank(result.getMessage())){
						Notice.notice(activity, result.getMessage());
					}
					Notice.notice(activity, "操作失败");
					break;
				}
			}

			@Override
			public void onBegin() {
				if (loadingView != null) {
					loadingView.showLoading();
				}
			}
		});
	}
	
	/**
	 * First page of the account's own products.
	 */
	private void loadMyProductsNew(boolean forceRemote){
		task.loadFirstProducts(forceRemote, new GenericAsyncTask.Callback<ProductMetas>() {

			@Override
			public void handle(Exception exception, ProductMetas result,
					int fromCache) {
				controller.destoryLoading();
				// A missing result, data or page, or an empty list, counts as no data; the
				// activity also switches to its empty view.
				if (result == null || result.getData() == null || result.getData().size() == 0 || result.getPage() == null) {
					controller.setNoData("暂时没有数据");
					activity.showEmpty();
					return;
				}
				controller.setData(result.getData());
				// The footer stays only while the page info says more items exist.
				controller.resetFooter(result.getPage().hasMore());
					
			}

			@Override
			public void onBegin() {}
		});
	}
	
	
	/**
	 * A load more that brings back no list (it failed, or the held list was dropped meanwhile)
	 * keeps the already loaded items and only removes the load-more footer.
	 */
	private void loadMyProductsMore(){
		// The callback clears the loading state first, whatever the result.
		task.loadMoreProducts(new GenericAsyncTask.Callback<ProductMetas>() {

			@Override
			public void handle(Exception exception, ProductMetas result,
					int fromCache) {
				controller.destoryLoading();
				if (result == null || result.getData() == null || result.getData().size() == 0 || result.getPage() == null) {
					controller.resetFooter(false);
					return;
				}
				controller.setData(result.getData());
				controller.resetFooter(result.getPage().hasMore());
					
			}

			@Override
			public void onBegin() {}
		});
	}
	
	/**
	 * First page of one provider's products. On empty data only the list's no-data text is set;
	 * the activity's empty view is not shown.
	 */
	private void loadProviderProductsNew(boolean forceRemote ,String providerId) {
		
		// The empty string and 1 are passed through to loadFirstProviderProducts as given.
		providerTask.loadFirstProviderProducts(forceRemote, providerId, "" ,1, new GenericAsyncTask.Callback<ProductMetas>() {

			@Override
			public void handle(Exception exception, ProductMetas result,
					int fromCache) {
				controller.destoryLoading();
				if (result == null || result.getData() == null || result.getData().size() == 0 || result.getPage() == null) {
					controller.setNoData("暂时没有数据");
					return;
				}
				controller.setData(result.getData());
				controller.resetFooter(result.getPage().hasMore());
					
			}

			@Override
			public void onBegin() {}
		});
	}
	private void loadProviderProductsMore(String providerId) {
		providerTask.loadMoreProviderProducts(providerId, "" ,0, new GenericAsyncTask.Callback<ProductMetas>() {

			@Override
			public void handle(Exception exception, ProductMetas result,
					int fromCache) {
				controller.destoryLoading();
				// Unlike the account's load more, an empty or failed next page here sets the
				// no-data text instead of just dropping the footer.
				if (result == null || result.getData() == null || result.getData().size() == 0 || result.getPage() == null) {
					controller.setNoData("暂时没有数据");
					return;
				}
				controller.setData(result.getData());
				controller.resetFooter(result.getPage().hasMore());
					
			}

			@Override
			public void onBegin() {}
		});
	}
}
