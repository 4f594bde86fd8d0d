/*
 * Caches paged lists fetched from ZhiyueApi for service providers, one provider's products,
 * products by type, and reviews, and forwards single-item lookups straight to the api. Every list
 * follows one pattern. A loadFirst method returns the cached list when it is non-empty; otherwise
 * it fetches page firstPageIndex with countPerPage items and caches a non-empty result. The
 * matching loadMore reads the cached page info, fetches cur_page + 1 while hasMore() is true, and
 * appends the rows in place under a write lock. Cached lists are returned whatever sort or filter
 * arguments are passed, so callers clear the slot before changing them.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ServiceCategoryRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ThemeApp;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ServiceProviderManager {

    /**
     * 读写锁
     */
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

    /**
     * Guards providerMetas in getProvidersItem, putProvidersItem, loadMoreProviders and
     * clearProviders.
     */
    ReentrantReadWriteLock providerRwLocker = new ReentrantReadWriteLock();
    /**
     * Guards reviewMetas, the one slot shared by both review list families.
     */
    ReentrantReadWriteLock reviewRwLocker = new ReentrantReadWriteLock();

    final ZhiyueApi api;

    /**
     * 商品分类集合
     */
    final Map<String, ProductMetas> productMetasMap = new TreeMap<String, ProductMetas>();

    /**
     * Its value is both the key into productMetasMap and the type string sent to api.listProducts;
     * SERVICE is the only constant.
     */
    public enum ProductType {
        /**
         * 产品
         */
        SERVICE("SERVICE");

        private String value;

        private ProductType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Enum constants are single shared instances, so this changes the key for every caller,
         * and lists stored under the old value can no longer be found by getProductsItem.
         */
        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Page index used by every loadFirst request. For example, loadMore on a cached list whose
     * page reports cur_page 2 asks for page 3 with countPerPage 20 items.
     */
    int firstPageIndex = 0;
    int countPerPage = 20;

    ProviderMetas providerMetas;
    /**
     * Holds products for one provider at a time; currentProviderId records which provider they
     * belong to.
     */
    ProductMetas providerProductMetas;
    String currentProviderId;

    /**
     * 评论集合
     */
    ReviewMetas reviewMetas;

    public ServiceProviderManager(ZhiyueApi api) {
        this.api = api;
    }

    public ThemeApp getTheme(String app_id) throws HttpException, DataParserException {
        return api.getTheme(app_id);
    }

    public String addProviderCalls(String provider_id) throws HttpException, DataParserException {
        // Adds the running application's app id, so callers pass only the provider id.
        return api.addProviderCalls(provider_id, ZhiyueApplication.getApplication().getAppId());
    }

    public ProductMetas listRecommendedProducts(String lat, String lng, String puduct_id)
            throws HttpException, DataParserException {
        return api.listRecommendedProducts(lat, lng, puduct_id);
    }

    public ServiceCategoryMetas listCategories(String parent, int level, String app_id)
            throws HttpException, DataParserException {
        return api.listCategories(parent, level, app_id);
    }

    public ServiceCategoryRespMeta getCategory(String category_id) throws HttpException, DataParserException {
        return api.getCategory(category_id);
    }

    public ProviderRespMeta getProvider(String provider_id, String app_id) throws HttpException, DataParserException {
        return api.getProvider(provider_id, app_id);
    }

    public ServiceCategoryMetas listProviderCategories(String provider_id, String app_id)
            throws HttpException, DataParserException {
        return api.listProviderCategories(provider_id, app_id);
    }

    /**
     * Returns the cached list only when the requested id equals the stored tag
     * (StringUtils.equals), otherwise null, which makes loadFirstProviderProducts fetch afresh.
     */
    public ProductMetas getProviderProductsItem(String provider_id) {
        if (providerProductMetas != null && StringUtils.equals(currentProviderId, provider_id)) {
            try {
                rwLocker.readLock().lock();
                return providerProductMetas;
            } finally {
                rwLocker.readLock().unlock();
            }
        }
        return null;
    }

    /**
     * Replaces the list and its provider tag together, so caching one provider's products evicts
     * the previous provider's.
     */
    private void putProviderProductsItem(String provider_id, ProductMetas productMetas) {
        if (productMetasMap == null)
            return;
        try {
            rwLocker.writeLock().lock();
            providerProductMetas = productMetas;
            currentProviderId = provider_id;
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * After this the slot is null, so the next loadFirstProviderProducts goes to the network.
     */
    public void clearProviderProductsItem() {
        providerRwLocker.writeLock().lock();
        providerProductMetas = null;
        currentProviderId = "";
        providerRwLocker.writeLock().unlock();
    }

    /**
     * With "p1" cached, a call for "p1" returns the cached object with no request. A call for "p2"
     * misses on the tag, fetches page 0 of 20 and caches it if non-empty. A null or empty response
     * is not cached, so the next call asks the api again.
     */
    public ProductMetas loadFirstProviderProducts(String provider_id, String app_id, String sort_order, int desc)
            throws HttpException, DataParserException {
        ProductMetas items = getProviderProductsItem(provider_id);
        if (items == null || items.size() <= 0) {
            items = api.listProviderProducts(provider_id, app_id, firstPageIndex, countPerPage, sort_order, desc);
            if (items != null && items.size() > 0)
                putProviderProductsItem(provider_id, items);
        }
        return items;
    }

    /**
     * Returns how many rows this call added. With nothing usable cached, it falls back to
     * loadFirstProviderProducts and reports that list's size. With 20 cached rows and hasMore()
     * true, a reply of 15 rows grows the list to 35 and returns 15. When hasMore() is false or the
     * reply is empty, it returns 0 and the list stays as it is.
     */
    public int loadMoreProviderProducts(String provider_id, String app_id, String sort_order, int desc)
            throws HttpException, DataParserException {
        ProductMetas items = getProviderProductsItem(provider_id);

        int count = 0;

        if (items == null || items.size() <= 0 || items.getPage() == null) {
            items = loadFirstProviderProducts(provider_id, app_id, sort_order, desc);
            if (items != null)
                count = items.size();
        } else {
            int cur_index = items.getPage().getCur_page();
            if (items.getPage().hasMore()) {
                ProductMetas more_items = api.listProviderProducts(provider_id, app_id, cur_index + 1, countPerPage,
                        sort_order, desc);
                if (more_items != null && more_items.size() > 0) {
                    try {
                        rwLocker.writeLock().lock();
                        // Appends into the same object loadFirst returned, so callers holding it
                        // see the new rows. setPage then moves the page cursor so the next call
                        // asks for the following page.
                        items.getData().addAll(more_items.getData());
                        items.setPage(more_items.getPage());
                        count = more_items.size();
                    } finally {
                        rwLocker.writeLock().unlock();
                    }
                }
            }
        }

        return count;
    }

    public ProviderMetas getProvidersItem() {
        try {
            providerRwLocker.readLock().lock();
            return providerMetas;
        } finally {
            providerRwLocker.readLock().unlock();
        }
    }

    private void putProvidersItem(ProviderMetas providerMetas) {
        if (productMetasMap == null)
            return;
        try {
            providerRwLocker.writeLock().lock();
            this.providerMetas = providerMetas;
        } finally {
            providerRwLocker.writeLock().unlock();
        }
    }

    /**
     * A cached list is returned even if location, sort order or filters differ from those it was
     * loaded with; call clearProviders before changing them.
     */
    public ProviderMetas loadFirstProviders(String location_latitude, String location_longitude, String app_id,
                                            String sort_order, int desc, String filter_category, String filter_name)
            throws HttpException, DataParserException {
        ProviderMetas items = getProvidersItem();
        if (items == null || items.size() <= 0) {
            items = api.listProviders(location_latitude, location_longitude, app_id, firstPageIndex, countPerPage,
                    sort_order, desc, filter_category, filter_name);
            if (items != null && items.size() > 0)
                putProvidersItem(items);
        }
        return items;
    }

    /**
     * Later pages are requested with the arguments of this call, so they must match those used for
     * the first page, or the appended rows come from a different query.
     */
    public int loadMoreProviders(String location_latitude, String location_longitude, String app_id, String sort_order,
                                 int desc, String filter_category, String filter_name) throws HttpException, DataParserException {
        ProviderMetas items = getProvidersItem();

        int count = 0;

        if (items == null || items.size() <= 0 || items.getPage() == null) {
            items = loadFirstProviders(location_latitude, location_longitude, app_id, sort_order, desc,
                    filter_category, filter_name);
            if (items != null)
                count = items.size();
        } else {
            int cur_index = items.getPage().getCur_page();
            if (items.getPage().hasMore()) {
                ProviderMetas more_items = api.listProviders(location_latitude, location_longitude, app_id,
                        cur_index + 1, countPerPage, sort_order, desc, filter_category, filter_name);
                if (more_items != null && more_items.size() > 0) {
                    try {
                        providerRwLocker.writeLock().lock();
                        items.getData().addAll(more_items.getData());
                        items.setPage(more_items.getPage());
                        count = more_items.size();
                    } finally {
                        providerRwLocker.writeLock().unlock();
                    }
                }
            }
        }

        return count;
    }

    /**
     * Empties the slot so the next loadFirstProviders or loadMoreProviders starts again from
     * firstPageIndex.
     */
    public void clearProviders() {
        providerRwLocker.writeLock().lock();
        providerMetas = null;
        providerRwLocker.writeLock().unlock();
    }


    public ProductRespMeta getProduct(String product_id, String attribute) throws HttpException, DataParserException {
        return api.getProduct(product_id, attribute);
    }

    /**
     * Lookup is by type value only; sort order and filter are not part of the key.
     */
    public ProductMetas getProductsItem(ProductType product_type) {
        if (productMetasMap == null)
            return null;
        try {
            rwLocker.readLock().lock();
            return productMetasMap.get(product_type.getValue());
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    private void putProductsItem(ProductType product_type, ProductMetas productMetas) {
        if (productMetasMap == null)
            return;
        try {
            rwLocker.writeLock().lock();
            productMetasMap.put(product_type.getValue(), productMetas);
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * A non-empty list cached for this type is returned without checking sort order or filter;
     * clearProducts(type) forces a new first page.
     */
    public ProductMetas loadFirstProducts(String app_id, ProductType product_type, String sort_order, int desc,
                                          String filter) throws HttpException, DataParserException {
        ProductMetas items = getProductsItem(product_type);
        if (items == null || items.size() <= 0) {
            items = api.listProducts(app_id, product_type.getValue(), firstPageIndex, countPerPage, sort_order, desc,
                    filter);
            if (items != null && items.size() > 0)
                putProductsItem(product_type, items);
        }
        return items;
    }

    /**
     * Same paging steps as loadMoreProviderProducts, with the rows appended to the map entry for
     * this type.
     */
    public int loadMoreProducts(String app_id, ProductType product_type, String sort_order, int desc, String filter)
            throws HttpException, DataParserException {
        ProductMetas items = getProductsItem(product_type);

        int count = 0;

        if (items == null || items.size() <= 0 || items.getPage() == null) {
            items = loadFirstProducts(app_id, product_type, sort_order, desc, filter);
            if (items != null)
                count = items.size();
        } else {
            int cur_index = items.getPage().getCur_page();
            if (items.getPage().hasMore()) {
                ProductMetas more_items = api.listProducts(app_id, product_type.getValue(), cur_index + 1,
                        countPerPage, sort_order, desc, filter);
                if (more_items != null && more_items.size() > 0) {
                    try {
                        rwLocker.writeLock().lock();
                        items.getData().addAll(more_items.getData());
                        items.setPage(more_items.getPage());
                        count = more_items.size();
                    } finally {
                        rwLocker.writeLock().unlock();
                    }
                }
            }
        }

        return count;
    }

    /**
     * Removes only this type's entry; other types stay cached.
     */
    public void clearProducts(ProductType product_type) {
        rwLocker.writeLock().lock();
        if (productMetasMap != null) {
            productMetasMap.remove(product_type.getValue());
        }
        rwLocker.writeLock().unlock();
    }

    /**
     * One slot serves both loadFirstProductReviews and loadFirstReviews, so either may return
     * reviews loaded by the other.
     */
    public ReviewMetas getReviewsItem() {
        try {
            reviewRwLocker.readLock().lock();
            return reviewMetas;
        } finally {
            reviewRwLocker.readLock().unlock();
        }
    }

    /**
     * A null argument is ignored, leaving any earlier reviews in place.
     */
    private void putReviewsItem(ReviewMetas reviewMetas) {
        if (reviewMetas == null)
            return;
        try {
            reviewRwLocker.writeLock().lock();
            this.reviewMetas = reviewMetas;
        } finally {
            reviewRwLocker.writeLock().unlock();
        }
    }

    /**
     * Returns cached reviews even if they were loaded for another product or by loadFirstReviews;
     * call clearReviews when switching products.
     */
    public ReviewMetas loadFirstProductReviews(String product_id, String sort_order, int desc, String filter)
            throws HttpException, DataParserException {
        ReviewMetas items = getReviewsItem();
        if (items == null || items.size() <= 0) {
            items = api.listProductReviews(product_id, firstPageIndex, countPerPage, sort_order, desc, filter);
            if (items != null && items.size() > 0)
                putReviewsItem(items);
        }
        return items;
    }

    /**
     * Follows the same paging steps as the other loadMore methods, appending into the shared
     * review slot.
     */
    public int loadMoreProductReviews(String product_id, String sort_order, int desc, String filter)
            throws HttpException, DataParserException {
        ReviewMetas items = getReviewsItem();

        int count = 0;

        if (items == null || items.size() <= 0 || items.getPage() == null) {
            items = loadFirstProductReviews(product_id, sort_order, desc, filter);
            if (items != null)
                count = items.size();
        } else {
            int cur_index = items.getPage().getCur_page();
            if (items.getPage().hasMore()) {
                ReviewMetas more_items = api.listProductReviews(product_id, cur_index + 1, countPerPage, sort_order,
                        desc, filter);
                if (more_items != null && more_items.size() > 0) {
                    try {
                        reviewRwLocker.writeLock().lock();
                        items.getData().addAll(more_items.getData());
                        items.setPage(more_items.getPage());
                        count = more_items.size();
                    } finally {
                        reviewRwLocker.writeLock().unlock();
                    }
                }
            }
        }

        return count;
    }

    /**
     * Clears the shared slot for both review families.
     */
    public void clearReviews() {
        reviewRwLocker.writeLock().lock();
        reviewMetas = null;
        reviewRwLocker.writeLock().unlock();
    }

    /**
     * Same cache check as loadFirstProductReviews, but the request also carries provider_id.
     */
    public ReviewMetas loadFirstReviews(String provider_id, String product_id, String sort_order, int desc,
                                        String filter) throws HttpException, DataParserException {
        ReviewMetas items = getReviewsItem();
        if (items == null || items.size() <= 0) {
            items = api.listReviews(provider_id, product_id, firstPageIndex, countPerPage, sort_order, desc, filter);
            if (items != null && items.size() > 0)
                putReviewsItem(items);
        }
        return items;
    }

    /**
     * Returns the number of reviews appended, or the first page's size when it has to fall back to
     * loadFirstReviews.
     */
    public int loadMoreReviews(String provider_id, String product_id, String sort_order, int desc, String filter)
            throws HttpException, DataParserException {
        ReviewMetas items = getReviewsItem();

        int count = 0;

        if (items == null || items.size() <= 0 || items.getPage() == null) {
            items = loadFirstReviews(provider_id, product_id, sort_order, desc, filter);
            if (items != null)
                count = items.size();
        } else {
            int cur_index = items.getPage().getCur_page();
            if (items.getPage().hasMore()) {
                ReviewMetas more_items = api.listReviews(provider_id, product_id, cur_index + 1, countPerPage,
                        sort_order, desc, filter);
                if (more_items != null && more_items.size() > 0) {
                    try {
                        reviewRwLocker.writeLock().lock();
                        items.getData().addAll(more_items.getData());
                        items.setPage(more_items.getPage());
                        count = more_items.size();
                    } finally {
                        reviewRwLocker.writeLock().unlock();
                    }
                }
            }
        }

        return count;
    }

}
