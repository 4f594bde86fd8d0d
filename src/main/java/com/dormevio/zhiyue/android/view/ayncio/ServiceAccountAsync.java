package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ServiceAccountManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CanFavorMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.ImageReviews;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.PostReviewMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.ProductModifyMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ImageStruct;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's side of the local services, each call off the main thread: his provider
 * profile and service products, his favourites, the orders he placed or received, reviews and
 * delivery addresses. Results reach the GenericAsyncTask callbacks on the main thread; for the
 * paged lists the callback gets the whole list loaded so far and, as count, how many items the
 * call added.
 */
public class ServiceAccountAsync {

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;

	public ServiceAccountAsync(ZhiyueApplication application) {
		this.application = application;
		this.zhiyueModel = application.getZhiyueModel();
	}

	/**
	 * The manager is fetched from the model on every call rather than held.
	 */
	ServiceAccountManager manager() {
		return zhiyueModel.getServiceAccountManager();
	}

	public void productsCanFavor(final String productId, GenericAsyncTask.Callback<CanFavorMeta> callback) {
		new GenericAsyncTask<CanFavorMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().productsCanFavor(productId);
			}
		}.setCallback(callback).execute();
	}

	public void productsDoFavor(final String productId, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().productsDoFavor(productId);
			}
		}.setCallback(callback).execute();
	}

	public void productsUndoFavor(final String productId, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().productsUndoFavor(productId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Removes the favourites whose services are no longer offered.
	 */
	public void accountFavorsInvalid(GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().accountFavorsInvalid();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * One page (from 0) of the user's favourite services; count is the number on the page.
	 */
	public void listFavors(final int page, GenericAsyncTask.Callback<ProductMetas> callback) {
		new GenericAsyncTask<ProductMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().listFavors(page);
				// count is the size of this page alone, 0 when the server gave no list.
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * An order the user placed.
	 */
	public void getOrder(final String orderId, GenericAsyncTask.Callback<OrderDetailMeta> callback) {
		new GenericAsyncTask<OrderDetailMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().getOrder(orderId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * An order the user (as provider) received.
	 */
	public void getInOrder(final String orderId, GenericAsyncTask.Callback<OrderDetailMeta> callback) {
		new GenericAsyncTask<OrderDetailMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().getInOrder(orderId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The first page of the orders the user received with the given status; refresh drops the
	 * list held so far and asks the server again.
	 */
	public void loadFirstInOrders(final boolean refresh, final String orderStatus,
			GenericAsyncTask.Callback<OrderDetailMetas> callback) {
		new GenericAsyncTask<OrderDetailMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				// The clear runs in the background, in the same task and before loadFirstInOrders.
				// That order makes the load ask the server instead of handing back the list held
				// so far.
				if (refresh) {
					manager().clearInOrderDetailMetas();
				}
				// Received orders are keyed by the app id; orders placed are keyed by the user id.
				result.result = manager().loadFirstInOrders(application.getAppId(), orderStatus);
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	public void loadMoreInOrders(final String orderStatus, GenericAsyncTask.Callback<OrderDetailMetas> callback) {
		new GenericAsyncTask<OrderDetailMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				// loadMoreInOrders returns how many items it added. The full list is read only
				// afterwards, so the new page is in it.
				result.count = manager().loadMoreInOrders(application.getAppId(), orderStatus);
				result.result = manager().getInOrderDetailMetas();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The first page of the orders the user placed with the given status; refresh drops the list
	 * held so far and asks the server again.
	 */
	public void loadFirstOrderListMetas(final boolean refresh, final String orderStatus,
			GenericAsyncTask.Callback<OrderDetailMetas> callback) {
		new GenericAsyncTask<OrderDetailMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (refresh) {
					manager().clearOrderDetailMetas();
				}
				result.result = manager().loadFirstOrderDetailMetas(orderStatus, zhiyueModel.getUserId());
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	public void loadMoreOrderListMetas(final String orderStatus, GenericAsyncTask.Callback<OrderDetailMetas> callback) {
		new GenericAsyncTask<OrderDetailMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				// Same order as loadMoreInOrders: the count comes first, then the grown list.
				result.count = manager().loadMoreOrderDetailMetas(orderStatus, zhiyueModel.getUserId());
				result.result = manager().getOrderDetailMetas();
			}
		}.setCallback(callback).execute();
	}

	public void createServiceOrder(final CreateOrderMeta createOrderMeta,
			GenericAsyncTask.Callback<CreateOrderRespMeta> callback) {
		new GenericAsyncTask<CreateOrderRespMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().createServiceOrder(createOrderMeta);
			}
		}.setCallback(callback).execute();
	}

	public void cancelServiceOrder(final String orderId, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().cancelServiceOrder(orderId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The provider accepts a received order with the key the customer shows him.
	 */
	public void acceptInOrder(final String orderId, final String key, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().acceptInOrder(orderId, key);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The user's provider profile in this app.
	 */
	public void getProvider(GenericAsyncTask.Callback<ProviderRespMeta> callback) {
		new GenericAsyncTask<ProviderRespMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().getProvider(application.getAppId());
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Changes part of the provider profile; modifyMeta holds only the fields to change (location,
	 * description...).
	 */
	public void modifyProvider(final Object modifyMeta, GenericAsyncTask.Callback<ActionMessage> callback) {
		// modifyMeta is passed on as given, so it must hold only the fields meant to change.
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().modifyProvider(modifyMeta);
			}
		}.setCallback(callback).execute();
	}

	public void getProduct(final String productId, GenericAsyncTask.Callback<ProductRespMeta> callback) {
		new GenericAsyncTask<ProductRespMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().getProduct(productId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The first page of the user's own service products; refresh drops the list held so far and
	 * asks the server again.
	 */
	public void loadFirstProducts(final boolean refresh, GenericAsyncTask.Callback<ProductMetas> callback) {
		new GenericAsyncTask<ProductMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (refresh) {
					// Cleared before loading for the same reason as in loadFirstInOrders.
					manager().clearProductMetas();
				}
				result.result = manager().loadFirstProducts();
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	public void loadMoreProducts(GenericAsyncTask.Callback<ProductMetas> callback) {
		new GenericAsyncTask<ProductMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				// count is what this call added; result is the whole list held, earlier pages
				// included.
				result.count = manager().loadMoreProducts();
				result.result = manager().getProductMetas();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Changes some fields of a published product (its state, for one).
	 */
	public void modifyServiceProduct(final String productId, final ProductModifyMeta productModifyMeta,
			GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().modifyServiceProduct(productId, productModifyMeta);
			}
		}.setCallback(callback).execute();
	}

	public void deleteServiceProduct(final String productId, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().deleteServiceProduct(productId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Publishes a service product: the title pictures and the description pictures are uploaded
	 * first (pictures already on the server keep their ids) and set on the product.
	 */
	public void createServiceProduct(final ProductMeta productMeta, final List<ImageDraftImpl> titleImages,
			final List<ImageDraftImpl> descriptionImages, GenericAsyncTask.Callback<CreateProductRespMeta> callback) {
		new GenericAsyncTask<CreateProductRespMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				// The pictures are uploaded before the product is sent. An upload that throws ends
				// query, and the product is not created.
				setImages(productMeta, titleImages, descriptionImages);
				result.result = manager().createServiceProduct(productMeta);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Changes a published service product; the pictures are handled as in createServiceProduct.
	 */
	public void updataServiceProduct(final String productId, final ProductMeta productMeta,
			final List<ImageDraftImpl> titleImages, final List<ImageDraftImpl> descriptionImages,
			GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				// The pictures are uploaded here too, ahead of the update; a failed upload means
				// no update is sent.
				setImages(productMeta, titleImages, descriptionImages);
				result.result = manager().updataServiceProduct(productId, productMeta);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Overwrites both picture lists on the caller's productMeta. The title pictures are uploaded
	 * first, then the description pictures.
	 */
	void setImages(ProductMeta productMeta, List<ImageDraftImpl> titleImages, List<ImageDraftImpl> descriptionImages)
			throws Exception {
		productMeta.setProduct_images(toImageStructs(ImageDraftUploads.uploadAll(zhiyueModel, titleImages)));
		productMeta.setDescription_images(toImageStructs(ImageDraftUploads.uploadAll(zhiyueModel, descriptionImages)));
	}

	/**
	 * Builds one ImageStruct per id, in the same order. An empty list gives an empty list;
	 * imageIds must not be null.
	 */
	static List<ImageStruct> toImageStructs(List<String> imageIds) {
		List<ImageStruct> images = new ArrayList<ImageStruct>(imageIds.size());
		for (String imageId : imageIds) {
			ImageStruct image = new ImageStruct();
			image.setImage(imageId);
			images.add(image);
		}
		return images;
	}

	/**
	 * Reviews an order; the pictures are uploaded first and sent with the review.
	 */
	public void postReview(final PostReviewMeta postReviewMeta, final List<ImageDraftImpl> images,
			GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				// Built by hand like toImageStructs, because review pictures use ImageReviews
				// rather than ImageStruct.
				List<ImageReviews> reviewImages = new ArrayList<ImageReviews>();
				for (String imageId : ImageDraftUploads.uploadAll(zhiyueModel, images)) {
					ImageReviews image = new ImageReviews();
					image.setImage(imageId);
					reviewImages.add(image);
				}
				// Replaces any pictures already set on postReviewMeta.
				postReviewMeta.setImages(reviewImages);
				result.result = manager().postReview(postReviewMeta);
			}
		}.setCallback(callback).execute();
	}

	public void listAddress(GenericAsyncTask.Callback<AddressDetailMetas> callback) {
		new GenericAsyncTask<AddressDetailMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().listAddress();
			}
		}.setCallback(callback).execute();
	}

	public void createAddress(final AddressDetailMeta meta, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().createAddress(meta);
			}
		}.setCallback(callback).execute();
	}

	public void modifyAddress(final AddressDetailMeta meta, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().modifyAddress(meta);
			}
		}.setCallback(callback).execute();
	}

	public void deleteAddress(final String addressId, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().deleteAddress(addressId);
			}
		}.setCallback(callback).execute();
	}

	public void setDefaultAddress(final String addressId, GenericAsyncTask.Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().setDefaultAddress(addressId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The provinces; the province, city and area lists are loaded together the first time. The
	 * callback gets null when they could not be loaded.
	 */
	public void getProvinceList(GenericAsyncTask.Callback<ArrayList<IdNameMeta>> callback) {
		new GenericAsyncTask<ArrayList<IdNameMeta>>() {
			@Override
			protected void query(Result result) throws Exception {
				// When the area lists cannot be loaded, result stays null and count is left unset,
				// so the callback gets null with no exception.
				if (manager().addressesAreas()) {
					result.result = manager().getProvinceList();
					result.count = result.result == null ? 0 : result.result.size();
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The cities of a province (null when it has none or the lists could not be loaded).
	 */
	public void getCityList(final String provinceId, GenericAsyncTask.Callback<ArrayList<IdNameMeta>> callback) {
		new GenericAsyncTask<ArrayList<IdNameMeta>>() {
			@Override
			protected void query(Result result) throws Exception {
				// Checked on every call, because the city list depends on the area lists being
				// loaded.
				if (manager().addressesAreas()) {
					result.result = manager().getCityList(provinceId);
					result.count = result.result == null ? 0 : result.result.size();
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The areas of a city (null when it has none or the lists could not be loaded).
	 */
	public void getAreaList(final String cityId, GenericAsyncTask.Callback<ArrayList<IdNameMeta>> callback) {
		new GenericAsyncTask<ArrayList<IdNameMeta>>() {
			@Override
			protected void query(Result result) throws Exception {
				// Same check as for provinces and cities.
				if (manager().addressesAreas()) {
					result.result = manager().getAreaList(cityId);
					result.count = result.result == null ? 0 : result.result.size();
				}
			}
		}.setCallback(callback).execute();
	}
}
