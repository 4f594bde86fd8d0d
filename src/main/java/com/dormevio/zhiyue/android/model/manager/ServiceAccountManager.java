/*
 * Wraps a ZhiyueApi instance. Most methods forward one call to it unchanged, while four paged
 * lists (products, incoming orders, service orders, reviews) are cached here. Each cached list
 * follows one pattern. loadFirst fetches the first page only when the cache is empty. loadMore
 * either falls back to loadFirst or requests the next page and appends it in place, and clear
 * drops the list so the next load refetches. Address regions are built once by addressesAreas into
 * a province list plus city and area maps that the three region getters read.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AccountMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressAreaMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AreaMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CanFavorMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CanLikeMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateOrderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateProviderCategoryMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailMetas;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderModifyMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.PostReviewMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.ProductModifyMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.ZoneMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * Holds no lock across a server call: each cache's lock guards only reading, replacing or
 * appending to its list, and the region fields have no lock at all.
 */
public class ServiceAccountManager {
	final ZhiyueApi api;
	
	/**
	 * Page number sent for the first page of every cached list; loadMore methods then ask for the
	 * server's current page plus one.
	 */
	int firstPageIndex = 0;
	/**
	 * Page size sent with every cached list request; listFavors passes its own literal 20 instead.
	 */
	int countPerPage = 20;
	
	ProductMetas productMetas;
	/**
	 * Province entries built from the zones of the address-area response; null or empty until
	 * addressesAreas succeeds, which is also the condition that makes addressesAreas fetch again.
	 */
	ArrayList<IdNameMeta> provinceList;
	/**
	 * Maps a province (zone) id to its cities, i.e. the areas whose parent id is a zone id;
	 * created lazily by addressesAreas.
	 */
	TreeMap<String, ArrayList<IdNameMeta>> cityListMap;
	/**
	 * Maps any other parent id to the areas under it, i.e. every area whose parent is not a zone;
	 * created lazily by addressesAreas.
	 */
	TreeMap<String, ArrayList<IdNameMeta>> areaListMap;
	ReviewMetas reviewMetas;
	
	/**
	 * Each lock guards the cached list it sits beside. productMetasRwLocker guards productMetas,
	 * declared above, and reviewMetasRwLocker guards reviewMetas.
	 */
	ReentrantReadWriteLock orderDetailRwLocker = new ReentrantReadWriteLock();
	OrderDetailMetas orderDetailMetas;
	ReentrantReadWriteLock productMetasRwLocker = new ReentrantReadWriteLock();
	ReentrantReadWriteLock inOrderDetailRwLocker = new ReentrantReadWriteLock();
	OrderDetailMetas inOrderDetailMetas;
	ReentrantReadWriteLock reviewMetasRwLocker = new ReentrantReadWriteLock();

	/**
	 * Country id sent to the address-area request; regions are only ever loaded for this one id.
	 */
	String defaultCountryId = "44";

	public ServiceAccountManager(ZhiyueApi api) {
		this.api = api;
	}
	/**
	 * Uncached pass-through calls to the api start here. HttpException and DataParserException
	 * from the api reach the caller unchanged.
	 */
	public CanFavorMeta productsCanFavor(String product_id)
			throws HttpException, DataParserException {
		return api.productsCanFavor(product_id);
	}

	public ActionMessage productsDoFavor(String product_id)
			throws HttpException, DataParserException {
		return api.productsDoFavor(product_id);
	}

	public ActionMessage productsUndoFavor(String product_id)
			throws HttpException, DataParserException {
		return api.productsUndoFavor(product_id);
	}

	public ActionMessage accountFavorsInvalid() throws HttpException,
			DataParserException {
		return api.accountFavorsInvalid();
	}

	public OrderDetailMeta getOrder(String order_id) throws HttpException,
			DataParserException {
		return api.getOrder(order_id);
	}

	public ActionMessage modifyOrder(String order_id,
			OrderModifyMeta orderModifyMeta) throws HttpException,
			DataParserException {
		return api.modifyOrder(order_id, orderModifyMeta);
	}

