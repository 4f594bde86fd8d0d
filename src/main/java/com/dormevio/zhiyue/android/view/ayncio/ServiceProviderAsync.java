package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ServiceProviderManager;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.TokenMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ThemeApp;

/**
 * The local services as a customer sees them, each call off the main thread: categories, the
 * providers around, a provider's products, products and their reviews, recommended products, and
 * counting a call to a provider. Results reach the GenericAsyncTask callbacks on the main thread;
 * for the paged lists the callback gets the whole list loaded so far and, as count, how many
 * items the call added. The load-more calls must get the same arguments as the first load.
 */
public class ServiceProviderAsync {

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;

	public ServiceProviderAsync(ZhiyueApplication application) {
		this.application = application;
		this.zhiyueModel = application.getZhiyueModel();
	}

	ServiceProviderManager manager() {
		return zhiyueModel.getServiceProviderManager();
	}

	/**
	 * Fetches the shop key and salt for the signed-in user (kept by the user manager when valid).
	 */
	public void getTokenInShop(GenericAsyncTask.Callback<TokenMeta> callback) {
		new GenericAsyncTask<TokenMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				// Goes through the user manager, not the service provider manager.
				result.result = zhiyueModel.getUserManager().getTokenInShop();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The app's service theme (how its service home looks).
	 */
	public void getTheme(GenericAsyncTask.Callback<ThemeApp> callback) {
		new GenericAsyncTask<ThemeApp>() {
			@Override
			protected void query(Result result) throws Exception {
				// The theme is looked up by the app id alone.
				result.result = manager().getTheme(application.getAppId());
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The service categories under parent, down to level.
	 */
	public void listCategories(final String parent, final int level,
			GenericAsyncTask.Callback<ServiceCategoryMetas> callback) {
		new GenericAsyncTask<ServiceCategoryMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().listCategories(parent, level, application.getAppId());
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Counts a phone call to the provider; the callback gets the server's answer.
	 */
	public void addProviderCalls(final String providerId, GenericAsyncTask.Callback<String> callback) {
		new GenericAsyncTask<String>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().addProviderCalls(providerId);
			}
		}.setCallback(callback).execute();
	}

	public void getProvider(final String providerId, GenericAsyncTask.Callback<ProviderRespMeta> callback) {
		new GenericAsyncTask<ProviderRespMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().getProvider(providerId, application.getAppId());
			}
		}.setCallback(callback).execute();
	}

	/**
	 * A product; attribute selects extra parts of it ("" for the plain product).
	 */
	public void getProduct(final String productId, final String attribute,
			GenericAsyncTask.Callback<ProductRespMeta> callback) {
		new GenericAsyncTask<ProductRespMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().getProduct(productId, attribute);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Products like the given one, near the position.
	 */
	public void listRecommendedProducts(final String lat, final String lng, final String productId,
			GenericAsyncTask.Callback<ProductMetas> callback) {
		new GenericAsyncTask<ProductMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = manager().listRecommendedProducts(lat, lng, productId);
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The providers around the position, by sort order (desc 1 for descending), in the categories
	 * and matching the name given; refresh drops the list held so far and asks the server again.
	 */
	public void loadFirstProviders(final String lat, final String lng, final boolean refresh, final String sortOrder,
			final int desc, final String filterCategory, final String filterName,
			GenericAsyncTask.Callback<ProviderMetas> callback) {
		new GenericAsyncTask<ProviderMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (refresh) {
					// Cleared before loading so that the load asks the server again; the clear and
					// the load run in one task.
					manager().clearProviders();
				}
				result.result = manager().loadFirstProviders(lat, lng, application.getAppId(), sortOrder, desc,
						filterCategory, filterName);
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Unlike loadFirstProviders, this takes filterName before filterCategory. The manager still
	 * gets them in the same order as in the first load.
	 */
	public void loadMoreProviders(final String lat, final String lng, final String sortOrder, final int desc,
			final String filterName, final String filterCategory, GenericAsyncTask.Callback<ProviderMetas> callback) {
		new GenericAsyncTask<ProviderMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.count = manager().loadMoreProviders(lat, lng, application.getAppId(), sortOrder, desc,
						filterCategory, filterName);
				// The whole provider list held so far, read after the load-more call has added to
				// it.
				result.result = manager().getProvidersItem();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * A provider's products; refresh drops the list held so far and asks the server again.
	 */
	public void loadFirstProviderProducts(final boolean refresh, final String providerId, final String sortOrder,
			final int desc, GenericAsyncTask.Callback<ProductMetas> callback) {
		new GenericAsyncTask<ProductMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (refresh) {
					manager().clearProviderProductsItem();
				}
				result.result = manager().loadFirstProviderProducts(providerId, application.getAppId(), sortOrder, desc);
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	public void loadMoreProviderProducts(final String providerId, final String sortOrder, final int desc,
			GenericAsyncTask.Callback<ProductMetas> callback) {
		new GenericAsyncTask<ProductMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.count = manager().loadMoreProviderProducts(providerId, application.getAppId(), sortOrder, desc);
				// The product list held is looked up by provider id.
				result.result = manager().getProviderProductsItem(providerId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * A product's reviews; refresh drops the reviews held so far (of any product or provider) and
	 * asks the server again.
	 */
	public void loadFirstProductReviews(final boolean refresh, final String productId, final String sortOrder,
			final int desc, final String filter, GenericAsyncTask.Callback<ReviewMetas> callback) {
		new GenericAsyncTask<ReviewMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (refresh) {
					// There is a single review list, shared by product and provider reviews.
					// Clearing it here also drops reviews loaded for a provider.
					manager().clearReviews();
				}
				result.result = manager().loadFirstProductReviews(productId, sortOrder, desc, filter);
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	public void loadMoreProductReviews(final String productId, final String sortOrder, final int desc,
			final String filter, GenericAsyncTask.Callback<ReviewMetas> callback) {
		new GenericAsyncTask<ReviewMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.count = manager().loadMoreProductReviews(productId, sortOrder, desc, filter);
				// Reads the shared review list, so it only makes sense after
				// loadFirstProductReviews with the same arguments.
				result.result = manager().getReviewsItem();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The reviews of all a provider's products; refresh works as in loadFirstProductReviews.
	 */
	public void loadFirstProviderReviews(final boolean refresh, final String providerId, final String sortOrder,
			final int desc, final String filter, GenericAsyncTask.Callback<ReviewMetas> callback) {
		new GenericAsyncTask<ReviewMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (refresh) {
					manager().clearReviews();
				}
				// An empty product id asks for the reviews of all the provider's products.
				result.result = manager().loadFirstReviews(providerId, "", sortOrder, desc, filter);
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	public void loadMoreProviderReviews(final String providerId, final String sortOrder, final int desc,
			final String filter, GenericAsyncTask.Callback<ReviewMetas> callback) {
		new GenericAsyncTask<ReviewMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				// Uses the same empty product id as loadFirstProviderReviews; count is the number
				// of reviews this call added.
				result.count = manager().loadMoreReviews(providerId, "", sortOrder, desc, filter);
				result.result = manager().getReviewsItem();
			}
		}.setCallback(callback).execute();
	}
}
