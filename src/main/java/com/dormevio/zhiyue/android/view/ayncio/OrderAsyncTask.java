/*
 * Runs the order, shop, product, member, grab, account and street operations of ZhiyueModel as
 * one-shot tasks and reports each outcome through a callback. Each public method builds a new task
 * and executes it at once. Single-value calls use anonymous GenericAsyncTask, ActionTask or
 * MapTask subclasses, or one of the private abstract task classes, whose query method supplies the
 * value. List screens use private list tasks that either clear and load a first page or append a
 * page, then work out whether more pages exist. The private task classes call onBegin from
 * onPreExecute, catch any exception from the background step into a result holder, and call handle
 * from onPostExecute with that exception or the data. The only state they share is the zhiyueModel
 * reference; load-more paths read the accumulated list back from the manager that loaded it.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderMemberStatusManager;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.AccountHistory;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;
import com.dormevio.zhiyue.android.model.meta.grab.GrabArticleMetas;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMetas;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.DiscountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;
import com.dormevio.zhiyue.android.model.meta.order.PlaceProductData;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReferMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.model.meta.order.ShareInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.ShareStatMeta;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask.ActionCallback;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderAsyncTask {

	/**
	 * Every task reaches its managers through this model. Each call looks the manager up again
	 * rather than keeping a reference, so the task always uses whatever the model returns at run
	 * time.
	 */
	final ZhiyueModel zhiyueModel;

	/**
	 * Page size for the defined, liked, shop, product, grab and street lists. The int form is also
	 * the threshold the list tasks' hasMore fallback compares a page count against: with no result
	 * object, a count of 20 means more pages and 19 means none.
	 */
	static final int ORDER_ITEM_SIZE_INT = 20;
	/**
	 * Page size for placed-order lists. PlacedOrderListTask uses it both as the request size and
	 * as its hasMore fallback threshold.
	 */
	static final int ORDER_ORDER_SIZE_INT = 20;

	/**
	 * Text forms of the page sizes, because the managers take sizes as strings. For example, 20 is
	 * passed as "20".
	 */
	static final String ORDER_ITEM_SIZE = String.valueOf(ORDER_ITEM_SIZE_INT);
	static final String ORDER_ORDER_SIZE = String.valueOf(ORDER_ORDER_SIZE_INT);

	/**
	 * Only stores the model. No work starts until one of the public methods is called.
	 */
	public OrderAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Fetches the order defaults through GetDefaultsTask. The callback gets onBegin first, then
	 * either the defaults or the exception raised while fetching them.
	 */
	public void getDefaults(GetDefaultsCallback callback) {
		new GetDefaultsTask().setCallback(callback).execute();
	}

	/**
	 * First page of defined orders. With remote true, the task clears the manager's list before
	 * loading, so the page replaces rather than extends what was cached.
	 */
	public void loadNewDefinedOrders(DefinedOrderListCallback callback, boolean remote) {
		new DefinedOrderListTask(null, true, remote).setCallback(callback).execute();
	}

	/**
	 * Next page after old. Remote is fixed to false because clearing only makes sense when a first
	 * page is loaded.
	 */
	public void loadMoreDefinedOrders(OrderItemMetas old, DefinedOrderListCallback callback) {
		new DefinedOrderListTask(old, false, false).setCallback(callback).execute();
	}

	/**
	 * First page of shops for one clip and tag pair. With remote true, only that pair's cached
	 * list is cleared before loading.
	 */
	public void loadNewShops(String clipId, String tag, boolean remote, DefinedOrderListCallback callback) {
		new ShopListTask(clipId, tag, null, true, remote).setCallback(callback).execute();
	}

	/**
	 * Appends the next shop page for the same clip and tag. The manager is handed old so it can
	 * continue from that list.
	 */
	public void loadMoreShops(String clipId, String tag, OrderItemMetas old, DefinedOrderListCallback callback) {
		new ShopListTask(clipId, tag, old, false, false).setCallback(callback).execute();
	}

	/**
	 * Single-id order status. StatusTask's doInBackground catches any exception from this query
	 * and hands it to the callback as e, with a null status.
	 */
	public void getStatus(final String id, StatusCallback callback) {
		new StatusTask() {

			@Override
			protected OrderStatusManager.Status query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderStatusManager().get(id);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Batch form: one status-manager query covers all ids and yields a map keyed as the manager
	 * returns it. It is delivered through MapTask instead of StatusTask.
	 */
	public void getStatus(final List<String> ids, MapTask.MapCallback callback) {
		new MapTask() {

			@Override
			protected Map<String, String> query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderStatusManager().query(ids);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Asks the placed-order manager for a preview of the order with this number. The value goes
	 * into result.result for GenericAsyncTask to deliver.
	 */
	public void previewOrder(final String orderNum, Callback<OrderOrderMeta> callback) {
		new GenericAsyncTask<OrderOrderMeta>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().previewOrder(orderNum);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Member status for one id. It runs through MemberStatusTask, which mirrors StatusTask but
	 * carries the member-status type.
	 */
	public void getMemberStatus(final String id, MemberStatusCallback callback) {
		new MemberStatusTask() {

			@Override
			protected OrderMemberStatusManager.Status query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderMemberStatusManager().get(id);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Loads shop info for spId from the placed-order manager into the generic result.
	 */
	public void getSpShopInfo(final String spId, GenericAsyncTask.Callback<SpItem> callback) {
		new GenericAsyncTask<SpItem>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().getSpShopInfo(spId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Batch member status: one manager query returns a map for all ids, delivered through MapTask.
	 */
	public void getMemberStatus(final List<String> ids, MapTask.MapCallback callback) {
		new MapTask() {

			@Override
			protected Map<String, String> query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderMemberStatusManager().query(ids);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Likes an item. ActionTask carries the returned ActionMessage to the callback.
	 */
	public void likeOrder(final String itemId, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderLikeManager().orderLike(itemId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Reverses likeOrder through the same like manager and the same ActionTask path.
	 */
	public void unlikeOrder(final String itemId, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderLikeManager().orderUnlike(itemId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * First page of liked items. With remote true, LikedListTask clears the like manager first.
	 */
	public void loadNewLiked(DefinedOrderListCallback callback, boolean remote) {
		new LikedListTask(null, true, remote).setCallback(callback).execute();
	}

	/**
	 * Appends the liked page after old, never clearing.
	 */
	public void loadMoreLiked(OrderItemMetas old, DefinedOrderListCallback callback) {
		new LikedListTask(old, false, false).setCallback(callback).execute();
	}

	/**
	 * First page of placed orders filtered by type and status. This path has no remote flag and
	 * the task never clears the manager.
	 */
	public void loadNewPlacedOrders(final String type, final String status, PlacedOrderListCallback callback) {
		new PlacedOrderListTask(type, status, null, true).setCallback(callback).execute();
	}

	/**
	 * Next placed-order page after old. The task later computes the new-item count as the
	 * difference from old's size.
	 */
	public void loadMorePlacedOrders(final String type, final String status, final OrderOrderMetas old,
			PlacedOrderListCallback callback) {
		new PlacedOrderListTask(type, status, old, false).setCallback(callback).execute();
	}

	/**
	 * Remote true reads the item through the model's own getOrderItem; false reads it from the
	 * order item manager. Both results reach the callback through OrderItemTask.
	 */
	public void getOrderInfo(final String itemId, final boolean remote, OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				return remote ? zhiyueModel.getOrderItem(itemId) : zhiyueModel.getOrderManagers()
						.getOrderItemManager().getOrderItem(itemId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Removes an item, passing withdraw through unchanged. Any failure is stored in result.e
	 * inside query, so nothing escapes the query method.
	 */
	public void removeOrderInfo(final String itemId, final String withdraw, Callback<OrderRemoveMeta> callback){
		new GenericAsyncTask<OrderRemoveMeta>() {
			@Override
			protected void query(Result result) {
				try {
					result.result = zhiyueModel.getOrderManagers().getOrderDefinedListManager().removeItem(itemId, withdraw);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Opens membership on an item with an intro text. The manager returns the updated item, which
	 * is delivered through OrderItemTask.
	 */
	public void openMember(final String itemId, final String intro, OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderDefinedListManager().orderOpenMember(itemId, intro);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Joining goes through the model's member card manager, not the order managers. ActionTask
	 * reports the returned ActionMessage.
	 */
	public void joinMember(final String itemId, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().orderJoinMember(itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Counterpart of joinMember on the same member card manager.
	 */
	public void unjoinMember(final String itemId, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().orderRemoveMember(itemId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Loads the member-card list with a hand-written task that mirrors the DefinedOrderListTask
	 * flow: onBegin, a background load that catches errors, then handle with a hasMore flag.
	 * Unlike the list task classes, it has no count-based fallback for hasMore.
	 */
	public void myMember(final boolean isNew, final DefinedOrderListCallback callback) {
		new AsyncTask<Void, Void, DefinedOrderListResult>() {
			@Override
			protected void onPostExecute(DefinedOrderListResult result) {
				super.onPostExecute(result);
				if (callback != null) {
					// hasMore comes only from the list's next marker. A result whose getLongNext()
					// is 5 gives true, 0 gives false, and a null result, as after a failure, gives
					// false.
					boolean hasMore = result.result != null ? (result.result.getLongNext() > 0) : false;
					callback.handle(result.e, result.result, result.count, hasMore);
				}
			}

			@Override
			protected DefinedOrderListResult doInBackground(Void... params) {
				DefinedOrderListResult result = new DefinedOrderListResult();
				try {
					if (isNew) {
						// A new load takes the returned list as the result and its size as count.
						// For example, a list of 12 gives a count of 12, and null gives 0.
						result.result = zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().loadNew();
						result.count = result.result == null ? 0 : result.result.size();
					} else {
						// Load-more returns the number it added as count, then the full
						// accumulated list is read back with getData. The callback therefore
						// receives the whole list, not just the new page.
						result.count = zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().loadMore();
						result.result = zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().getData();
					}
				} catch (Exception e) {
					// The exception replaces any partial result. If loadMore succeeded but getData
					// failed, count keeps its value and the result stays null.
					result.e = e;
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The null check lets callers pass no callback and still run the load.
				if (callback != null) {
					callback.onBegin();
				}
			}
		}.execute();
	}

	/**
	 * Posts a group notice for the item through the model. The ActionMessage reply goes to the
	 * callback.
	 */
	public void memberGroupNotice(final String text, final String itemId, ActionCallback callback) {
		new ActionTask() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.memberGroupNotice(text, itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Uploads one image draft synchronously and returns the id the server reports. The callers run
	 * it inside a task's background step before the data that needs the id is submitted.
	 */
	private String uploadImage(ImageDraftImpl draft, SystemManagers systemManagers) throws IOException {
		// A missing draft, or one without a path, yields an empty id and no upload. This lets
		// callers pass an optional image unchanged.
		if (draft == null || draft.getPath() == null)
			return "";
		// The uploader works from the app image directory given by the system managers and sends
		// through a DraftImageUploader bound to the same model.
		SyncImageUploader uploader = new SyncImageUploader(systemManagers.getAppImageDir().getAbsolutePath(),
				new DraftImageUploader(zhiyueModel));
		ImagePostResult result = uploader.execute(draft).postResult;
		// Any non-zero action code counts as failure. The IOException carries the server message,
		// or null when no post result came back, and it aborts the caller's query before anything
		// is submitted.
		if (result == null || result.getActionMessage().getCode() != 0)
			throw new IOException(result == null ? null : result.getActionMessage().getMessage());
		// On success the message field of the action message is the image id. For example, code 0
		// with message "abc" returns "abc".
		return result.getActionMessage().getMessage();
	}

	/**
	 * Builds a semicolon-separated id list from several drafts. A null or empty list yields an
	 * empty string without any upload.
	 */
	private String uploadImages(List<ImageDraftImpl> drafts) throws IOException {
		String imageId = "";
		if (drafts != null && drafts.size() > 0) {
			for (ImageDraftImpl draft : drafts)
				imageId += (draft.isLocal() ? uploadImage(draft, zhiyueModel.getSystemManagers()) : draft.getPath())
						+ ";";
			// Each id was followed by ";", so the last separator is cut. For example, uploaded
			// "a1" plus an existing path "p2" becomes "a1;p2" instead of "a1;p2;".
			if (imageId.length() > 0)
				imageId = imageId.substring(0, imageId.length() - 1);
		}
		return imageId;
	}

	/**
	 * Creates or edits a product whose image is already uploaded, so no upload happens here. The
	 * three prices are doubles and are turned into two-decimal strings before the call.
	 */
	public void createProduct(final String productId, final String itemId, final String imageId,
			final String name, final String desc, final double price, final double regularPrice, final int stock,
			final int type, final double groupPrice, final int groupMaxAmount, final int groupMinAmount,
			final int groupLimit, final String groupStart, final String groupClose, final String groupNotice,
			final int deliveryTime, final String deliveryArea, final int overrideShop,
			OrderProductCallback callback) {
		new OrderProductTask() {

			@Override
			protected OrderProductMeta query() throws Exception {
				// String.format with "%.2f" rounds to two places: 12.5 becomes "12.50" and 3.456
				// becomes "3.46". All three prices go through the same formatting.
				return zhiyueModel
						.getOrderManagers()
						.getOrderProductManager()
						.createProduct(productId, itemId, imageId, name, desc,
								String.format("%.2f", price), String.format("%.2f", regularPrice), stock, type,
								String.format("%.2f", groupPrice), groupMaxAmount, groupMinAmount, groupLimit,
								groupStart, groupClose, groupNotice, deliveryTime, deliveryArea, overrideShop);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Variant that uploads the drafts itself and takes groupPrice as a ready string, which is
	 * passed without formatting.
	 */
	public void createProduct(final String productId, final String itemId, final List<ImageDraftImpl> drafts,
			final String name, final String desc, final double price, final double regularPrice, final int stock,
			final int type, final String groupPrice, final int groupMinAmount, final int groupMaxAmount,
			final int groupLimit, final String groupStart, final String groupClose, final String groupNotice,
			final int deliveryTime, final String deliveryArea, final int overrideShop,
			OrderProductCallback callback) {
		new OrderProductTask() {

			@Override
			protected OrderProductMeta query() throws Exception {
				// uploadImages runs inside query, so its IOException becomes the task's error and
				// createProduct is never reached. The resulting id list, for example "a1;a2", is
				// sent as the image argument.
				return zhiyueModel.getOrderManagers().getOrderProductManager()
						.createProduct(productId, itemId, uploadImages(drafts), name, desc,
								String.format("%.2f", price), String.format("%.2f", regularPrice), stock, type,
								groupPrice, groupMaxAmount, groupMinAmount, groupLimit, groupStart, groupClose,
								groupNotice, deliveryTime, deliveryArea, overrideShop);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Removes one product of an item. The ActionMessage reply fills the generic result.
	 */
	public void productRemove(final String productId, final String itemId, Callback<ActionMessage> callback){
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productRemove(productId, itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The map's keys are the product ids. The map itself is also passed along, so the manager gets
	 * both the joined ids and the full map.
	 */
	public void productBatchRemove(final Map<String, String> productIdList, Callback<ActionMessage> callback){
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				// Copies the key set into a list so it can be joined. With keys p1 and p2,
				// productIds becomes "p1,p2", in the map's iteration order.
				List<String> idList = new ArrayList<String>();
				for (String productId : productIdList.keySet()) {
					idList.add(productId);
				}
				String productIds = StringUtils.join(idList, ",");
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productBatchRemove(productIdList, productIds);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Pins or unpins one product; pin chooses the direction.
	 */
	public void productPin(final String itemId, final String productId, final boolean pin, Callback<ActionMessage> callback){
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productPin(itemId, productId, pin);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Batch pin: the keys are joined with commas as in productBatchRemove, and the map and pin
	 * flag are passed through unchanged.
	 */
	public void productBatchPin(final Map<String, String> idList, final boolean pin, Callback<ActionMessage> callback){
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				List<String> productIdList = new ArrayList<String>();
				for (String productId : idList.keySet()) {
					productIdList.add(productId);
				}
				String productIds = StringUtils.join(productIdList, ",");
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productBatchPin(idList, productIds, pin);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Batch online state: the keys are joined the same way, and the off flag goes to the manager
	 * unchanged.
	 */
	public void productBatchOnline(final Map<String, String> idList, final boolean off, Callback<ActionMessage> callback){
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				List<String> productIdList = new ArrayList<String>();
				for (String productId : idList.keySet()) {
					productIdList.add(productId);
				}
				String productIds = StringUtils.join(productIdList, ",");
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productBatchOnline(idList, productIds, off);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Lists the clips for a product. isGroup is forwarded to the manager untouched.
	 */
	public void productListClips(final String productId, final boolean isGroup, Callback<ProductListClipsMeta> callback){
		new GenericAsyncTask<ProductListClipsMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productListClips(productId, isGroup);
			}
		}.setCallback(callback).execute();

	}

	/**
	 * Both lists are comma-joined before the call. For example, products [p1, p2] with clips [c1]
	 * send "p1,p2" and "c1".
	 */
	public void productApplyClip(final List<String> productIdList, final List<String> clipIds, Callback<ActionMessage> callback){
		new GenericAsyncTask<ActionMessage>(){
			@Override
			protected void query(Result result) throws Exception {
				String clipId = StringUtils.join(clipIds, ",");
				String productIds = StringUtils.join(productIdList, ",");
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productApplyClip(productIds, clipId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Fetches a single product's details into the generic result.
	 */
	public void productInfo(final String productId, Callback<OrderProductMeta> callback) {
		new GenericAsyncTask<OrderProductMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productInfo(productId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Resolves a commitment string into a string map through the product manager.
	 */
	public void getCommitmentInfo(final String commitment, Callback<Map<String, String>> callback) {
		new GenericAsyncTask<Map<String, String>>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().getCommitmentInfo(commitment);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Loads share info for a product.
	 */
	public void getShareInfo(final String productId, Callback<ShareInfoMeta> callback) {
		new GenericAsyncTask<ShareInfoMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().getShareInfo(productId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Sends a notice request for a product. The int action is forwarded unchanged.
	 */
	public void productRequestNotice(final String productId, final int action, Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productRequestNotice(productId, action);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Reports a received notice for a product; the reply is an ActionMessage.
	 */
	public void productReceiveNotice(final String productId, Callback<ActionMessage> callback){
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().productReceiveNotice(productId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Loads another user's product list for an item. The manager keeps this list under userId,
	 * which is the key used for clearing and for reading back.
	 */
	public void loadOrderProducts(final String userId, final String itemId, final boolean deleted,
			final boolean isNew, final boolean forceRemote, final String order,
			final String asc, final String type, final String status, Callback<OrderProductMetas> callback) {
		new GenericAsyncTask<OrderProductMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				String loadSize = ORDER_ITEM_SIZE;
				if (isNew) {
					// Clearing only on a first-page load with forceRemote makes the new page
					// replace the cached list instead of being appended to it.
					if (forceRemote) {
						zhiyueModel.getOrderManagers().getOrderProductManager().clear(userId);
					}
					result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
							.loadOtherGrouopNew(userId, itemId, deleted, loadSize, order, asc, type, status);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// Next page: count is whatever loadMore reports, and the result is the full
					// list read back for userId. The caller gets every item loaded so far.
					result.count = zhiyueModel.getOrderManagers().getOrderProductManager()
							.loadOtherGroupMore(userId, itemId, deleted , loadSize, order, asc, type, status);
					result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
							.getItems(userId);
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The item's own product list. It is keyed by itemId and passes null where the other overload
	 * passes the user id.
	 */
	public void loadOrderProducts(final String itemId, final boolean deleted,
								  final boolean isNew, final boolean forceRemote, final String order,
								  final String asc, final String type, final String status, Callback<OrderProductMetas> callback) {
		new GenericAsyncTask<OrderProductMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				String loadSize = ORDER_ITEM_SIZE;
				if (isNew) {
					if (forceRemote) {
						// Clears under itemId so that loadNew starts from an empty list for this
						// item.
						zhiyueModel.getOrderManagers().getOrderProductManager().clear(itemId);
					}
					result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
							.loadNew(null, itemId, deleted, loadSize, order, asc, type, status);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// Appends a page, then reads the whole list back under itemId. The count is
					// only the number the manager reports for this page.
					result.count = zhiyueModel.getOrderManagers().getOrderProductManager()
							.loadMore(null, itemId, deleted , loadSize, order, asc, type, status);
					result.result = zhiyueModel.getOrderManagers().getOrderProductManager()
							.getItems(itemId);
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Loads the product clip list in one call. count is its size, or 0 when the list is null.
	 */
	public void loadProductClips(Callback<List<ClipMeta>> callback) {
		new GenericAsyncTask<List<ClipMeta>>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderProductManager().loadProductClips();
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The user's grab list of one type, paged by ORDER_ITEM_SIZE.
	 */
	public void loadMyGrab(final  String type, final boolean isNew, final boolean forceRemote, Callback<GrabArticleMetas> callback) {
		new GenericAsyncTask<GrabArticleMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				String loadSize = ORDER_ITEM_SIZE ;
				if (isNew) {
					// With forceRemote, the cached list for this type is cleared before the first
					// page loads, so old entries do not remain.
					if (forceRemote) {
						zhiyueModel.getMyGrabManager().clearMyGrab(type);
					}
					result.result = zhiyueModel.getMyGrabManager().loadMyGrabNew(type, loadSize);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// Load-more returns the added count, and the full list for the type is then
					// read back with getMyGrabMetas.
					result.count = zhiyueModel.getMyGrabManager().loadMyGrabMore(type, loadSize);
					result.result = zhiyueModel.getMyGrabManager().getMyGrabMetas(type);
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Submits a new simple order item, uploading its main image and extra images in the background
	 * before the submit call.
	 */
	public void defineSimpleOrder(final String name, final String tel, final String qq, final String email,
								  final String address, final String memo, final List<OrderFieldMeta> fields, final String title, final String desc, final ImageDraftImpl imageDraftImpl,
								  final String clipId, final String tagId, final String openTime, final String closeTime, final boolean canMsg, final List<ImageDraftImpl> extraImageDrafts,
								  final String lat, final String lng, OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				// Each field name is followed by ";", and the last one is not trimmed. For
				// example, fields "size" and "color" give "size;color;". A null fields list throws
				// inside query and reaches the callback as its exception.
				String fieldName = "";
				for (OrderFieldMeta field : fields) {
					fieldName += field.getName();
					fieldName += ";";
				}
				// Java evaluates arguments left to right, so the main image uploads before the
				// extras, and both finish before submitNewSimpleItem runs. canMsg is sent as "1"
				// or "0".
				return zhiyueModel.getOrderManagers().getOrderDefinedListManager()
						.submitNewSimpleItem(name, tel, qq, email, address, memo,
								fieldName, title, desc, uploadImage(imageDraftImpl, zhiyueModel
										.getSystemManagers()), clipId, tagId, openTime, closeTime, canMsg ? "1" : "0",
								uploadImages(extraImageDrafts), lat, lng);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Updates an item whose main image already has an id. Only the extra drafts are uploaded here.
	 */
	public void updateSimpleOrder(final String name, final String tel, final String qq, final String email,
								  final String address, final String memo, final List<OrderFieldMeta> fields, final String title, final String desc, final String itemId, final String imageId,
								  final String clipId, final String tagId, final String openTime, final String closeTime, final boolean canMsg, final List<ImageDraftImpl> extraImageDrafts,
								  final String lat, final String lng, OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				// Same field-name rule as defineSimpleOrder: each name is followed by a semicolon,
				// with no trimming.
				String fieldName = "";
				for (OrderFieldMeta field : fields) {
					fieldName += field.getName();
					fieldName += ";";
				}
				return zhiyueModel.getOrderManagers().getOrderDefinedListManager()
						.submitUpdateSimpleItem(name, tel, qq, email, address, memo,
								fieldName, title, desc, itemId, imageId, clipId, tagId, openTime, closeTime, canMsg ? "1" : "0",
								uploadImages(extraImageDrafts), lat, lng);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Updates an item and uploads a new main image draft first. A null draft or a draft without a
	 * path sends an empty id through uploadImage's early return.
	 */
	public void updateSimpleOrder(final String name, final String tel, final String qq, final String email,
								  final String address, final String memo, final List<OrderFieldMeta> fields, final String title, final String desc, final String itemId, final ImageDraftImpl imageDraftImpl,
								  final String clipId, final String tagId, final String openTime, final String closeTime, final boolean canMsg,
								  final List<ImageDraftImpl> extraImageDrafts, final String lat, final String lng, OrderItemCallback callback) {
		new OrderItemTask() {

			@Override
			protected OrderItemMeta query() throws Exception {
				String fieldName = "";
				for (OrderFieldMeta field : fields) {
					fieldName += field.getName();
					fieldName += ";";
				}
				// The main image upload runs before the extras because of argument order. Either
				// upload failing skips the submit entirely.
				return zhiyueModel.getOrderManagers().getOrderDefinedListManager()
						.submitUpdateSimpleItem(name, tel, qq, email, address, memo,
								fieldName, title, desc, itemId, uploadImage(imageDraftImpl, zhiyueModel
										.getSystemManagers()), clipId, tagId, openTime, closeTime, canMsg ? "1" : "0",
								uploadImages(extraImageDrafts), lat, lng);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Reads one placed order through the model and delivers it through OrderOrderTask.
	 */
	public void getOrderOrderInfo(final String orderId, OrderOrderCallback callback) {
		new OrderOrderTask() {

			@Override
			protected OrderOrderMeta query() throws Exception {
				return zhiyueModel.getOrderOrder(orderId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Places an order for the item. productData maps product ids to their amount and type, and the
	 * three values are flattened into parallel semicolon lists.
	 */
	public void placeOrder(final String itemId, final String rev, final Map<String, String> buyerData,
			final Map<String, PlaceProductData> productData, final String codes, final String payMethod, OrderOrderCallback callback) {
		new OrderOrderTask() {

			@Override
			protected OrderOrderMeta query() throws Exception {
				Iterator<Map.Entry<String, PlaceProductData>> iterator = productData.entrySet().iterator();
				String pids = "";
				String amounts = "";
				String types = "";
				// Position i in pids, amounts and types always refers to the same map entry. For
				// example, {p1:(2,a), p2:(1,b)} gives "p1;p2", "2;1" and "a;b" in iteration order.
				while (iterator.hasNext()) {
					Map.Entry<String, PlaceProductData> entry = iterator.next();
					// A separator is added only once the accumulated text is non-blank, so no list
					// starts with ";".
					if (!StringUtils.isBlank(pids))
						pids += ";";
					pids += entry.getKey();
					PlaceProductData data = entry.getValue();
					if (!StringUtils.isBlank(amounts))
						amounts += ";";
					amounts += data.getAmount();
					if (!StringUtils.isBlank(types))
						types += ";";
					types += data.getType();
				}
				// buyerData is serialized to a JSON string with JsonWriter. The codes and
				// payMethod arguments pass through untouched.
				return zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.placeOrder(itemId, rev, JsonWriter.writeValue(buyerData), pids, amounts, types, codes, payMethod);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Confirms an order. The updated order meta reaches the callback through OrderOrderTask.
	 */
	public void confirmOrder(final String orderId, OrderOrderCallback callback) {
		new OrderOrderTask() {

			@Override
			protected OrderOrderMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderPlacedListManager().confirmOrder(orderId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Finishes an order. This method and the next several order actions are each a single
	 * placed-order manager call that returns an ActionMessage.
	 */
	public void finishOrder(final String orderId, final Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().finishOrder(orderId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Posts an order, using the same single-call pattern as finishOrder.
	 */
	public void postOrder(final String orderId, final Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().postOrder(orderId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Applies for a refund on the order.
	 */
	public void refundApply(final String orderId, final Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().refundApply(orderId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Denies the refund request for the order.
	 */
	public void refundDeny(final String orderId, final Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().refundDeny(orderId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Confirms the refund for the order.
	 */
	public void refundConfirm(final String orderId, final Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().refundConfirm(orderId);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Lodges a refund complaint with the given reason.
	 */
	public void refundComplain(final String orderId, final String reason, final Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().refundComplain(orderId, reason);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Cancels an order. reason and remark are forwarded as given.
	 */
	public void orderCancel(final String orderId, final String reason, final String remark, final Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().orderCancel(orderId, reason, remark);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The throws clause forces callers to handle Exception even though starting the task throws
	 * nothing checked. The reasons arrive as a list of strings.
	 */
	public void getCancelReasons(final Callback<List<String>> callback) throws Exception{
		new GenericAsyncTask<List<String>>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().getCancelReasons();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Reports a payment result for an order through the model, passing the order type along.
	 */
	public void orderPayResult(final String orderId, final String payMethodId, final String orderType, final Callback<ActionMessage> callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.orderPayResult(orderId, payMethodId, orderType);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Reports a grab payment result. The reply type is GrabActionMessage.
	 */
	public void grabPayResult(final String grabId, final String payMethodId, final Callback<GrabActionMessage> callback) {
		new GenericAsyncTask<GrabActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.grabPayResult(grabId, payMethodId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 获取商品评价信息
	 */
	public void getReviews(final String id, boolean isNew, final ProductReviewMetas old, boolean isProductId, ProductReviewListCallback callback) {
		// The review list task picks a first load or a load after old from isNew. isProductId
		// tells the manager how to read id.
		new ProductReviewListTask(id, old, isNew, isProductId).setCallback(callback).execute();
	}

	/**
	 * 添加商品评价
	 */
	public void addReview(final String productId, final String orderId, final String review, final List imageDrafts, final int score,
			Callback<ActionMessage> callback) {
		// Uploads any review images first and passes the semicolon id list with the score. The raw
		// List is cast to image drafts inside uploadImages.
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().addReview(productId, orderId, review, uploadImages(imageDrafts),
						score);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 删除商品评价
	 */
	public void removeReview(final String productId, final String reviewId, Callback<ActionMessage> callback) {
		// Deletes one review of a product.
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().removeReview(productId, reviewId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 获取我的店铺列表
	 */
	public void loadUserShops(final String userId, final boolean isNew, final boolean remote, Callback<OrderItemMetas> callback) {
		// Loads a user's shops with a fixed page size of 50. The more path returns the added count
		// and reads the full list back with getItems.
		new GenericAsyncTask<OrderItemMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				String loadSize = "50";
				if (isNew) {
					result.result = zhiyueModel.getOrderManagers().getUserOrderManager().loadNew(userId, loadSize);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					result.count = zhiyueModel.getOrderManagers().getUserOrderManager().loadMore(userId, loadSize);
					result.result = zhiyueModel.getOrderManagers().getUserOrderManager().getItems();
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 获取店铺账户信息
	 */
	public void getAccountInfo(final String itemId, Callback callback){
		// Raw Callback type; the account info, or the caught exception, is stored in the generic
		// result.
		new GenericAsyncTask<AccountInfoMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers().getOrderAccountManager().accountInfo(itemId);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 获取验证码
	 */
	public void accountSms(Callback callback){
		// Requests an SMS code through the account manager. Failures land in result.e.
		new GenericAsyncTask<VoSendSmsResult>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers().getOrderAccountManager().accountSms();
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 申请提现
	 */
	public void withdrawApply(final String itemId, final Float amount, final String password, Callback callback) {
		// Applies for a withdrawal. The boxed Float amount and the password go to the account
		// manager unchanged.
		new GenericAsyncTask<AccountInfoMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers().getOrderAccountManager().withdrawApply(itemId, amount, password);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 获取支持提现的银行
	 */
	public void withdrawBanks(Callback callback) {
		// Lists the banks the account manager returns for withdrawal.
		new GenericAsyncTask<List<BankInfoMeta>>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers().getOrderAccountManager().withdrawBanks();
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 是否支持在线支付
	 */
	public void orderSetOnlinePay(final String itemId, final boolean enable, Callback callback) {
		// Turns online payment on or off for an item, depending on enable.
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers().getOrderDefinedListManager().orderSetOnlinePay(itemId, enable);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 是否支持货到付款
	 */
	public void orderSetCashPay(final String itemId, final boolean enable, Callback callback) {
		// Turns cash payment on or off for an item, with the same pattern as orderSetOnlinePay.
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers().getOrderDefinedListManager().orderSetCashPay(itemId, enable);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Subscribes to a grab. The VoActionResult reply, or the caught exception, goes into the
	 * generic result.
	 */
	public void grabSubscribe(final String grabId, Callback callback) {
		new GenericAsyncTask<VoActionResult>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getMyGrabManager().grabSubscribe(grabId);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Withdrawal records in pages of 50. The same -1 argument is passed to loadNew, loadMore and
	 * getItems, so all three address the same list.
	 */
	public void loadOrderWithdrawRecords(final String itemId, final boolean isNew, Callback<OrderWithdrawMetas> callback) {
		new GenericAsyncTask<OrderWithdrawMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				String loadSize = "50";
				if (isNew) {
					result.result = zhiyueModel.getOrderManagers().getOrderAccountManager().loadNew(itemId, -1, loadSize);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					result.count = zhiyueModel.getOrderManagers().getOrderAccountManager().loadMore(itemId, -1, loadSize);
					result.result = zhiyueModel.getOrderManagers().getOrderAccountManager().getItems(-1);
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Sets the withdrawal bank account details, including the code argument.
	 */
	public void accountSet(final String itemId, final String account, final String name, final String bankName, final String branchName, final String code, Callback callback) {
		new GenericAsyncTask<AccountInfoMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderManagers().getOrderAccountManager().accountSet(itemId, account, name, bankName, branchName, code);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 验证码检查
	 */
	public void smsCheck(final String phone, Callback callback){
		// count is set to 1 only after smsCheck returns. A failure leaves count unchanged and
		// stores the exception.
		new GenericAsyncTask<VoSendSmsResult>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.smsCheck(phone);
					result.count = 1;
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Loads the product list of a clip for one sort order. The list is cached per clip and order
	 * pair, which is the key used for clear and getItems.
	 */
	public void loadClipProducts(final String clipId, final String order, final String lbs,
								 final boolean isNew, final boolean remote, final String productType,
								 final ProductClipMetas clipMetas, Callback<ProductClipMetas> callback) {
		new GenericAsyncTask<ProductClipMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (isNew) {
					if (remote) {
						zhiyueModel.getOrderManagers().getProductClipManager().clear(clipId, order);
					}
					// A first page always passes "0" in the argument slot that load-more fills
					// from the previous page's next status.
					result.result = zhiyueModel.getOrderManagers().getProductClipManager()
							.loadNew(clipId, order, lbs, null, productType, "0");
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// clipMetas must be the previous page. Its getNextStatus value tells loadMore
					// where to continue, and a null clipMetas fails inside query.
					result.count = zhiyueModel.getOrderManagers().getProductClipManager()
							.loadMore(clipId, order, lbs, null, productType, clipMetas.getNextStatus());
					result.result = zhiyueModel.getOrderManagers().getProductClipManager()
							.getItems(clipId, order);
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Group listing of a clip filtered by status. The cache is keyed by the clip and status pair,
	 * both for clearing and for reading back.
	 */
	public void loadClipGroups(final String clipId, final String status, final boolean isNew, final boolean remote, Callback<ProductClipMetas> callback) {
		new GenericAsyncTask<ProductClipMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				if (isNew) {
					if (remote) {
						zhiyueModel.getOrderManagers().getProductClipManager().clear(clipId, status);
					}
					result.result = zhiyueModel.getOrderManagers().getProductClipManager()
							.loadGroupNew(clipId, status);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					result.count = zhiyueModel.getOrderManagers().getProductClipManager()
							.loadGroupMore(clipId, status);
					result.result = zhiyueModel.getOrderManagers().getProductClipManager()
							.getGroupItems(clipId, status);
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Starts GrabListMetaTask. The callback receives data and count but no hasMore flag.
	 */
	public void loadGrabList(String type, boolean isNew, boolean forceRemote, GrabListCallback callback) {
		new GrabListMetaTask(type, isNew, forceRemote).setCallback(callback).execute();
	}

	/**
	 * count is the number of winners in getData(). A null result gives 0.
	 */
	public void getGrabWinners(final String id, Callback<GrabWinnerMetas> callback) {
		new GenericAsyncTask<GrabWinnerMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getMyGrabManager().getGrabWinners(id);
				result.count = result.result == null ? 0 : result.result.getData().size();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Loads the app street list for a type. streetType and isLocation are forwarded to both the
	 * first-page and load-more calls.
	 */
	public void loadAppStreet(final String type, final String lbs, final boolean isNew, final boolean remote, final ContentProviderTemplateMethod.ExcuteTrace streetType,
									final boolean isLocation, Callback<StreetMeta> callback) {
		new GenericAsyncTask<StreetMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				String size = ORDER_ITEM_SIZE;
				if (isNew) {
					if (remote) {
						// With remote, the type's cached list is cleared before loadNew, and the
						// remote flag is passed on as well.
						zhiyueModel.getOrderManagers().getStreetManager().clear(type);
					}
					result.result = zhiyueModel.getOrderManagers().getStreetManager()
							.loadNew(type, size, lbs, remote, streetType, isLocation);
					// A fresh page that carries counts resets the app counts for the current user
					// id, so the numbers follow the latest first page.
					if (result.result != null && result.result.getCounts() != null){
						zhiyueModel.getAppCountsManager().resetNewAppCounts(zhiyueModel.getUserId(), result.result.getCounts());
					}
					// count is the number of products, and 0 when either the result or its product
					// list is null.
					result.count = result.result == null || result.result.getProducts() == null ? 0 : result.result.getProducts().size();
				} else {
					result.count = zhiyueModel.getOrderManagers().getStreetManager()
							.loadMore(type, size, lbs, streetType, isLocation);
					result.result = zhiyueModel.getOrderManagers().getStreetManager()
							.getItems(type);
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Sends a recommendation text for a product. Exceptions are kept in result.e.
	 */
	public void commitProductRecommend(final String words, final String productId, Callback callback) {
		new GenericAsyncTask<ProductRecommendMeta>() {
			@Override
			protected void query(Result result) {
				try {
					result.result = zhiyueModel.commitProductRecommend(words, productId);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Likes a comment. The int action is forwarded as given.
	 */
	public void likeComment(final String commentId, final int action, Callback callback){
		new GenericAsyncTask<LikeCommentMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.likeComment(commentId, action);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Reads an item's delivery settings with the model's default lookup.
	 */
	public void getOrderDelivery(final String itemId, Callback callback) {
		new GenericAsyncTask<OrderDeliveryMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderDelivery(itemId);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Overload that passes an explicit ExcuteType to the model's getOrderDelivery.
	 */
	public void getOrderDelivery(final ContentProviderTemplateMethod.ExcuteType type, final String itemId, Callback callback) {
		new GenericAsyncTask<OrderDeliveryMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getOrderDelivery(type, itemId);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Saves delivery settings for an item and returns the ActionMessage reply.
	 */
	public void setOrderDelivery(final String itemId, final OrderDeliveryMeta orderDeliveryMeta, Callback callback) {
		new GenericAsyncTask<ActionMessage>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.setOrderDelivery(itemId, orderDeliveryMeta);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Fetches product refer data starting at startTime.
	 */
	public void getProductRefer(final String productId, final String startTime, Callback callback) {
		new GenericAsyncTask<ProductReferMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.getProductRefer(productId, startTime);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Sends a push log. No result is set, so the callback sees only a possible exception.
	 */
	public void collectPushLog(final String type, final String data, Callback callback) {
		new GenericAsyncTask<ProductReferMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					zhiyueModel.collectPushLog(type, data);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Sends a pay log, with the same no-result pattern as collectPushLog.
	 */
	public void collectPayLog(final String type, final String data, Callback callback) {
		new GenericAsyncTask<ProductReferMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					zhiyueModel.collectPayLog(type, data);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Sends an operation trace, with the same pattern as the two log calls above.
	 */
	public void traceOp(final String type, final String data, Callback callback) {
		new GenericAsyncTask<ProductReferMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					zhiyueModel.traceOp(type, data);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Account history page from offset, using ORDER_ITEM_SIZE as the page size. On failure a new
	 * AccountHistory carrying the exception through setE is returned, so the task never yields
	 * null.
	 */
	public void getAccountHistory(final String offset, BaseSimpleCallBack callback){
		new BaseTask<AccountHistory>(callback) {
			@Override
			protected AccountHistory doInBackground(Void... params) {
				super.doInBackground(params);
				AccountHistory result;
				try {
					result = zhiyueModel.getAccountHistory(offset, ORDER_ITEM_SIZE);
				} catch (Exception e) {
					result = new AccountHistory();
					result.setE(e);
				}
				return result;
			}
		}.execute();
	}

	/**
	 * Asks the model for a discount for a product, promotion and amount.
	 */
	public void orderGetDiscount(final String productId, final String promotion, final int amount, Callback callback) {
		new GenericAsyncTask<DiscountMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.orderGetDiscount(productId, promotion, amount);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Loads share statistics for the item.
	 */
	public void orderGetShareStat(final String itemId, Callback callback) {
		new GenericAsyncTask<ShareStatMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				try {
					result.result = zhiyueModel.orderGetShareStat(itemId);
				} catch (Exception e) {
					result.e = e;
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Lists the orders belonging to a group order, filtered by status.
	 */
	public void orderGroupOrders(final String orderId, final String status, Callback<OrderOrderMetas> callback){
		new GenericAsyncTask<OrderOrderMetas>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().orderGroupOrders(orderId, status);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Shop list task for one clip and tag. It holds its paging inputs as fields, set once by the
	 * constructor.
	 */
	private class ShopListTask extends AsyncTask<Void, Void, DefinedOrderListResult> {

		DefinedOrderListCallback callback;
		String clipId;
		String tagId;
		OrderItemMetas old;
		boolean isNew;
		boolean remote;

		private ShopListTask(String clipId, String tag, OrderItemMetas old, boolean isNew, boolean remote) {
			this.clipId = clipId;
			this.tagId = tag;
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public ShopListTask setCallback(DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);
			// With a result, hasMore follows getLongNext() > 0. Without one it falls back to the
			// count: 0 gives false and 20 gives true.
			boolean hasMore = true;
			if (callback != null) {
				if (result.result != null) {
					hasMore = result.result.getLongNext() > 0;
				} else {
					hasMore = result.count < ORDER_ITEM_SIZE_INT ? false : true;
				}
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... unused) {
			DefinedOrderListResult result = new DefinedOrderListResult();
			try {
				if (isNew) {
					// Clearing the clip and tag list before loadNew makes a refresh replace stale
					// shops.
					if (remote) {
						zhiyueModel.getOrderManagers().getOrderShopsManager().clear(clipId, tagId);
					}
					result.result = zhiyueModel.getOrderManagers().getOrderShopsManager().loadNew(clipId, tagId, ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// old lets the manager continue after the list the caller already has. The
					// full list for the pair is then read back.
					result.count = zhiyueModel.getOrderManagers().getOrderShopsManager().loadMore(clipId, tagId, old, ORDER_ITEM_SIZE);
					result.result = zhiyueModel.getOrderManagers().getOrderShopsManager().getItems(clipId, tagId);
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

	}

	/**
	 * Defined-order list task. Its flow matches ShopListTask, but the cached list is not keyed.
	 */
	private class DefinedOrderListTask extends AsyncTask<Void, Void, DefinedOrderListResult> {

		DefinedOrderListCallback callback;
		OrderItemMetas old;
		boolean isNew;
		boolean remote;

		private DefinedOrderListTask(OrderItemMetas old, boolean isNew, boolean remote) {
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public DefinedOrderListTask setCallback(DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);
			// hasMore uses the same rule as ShopListTask: getLongNext() when there is a result,
			// otherwise a count of at least 20.
			boolean hasMore = true;
			if (callback != null) {
				if (result.result != null) {
					hasMore = result.result.getLongNext() > 0;
				} else {
					hasMore = result.count < ORDER_ITEM_SIZE_INT ? false : true;
				}
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... unused) {
			DefinedOrderListResult result = new DefinedOrderListResult();
			try {
				if (isNew) {
					if (remote) {
						zhiyueModel.getOrderManagers().getOrderDefinedListManager().clear();
					}
					result.result = zhiyueModel.getOrderManagers().getOrderDefinedListManager().loadNew(ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// Appends the page after old and returns the added count. getItems then
					// returns the whole accumulated list.
					result.count = zhiyueModel.getOrderManagers().getOrderDefinedListManager().loadMore(old, ORDER_ITEM_SIZE);
					result.result = zhiyueModel.getOrderManagers().getOrderDefinedListManager().getItems();
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

	}

	/**
	 * Liked-list task. It matches DefinedOrderListTask but reads back through the like manager's
	 * getData.
	 */
	private class LikedListTask extends AsyncTask<Void, Void, DefinedOrderListResult> {

		DefinedOrderListCallback callback;
		OrderItemMetas old;
		boolean isNew;
		boolean remote;

		private LikedListTask(OrderItemMetas old, boolean isNew, boolean remote) {
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public LikedListTask setCallback(DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);
			// With a null result and a count of 0, as after any exception on a first load, hasMore
			// ends up false.
			boolean hasMore = true;
			if (callback != null) {
				if (result.result != null) {
					hasMore = result.result.getLongNext() > 0;
				} else {
					hasMore = result.count < ORDER_ITEM_SIZE_INT ? false : true;
				}
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... unused) {
			DefinedOrderListResult result = new DefinedOrderListResult();
			try {
				if (isNew) {
					if (remote) {
						zhiyueModel.getOrderManagers().getOrderLikeManager().clear();
					}
					result.result = zhiyueModel.getOrderManagers().getOrderLikeManager().loadNew(ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// loadMore reports how many items it added, and getData supplies the whole
					// list, old entries included.
					result.count = zhiyueModel.getOrderManagers().getOrderLikeManager().loadMore(old, ORDER_ITEM_SIZE);
					result.result = zhiyueModel.getOrderManagers().getOrderLikeManager().getData();
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

	}

	/**
	 * Placed-order list task. Unlike the others it never clears, and its load-more returns the
	 * combined list directly instead of a count.
	 */
	private class PlacedOrderListTask extends AsyncTask<Void, Void, PlacedOrderListResult> {

		PlacedOrderListCallback callback;
		String type;
		String status;
		OrderOrderMetas old;
		boolean isNew;

		private PlacedOrderListTask(String type, String status, OrderOrderMetas old, boolean isNew) {
			this.type = type;
			this.status = status;
			this.old = old;
			this.isNew = isNew;
		}

		public PlacedOrderListTask setCallback(PlacedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(PlacedOrderListResult result) {
			super.onPostExecute(result);
			boolean hasMore = true;
			if (callback != null) {
				if (result.result != null) {
					hasMore = result.result.getLongNext() > 0;
				} else {
					// The fallback compares against the placed-order page size of 20.
					hasMore = result.count < ORDER_ORDER_SIZE_INT ? false : true;
				}
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected PlacedOrderListResult doInBackground(Void... unused) {
			PlacedOrderListResult result = new PlacedOrderListResult();
			try {
				if (isNew) {
					result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
							.loadNew(type, status, ORDER_ORDER_SIZE);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
							.loadMore(type, status, old, ORDER_ORDER_SIZE);
					// count is the new list's size minus old's size. For example, old with 20 and
					// a returned list of 35 gives 15. old must be non-null here.
					result.count = result.result == null ? 0 : result.result.size() - old.size();
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

	}

	/**
	 * Grab clip list task by type. It passes data and count to the callback without computing
	 * hasMore.
	 */
	private class GrabListMetaTask extends AsyncTask<Void, Void, GrabListResult> {

		GrabListCallback callback;
		String type;
		boolean isNew;
		boolean forceRemote;

		public GrabListMetaTask(String type, boolean isNew, boolean forceRemote) {
			this.type = type;
			this.isNew = isNew;
			this.forceRemote = forceRemote;
		}

		public GrabListMetaTask setCallback(GrabListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(GrabListResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.data, result.count);
			}
		}

		@Override
		protected GrabListResult doInBackground(Void... unused) {
			GrabListResult result = new GrabListResult();
			try {
				if (isNew) {
					// forceRemote clears the type's grab clip list so that the first page replaces
					// it.
					if(forceRemote){
						zhiyueModel.getMyGrabManager().clearGrabClip(type);
					}
					result.data = zhiyueModel.getMyGrabManager().loadGrabClipNew(type);
					result.count = result.data == null ? 0 : result.data.size();
				} else {
					// Adds a page for the type and returns the added count, then reads back the
					// complete list.
					result.count = zhiyueModel.getMyGrabManager().loadGrabClipMore(type);
					result.data =zhiyueModel.getMyGrabManager().getGrabClipMetas(type);
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

	}

	/**
	 * Base for member-status lookups. Subclasses supply only query, and this class handles
	 * callback timing and error capture.
	 */
	private abstract class MemberStatusTask extends AsyncTask<Void, Void, MemberStatusResult> {

		MemberStatusCallback callback;

		public MemberStatusTask setCallback(MemberStatusCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(MemberStatusResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.status);
			}
		}

		@Override
		protected MemberStatusResult doInBackground(Void... unused) {
			MemberStatusResult result = new MemberStatusResult();
			try {
				// Any exception from query leaves status null and sets e, so the callback gets
				// exactly one of the two when query either throws or returns non-null.
				result.status = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		protected abstract OrderMemberStatusManager.Status query() throws Exception;

	}

	/**
	 * Base for order-status lookups, with the same structure as MemberStatusTask but for
	 * OrderStatusManager.Status.
	 */
	private abstract class StatusTask extends AsyncTask<Void, Void, StatusResult> {

		StatusCallback callback;

		public StatusTask setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(StatusResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.status);
			}
		}

		@Override
		protected StatusResult doInBackground(Void... unused) {
			StatusResult result = new StatusResult();
			try {
				result.status = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		protected abstract OrderStatusManager.Status query() throws Exception;

	}

	/**
	 * Base for calls returning one OrderItemMeta. It is used by getOrderInfo, openMember and the
	 * simple-order submit methods.
	 */
	private abstract class OrderItemTask extends AsyncTask<Void, Void, OrderItemResult> {

		OrderItemCallback callback;

		public OrderItemTask setCallback(OrderItemCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderItemResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderItemResult doInBackground(Void... unused) {
			OrderItemResult result = new OrderItemResult();
			try {
				// Exceptions from query, including upload IOExceptions in the submit methods, are
				// stored here and reach handle as e.
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		protected abstract OrderItemMeta query() throws Exception;

	}

	/**
	 * Base for calls returning one OrderOrderMeta, such as placeOrder, confirmOrder and
	 * getOrderOrderInfo.
	 */
	private abstract class OrderOrderTask extends AsyncTask<Void, Void, OrderOrderResult> {

		OrderOrderCallback callback;

		public OrderOrderTask setCallback(OrderOrderCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderOrderResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderOrderResult doInBackground(Void... unused) {
			OrderOrderResult result = new OrderOrderResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		protected abstract OrderOrderMeta query() throws Exception;

	}

	/**
	 * Base for calls returning one OrderProductMeta. It is used by both createProduct overloads.
	 */
	private abstract class OrderProductTask extends AsyncTask<Void, Void, OrderProductResult> {

		OrderProductCallback callback;

		public OrderProductTask setCallback(OrderProductCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderProductResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderProductResult doInBackground(Void... unused) {
			OrderProductResult result = new OrderProductResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		protected abstract OrderProductMeta query() throws Exception;

	}

	/**
	 * Base for calls returning a product list. The indexes given to the constructor are handed
	 * back to the callback untouched, next to the result.
	 */
	private abstract class OrderProductsTask extends AsyncTask<Void, Void, OrderProductsResult> {

		OrderProductsCallback callback;
		int[] indexes;

		protected OrderProductsTask(int[] indexes) {
			this.indexes = indexes;
		}

		public OrderProductsTask setCallback(OrderProductsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderProductsResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				// indexes comes from the constructor, not from the background result, so it is
				// passed even when query failed.
				callback.handle(result.e, indexes, result.result);
			}
		}

		@Override
		protected OrderProductsResult doInBackground(Void... unused) {
			OrderProductsResult result = new OrderProductsResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		protected abstract List<OrderProductMeta> query() throws Exception;

	}

	/**
	 * Loads the order defaults from the defined-list manager in the background step.
	 */
	private class GetDefaultsTask extends AsyncTask<Void, Void, GetDefaultsResult> {

		GetDefaultsCallback callback;

		public GetDefaultsTask setCallback(GetDefaultsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(GetDefaultsResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected GetDefaultsResult doInBackground(Void... unused) {
			GetDefaultsResult result = new GetDefaultsResult();
			try {
				result.result = zhiyueModel.getOrderManagers().getOrderDefinedListManager().getOrderDefaults();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

	}

	/**
	 * Review list task keyed by id. isProductId is passed to both the first-load and load-more
	 * calls.
	 */
	private class ProductReviewListTask extends AsyncTask<Void, Void, ProductReviewListResult> {

		ProductReviewListCallback callback;
		String id;
		ProductReviewMetas old;
		boolean isNew;
		boolean isProductId;

		private ProductReviewListTask(String id, ProductReviewMetas old, boolean isNew, boolean isProductId) {
			this.id = id;
			this.old = old;
			this.isNew = isNew;
			this.isProductId = isProductId;
		}

		public ProductReviewListTask setCallback(ProductReviewListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(ProductReviewListResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				// With a result, hasMore follows getLongNext() > 0. Otherwise a count below the
				// literal 20 gives false, so a null result with count 0 gives false.
				boolean hasMore = result.result != null ? (result.result.getLongNext() > 0) : result.count < 20 ? false
						: true;
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected ProductReviewListResult doInBackground(Void... unused) {
			ProductReviewListResult result = new ProductReviewListResult();
			try {
				if (isNew) {
					result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().getReviews(id, "", isProductId);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// Load-more returns the combined list, so count is the growth over old. For
					// example, 20 old and 28 returned gives 8. old must be non-null.
					result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager().getMoreReviews(id, old, isProductId);
					result.count = result.result == null ? 0 : result.result.size() - old.size();
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	/**
	 * Result holder: e is set on failure, and status is set only when query returned.
	 */
	class StatusResult {
		Exception e;
		OrderStatusManager.Status status;
	};

	/**
	 * onBegin runs from the task's onPreExecute. handle receives either the exception or the
	 * status.
	 */
	public interface StatusCallback {

		void handle(Exception e, OrderStatusManager.Status status);

		void onBegin();

	}

	/**
	 * Member-status result holder, with the same fields as StatusResult.
	 */
	class MemberStatusResult {
		Exception e;
		OrderMemberStatusManager.Status status;
	}

	/**
	 * Member-status callback: onBegin at the start, then handle with the exception or the status.
	 */
	public interface MemberStatusCallback {

		void handle(Exception e, OrderMemberStatusManager.Status status);

		void onBegin();

	}

	/**
	 * count holds the first page's size on a new load, or the growth over old on load-more.
	 */
	class PlacedOrderListResult {
		Exception e;
		OrderOrderMetas result;
		int count;
	};

	/**
	 * hasMore is computed by PlacedOrderListTask from getLongNext() or the 20-item fallback.
	 */
	public interface PlacedOrderListCallback {

		void handle(Exception e, OrderOrderMetas result, int count, boolean hasMore);

		void onBegin();

	}

	/**
	 * Holder for the defaults or the exception.
	 */
	class GetDefaultsResult {
		Exception e;
		OrderDefaultsMeta result;
	};

	/**
	 * onBegin before the load, then handle with the defaults or the error.
	 */
	public interface GetDefaultsCallback {

		void handle(Exception e, OrderDefaultsMeta result);

		void onBegin();

	}

	/**
	 * Review result: count is the first page's size, or the growth over old on load-more.
	 */
	class ProductReviewListResult {
		Exception e;
		ProductReviewMetas result;
		int count;
	};

	/**
	 * hasMore follows ProductReviewListTask's rule of getLongNext() or a count of at least 20.
	 */
	public interface ProductReviewListCallback {

		void handle(Exception e, ProductReviewMetas result, int count, boolean hasMore);

		void onBegin();

	}

	/**
	 * Holder for one item or the exception from OrderItemTask's query.
	 */
	class OrderItemResult {
		Exception e;
		OrderItemMeta result;
	};

	/**
	 * Shared by every OrderItemTask: getOrderInfo, openMember and the simple-order submit and
	 * update methods.
	 */
	public interface OrderItemCallback {

		void handle(Exception e, OrderItemMeta result);

		void onBegin();

	}

	/**
	 * Grab list result: data is the list, and count is the first page's size or the added count.
	 */
	class GrabListResult {
		Exception e;
		GrabArticleMetas data;
		int count;
	};

	/**
	 * No hasMore flag is provided, so callers decide from count.
	 */
	public interface GrabListCallback {

		void handle(Exception e, GrabArticleMetas data, int count);

		void onBegin();

	}

	/**
	 * Holder for one placed order or the failure.
	 */
	class OrderOrderResult {
		Exception e;
		OrderOrderMeta result;
	};

	/**
	 * Shared by every OrderOrderTask: getOrderOrderInfo, placeOrder and confirmOrder.
	 */
	public interface OrderOrderCallback {

		void handle(Exception e, OrderOrderMeta result);

		void onBegin();

	}

	/**
	 * Holder for one product or the failure.
	 */
	class OrderProductResult {
		Exception e;
		OrderProductMeta result;
	};

	/**
	 * Callback for both createProduct overloads.
	 */
	public interface OrderProductCallback {

		void handle(Exception e, OrderProductMeta result);

		void onBegin();

	}

	/**
	 * Product list holder used by OrderProductsTask.
	 */
	class OrderProductsResult {
		Exception e;
		List<OrderProductMeta> result;
	};

	/**
	 * indexes is returned exactly as the task received it.
	 */
	public interface OrderProductsCallback {

		void handle(Exception e, int[] indexes, List<OrderProductMeta> result);

		void onBegin();

	}

	/**
	 * count holds the first page's size, or on load-more the number the manager reported. The
	 * result is the full accumulated list.
	 */
	class DefinedOrderListResult {
		Exception e;
		OrderItemMetas result;
		int count;
	};

	/**
	 * Shared by the defined, liked, shop and member-card lists. hasMore is computed by the task
	 * before handle is called.
	 */
	public interface DefinedOrderListCallback {

		void handle(Exception e, OrderItemMetas result, int count, boolean hasMore);

		void onBegin();

	}

}