	public ProviderRespMeta getProvider(String app_id)
			throws HttpException, DataParserException {
		return api.getProvider(app_id);
	}

	public ActionMessage modifyProvider(Object modifyMeta)
			throws HttpException, DataParserException {
		return api.modifyProvider(modifyMeta);
	}

	public ActionMessage updateProvider(ProviderMeta providerMeta)
			throws HttpException, DataParserException {
		return api.updateProvider(providerMeta);
	}

	public AccountMeta getAccount() throws HttpException,
			DataParserException {
		return api.getAccount();
	}

	public ActionMessage createProviderCategory(
			CreateProviderCategoryMeta createProviderCategoryMeta)
			throws HttpException, DataParserException {
		return api.createProviderCategory(createProviderCategoryMeta);
	}

	public ActionMessage deleteProviderCategory(String category_id)
			throws HttpException, DataParserException {
		return api.deleteProviderCategory(category_id);
	}

	public CreateProductRespMeta createServiceProduct(
			ProductMeta productMeta) throws HttpException,
			DataParserException {
		return api.createServiceProduct(productMeta);
	}

	/**
	 * Dropping the reference makes the next loadFirstProducts go to the server; anyone still
	 * holding the old ProductMetas keeps that object.
	 */
	public void clearProductMetas() {
		productMetasRwLocker.writeLock().lock();
		productMetas = null;
		productMetasRwLocker.writeLock().unlock();
	}
	
	/**
	 * The read lock covers only reading the field. The returned object is the shared cache itself,
	 * which loadMoreProducts later grows in place.
	 */
	public ProductMetas getProductMetas(){
		try{
			productMetasRwLocker.readLock().lock();
			return productMetas;
		}finally{
			productMetasRwLocker.readLock().unlock();
		}
	}
	
	/**
	 * A null argument is ignored, so a failed fetch never erases a list that is already cached.
	 */
	private void putProductMetas(ProductMetas productMetas){
		if(productMetas != null){
			try{
				productMetasRwLocker.writeLock().lock();
				this.productMetas = productMetas;
			}finally{
				productMetasRwLocker.writeLock().unlock();
			}
		}		
	}
	
	/**
	 * Only an empty cache triggers a request. A non-empty cache is returned as is, without a
	 * server call. An empty server result is returned but not cached, so the next call asks again.
	 */
	public ProductMetas loadFirstProducts() throws HttpException, DataParserException{
		ProductMetas productMetas = getProductMetas();
		if(productMetas == null || productMetas.size() <= 0){
			productMetas = api.listProducts(firstPageIndex, countPerPage);
			if(productMetas != null && productMetas.size() > 0){
				putProductMetas(productMetas);
			}
		}
		return productMetas;
	}
	
	/**
	 * Returns how many items this call made available. Example: the cache holds page 0 with
	 * hasMore true, so page 1 is requested; 20 items come back, are appended, count is 20, and the
	 * page info now points at page 1 so the next call asks for page 2. With hasMore false the call
	 * makes no request and returns 0.
	 */
	public int loadMoreProducts() throws HttpException, DataParserException{
		int count = 0;
		ProductMetas productMetas = getProductMetas();
		int page_index = firstPageIndex;
		// Without page info the next page can't be computed. If the list is non-empty but has no
		// page, loadFirstProducts returns it without fetching and count becomes its full size.
		if(productMetas == null || productMetas.size() <= 0 || productMetas.getPage() == null){
			productMetas = loadFirstProducts();
			if(productMetas != null){
				count = productMetas.size();
			}
		} else {
			page_index = productMetas.getPage().getCur_page();
			if(productMetas.getPage().hasMore()) {
				ProductMetas moreProductMetas = api.listProducts(page_index + 1, countPerPage);
				if(moreProductMetas != null && moreProductMetas.size() > 0){
					try{
						productMetasRwLocker.writeLock().lock();
						// Appending to the cached object, not swapping it, means references handed
						// out earlier by getProductMetas also see the new items.
						productMetas.getData().addAll(moreProductMetas.getData());
						// The new page info replaces the old one so that getCur_page and hasMore
						// describe the last page loaded.
						productMetas.setPage(moreProductMetas.getPage());
						count = moreProductMetas.size();
					}finally{
						productMetasRwLocker.writeLock().unlock();
					}
				}
			}
		}
		return count;		
	}

	/**
	 * Must be called when app_id or order_status changes: the cache is not keyed by them, so loads
	 * with new arguments would keep returning the old list.
	 */
	public void clearInOrderDetailMetas() {
		inOrderDetailRwLocker.writeLock().lock();
		inOrderDetailMetas = null;
		inOrderDetailRwLocker.writeLock().unlock();
	}

	public OrderDetailMetas getInOrderDetailMetas(){
		try{
			inOrderDetailRwLocker.readLock().lock();
			return inOrderDetailMetas;
		}finally{
			inOrderDetailRwLocker.readLock().unlock();
		}
	}
	
	private void putInOrderDetailMetas(OrderDetailMetas inOrderDetailMetas){
		if(inOrderDetailMetas != null){
			try{
				inOrderDetailRwLocker.writeLock().lock();
				this.inOrderDetailMetas = inOrderDetailMetas;
			}finally{
				inOrderDetailRwLocker.writeLock().unlock();
			}
		}		
	}
	
	/**
	 * app_id and order_status are used only when the cache is empty; otherwise the cached list is
	 * returned whatever they are.
	 */
	public OrderDetailMetas loadFirstInOrders(String app_id, String order_status) throws HttpException, DataParserException{
		OrderDetailMetas inOrderDetailMetas = getInOrderDetailMetas();
		if(inOrderDetailMetas == null || inOrderDetailMetas.size() <= 0){
			inOrderDetailMetas = api.listInOrders(app_id, order_status, firstPageIndex, countPerPage);
			if(inOrderDetailMetas != null && inOrderDetailMetas.size() > 0){
				putInOrderDetailMetas(inOrderDetailMetas);
			}
		}
		return inOrderDetailMetas;
	}
	
	/**
	 * Same next-page logic as loadMoreProducts. app_id and order_status are sent with the
	 * next-page request but are not checked against those used for the cached pages.
	 */
	public int loadMoreInOrders(String app_id, String order_status) throws HttpException, DataParserException{
		int count = 0;
		OrderDetailMetas inOrderDetailMetas = getInOrderDetailMetas();
		int page_index = firstPageIndex;
		if(inOrderDetailMetas == null || inOrderDetailMetas.size() <= 0 || inOrderDetailMetas.getPage() == null){
			inOrderDetailMetas = loadFirstInOrders(app_id, order_status);
			if(inOrderDetailMetas != null){
				count = inOrderDetailMetas.size();
			}
		} else {
			page_index = inOrderDetailMetas.getPage().getCur_page();			
			if(inOrderDetailMetas.getPage().hasMore()) {
				OrderDetailMetas moreInOrderDetailMetas = api.listInOrders(app_id, order_status, page_index + 1, countPerPage);
				if(moreInOrderDetailMetas != null && moreInOrderDetailMetas.size() > 0){
					try{
						inOrderDetailRwLocker.writeLock().lock();
						inOrderDetailMetas.getData().addAll(moreInOrderDetailMetas.getData());
						inOrderDetailMetas.setPage(moreInOrderDetailMetas.getPage());
						count = moreInOrderDetailMetas.size();
					}finally{
						inOrderDetailRwLocker.writeLock().unlock();
					}
				}
			}
		}
		return count;		
	}

	/**
	 * Single incoming orders are fetched fresh each time and never merged into inOrderDetailMetas.
	 */
	public OrderDetailMeta getInOrder(String order_id)
			throws HttpException, DataParserException {
		return api.getInOrder(order_id);
	}

	public ActionMessage modifyInOrder(String order_id,
			OrderModifyMeta orderModifyMeta) throws HttpException,
			DataParserException {
		return api.modifyInOrder(order_id, orderModifyMeta);
	}

	/**
	 * As with incoming orders, status and user_id are not part of the cache key, so clear this
	 * before loading with different values.
	 */
	public void clearOrderDetailMetas() {
		orderDetailRwLocker.writeLock().lock();
		orderDetailMetas = null;
		orderDetailRwLocker.writeLock().unlock();
	}

	public OrderDetailMetas getOrderDetailMetas(){
		try{
			orderDetailRwLocker.readLock().lock();
			return orderDetailMetas;
		}finally{
			orderDetailRwLocker.readLock().unlock();
		}
	}
	
	private void putOrderDetailMetas(OrderDetailMetas orderDetailMetas){
		if(orderDetailMetas != null){
			try{
				orderDetailRwLocker.writeLock().lock();
				this.orderDetailMetas = orderDetailMetas;
			}finally{
				orderDetailRwLocker.writeLock().unlock();
			}
		}		
	}
	
	/**
	 * Note the server argument order: status, page, count and then user_id. A non-empty cache is
	 * returned regardless of the status or user_id given here.
	 */
	public OrderDetailMetas loadFirstOrderDetailMetas(String status,String user_id) throws HttpException, DataParserException{
		OrderDetailMetas orderDetailMetas = getOrderDetailMetas();
		if(orderDetailMetas == null || orderDetailMetas.size() <= 0){
			orderDetailMetas = api.listServiceOrders(status, firstPageIndex, countPerPage,user_id);
			if(orderDetailMetas != null && orderDetailMetas.size() > 0){
				putOrderDetailMetas(orderDetailMetas);
			}
		}
		return orderDetailMetas;
	}
	
	/**
	 * Mirrors loadMoreProducts. A non-empty list without page info returns its size and makes no
	 * request.
	 */
	public int loadMoreOrderDetailMetas(String status,String user_id) throws HttpException, DataParserException{
		int count = 0;
		OrderDetailMetas orderDetailMetas = getOrderDetailMetas();
		int page_index = firstPageIndex;
		if(orderDetailMetas == null || orderDetailMetas.size() <= 0 || orderDetailMetas.getPage() == null){
			orderDetailMetas = loadFirstOrderDetailMetas(status,user_id);
			if(orderDetailMetas != null){
				count = orderDetailMetas.size();
			}
		} else {
			page_index = orderDetailMetas.getPage().getCur_page();			
			if(orderDetailMetas.getPage().hasMore()) {
				OrderDetailMetas moreOrderDetailMetas = api.listServiceOrders(status, page_index + 1, countPerPage,user_id);
				if(moreOrderDetailMetas != null && moreOrderDetailMetas.size() > 0){
					try{
						orderDetailRwLocker.writeLock().lock();
						orderDetailMetas.getData().addAll(moreOrderDetailMetas.getData());
						orderDetailMetas.setPage(moreOrderDetailMetas.getPage());
						count = moreOrderDetailMetas.size();
					}finally{
						orderDetailRwLocker.writeLock().unlock();
					}
				}
			}
		}
		return count;		
	}

	/**
	 * Creating or cancelling an order does not touch orderDetailMetas; callers must clear it for a
	 * reload to show the change.
	 */
	public CreateOrderRespMeta createServiceOrder(
			CreateOrderMeta createOrderMeta) throws HttpException,
			DataParserException {
		return api.createServiceOrder(createOrderMeta);
	}

	public ActionMessage cancelServiceOrder(String order_id)
			throws HttpException, DataParserException {
		return api.cancelServiceOrder(order_id);
	}

	public ProductRespMeta getProduct(String product_id)
			throws HttpException, DataParserException {
		return api.getProduct(product_id);
	}

	public ActionMessage modifyServiceProduct(String product_id,
			ProductModifyMeta productModifyMeta) throws HttpException,
			DataParserException {
		return api.modifyServiceProduct(product_id, productModifyMeta);
	}

	public ActionMessage deleteServiceProduct(String product_id)
			throws HttpException, DataParserException {
		return api.deleteServiceProduct(product_id);
	}

	public ActionMessage updataServiceProduct(String product_id,
			ProductMeta productMeta) throws HttpException,
			DataParserException {
		return api.updataServiceProduct(product_id, productMeta);
	}

	public CanLikeMeta productsCanLike(String product_id)
			throws HttpException, DataParserException {
		return api.productsCanLike(product_id);
	}

	public ActionMessage productsDoLike(String product_id)
			throws HttpException, DataParserException {
		return api.productsDoLike(product_id);
	}

	public ActionMessage postReview(PostReviewMeta postReviewMeta)
			throws HttpException, DataParserException {
		return api.postReview(postReviewMeta);
	}

	/**
	 * Clears the review cache; the next loadFirstReviewMetas requests page firstPageIndex again.
	 */
	public void clearReviewMetas() {
		reviewMetasRwLocker.writeLock().lock();
		reviewMetas = null;
		reviewMetasRwLocker.writeLock().unlock();
	}

	public ReviewMetas getReviewMetas(){
		try{
			reviewMetasRwLocker.readLock().lock();
			return reviewMetas;
		}finally{
			reviewMetasRwLocker.readLock().unlock();
		}
	}
	
	private void putReviewMetas(ReviewMetas reviewMetas){
		if(reviewMetas != null){
			try{
				reviewMetasRwLocker.writeLock().lock();
				this.reviewMetas = reviewMetas;
			}finally{
				reviewMetasRwLocker.writeLock().unlock();
			}
		}		
	}
	
	/**
	 * Reviews are requested with page and size only, so this cache has no filter that could go
	 * stale.
	 */
	public ReviewMetas loadFirstReviewMetas() throws HttpException, DataParserException{
		ReviewMetas reviewMetas = getReviewMetas();
		if(reviewMetas == null || reviewMetas.size() <= 0){
			reviewMetas = api.listReview(firstPageIndex, countPerPage);
			if(reviewMetas != null && reviewMetas.size() > 0){
				putReviewMetas(reviewMetas);
			}
		}
		return reviewMetas;
	}
	
	/**
	 * Same page-advance rule: request cur_page + 1 only when hasMore is true, and append under the
	 * write lock.
	 */
	public int loadMoreReviewMetas() throws HttpException, DataParserException{
		int count = 0;
		ReviewMetas reviewMetas = getReviewMetas();
		int page_index = firstPageIndex;
		if(reviewMetas == null || reviewMetas.size() <= 0 || reviewMetas.getPage() == null){
			reviewMetas = loadFirstReviewMetas();
			if(reviewMetas != null){
				count = reviewMetas.size();
			}
		} else {
			page_index = reviewMetas.getPage().getCur_page();			
			if(reviewMetas.getPage().hasMore()) {
				ReviewMetas moreReviewMetas = api.listReview(page_index + 1, countPerPage);
				if(moreReviewMetas != null && moreReviewMetas.size() > 0){
					try{
						reviewMetasRwLocker.writeLock().lock();
						reviewMetas.getData().addAll(moreReviewMetas.getData());
						reviewMetas.setPage(moreReviewMetas.getPage());
						count = moreReviewMetas.size();
					}finally{
						reviewMetasRwLocker.writeLock().unlock();
					}
				}
			}
		}
		return count;		
	}

	public ActionMessage acceptInOrder(String order_id, String key)
			throws HttpException, DataParserException {
		return api.acceptInOrder(order_id, key);
	}

	public ActionMessage deleteReview(String review_id)
			throws HttpException, DataParserException {
		return api.deleteReview(review_id);
	}
	
	/**
	 * Address records are never cached; each call goes to the server.
	 */
	public AddressDetailMetas listAddress() throws HttpException, DataParserException{
		return api.listAddress();
	}
	
	public ActionMessage createAddress(AddressDetailMeta meta) throws HttpException, DataParserException{
		return api.createAddress(meta);
	}
	
	public ActionMessage modifyAddress(AddressDetailMeta meta) throws HttpException, DataParserException{
		return api.modifyAddress(meta);
	}
	
	public ActionMessage deleteAddress(String address_id) throws HttpException, DataParserException{
		return api.deleteAddress(address_id);
	}
	
	public ActionMessage setDefaultAddress(String address_id) throws HttpException, DataParserException{
		return api.setDefaultAddress(address_id);
	}
	
	/**
	 * Returns true when the province list was already loaded or was built now. It returns false,
	 * leaving every region field unchanged, when the response is null, its code is non-zero, or
	 * zones or areas are missing. Areas are sorted by parent. With zone P, area C whose parent is
	 * P goes to cityListMap under P, and area D whose parent is C goes to areaListMap under C.
	 */
	public boolean addressesAreas() throws HttpException, DataParserException{
		if(provinceList == null || provinceList.size() <= 0){
			AddressAreaMetas addressAreaMetas = api.addressesAreas(defaultCountryId);
			if(addressAreaMetas != null && addressAreaMetas.getCode() == 0 && addressAreaMetas.getData() != null && addressAreaMetas.getData().getZones() != null && addressAreaMetas.getData().getAreas() != null){
				provinceList = new ArrayList<IdNameMeta>();				
				// Used only as a set of zone ids for the parent test below; keys and values are
				// the same id.
				TreeMap<String, String> provinceIdMap = new TreeMap<String, String>();
				for(ZoneMeta zone : addressAreaMetas.getData().getZones()){
					provinceList.add(new IdNameMeta(zone.getZone_id(), zone.getName()));
					provinceIdMap.put(zone.getZone_id(), zone.getZone_id());
				}
				for(AreaMeta area : addressAreaMetas.getData().getAreas()){
					if(provinceIdMap.get(area.getParent_id()) != null){
						if(cityListMap == null){
							cityListMap = new TreeMap<String, ArrayList<IdNameMeta>>();
						}
						appendToListInTreeMap(cityListMap, area.getParent_id(), new IdNameMeta(area.getArea_id(), area.getName()));
					} else {
						if(areaListMap == null){
							areaListMap = new TreeMap<String, ArrayList<IdNameMeta>>();
						}
						appendToListInTreeMap(areaListMap, area.getParent_id(), new IdNameMeta(area.getArea_id(), area.getName()));
					}					
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates the list on the first use of a key so that later areas with the same parent share
	 * it. A null map makes the call do nothing.
	 */
	private void appendToListInTreeMap(
			TreeMap<String, ArrayList<IdNameMeta>> treeMap, String key, IdNameMeta idNameMeta) {
		if(treeMap != null){
			ArrayList<IdNameMeta> arrayList = treeMap.get(key);
			if(arrayList == null){
				arrayList = new ArrayList<IdNameMeta>();
				treeMap.put(key, arrayList);
			}
			arrayList.add(idNameMeta);
		}
	}

	/**
	 * The live list is returned, not a copy; it is null before the first successful
	 * addressesAreas.
	 */
	public ArrayList<IdNameMeta> getProvinceList() {
		return provinceList;
	}
	
	/**
	 * Null when addressesAreas has not succeeded or when no area lists this zone as its parent.
	 */
	public ArrayList<IdNameMeta> getCityList(String parentId) {
		return cityListMap != null ? cityListMap.get(parentId) : null;
	}
	
	/**
	 * Keys are the non-zone parent ids recorded by addressesAreas, normally city ids from
	 * getCityList.
	 */
	public ArrayList<IdNameMeta> getAreaList(String parentId) {
		return areaListMap != null ? areaListMap.get(parentId) : null;
	}
	
	/**
	 * Favourite products are never cached; each call requests the given page with a fixed size of
	 * 20 rather than countPerPage.
	 */
	public ProductMetas listFavors(int page_index)
			throws HttpException, DataParserException{
		return api.listFavors(page_index, 20);
	}
}
