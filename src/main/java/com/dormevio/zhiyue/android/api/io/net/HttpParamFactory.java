/*
 * Turns typed call arguments into ordered lists of Apache NameValuePair form fields for HTTP
 * requests, one public static method per request shape. Almost every public method fixes a key for
 * each argument and passes alternating key and value strings to build, which pairs them up and
 * hands each pair to append. append drops any pair whose value is null or empty, so optional
 * arguments simply vanish from the request instead of being sent blank. Some methods first
 * substitute defaults such as "0" for a null offset, or convert ints, booleans and floats to text,
 * before that filtering happens. There is no shared state: every call returns a new list, except
 * buildLogout, buildStartup and buildPortalStartup, which return null when their argument is null.
 */
package com.dormevio.zhiyue.android.api.io.net;

import android.text.TextUtils;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParamFactory {
	/**
	 * Package-private like the other non-private keys below, so classes in this package can refer
	 * to the same key text; in this class only buildAcceptInOrder sends it.
	 */
	static final String ACCEPT_KEY = "accept_key";
	private static final String PARAM_ACCOUNT = "account";
	private static final String PARAM_ACCOUNT_AMOUNT = "accountAmount";
	private static final String PARAM_ACT = "act";
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_ADDR = "addr";
	private static final String PARAM_ADDRESS = "address";
	static final String PARAM_AFTER = "after";
	private static final String PARAM_ALL = "all";
	private static final String PARAM_AMOUNT = "amount";
	// 数量
	static final String PARAM_AMOUNTS = "amounts";
	private static final String PARAM_APPID = "appId";
	/**
	 * The constant name differs from its key "counts"; buildTypeOffsetSizeLbsCounts is the only
	 * method here that sends it, always with the value "1".
	 */
	private static final String PARAM_APP_COUNTS = "counts";
	/**
	 * Distinct from PARAM_APPID: this key is snake_case "app_id" while PARAM_APPID is "appId", and
	 * each method uses one or the other, so swapping them changes the field name the request
	 * carries.
	 */
	private static final String PARAM_APP_ID = "app_id";
	private static final String PARAM_AREA = "area";
	private static final String PARAM_AREAID = "areaId";
	static final String PARAM_ARTICLEID = "articleId";
	private static final String PARAM_ASC = "asc";
	static final String PARAM_ATTRIBUTE = "attribute";
	static final String PARAM_AUTHOR = "author";
	private static final String PARAM_AUTO = "auto";
	private static final String PARAM_AVATAR = "avatar";
	private static final String PARAM_BANK_NAME = "bankName";
	static final String PARAM_BEFORE = "before";
	private static final String PARAM_BRANCH_NAME = "branchName";
	static final String PARAM_CARD = "card";
	private static final String PARAM_CAT = "cat";
	static final String PARAM_CHANNELID = "channelId";
	static final String PARAM_CITY_ID = "city_id";
	static final String PARAM_CLIENT = "client";
	private static final String PARAM_CLIENT_RESULT = "clientResult";
	static final String PARAM_CLIPID = "clipId";
	private static final String PARAM_CLOSE_TIME = "closeTime";
	private static final String PARAM_CODE = "code";
	static final String PARAM_CODES = "codes";
	static final String PARAM_COMMENT_ID = "commentId";
	private static final String PARAM_COMMITMENT = "commitment";
	static final String PARAM_CONTENT = "content";
	private static final String PARAM_CONTRIBID = "contribId";
	static final String PARAM_COUNTRY_ID = "country_id";
	private static final String PARAM_COUPONID = "couponId";
	static final String PARAM_CUR_PAGE = "cur_page";
	static final String PARAM_DATA = "data";
	private static final String PARAM_DAY = "day";
	private static final String PARAM_DAYS = "days";
	static final String PARAM_DEGREE = "degree";
	static final String PARAM_DEGREES = "degrees";
	private static final String PARAM_DELETED = "deleted";
	private static final String PARAM_DELIVERY_AREA = "deliveryArea";
	private static final String PARAM_DELIVERY_TIME = "deliveryTime";
	private static final String PARAM_DESC = "desc";
	private static final String PARAM_DETAIL = "detail";
	private static final String PARAM_DEVICEID = "deviceId";
	static final String PARAM_DEVICE_ID = "device_id";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_ENABLE = "enable";
	private static final String PARAM_ENTITYTYPE = "entityType";
	static final String PARAM_ENTRY = "entry";
	private static final String PARAM_EXPIRE_TIME = "expireTime";
	private static final String PARAM_FIELDNAMES = "fieldNames";
	private static final String PARAM_FIELDS = "fields";
	static final String PARAM_FILE = "file";
	static final String PARAM_FILTER = "filter";
	static final String PARAM_FILTER_CATEGORY = "filter_category";
	static final String PARAM_FILTER_NAME = "filter_name";
	static final String PARAM_FILTER_PROVIDER_ID = "filter_provider_id";
	static final String PARAM_FILTER_STATUS = "filter_status";
	private static final String PARAM_FROM = "from";
	static final String PARAM_FULL = "full";
	private static final String PARAM_GROUPID = "groupId";
	private static final String PARAM_GROUP_CLOSE_TIME = "groupCloseTime";
	private static final String PARAM_GROUP_LIMIT = "groupLimit";
	private static final String PARAM_GROUP_MAX_AMOUNT = "groupMaxAmount";
	private static final String PARAM_GROUP_MIN_AMOUNT = "groupMinAmount";
	private static final String PARAM_GROUP_NOTICE = "groupNotice";
	private static final String PARAM_GROUP_PRICE = "groupPrice";
	private static final String PARAM_GROUP_START_TIME = "groupStartTime";
	private static final String PARAM_HAVEPRICE = "havePrice";
	private static final String PARAM_HIGHESTPRICE = "highestPrice";
	static final String PARAM_HPOS = "hpos";
	static final String PARAM_ICON = "icon";
	// 番号
	static final String PARAM_ID = "id";
	// 番号
	static final String PARAM_IDS = "ids";
	static final String PARAM_IMAGE = "image";
	static final String PARAM_IMAGES = "images";
	static final String PARAM_IMAGE_ID = "imageId";
	static final String PARAM_INTRO = "intro";
	static final String PARAM_ISSUEID = "issueId";
	private static final String PARAM_ITEM_ID = "itemId";
	private static final String PARAM_KEY = "key";
	static final String PARAM_KEYWORD = "keyword";
	private static final String PARAM_LAT = "lat";
	/**
	 * The key text is "location_latitude", not "lat" as in PARAM_LAT; buildProviders and
	 * buildLatLng use this pair of location keys, while buildOrderSimply uses the short lat and
	 * lng keys.
	 */
	private static final String PARAM_LATITUDE = "location_latitude";
	private static final String PARAM_LBS = "lbs";
	static final String PARAM_LEN = "len";
	private static final String PARAM_LEVEL = "level";
	private static final String PARAM_LNG = "lng";
	static final String PARAM_LOC = "loc";
	private static final String PARAM_LOGOUT = "logout";
	private static final String PARAM_LOGPOST_T = "t";
	private static final String PARAM_LOGPOST_Z = "z";
	private static final String PARAM_LONGITUDE = "location_longitude";
	private static final String PARAM_LOWESTPRICE = "lowestPrice";
	static final String PARAM_MAXID = "maxId";
	private static final String PARAM_MEMO = "memo";
	private static final String PARAM_MIN_AMOUNT = "minAmount";
	private static final String PARAM_MONTH = "month";
	static final String PARAM_MSG = "msg";
	private static final String PARAM_NAME = "name";
	private static final String PARAM_NEW = "new";
	static final String PARAM_NEWID = "newId";
	private static final String PARAM_NEXT_STATUS = "nextStatus";
	private static final String PARAM_NICK = "nick";
	static final String PARAM_NOTE = "note";
	private static final String PARAM_NUM = "num";
	private static final String PARAM_OFF = "off";
	static final String PARAM_OFFSET = "offset";
	private static final String PARAM_OLD = "old";
	private static final String PARAM_OLDID = "oldId";
	private static final String PARAM_ON = "on";
	private static final String PARAM_ONLYNEW = "onlyNew";
	private static final String PARAM_OPENID = "openId";
	private static final String PARAM_OPEN_TIME = "openTime";
	private static final String PARAM_ORDER = "order";
	private static final String PARAM_ORDERTYPE = "orderType";
	private static final String PARAM_ORDER_ID = "orderId";
	static final String PARAM_ORDER_TYPE = "order_type";
	private static final String PARAM_OVERRIDE_SHOP = "overrideShop";
	private static final String PARAM_PAGE = "page";
	private static final String PARAM_PARENT = "parent";
	static final String PARAM_PASSWORD = "password";
	static final String PARAM_PAY = "pay";
	private static final String PARAM_PAYMETHODID = "payMethodId";
	private static final String PARAM_PAY_AMOUNT = "payAmount";
	static final String PARAM_PAY_METHOD = "payMethod";
	static final String PARAM_PER_PAGE = "per_page";
	private static final String PARAM_PHONE = "phone";
	static final String PARAM_PICS = "pics";
	static final String PARAM_PIDS = "pids";
	private static final String PARAM_PIN = "pin";
	private static final String PARAM_PRICE = "price";
	private static final String PARAM_PROCESS = "process";
	private static final String PARAM_PRODUCTS = "products";
	private static final String PARAM_PRODUCT_ID = "productId";
	/**
	 * Snake_case variant of PARAM_PRODUCT_ID; only buildReviews uses it, while all other product
	 * methods use the camelCase key.
	 */
	static final String PARAM_PRODUCT_ID_1 = "product_id";
	private static final String PARAM_PRODUCT_TYPE = "product_type";
	private static final String PARAM_PROVIDER = "provider";
	static final String PARAM_PROVIDER_ID = "provider_id";
	private static final String PARAM_QQ = "qq";
	private static final String PARAM_RATE = "rate";
	private static final String PARAM_REASON = "reason";
	private static final String PARAM_REGION = "region";
	static final String PARAM_REGION_ID = "region_id";
	private static final String PARAM_REGULAR_PRICE = "regularPrice";
	static final String PARAM_REMARK = "remark";
	private static final String PARAM_RESULT = "result";
	private static final String PARAM_REV = "rev";
	private static final String PARAM_REVIEW = "review";
	private static final String PARAM_REVIEW_ID = "reviewId";
	private static final String PARAM_SEC = "sec";
	private static final String PARAM_SELF = "self";
	private static final String PARAM_SEND = "send";
	static final String PARAM_SHARE = "share";
	private static final String PARAM_SHOP = "shop";
	static final String PARAM_SHOWORDER = "showOrder";
	private static final String PARAM_SINCE = "since";
	static final String PARAM_SINCEID = "sinceId";
	static final String PARAM_SIZE = "size";
	static final String PARAM_SORT = "sort";
	private static final String PARAM_SORT_ORDER = "sort_order";
	static final String PARAM_SOURCE = "source";
	static final String PARAM_SOURCEID = "sourceId";
	static final String PARAM_SOURCEIDS = "sourceIds";
	/**
	 * Together with PARAM_STARTUP_P, this key is used only by the login, logout and startup
	 * builders, which all decide what to send based on whether the p argument is null.
	 */
	static final String PARAM_STARTUP_CHECK = "check";
	static final String PARAM_STARTUP_P = "p";
	private static final String PARAM_START_TIME = "startTime";
	private static final String PARAM_STATUS = "status";
	private static final String PARAM_STEP = "step";
	private static final String PARAM_STOCK = "stock";
	static final String PARAM_SUB = "sub";
	private static final String PARAM_TAG_ID = "tagId";
	static final String PARAM_TARGET = "target";
	private static final String PARAM_TARGETID = "targetId";
	static final String PARAM_TARGETS = "targets";
	private static final String PARAM_TASK = "task";
	private static final String PARAM_TASKID = "taskId";
	private static final String PARAM_TEL = "tel";
	private static final String PARAM_TEMPLATE = "template";
	static final String PARAM_TEXT = "text";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_TO = "to";
	private static final String PARAM_TOKEN = "token";
	static final String PARAM_TOPICID = "topicId";
	static final String PARAM_TOPICIDS = "topicIds";
	private static final String PARAM_TOTAL = "total";
	private static final String PARAM_TO_HOME = "toHome";
	// 型
	static final String PARAM_TYPE = "type";
	private static final String PARAM_TYPEID = "typeId";
	// 型
	static final String PARAM_TYPES = "types";
	static final String PARAM_UID = "uid";
	private static final String PARAM_USER = "user";
	static final String PARAM_USERNAME = "username";
	private static final String PARAM_USER_ID = "userId";
	private static final String PARAM_V = "v";
	private static final String PARAM_VAL = "val";
	private static final String PARAM_VALUE = "value";
	static final String PARAM_VERIFY = "verify";
	private static final String PARAM_VOICE_CODE = "voiceCode";
	private static final String PARAM_WITHDRAW = "withdraw";
	private static final String PARAM_WORDS = "words";
	/**
	 * The keys from here to PARAM_WX_SECRET are used only by buildWxAccessToken and
	 * buildWxUserInfo; PARAM_WX_CODE has the same text as PARAM_CODE, so both produce a "code"
	 * field.
	 */
	private static final String PARAM_WX_ACCESS_TOKEN = "access_token";
	private static final String PARAM_WX_APPID = "appid";
	private static final String PARAM_WX_CODE = "code";
	private static final String PARAM_WX_GRANT_TYPE = "grant_type";
	private static final String PARAM_WX_OPENID = "openid";
	private static final String PARAM_WX_SECRET = "secret";
	static final String PARAM_ZONE_ID = "zone_id";
	/**
	 * Used as it stands by buildPostSecondHand, buildSecondHandsGet, buildsearchSecondHands and
	 * buildMySecondHand; its key is "tradeType".
	 */
	private static final String PAREM_TRADETYPE = "tradeType";
	/**
	 * buildSearch sends this as the type value; because build copies the constant, changing this
	 * text changes every search request built here.
	 */
	static final String SEARCH_TYPE_ARTICLE = "article";
	static final String SEARCH_TYPE_TOPIC = "topic";

	/**
	 * The literal keys have the same text as PARAM_TYPE, PARAM_OFFSET and PARAM_SIZE, so the
	 * result is the same as with the constants; pairs come out in type, offset, size order, and
	 * any null or empty value is left out.
	 */
	public static List<NameValuePair> buildTypeOffsetSize(String type,
			String offset, String size) {
		return build("type", type, "offset", offset, "size", size);
	}

	public static List<NameValuePair> buildItemId(String itemId) {
		return build(PARAM_ITEM_ID, itemId);
	}

	/**
	 * Unlike most builders, the orderType argument is sent under the generic "type" key, placed
	 * after orderId and payMethodId.
	 */
	public static List<NameValuePair> buildOrderPayMethod(String orderId,
			String payMethodId, String orderType) {

		return build(PARAM_ORDER_ID, orderId, PARAM_PAYMETHODID, payMethodId,
				PARAM_TYPE, orderType);

	}

	/**
	 * Same as buildOrderPayMethod, but with a fixed result="1" inserted before type. For example,
	 * ("8", "2", "1") yields orderId=8, payMethodId=2, result=1, type=1.
	 */
	public static List<NameValuePair> buildOrderPayMethodResult(String orderId,
			String payMethodId, String orderType) {

		return build(PARAM_ORDER_ID, orderId, PARAM_PAYMETHODID, payMethodId,
				PARAM_RESULT, "1", PARAM_TYPE, orderType);

	}

	/**
	 * The grab variants put the order id under the plain "id" key rather than "orderId", and send
	 * no type field.
	 */
	public static List<NameValuePair> buildGrabPayMethod(String orderId,
			String payMethodId) {

		return build(PARAM_ID, orderId, PARAM_PAYMETHODID, payMethodId);

	}

	/**
	 * Adds the same fixed result="1" as buildOrderPayMethodResult, after id and payMethodId.
	 */
	public static List<NameValuePair> buildGrabPayMethodResult(String orderId,
			String payMethodId) {

		return build(PARAM_ID, orderId, PARAM_PAYMETHODID, payMethodId,
				PARAM_RESULT, "1");

	}

	public static List<NameValuePair> buildItemIdData(String itemId,
			String data) {
		return build(PARAM_ITEM_ID, itemId, PARAM_DATA, data);
	}

	public static List<NameValuePair> buildItemIdOffset(String itemId,
			String offset) {
		return build(PARAM_ITEM_ID, itemId, PARAM_OFFSET, offset);
	}

	public static List<NameValuePair> buildCouponIdOffsetSize(String couponId,
			String offset, String size) {
		return build(PARAM_COUPONID, couponId, PARAM_OFFSET, offset, PARAM_SIZE,
				size);
	}

	public static List<NameValuePair> buildItemIdRevData(String itemId,
			String rev, String data) {
		return build(PARAM_ITEM_ID, itemId, PARAM_REV, rev, PARAM_DATA, data);
	}

	/**
	 * Sends up to nine fields in the fixed order itemId, rev, data, pids, amounts, types, codes,
	 * pay, sec; each is optional on its own, because append drops whichever is null or empty
	 * without affecting the others.
	 */
	public static List<NameValuePair> buildItemPlaceData(String itemId,
			String rev, String data, String pids, String amounts, String types,
			String codes, String payMethod, String sec) {
		return build(PARAM_ITEM_ID, itemId, PARAM_REV, rev, PARAM_DATA, data,
				PARAM_PIDS, pids, PARAM_AMOUNTS, amounts, PARAM_TYPES, types,
				PARAM_CODES, codes, PARAM_PAY, payMethod, PARAM_SEC, sec);
	}

	public static List<NameValuePair> buildOrderId(String orderId) {
		return build(PARAM_ORDER_ID, orderId);
	}

	public static List<NameValuePair> buildOrderIdSec(String orderId,
			String sec) {
		return build(PARAM_ORDER_ID, orderId, PARAM_SEC, sec);
	}

	public static List<NameValuePair> buildOrderIdStatus(String orderId,
			String status) {
		return build(PARAM_ORDER_ID, orderId, PARAM_STATUS, status);
	}

	public static List<NameValuePair> buildRefundComplain(String orderId,
			String reasion) {
		return build(PARAM_ORDER_ID, orderId, PARAM_REASON, reasion);
	}

	/**
	 * Any of the three may be missing; for example, a null remark still yields orderId and reason.
	 */
	public static List<NameValuePair> buildOrderCancle(String orderId,
			String reason, String remark) {
		return build(PARAM_ORDER_ID, orderId, PARAM_REASON, reason, PARAM_REMARK, remark);
	}

	/**
	 * Because rate is an int, its text is never empty, so the rate field is always sent, even for
	 * 0 or a negative number. For example, rate 5 gives "5" as the last pair.
	 */
	public static List<NameValuePair> buildAddReview(String productId,
			String orderId, String review, String images, int rate) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_ORDER_ID, orderId,
				PARAM_REVIEW, review, PARAM_IMAGES, images, PARAM_RATE,
				Integer.valueOf(rate).toString());
	}

	/**
	 * The literal keys have the same text as PARAM_PRODUCT_ID and PARAM_REVIEW_ID.
	 */
	public static List<NameValuePair> buildRemoveReview(String productId,
			String reviewId) {
		return build("productId", productId, "reviewId", reviewId);
	}

	/**
	 * The flag only chooses which key carries id: true sends productId, false sends orderId;
	 * offset follows in both cases.
	 */
	public static List<NameValuePair> buildGetReview(String id, String offset,
			boolean isProductId) {
		return build(isProductId ? PARAM_PRODUCT_ID : PARAM_ORDER_ID, id,
				PARAM_OFFSET, offset);
	}

	public static List<NameValuePair> buildCreateContact(String name,
			String address, String phone) {
		return build(PARAM_NAME, name, PARAM_ADDRESS, address, PARAM_PHONE,
				phone);
	}

	/**
	 * Repeats the "id" key once for each list element, keeping list order and skipping null or
	 * empty entries. For example, ["7", "", "9"] gives id=7, id=9. The list itself must not be
	 * null, because size() is called on it before anything else.
	 */
	public static List<NameValuePair> buildIdList(List<String> idList) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(idList.size());
		for (int i = 0; i < idList.size(); i++)
			append(params, PARAM_ID, idList.get(i));
		return params;
	}

	public static List<NameValuePair> buildProductOffline(String productId,
			String off) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_OFF, off);
	}

	public static List<NameValuePair> buildProductRemove(String productId) {
		return build(PARAM_PRODUCT_ID, productId);
	}

	/**
	 * The int fields stock, type, deliveryTime and overrideShop are always sent because their text
	 * is never empty. The three group counts are sent as "0" when they are zero or negative. For
	 * example, groupMaxAmount -3 gives "0" and 5 gives "5". The string fields drop out whenever
	 * they are null or empty.
	 */
	public static List<NameValuePair> buildCreateProduct(String productId,
			String itemId, String imageId, String name, String desc,
			String price, String regularPrice, int stock, int type,
			String groupPrice, int groupMaxAmount, int groupMinAmount,
			int groupLimit, String groupStart, String groupClose,
			String groupNotice, int deliveryTime, String deliveryArea,
			int overrideShop) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_ITEM_ID, itemId,
				PARAM_IMAGE_ID, imageId, PARAM_NAME, name, PARAM_DESC,
				desc, PARAM_PRICE, price, PARAM_REGULAR_PRICE, regularPrice,
				PARAM_STOCK, stock + "", PARAM_TYPE, type + "",
				PARAM_GROUP_PRICE, groupPrice, PARAM_GROUP_MAX_AMOUNT,
				groupMaxAmount > 0 ? groupMaxAmount + "" : "0",
				PARAM_GROUP_MIN_AMOUNT,
				groupMinAmount > 0 ? groupMinAmount + "" : "0",
				PARAM_GROUP_LIMIT, groupLimit > 0 ? groupLimit + "" : "0",
				PARAM_GROUP_START_TIME, groupStart, PARAM_GROUP_CLOSE_TIME,
				groupClose, PARAM_GROUP_NOTICE, groupNotice,
				PARAM_DELIVERY_TIME, String.valueOf(deliveryTime),
				PARAM_DELIVERY_AREA, deliveryArea, PARAM_OVERRIDE_SHOP,
				String.valueOf(overrideShop));
	}

	public static List<NameValuePair> buildProductId(String productId) {
		return build(PARAM_PRODUCT_ID, productId);
	}

	public static List<NameValuePair> buildProductPin(String productId,
			String pin) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_PIN, pin);
	}

	public static List<NameValuePair> buildProductIdClipId(String productId,
			String clipId) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_CLIPID, clipId);
	}

	public static List<NameValuePair> buildClipId(String clipId) {
		return build(PARAM_CLIPID, clipId);
	}

	/**
	 * The shop flag is fixed at "1"; callers cannot turn it off through this method.
	 */
	public static List<NameValuePair> buildProductIdShop(String productId) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_SHOP, "1");
	}

	public static List<NameValuePair> buildGetCommitmentInfo(String commitment) {
		return build(PARAM_COMMITMENT, commitment);
	}

	public static List<NameValuePair> buildGetShareInfo(String productId) {
		return build(PARAM_PRODUCT_ID, productId);
	}

	/**
	 * action is always sent because an int's text is never empty; for example, 0 gives "0".
	 */
	public static List<NameValuePair> buildProductIdAction(String productId,
                                                           int action) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_ACTION, action + "");
	}

	public static List<NameValuePair> buildCommentId(String commentId) {
		return build(PARAM_COMMENT_ID, commentId);
	}

	public static List<NameValuePair> buildType(String type) {
		return build(PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildItemPostData(String itemId,
			String clipId, String note) {
		return build(PARAM_ITEM_ID, itemId, PARAM_CLIPID, clipId, PARAM_NOTE,
				note);
	}

	public static List<NameValuePair> buildItemIntro(String itemId, String intro) {
		return build(PARAM_ITEM_ID, itemId, PARAM_INTRO, intro);
	}

	/**
	 * The argument is sent under "uid"; this builds the same list as buildUid.
	 */
	public static List<NameValuePair> buildMemberDevice(String uid) {
		return build(PARAM_UID, uid);
	}

	/**
	 * The fields go out in the order phone, password, nick, code, targetId, sec, which differs
	 * from the argument order of nick and password. Keep that in mind if the request order matters
	 * to the server.
	 */
	public static List<NameValuePair> buildMemberBind(String phone,
			String nick, String password, String code, String targetId,
			String sec) {
		return build(PARAM_PHONE, phone, PARAM_PASSWORD, password, PARAM_NICK,
				nick, PARAM_CODE, code, PARAM_TARGETID, targetId, PARAM_SEC,
				sec);
	}

	/**
	 * Same layout as buildMemberBind, with avatar taking the place of targetId.
	 */
	public static List<NameValuePair> buildMemberCreate(String phone,
			String nick, String password, String code, String avatar, String sec) {
		return build(PARAM_PHONE, phone, PARAM_PASSWORD, password, PARAM_NICK,
				nick, PARAM_CODE, code, PARAM_AVATAR, avatar, PARAM_SEC, sec);
	}

	/**
	 * Like buildMemberCreate without the phone field; the pairs start with password.
	 */
	public static List<NameValuePair> buildMemberConfirm(String nick,
			String password, String code, String avatar, String sec) {
		return build(PARAM_PASSWORD, password, PARAM_NICK,
				nick, PARAM_CODE, code, PARAM_AVATAR, avatar, PARAM_SEC, sec);
	}

	public static List<NameValuePair> buildMemberCode(String code) {
		return build(PARAM_CODE, code);
	}

	public static List<NameValuePair> buildMemberChgPwd(String old,
			String password) {
		return build(PARAM_OLD, old, PARAM_PASSWORD, password);
	}

	/**
	 * code is placed before phone even though phone is the first argument.
	 */
	public static List<NameValuePair> buildMemberSetPwd(String phone,
			String code, String password) {
		return build(PARAM_CODE, code, PARAM_PHONE, phone, PARAM_PASSWORD,
				password);
	}

	public static List<NameValuePair> buildMemberVerify(String phone,
			String code) {
		return build(PARAM_CODE, code, PARAM_PHONE, phone);
	}

	/**
	 * The three-argument overload adds targetId after the two fields the two-argument version
	 * sends.
	 */
	public static List<NameValuePair> buildMemberVerify(String phone,
			String code, String targetId) {
		return build(PARAM_CODE, code, PARAM_PHONE, phone, PARAM_TARGETID,
				targetId);
	}

	/**
	 * type is an int and so is always sent first; send and voiceCode are left out when empty.
	 */
	public static List<NameValuePair> buildSndSms(int type, String phone,
			String send, String voiceCode) {
		return build(PARAM_TYPE, type + "", PARAM_PHONE, phone, PARAM_SEND,
				send, PARAM_VOICE_CODE, voiceCode);
	}

	public static List<NameValuePair> buildCodeLogin(String phone, String code) {
		return build(PARAM_PHONE, phone, PARAM_CODE, code);
	}

	/**
	 * The arguments are given as (type, adId) but sent as id first, then type.
	 */
	public static List<NameValuePair> buildUserShow(String type, String adId) {
		return build(PARAM_ID, adId, PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildUserBind(String provider,
			String user, String openId, String token, String expireTime,
			String oldId) {
		return build(PARAM_PROVIDER, provider, PARAM_USER, user, PARAM_OPENID,
				openId, PARAM_TOKEN, token, PARAM_EXPIRE_TIME, expireTime,
				PARAM_OLDID, oldId);
	}

	/**
	 * This overload sends a literal "unionid" key, with no constant behind it, alongside provider,
	 * openid, name and avatar; it shares no keys with the six-argument overload except provider
	 * and openId.
	 */
	public static List<NameValuePair> buildUserBind(String provider,
			String openId, String name, String avatar, String unionid) {
		return build(PARAM_PROVIDER, provider, PARAM_OPENID, openId, PARAM_NAME,
				name, PARAM_AVATAR, avatar, "unionid", unionid);
	}

	/**
	 * Uses the lowercase WeChat-style keys appid, secret, code and grant_type instead of the
	 * camelCase keys used elsewhere.
	 */
	public static List<NameValuePair> buildWxAccessToken(String appId,
			String secret, String code, String grant_type) {

		return build(PARAM_WX_APPID, appId, PARAM_WX_SECRET, secret,
				PARAM_WX_CODE, code, PARAM_WX_GRANT_TYPE, grant_type);
	}

	public static List<NameValuePair> buildWxUserInfo(String access_token,
			String openid) {
		return build(PARAM_WX_ACCESS_TOKEN, access_token, PARAM_WX_OPENID,
				openid);

	}

	/**
	 * The five-argument overload sends counts and ids under num, articleId, imageId and clipId;
	 * the three-argument overload below sends id and entry instead.
	 */
	public static List<NameValuePair> buildUserClick(String type, String num,
			String articleId, String imageId, String clipId) {
		return build(PARAM_TYPE, type, PARAM_NUM, num, PARAM_ARTICLEID,
				articleId, PARAM_IMAGE_ID, imageId, PARAM_CLIPID, clipId);
	}

	public static List<NameValuePair> buildUserClick(String type, String id,
			String entry) {
		return build(PARAM_TYPE, type, PARAM_ID, id, PARAM_ENTRY, entry);
	}

	public static List<NameValuePair> buildTraceSMS(String process,
			String step, String num, String act) {
		return build(PARAM_PROCESS, process, PARAM_STEP, step, PARAM_NUM, num,
				PARAM_ACT, act);
	}

	/**
	 * Lets the caller choose the key. An empty or null value yields an empty list rather than a
	 * pair with no value.
	 */
	public static List<NameValuePair> buildKeyValue(String key, String value) {
		return build(key, value);
	}

	public static List<NameValuePair> buildToken(String token, String type) {
		return build(PARAM_TOKEN, token, PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildData(String data) {
		return build(PARAM_DATA, data);
	}

	public static List<NameValuePair> buildDiscoverUsers(String type,
			String offset, String loc) {
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_LOC, loc);
	}

	public static List<NameValuePair> buildMpMembers(String groupId,
			String offset, String size) {
		return build(PARAM_GROUPID, groupId, PARAM_OFFSET, offset, PARAM_SIZE,
				size);
	}

	public static List<NameValuePair> buildDiscoverGroups(String type,
			String offset, String size) {
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildUserId(String userId) {
		return build(PARAM_USER_ID, userId);
	}

	/**
	 * Handles desc itself instead of going through append, so the empty case can be replaced
	 * rather than dropped. A null desc gives an empty list; a desc that StringUtils.equals matches
	 * to "" is sent as the fixed escaped text; any other value, including whitespace, is sent
	 * unchanged under "desc".
	 */
	public static List<NameValuePair> buildDesc(String desc) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		if (desc == null)
			return params;
		if (StringUtils.equals(desc, ""))
			params.add(new BasicNameValuePair("desc", "\u6682\u65e0\u7b80\u4ecb"));
		else
			params.add(new BasicNameValuePair("desc", desc));
		return params;
	}

	public static List<NameValuePair> buildRecommendWord(String words,
			String productId) {
		return build(PARAM_WORDS, words, PARAM_PRODUCT_ID, productId);
	}

	public static List<NameValuePair> buildAddr(String addr) {
		return build(PARAM_ADDR, addr);
	}

	/**
	 * entry is taken from the caller here, whereas buildOffsetSize fixes it.
	 */
	public static List<NameValuePair> buildUserIdOffsetSize(String userId,
			String offset, String size, String entry) {
		return build(PARAM_USER_ID, userId, PARAM_OFFSET, offset, PARAM_SIZE,
				size, PARAM_ENTRY, entry);
	}

	/**
	 * This single-argument overload sends appId; the two-argument overload further down builds a
	 * paging request instead.
	 */
	public static List<NameValuePair> buildPortalApps(String appId) {
		return build(PARAM_APPID, appId);
	}

	/**
	 * A null offset becomes "0", so offset is always present, while an empty offset string is kept
	 * as empty and then dropped by append. entry is always the fixed "1013".
	 */
	public static List<NameValuePair> buildOffsetSize(String offset, String size) {
		if (offset == null)
			offset = "0";
		return build(PARAM_OFFSET, offset, PARAM_SIZE, size, PARAM_ENTRY, "1013");
	}

	/**
	 * Same null-offset default as buildOffsetSize, but with an id in front and no entry field.
	 */
	public static List<NameValuePair> buildIdOffsetSize(String id,
			String offset, String size) {
		if (offset == null)
			offset = "0";
		return build(PARAM_ID, id, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	/**
	 * Unlike the neighbouring builders, a null offset is replaced with "", which append then
	 * drops, so a null offset means no offset field at all rather than offset=0.
	 */
	public static List<NameValuePair> buildPortalApps(String offset, String size) {
		if (offset == null)
			offset = "";
		return build(PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildText(String text) {
		return build(PARAM_TEXT, text);
	}

	/**
	 * The after field is included only when StringUtils.isNotBlank accepts it. Otherwise the
	 * request carries just text and task, with text always first.
	 */
	public static List<NameValuePair> buildMpText(String text, String after,
			String taskId) {
		return StringUtils.isNotBlank(after) ? build(PARAM_TEXT, text,
				PARAM_AFTER, after, PARAM_TASK, taskId) : build(PARAM_TEXT,
				text, PARAM_TASK, taskId);
	}

	/**
	 * sticker must not be null, since getId and getIcon are called on it in both branches. Its id
	 * is sent under "id" and its icon under "icon", after the optional after and the task.
	 */
	public static List<NameValuePair> buildMpSticker(Sticker sticker,
			String after, String taskId) {
		return StringUtils.isNotBlank(after) ? build(PARAM_AFTER, after,
				PARAM_TASK, taskId, PARAM_ID, sticker.getId(), PARAM_ICON,
				sticker.getIcon()) /* stickerId */
		: build(PARAM_TASK, taskId, PARAM_ID, sticker.getId(), PARAM_ICON,
				sticker.getIcon()); // stickerId
	}

	/**
	 * len is an int and so is always sent, right after the audio file name under the "file" key.
	 */
	public static List<NameValuePair> buildMpAudio(String audioFile, int len,
			String after, String taskId) {
		return StringUtils.isNotBlank(after) ? build(PARAM_FILE, audioFile,
				PARAM_LEN, len + "", PARAM_AFTER, after, PARAM_TASK, taskId)
				: build(PARAM_FILE, audioFile, PARAM_LEN, len + "", PARAM_TASK,
						taskId);
	}

	/**
	 * Builds with append directly: before comes first, then after, size and task. size is an int
	 * and is always sent, so size 0 gives size=0.
	 */
	public static List<NameValuePair> buildMpList(String after, String before,
			int size, String taskId) {
		List<NameValuePair> param = new ArrayList<NameValuePair>(3);
		append(param, PARAM_BEFORE, before);
		append(param, PARAM_AFTER, after);
		append(param, PARAM_SIZE, size + "");
		append(param, PARAM_TASK, taskId);
		return param;
	}

	public static List<NameValuePair> buildMpSetPush(String taskId, String on) {
		return build(PARAM_TASKID, taskId, PARAM_ON, on);
	}

	/**
	 * A null p_arg leaves out the p field, and a non-null p_arg puts it first. An empty p_arg
	 * takes the second branch, but append drops it, so the result is the same as for null:
	 * username then password.
	 */
	public static List<NameValuePair> buildLogin(String user, String psw,
			String p_arg) {
		return p_arg == null ? build(PARAM_USERNAME, user, PARAM_PASSWORD, psw)
				: build(PARAM_STARTUP_P, p_arg, PARAM_USERNAME, user,
						PARAM_PASSWORD, psw);
	}

	/**
	 * Returns null rather than an empty list when p_arg is null, so callers must handle a null
	 * parameter list; an empty p_arg gives an empty list.
	 */
	public static List<NameValuePair> buildLogout(String p_arg) {
		return p_arg == null ? null : build(PARAM_STARTUP_P, p_arg);
	}

	/**
	 * Like buildLogout, a null p_arg gives null. Otherwise p is followed by check, and check is
	 * dropped if it is empty.
	 */
	public static List<NameValuePair> buildStartup(String p_arg, String check) {
		return p_arg == null ? null : build(PARAM_STARTUP_P, p_arg,
				PARAM_STARTUP_CHECK, check);
	}

	public static List<NameValuePair> buildPortalStartup(String p_arg) {
		return p_arg == null ? null : build(PARAM_STARTUP_P, p_arg);
	}

	/**
	 * A null offset becomes "0". note is always "1", and image is "1" only when onlyImage is true,
	 * otherwise "0". full=1 is put first only when full is true. For example, (null, true, false)
	 * gives full=1, offset=0, note=1, image=0.
	 */
	public static List<NameValuePair> buildAppPortalItems(String offset,
			boolean full, boolean onlyImage) {
		if (offset == null)
			offset = "0";
		String img = onlyImage ? "1" : "0";
		return full ? build(PARAM_FULL, "1", PARAM_OFFSET, offset,
				PARAM_NOTE, "1", PARAM_IMAGE, img) : build(PARAM_OFFSET, offset,
				PARAM_NOTE, "1", PARAM_IMAGE, img);
	}

	/**
	 * Uses append directly, so each of the six fields is optional. The file name goes out under
	 * the "data" key, not "file", in the fixed order type, len, articleId, data, commentId, text.
	 */
	public static List<NameValuePair> buildAudio(String filename, String type,
			String lenSecond, String articleId, String commentId, String text) {
		List<NameValuePair> pairList = new ArrayList<NameValuePair>(6);
		append(pairList, PARAM_TYPE, type);
		append(pairList, PARAM_LEN, lenSecond);
		append(pairList, PARAM_ARTICLEID, articleId);
		append(pairList, PARAM_DATA, filename);
		append(pairList, PARAM_COMMENT_ID, commentId);
		append(pairList, PARAM_TEXT, text);
		return pairList;
	}

	public static List<NameValuePair> buildFile(String filename) {
		return build(PARAM_FILE, filename);
	}

	/**
	 * degrees is always sent because it comes from an int; for example, 90 gives degrees=90 after
	 * the file field.
	 */
	public static List<NameValuePair> buildFile(String filename, int degrees) {
		return build(PARAM_FILE, filename, PARAM_DEGREES, degrees + "");
	}

	/**
	 * This overload adds key and token after the file, and either can drop out on its own.
	 */
	public static List<NameValuePair> buildFile(String filename, String key,
			String token) {
		return build(PARAM_FILE, filename, PARAM_KEY, key, PARAM_TOKEN, token);
	}

	public static List<NameValuePair> buildTaskId(String taskId) {
		return build(PARAM_TASKID, taskId);
	}

	/**
	 * taskId is sent under "taskId" here, whereas the mp message builders send the task under
	 * "task".
	 */
	public static List<NameValuePair> buildMpDelete(String taskId, String type) {
		return build(PARAM_TASKID, taskId, PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildGroupId(String groupId) {
		return build(PARAM_GROUPID, groupId);
	}

	/**
	 * The next argument is sent under the "after" key. degrees is always present, for example 0
	 * gives degrees=0.
	 */
	public static List<NameValuePair> buildMpImage(String filename,
			int degrees, String next, String taskId) {
		return build(PARAM_FILE, filename, PARAM_DEGREES, degrees + "",
				PARAM_AFTER, next, PARAM_TASK, taskId);
	}

	/**
	 * As in buildMpImage, next goes under "after", so the image id, its position and the task
	 * arrive together.
	 */
	public static List<NameValuePair> buildMpImgId(String imageId,
			String next, String taskId) {
		return build(PARAM_IMAGE_ID, imageId, PARAM_AFTER, next, PARAM_TASK,
				taskId);
	}

	/**
	 * The literal "message" key is added only when TextUtils.isEmpty finds message non-empty; type
	 * is an int and is always sent after the comment id.
	 */
	public static List<NameValuePair> buildInformComment(String commentId,
			int type, String message) {
		return TextUtils.isEmpty(message) ? build(PARAM_ID, commentId,
				PARAM_TYPE, type + "") : build(PARAM_ID, commentId, PARAM_TYPE,
				type + "", "message", message);
	}

	public static List<NameValuePair> buildClipImages(String clipId,
			String offset, String tagId) {
		return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_TAG_ID,
				tagId);
	}

	public static List<NameValuePair> buildClipOffsetSize(String clipId,
			String offset, String size) {
		return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_SIZE,
				size);
	}

	/**
	 * tag is sent under "tagId" before the paging fields, whereas buildClipImages puts tagId last.
	 */
	public static List<NameValuePair> buildClipTagOffsetSize(String clipId,
			String tag, String offset, String size) {
		return build(PARAM_CLIPID, clipId, PARAM_TAG_ID, tag, PARAM_OFFSET,
				offset, PARAM_SIZE, size);
	}

	/**
	 * Follows the same rules as buildAppPortalItems, with clipId first and tagId last; tagId is
	 * dropped when it is null or empty. For example, ("5", null, false, true, "") gives clipId=5,
	 * offset=0, note=1, image=1.
	 */
	public static List<NameValuePair> buildClip(String clipId, String offset,
			boolean full, boolean onlyImage, String tagId) {
		if (offset == null)
			offset = "0";
		String img = onlyImage ? "1" : "0";
		return full ? build(PARAM_CLIPID, clipId, PARAM_FULL, "1",
				PARAM_OFFSET, offset, PARAM_NOTE, "1", PARAM_IMAGE, img,
				PARAM_TAG_ID, tagId) : build(PARAM_CLIPID, clipId,
				PARAM_OFFSET, offset, PARAM_NOTE, "1", PARAM_IMAGE, img,
				PARAM_TAG_ID, tagId);
	}

	/**
	 * When full is false this delegates to buildOffset, giving only the offset. Because offset was
	 * already defaulted to "0" above, buildOffset's own null check never applies on this path.
	 */
	public static List<NameValuePair> buildFull(String offset, boolean full) {
		if (offset == null)
			offset = "0";
		return full ? build(PARAM_OFFSET, offset, PARAM_FULL, "1")
				: buildOffset(offset);
	}

	public static List<NameValuePair> buildSource(String source) {
		return build(PARAM_SOURCEID, source);
	}

	public static List<NameValuePair> buildChannelId(String channelId) {
		return build(PARAM_CHANNELID, channelId);
	}

	/**
	 * Only a null maxId becomes "0"; an empty maxId is kept as empty and then dropped. For
	 * example, maxId null gives maxId=0, while maxId "" gives topicId alone.
	 */
	public static List<NameValuePair> buildTopic(String topicId, String maxId) {
		return build(PARAM_TOPICID, topicId, PARAM_MAXID,
				maxId == null ? "0" : maxId);
	}

	public static List<NameValuePair> buildTopic(String topicId) {
		return build(PARAM_TOPICID, topicId);
	}

	/**
	 * Dispatches to an overload: starSync true uses the three-argument form with share="1", and
	 * false uses the two-argument form without a share field.
	 */
	public static List<NameValuePair> buildArticleStar(String articleId,
			String action, boolean starSync) {
		return starSync ? buildArticleStar(articleId, action, "1")
				: buildArticleStar(articleId, action);
	}

	public static List<NameValuePair> buildArticleStar(String articleId,
			String action, String share) {
		return build(PARAM_ARTICLEID, articleId, PARAM_ACTION, action,
				PARAM_SHARE, share);
	}

	public static List<NameValuePair> buildArticleStar(String articleId,
			String action) {
		return build(PARAM_ARTICLEID, articleId, PARAM_ACTION, action);
	}

	public static List<NameValuePair> buildArticleAgree(String articleId,
			String action) {
		return build(PARAM_ARTICLEID, articleId, PARAM_ACTION, action);
	}

	/**
	 * source_filter is sent under the generic "type" key, so it always appears, for example 0
	 * gives type=0; a null maxId becomes "0".
	 */
	public static List<NameValuePair> buildArticle(String articleId,
			String maxId, int source_filter) {
		return build(PARAM_ARTICLEID, articleId, PARAM_MAXID,
				maxId == null ? "0" : maxId, PARAM_TYPE, source_filter + "");
	}

	/**
	 * Extends buildArticle with author, then sort and entityType. sort and entityType are ints and
	 * are always sent, while author drops out when it is empty.
	 */
	public static List<NameValuePair> buildArticleComment(String articleId,
			String maxId, int source_filter, String author, int sort,
			int entityType) {
		return build(PARAM_ARTICLEID, articleId, PARAM_MAXID,
				maxId == null ? "0" : maxId, PARAM_TYPE, source_filter + "",
				PARAM_AUTHOR, author, PARAM_SORT, sort + "", PARAM_ENTITYTYPE,
				entityType + "");
	}

	public static List<NameValuePair> buildGrabComment(String articleId) {
		return build(PARAM_ID, articleId);
	}

	public static List<NameValuePair> buildArticleType(String articleId,
			String type) {
		return build(PARAM_ARTICLEID, articleId, PARAM_TYPE, type);
	}

	/**
	 * likeSync only decides whether share=1 is added after articleId.
	 */
	public static List<NameValuePair> buildArticleShare(String articleId,
			boolean likeSync) {
		return likeSync ? build(PARAM_ARTICLEID, articleId, PARAM_SHARE, "1")
				: build(PARAM_ARTICLEID, articleId);
	}

	public static List<NameValuePair> buildArticle(String articleId) {
		return build(PARAM_ARTICLEID, articleId);
	}

	/**
	 * The boolean becomes the action word: true sends "close" and false sends "open".
	 */
	public static List<NameValuePair> buildArticleTrade(String articleItemId,
			boolean setClose) {
		return build(PARAM_ITEM_ID, articleItemId, PARAM_ACTION,
				setClose ? "close" : "open");
	}

	/**
	 * A null offset becomes "0"; an empty one is dropped by append.
	 */
	public static List<NameValuePair> buildDiscoverSub(String topicId,
			String offset) {
		return build(PARAM_TOPICID, topicId, PARAM_OFFSET, offset == null ? "0"
				: offset);
	}

	public static List<NameValuePair> buildOffset(String offset) {
		return build(PARAM_OFFSET, offset == null ? "0" : offset);
	}

	/**
	 * Each null argument gets its own default: offset, type, sort and filter become "0", and size
	 * becomes "20". For example, all nulls give offset=0, size=20, type=0, sort=0, filter=0. Empty
	 * strings are not replaced and so drop out.
	 */
	public static List<NameValuePair> buildContribList(String offset,
			String size, String type, String sort, String filter) {
		return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_SIZE,
				size == null ? "20" : size, PARAM_TYPE,
				type == null ? "0" : type, PARAM_SORT, sort == null ? "0" : sort,
				PARAM_FILTER, filter == null ? "0" : filter);
	}

	/**
	 * text is added directly, not through append, so a text pair is always present even when text
	 * is null or empty. image, loc and target are added only when non-empty, and target goes out
	 * under the plural "targets" key.
	 */
	public static List<NameValuePair> buildContribPost(String text,
			String image, String loc, String target) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair(PARAM_TEXT, text));
		if (image != null && image.length() > 0)
			params.add(new BasicNameValuePair(PARAM_IMAGE, image));
		if (loc != null && loc.length() > 0)
			params.add(new BasicNameValuePair(PARAM_LOC, loc));
		if (target != null && target.length() > 0)
			params.add(new BasicNameValuePair(PARAM_TARGETS, target));
		return params;
	}

	/**
	 * Same rules as buildContribPost, with an optional id placed before the text; the text pair is
	 * again always present.
	 */
	public static List<NameValuePair> buildContribUpdate(String id,
			String text, String image, String loc, String target) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		if (id != null && id.length() > 0)
			params.add(new BasicNameValuePair(PARAM_ID, id));
		params.add(new BasicNameValuePair(PARAM_TEXT, text));
		if (image != null && image.length() > 0)
			params.add(new BasicNameValuePair(PARAM_IMAGE, image));
		if (loc != null && loc.length() > 0)
			params.add(new BasicNameValuePair(PARAM_LOC, loc));
		if (target != null && target.length() > 0)
			params.add(new BasicNameValuePair(PARAM_TARGETS, target));
		return params;
	}

	/**
	 * Always sends full=1 and the fixed entry "1013"; a null offset becomes "0".
	 */
	public static List<NameValuePair> buildMyLiked(String offset) {
		return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_FULL,
				"1", PARAM_ENTRY, "1013");
	}

	public static List<NameValuePair> buildIds(String ids) {
		return build(PARAM_IDS, ids);
	}

	public static List<NameValuePair> buildId(String id) {
		return build(PARAM_ID, id);
	}

	public static List<NameValuePair> buildIdAndItemId(String id, String itemId) {
		return build(PARAM_ID, id, PARAM_ITEM_ID, itemId);
	}

	public static List<NameValuePair> buildIdAndProductId(String id,
			String productId) {
		return build(PARAM_ID, id, PARAM_PRODUCT_ID, productId);
	}

	/**
	 * cat and template are ints and so are always sent; detail drops out when it is empty.
	 */
	public static List<NameValuePair> buildIdAndProductIdAndCat(String id,
			String productId, int cat, int template, String detail) {
		return build(PARAM_ID, id, PARAM_PRODUCT_ID, productId, PARAM_CAT,
				cat + "", PARAM_TEMPLATE, template + "", PARAM_DETAIL, detail);
	}

	/**
	 * The four int fields type, sub, hpos and showOrder are always sent, in that order, between id
	 * and the optional loc.
	 */
	public static List<NameValuePair> buildViewClip(String id, int type,
			int sub, int hpos, int showOrder, String loc) {
		return build(PARAM_ID, id, PARAM_TYPE, type + "", PARAM_SUB, sub + "",
				PARAM_HPOS, hpos + "", PARAM_SHOWORDER, showOrder + "",
				PARAM_LOC, loc);
	}

	/**
	 * The already encoded verify string is sent unchanged under "verify"; no encoding happens
	 * here.
	 */
	public static List<NameValuePair> buildActive(String source,
			String encodedVerifyString) {
		return build(PARAM_SOURCE, source, PARAM_VERIFY, encodedVerifyString);
	}

	public static List<NameValuePair> buildClient(String client) {
		return build(PARAM_CLIENT, client);
	}

	/**
	 * logout is fixed at "0"; only target depends on the caller.
	 */
	public static List<NameValuePair> buildUnbind(String target) {
		return build(PARAM_TARGET, target, PARAM_LOGOUT, "0");
	}

	/**
	 * type is fixed at "sign", and only action varies.
	 */
	public static List<NameValuePair> buildUserSigninRemind(String action) {
		return build(PARAM_TYPE, "sign", PARAM_ACTION, action);
	}

	public static List<NameValuePair> buildUserSigninLogs(String days) {
		return build(PARAM_DAYS, days);
	}

	public static List<NameValuePair> buildUserSigninLog(String month) {
		return build(PARAM_MONTH, month);
	}

	/**
	 * auto is sent as "1" or "0", so it is always present; days and day are optional.
	 */
	public static List<NameValuePair> buildUserSupplementSign(boolean auto,
			String days, String day) {
		return build(PARAM_AUTO, auto ? "1" : "0", PARAM_DAYS, days, PARAM_DAY,
				day);
	}

	/**
	 * The commentId field is included only when StringUtils.isBlank rejects commentId. share is
	 * always sent as "1" or "0", and images and type may drop out.
	 */
	public static List<NameValuePair> buildCommentArticle(String articleId,
			String commentId, String text, boolean share, String images,
			String type) {
		return !StringUtils.isBlank(commentId) ? build(PARAM_TEXT, text,
				PARAM_ARTICLEID, articleId, PARAM_COMMENT_ID, commentId,
				PARAM_SHARE, share ? "1" : "0", PARAM_IMAGES, images,
				PARAM_TYPE, type) : build(PARAM_TEXT, text, PARAM_ARTICLEID,
				articleId, PARAM_SHARE, share ? "1" : "0", PARAM_IMAGES,
				images, PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildCommentGrab(String articleId) {
		return build(PARAM_ID, articleId);
	}

	/**
	 * A null imageId becomes "", which append drops anyway, so the imageId key is left out whether
	 * the value is null or empty. type is an int and is always sent last.
	 */
	public static List<NameValuePair> buildShareArticle(String articleId,
			String itemId, String target, String text, String imageId, int type) {
		return build(PARAM_ARTICLEID, articleId, PARAM_ITEM_ID, itemId,
				PARAM_TARGET, target, PARAM_TEXT, text, PARAM_IMAGE_ID,
				imageId == null ? "" : imageId, PARAM_TYPE, type + "");
	}

	/**
	 * Same imageId and type handling as buildShareArticle, with couponId in place of articleId and
	 * itemId.
	 */
	public static List<NameValuePair> buildShareCoupon(String couponId,
			String target, String text, String imageId, int type) {
		return build(PARAM_COUPONID, couponId, PARAM_TARGET, target, PARAM_TEXT,
				text, PARAM_IMAGE_ID, imageId == null ? "" : imageId, PARAM_TYPE,
				type + "");
	}

	/**
	 * targets is the plural key; the single-target builders above use "target".
	 */
	public static List<NameValuePair> buildShareUser(String text,
			String userId, String imageId, String targets) {
		return build(PARAM_TEXT, text, PARAM_USER_ID, userId, PARAM_IMAGE_ID,
				imageId == null ? "" : imageId, PARAM_TARGETS, targets);
	}

	public static List<NameValuePair> buildUpdateCouponParam(String couponId,
			String name, String val) {
		return build(PARAM_COUPONID, couponId, PARAM_NAME, name, PARAM_VAL,
				val);
	}

	public static List<NameValuePair> buildShareText(String articleId,
			String target) {
		return build(PARAM_ARTICLEID, articleId, PARAM_TARGET, target);
	}

	public static List<NameValuePair> buildAppSearch(String keyword,
			String offset) {
		return build(PARAM_KEYWORD, keyword, PARAM_OFFSET, offset);
	}

	/**
	 * Always adds full=1 and type set to SEARCH_TYPE_ARTICLE; a null offset becomes "0", and
	 * clipId is optional.
	 */
	public static List<NameValuePair> buildSearch(String keyword,
			String offset, String clipId) {
		return build(PARAM_KEYWORD, keyword, PARAM_OFFSET, offset == null ? "0"
				: offset, PARAM_FULL, "1", PARAM_TYPE,
				HttpParamFactory.SEARCH_TYPE_ARTICLE, PARAM_CLIPID, clipId);
	}

	public static List<NameValuePair> buildCounts(String topicIds,
			String sourceIds) {
		return build(PARAM_TOPICIDS, topicIds, PARAM_SOURCEIDS, sourceIds);
	}

	public static List<NameValuePair> buildFeedback(String content) {
		return build(PARAM_CONTENT, content);
	}

	/**
	 * Reads strs as alternating name and value, for example ("a", "1", "b", "", "c", "3") gives
	 * a=1 and c=3, because append drops the empty value. With an odd count or no arguments, the
	 * list comes back empty rather than misaligned. Pair order follows argument order, which every
	 * public builder relies on.
	 */
	private static List<NameValuePair> build(String... strs) {
		int length = strs.length;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (strs != null && length != 0 && length % 2 == 0) {
			for (int i = 0; i < length; i += 2) {
				String name = strs[i];
				String value = strs[i + 1];
				append(params, name, value);
			}
		}
		return params;
	}

	/**
	 * The only filter shared by the builders: a pair is added only when its value is non-null and
	 * non-empty. The name is not checked, and whitespace-only values pass through.
	 */
	private static void append(List<NameValuePair> params, String name1,
			String value1) {
		if (value1 == null || value1.length() <= 0)
			return;
		params.add(new BasicNameValuePair(name1, value1));
	}

	public static List<NameValuePair> buildShareApp(String text, String targets) {
		return build(PARAM_TEXT, text, PARAM_TARGETS, targets);
	}

	/**
	 * Goes through append field by field in the order contribId, clipId, title, text, note, tagId,
	 * so any of them can be missing.
	 */
	public static List<NameValuePair> buildConfirmContrib(String contribId,
			String clipId, String title, String text, String note, String tagId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		append(params, PARAM_CONTRIBID, contribId);
		append(params, PARAM_CLIPID, clipId);
		append(params, PARAM_TITLE, title);
		append(params, PARAM_TEXT, text);
		append(params, PARAM_NOTE, note);
		if (tagId != null && tagId.length() > 0)
			append(params, PARAM_TAG_ID, tagId);
		return params;
	}

	/**
	 * The output order is imageId, text, title, note, clipId, loc, target, card, entry, issueId,
	 * tagId, which is not the argument order; each field is optional.
	 */
	public static List<NameValuePair> buildPostArticle(String text,
			String imageId, String clipId, String title, String note,
			String loc, String target, String card, String tagId, String entry,
			String issueId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(9);
		append(params, PARAM_IMAGE_ID, imageId);
		append(params, PARAM_TEXT, text);
		append(params, PARAM_TITLE, title);
		append(params, PARAM_NOTE, note);
		append(params, PARAM_CLIPID, clipId);
		append(params, PARAM_LOC, loc);
		append(params, PARAM_TARGET, target);
		append(params, PARAM_CARD, card);
		append(params, PARAM_ENTRY, entry);
		append(params, PARAM_ISSUEID, issueId);
		if (tagId != null && tagId.length() > 0) {
			append(params, PARAM_TAG_ID, tagId);
		}
		return params;
	}

	/**
	 * Covers the same fields as buildPostArticle, but tagId follows issueId here and the trade
	 * fields come last under the literal keys salePrice, oldPrice and qualityLevel.
	 */
	public static List<NameValuePair> buildPostSecondHand(String text,
			String imageId, String clipId, String title, String note,
			String loc, String target, String card, String tagId, String entry,
			String issueId, String typeId, String tradeType, String salePrice,
			String oldPrice, String qualityLevel) {
		return build(PARAM_IMAGE_ID, imageId, PARAM_TEXT, text, PARAM_TITLE,
				title, PARAM_NOTE, note, PARAM_CLIPID, clipId, PARAM_LOC, loc,
				PARAM_TARGET, target, PARAM_CARD, card, PARAM_ENTRY, entry,
				PARAM_ISSUEID, issueId, PARAM_TAG_ID, tagId, PARAM_TYPEID,
				typeId, PAREM_TRADETYPE, tradeType, "salePrice", salePrice,
				"oldPrice", oldPrice, "qualityLevel", qualityLevel);
	}

	public static List<NameValuePair> buildEditTextArticle(String itemId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		append(params, PARAM_ITEM_ID, itemId);
		return params;
	}

	/**
	 * Uses append directly, so an edit sends only the fields given as non-empty, after itemId.
	 */
	public static List<NameValuePair> buildUpdateArticle(String itemId,
			String title, String text, String name, String address, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		append(params, PARAM_ITEM_ID, itemId);
		append(params, PARAM_TITLE, title);
		append(params, PARAM_TEXT, text);
		append(params, PARAM_NAME, name);
		append(params, PARAM_ADDRESS, address);
		append(params, PARAM_PHONE, phone);
		return params;
	}

	public static List<NameValuePair> buildDestoryContrib(String contribId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		append(params, PARAM_CONTRIBID, contribId);
		return params;
	}

	/**
	 * entry is fixed at "1013", the same value buildOffsetSize and buildMyLiked send. Here a null
	 * offset is not defaulted and simply drops out.
	 */
	public static List<NameValuePair> buildComment2Me(String offset, String size) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		append(params, PARAM_OFFSET, offset);
		append(params, PARAM_SIZE, size);
		append(params, PARAM_ENTRY, "1013");
		return params;
	}

	/**
	 * Paging here uses the "page" key rather than "offset"; the order is page, size, userId,
	 * entry.
	 */
	public static List<NameValuePair> buildUserComments(String userId,
			String page, String size, String entry) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		append(params, PARAM_PAGE, page);
		append(params, PARAM_SIZE, size);
		append(params, PARAM_USER_ID, userId);
		append(params, PARAM_ENTRY, entry);
		return params;
	}

	/**
	 * Each field is added only when StringUtils.isNotBlank accepts it, in addition to append's own
	 * null-or-empty check.
	 */
	public static List<NameValuePair> buildUserUpdate(String name,
			String avatar) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		if (StringUtils.isNotBlank(name))
			append(params, PARAM_NAME, name);
		if (StringUtils.isNotBlank(avatar))
			append(params, PARAM_AVATAR, avatar);
		return params;
	}

	/**
	 * gender and birth use literal keys. The five-argument overload below also sends regionId
	 * under "region".
	 */
	public static List<NameValuePair> buildUserUpdate(String name,
			String avatar, String gender, String birth) {
		return build(PARAM_NAME, name, PARAM_AVATAR, avatar, "gender",
				gender, "birth", birth);
	}

	public static List<NameValuePair> buildUserUpdate(String name,
			String avatar, String gender, String birth, String regionId) {
		return build(PARAM_NAME, name, PARAM_AVATAR, avatar, "gender",
				gender, "birth", birth, PARAM_REGION, regionId);
	}

	public static List<NameValuePair> buildLogPost(String z, String t) {
		return build(PARAM_LOGPOST_Z, z, PARAM_LOGPOST_T, t);
	}

	/**
	 * isNew is sent under the "new" key, and since comes last, after new.
	 */
	public static List<NameValuePair> buildContribMessage(String offset,
			String size, String since, String isNew) {
		return build(PARAM_OFFSET, offset, PARAM_SIZE, size, PARAM_NEW, isNew,
				PARAM_SINCE, since);
	}

	public static List<NameValuePair> buildUid(String uid) {
		return build(PARAM_UID, uid);
	}

	/**
	 * The time goes out under the "user" key. When StringUtils.isNotBlank rejects it, "1" is sent
	 * instead, so the list always has exactly one pair.
	 */
	public static List<NameValuePair> buildAppCountsRequest(
			String lastChattingTime) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);

		if (StringUtils.isNotBlank(lastChattingTime))
			append(params, PARAM_USER, lastChattingTime);
		else
			append(params, PARAM_USER, "1");

		return params;
	}

	/**
	 * Every user field is optional, but type="2" and v="2" are always appended last. lat and lng
	 * use the short lat and lng keys.
	 */
	public static List<NameValuePair> buildOrderSimply(String name, String tel,
			String qq, String email, String address, String memo,
			String fieldNames, String title, String desc,
			String itemId, String imageId, String clipId, String tagId,
			String openTime, String closeTime, String msg, String pics,
			String lat, String lng) {
		return build(PARAM_NAME, name, PARAM_TEL, tel, PARAM_QQ, qq,
				PARAM_EMAIL, email, PARAM_ADDRESS, address, PARAM_MEMO, memo,
				PARAM_FIELDNAMES, fieldNames, PARAM_TITLE, title,
				PARAM_DESC, desc, PARAM_ITEM_ID, itemId, PARAM_IMAGE_ID,
				imageId, PARAM_CLIPID, clipId, PARAM_TAG_ID, tagId,
				PARAM_OPEN_TIME, openTime, PARAM_CLOSE_TIME, closeTime,
				PARAM_MSG, msg, PARAM_PICS, pics, PARAM_LAT, lat, PARAM_LNG,
				lng, PARAM_TYPE, "2", PARAM_V, "2");
	}

	/**
	 * Sends the location under the single "lbs" key; buildSearchRegion adds only a leading
	 * keyword.
	 */
	public static List<NameValuePair> buildAppIdOffsetSize(String appId,
			String deviceId, String lbs, String offset, String size) {
		return build(PARAM_APPID, appId, PARAM_DEVICEID, deviceId, PARAM_LBS,
				lbs, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildSearchRegion(String keyword,
			String appId, String deviceId, String lbs, String offset,
			String size) {
		return build(PARAM_KEYWORD, keyword, PARAM_APPID, appId, PARAM_DEVICEID,
				deviceId, PARAM_LBS, lbs, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildRegion(String regionId) {
		return build(PARAM_REGION, regionId);
	}

	/**
	 * status is an int and is always sent, for example 0 gives status=0, before the optional
	 * offset.
	 */
	public static List<NameValuePair> buildStatusOffset(int status,
			String offset) {
		return build(PARAM_STATUS, status + "", PARAM_OFFSET, offset);
	}

	/**
	 * total is always sent from its int; startTime is the last field and drops out when it is
	 * empty.
	 */
	public static List<NameValuePair> buildCreateCoupon(String shopItemId,
			String title, String images, String desc, String from, String to,
			int total, String startTime) {
		return build(PARAM_ITEM_ID, shopItemId, PARAM_TITLE, title,
				PARAM_IMAGES, images, PARAM_DESC, desc, PARAM_FROM, from,
				PARAM_TO, to, PARAM_TOTAL, total + "", PARAM_START_TIME, startTime);
	}

	public static List<NameValuePair> buildUpdateCoupon(String couponId,
			String title, String images, String desc, String from, String to,
			int total) {
		return build(PARAM_COUPONID, couponId, PARAM_TITLE, title,
				PARAM_IMAGES, images, PARAM_DESC, desc, PARAM_FROM, from,
				PARAM_TO, to, PARAM_TOTAL, total + "");
	}

	/**
	 * lbs is built only when StringUtils.isNotBlank accepts both coordinates, with longitude
	 * first. For example, lat "30.5" and lng "120.1" give lbs=120.1,30.5. If either is rejected,
	 * lbs stays null and the field is left out while couponId and sec still go.
	 */
	public static List<NameValuePair> buildGetCoupon(String couponId,
			String lat, String lng, String sec) {
		String lbs = null;
		if (StringUtils.isNotBlank(lat) && StringUtils.isNotBlank(lng))
			lbs = lng + "," + lat;
		return build(PARAM_COUPONID, couponId, PARAM_LBS, lbs, PARAM_SEC, sec);

	}

	public static List<NameValuePair> buildCouponId(String couponId) {
		return build(PARAM_COUPONID, couponId);
	}

	public static List<NameValuePair> buildItemIdStatus(String itemId,
			int status) {
		return build(PARAM_ITEM_ID, itemId, PARAM_STATUS, status + "");
	}

	public static List<NameValuePair> buildNum(String num) {
		return build(PARAM_NUM, num);
	}

	public static List<NameValuePair> buildNumSec(String num, String sec) {
		return build(PARAM_NUM, num, PARAM_SEC, sec);
	}

	public static List<NameValuePair> buildSpInfo(String spId) {

		return build(PARAM_ID, spId);
	}

	public static List<NameValuePair> buildTextItemId(String text,
			String itemId) {
		return build(PARAM_TEXT, text, PARAM_ITEM_ID, itemId);
	}

	/**
	 * degree is a string here, unlike the int degrees in buildFile, so an empty degree drops out.
	 */
	public static List<NameValuePair> buildRotate(String id, String degree,
			String newId) {
		return build(PARAM_ID, id, PARAM_DEGREE, degree, PARAM_NEWID, newId);
	}

	public static List<NameValuePair> buildPhone(String phone) {
		return build(PARAM_PHONE, phone);
	}

	/**
	 * code is sent last, after the bank details; each bank field is optional.
	 */
	public static List<NameValuePair> buildAccountSet(String itemId,
			String account, String name, String bankName, String branchName,
			String code) {
		return build(PARAM_ITEM_ID, itemId, PARAM_ACCOUNT, account, PARAM_NAME,
				name, PARAM_BANK_NAME, bankName, PARAM_BRANCH_NAME, branchName,
				PARAM_CODE, code);
	}

	/**
	 * amount is a boxed Float, so a null amount throws a NullPointerException when it is unboxed
	 * for Float.toString. A value such as 12.5 gives amount=12.5, and the field is always present
	 * otherwise.
	 */
	public static List<NameValuePair> buildWithdrawApply(String itemId,
			Float amount, String password) {
		return build(PARAM_ITEM_ID, itemId, PARAM_AMOUNT,
				Float.toString(amount), PARAM_PASSWORD, password);
	}

	public static List<NameValuePair> buildItemIdStatusOffsetSize(
			String itemId, int status, String offset, String size) {
		return build(PARAM_ITEM_ID, itemId, PARAM_STATUS, status + "",
				PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	/**
	 * enable is always sent as "1" or "0".
	 */
	public static List<NameValuePair> buildItemIdEnable(String itemId,
			boolean enable) {
		return build(PARAM_ITEM_ID, itemId, PARAM_ENABLE, enable ? "1" : "0");
	}

	public static List<NameValuePair> buildTypeStatusOffsetSize(String type,
			String status, String offset, String size) {
		return build(PARAM_TYPE, type, PARAM_STATUS, status, PARAM_OFFSET,
				offset, PARAM_SIZE, size);
	}

	/**
	 * productType goes out under the generic "type" key, and nextStatus comes last; the output
	 * order puts paging before order and lbs.
	 */
	public static List<NameValuePair> buildClipOrderLbsOffsetSize(
			String clipId, String order, String lbs, String offset,
			String size, String productType, String nextStatus) {
		return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_SIZE,
				size, PARAM_ORDER, order, PARAM_LBS, lbs, PARAM_TYPE,
				productType, PARAM_NEXT_STATUS, nextStatus);
	}

	public static List<NameValuePair> buildClipGroupOffsetSize(String clipId,
			String status, String offset, String size) {
		return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_SIZE,
				size, PARAM_STATUS, status);
	}

	public static List<NameValuePair> buildGrabListOffsetSize(String type,
			String offset, String size) {
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	/**
	 * deleted=1 is sent only when deleted is true; false maps to null, which append drops, so no
	 * "0" is ever sent. For example, deleted false with all strings empty gives an empty list.
	 */
	public static List<NameValuePair> buildItemIdDeletedOffsetSize(
			String userId, String itemId, boolean deleted, String offset,
			String size, String order, String asc, String type, String status) {
		return build(PARAM_USER_ID, userId, PARAM_ITEM_ID, itemId, PARAM_DELETED,
				deleted ? "1" : null, PARAM_OFFSET, offset, PARAM_SIZE, size,
				PARAM_ORDER, order, PARAM_ASC, asc, PARAM_TYPE, type,
				PARAM_STATUS, status);
	}

	public static List<NameValuePair> buildLikeComment(String commentId,
			int action) {
		return build(PARAM_COMMENT_ID, commentId, PARAM_ACTION, action + "");
	}

	/**
	 * status is derived from isSell, "2" for true and "1" for false, and counts is always "1", so
	 * both appear in every result.
	 */
	public static List<NameValuePair> buildTypeOffsetSizeLbsCounts(String type,
			String offset, String size, String lbs, boolean isSell) {
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_SIZE, size,
				PARAM_LBS, lbs, PARAM_STATUS, isSell ? "2" : "1", PARAM_APP_COUNTS,
				"1");
	}

	public static List<NameValuePair> buildOrderDeliveryGet(String itemId) {
		return build(PARAM_ITEM_ID, itemId);
	}

	/**
	 * deliveryMeta must not be null; its getter results become the self, address, toHome,
	 * minAmount and area values, and any that come back null or empty are left out.
	 */
	public static List<NameValuePair> buildOrderDeliverySet(String itemId,
			OrderDeliveryMeta deliveryMeta) {
		return build(PARAM_ITEM_ID, itemId, PARAM_SELF,
				deliveryMeta.getSelf(), PARAM_ADDRESS,
				deliveryMeta.getAddress(), PARAM_TO_HOME,
				deliveryMeta.getToHome(), PARAM_MIN_AMOUNT,
				deliveryMeta.getMinAmount(), PARAM_AREA,
				deliveryMeta.getArea());
	}

	public static List<NameValuePair> buildOrderRemove(String itemId,
			String withdraw) {
		return build(PARAM_ITEM_ID, itemId, PARAM_WITHDRAW, withdraw);
	}

	/**
	 * amount is always sent from its int, and type is fixed at "1" at the end.
	 */
	public static List<NameValuePair> buildProductIdCodeAmount(
			String productId, String code, int amount) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_CODE, code,
				PARAM_AMOUNT, amount + "", PARAM_TYPE, "1");
	}

	/**
	 * isGroup selects the value of the all field: "6" when true and "4" otherwise.
	 */
	public static List<NameValuePair> buildProductIdAll(String productId,
			boolean isGroup) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_ALL, isGroup ? "6"
				: "4");
	}

	public static List<NameValuePair> buildProductReferGet(String productId,
			String startTime) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_START_TIME, startTime);
	}

	public static List<NameValuePair> buildAccountHistory(String offset,
			String size) {
		return build(PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildPushLog(String type, String data) {
		return build(PARAM_TYPE, type, PARAM_DATA, data);
	}

	public static List<NameValuePair> buildMyGrabGet(String type,
			String offset, String size) {
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	/**
	 * owner, prefix, cmtWords, imageIds, endTime and fee use literal keys; all thirteen fields are
	 * optional and are sent in the listed order.
	 */
	public static List<NameValuePair> buildGrabApply(String owner, String type,
			String title, String prefix, String cmtWords, String phone,
			String memo, String imageIds, String desc, String startTime,
			String endTime, String amount, String fee) {
		return build("owner", owner, PARAM_TYPE, type, PARAM_TITLE, title,
				"prefix", prefix, "cmtWords", cmtWords, PARAM_PHONE,
				phone, PARAM_MEMO, memo, "imageIds", imageIds, PARAM_DESC,
				desc, PARAM_START_TIME, startTime, "endTime", endTime,
				PARAM_AMOUNT, amount, "fee", fee);
	}

	public static List<NameValuePair> buildAgreeUsers(String id, String offset,
			String size) {
		return build(PARAM_ID, id, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	/**
	 * appId is sent under the literal "partnerId" key.
	 */
	public static List<NameValuePair> buildHotKeywords(String appId) {
		return build("partnerId", appId);
	}

	public static List<NameValuePair> buildAdView(String adId, String action) {
		return build(PARAM_ID, adId, PARAM_ACTION, action);
	}

	/**
	 * level is an int and is always sent between parent and app_id.
	 */
	public static List<NameValuePair> buildCategories(String parent, int level,
			String appId) {
		return build(PARAM_PARENT, parent, PARAM_LEVEL, level + "",
				PARAM_APP_ID, appId);
	}

	/**
	 * cur_page, per_page and desc are ints and are always sent, while order goes under the
	 * "sort_order" key and drops out when it is empty.
	 */
	public static List<NameValuePair> buildProviderProducts(String app_id,
			int cur_page, int per_page, String order, int desc) {
		return build(PARAM_APP_ID, app_id, PARAM_CUR_PAGE, cur_page + "",
				PARAM_PER_PAGE, per_page + "", PARAM_SORT_ORDER, order,
				PARAM_DESC, desc + "");
	}

	public static List<NameValuePair> buildProducts(String app_id,
			String product_type, int cur_page, int per_page, String order,
			int desc, String filter) {
		return build(PARAM_APP_ID, app_id, PARAM_PRODUCT_TYPE, product_type,
				PARAM_CUR_PAGE, cur_page + "", PARAM_PER_PAGE, per_page + "",
				PARAM_SORT_ORDER, order, PARAM_DESC, desc + "", PARAM_FILTER,
				filter);
	}

	/**
	 * Location uses the long location_latitude and location_longitude keys; the paging ints are
	 * always present, while the filters are optional.
	 */
	public static List<NameValuePair> buildProviders(String latitude,
			String longitude, String app_id, int cur_page, int per_page,
			String order, int desc, String filter_category, String filter_name) {
		return build(PARAM_LATITUDE, latitude, PARAM_LONGITUDE, longitude,
				PARAM_APP_ID, app_id, PARAM_CUR_PAGE, cur_page + "",
				PARAM_PER_PAGE, per_page + "", PARAM_SORT_ORDER, order,
				PARAM_DESC, desc + "", PARAM_FILTER_CATEGORY, filter_category,
				PARAM_FILTER_NAME, filter_name);
	}

	public static List<NameValuePair> buildProductReviews(int cur_page,
			int per_page, String order, int desc, String filter) {
		return build(PARAM_CUR_PAGE, cur_page + "", PARAM_PER_PAGE, per_page
				+ "", PARAM_SORT_ORDER, order, PARAM_DESC, desc + "",
				PARAM_FILTER, filter);
	}

	/**
	 * providerId is sent under "filter_provider_id" and productId under the snake_case
	 * "product_id" key.
	 */
	public static List<NameValuePair> buildReviews(String providerId,
			String productId, int cur_page, int per_page, String order,
			int desc, String filter) {
		return build(PARAM_FILTER_PROVIDER_ID, providerId, PARAM_PRODUCT_ID_1,
				productId, PARAM_CUR_PAGE, cur_page + "", PARAM_PER_PAGE,
				per_page + "", PARAM_SORT_ORDER, order, PARAM_DESC, desc + "",
				PARAM_FILTER, filter);
	}

	public static List<NameValuePair> buildProvinceRegion(String country_id,
			String zone_id, String city_id) {
		return build(PARAM_COUNTRY_ID, country_id, PARAM_ZONE_ID, zone_id,
				PARAM_CITY_ID, city_id);
	}

	public static List<NameValuePair> buildAddressesStreet(String zone_id,
			String city_id, String region_id) {
		return build(PARAM_ZONE_ID, zone_id, PARAM_CITY_ID, city_id,
				PARAM_REGION_ID, region_id);
	}

	public static List<NameValuePair> buildDeviceId(String device_id) {
		return build(PARAM_DEVICE_ID, device_id);
	}

	public static List<NameValuePair> buildCountryId(String country_id) {
		return build(PARAM_COUNTRY_ID, country_id);
	}

	public static List<NameValuePair> buildListServiceOrders(
			String filter_status, int cur_page, int per_page, String app_id) {
		return build(PARAM_FILTER_STATUS, filter_status, PARAM_CUR_PAGE,
				cur_page + "", PARAM_PER_PAGE, per_page + "", PARAM_APP_ID,
				app_id);
	}

	public static List<NameValuePair> buildApp_Id(String app_id) {

		return build(PARAM_APP_ID, app_id);
	}

	public static List<NameValuePair> buildAttribute(String attribute) {
		return build(PARAM_ATTRIBUTE, attribute);
	}

	/**
	 * Sends the argument under ACCEPT_KEY, the only builder here that uses that key.
	 */
	public static List<NameValuePair> buildAcceptInOrder(String attribute) {
		return build(ACCEPT_KEY, attribute);
	}

	public static List<NameValuePair> buildCurPagePerPage(int cur_page,
			int per_page) {
		return build(PARAM_CUR_PAGE, cur_page + "", PARAM_PER_PAGE, per_page
				+ "");
	}

	public static List<NameValuePair> buildAppidFilterStatusCurPagePerPage(
			String app_id, String filter_status, int cur_page, int per_page) {
		return build(PARAM_APP_ID, app_id, PARAM_FILTER_STATUS, filter_status,
				PARAM_CUR_PAGE, cur_page + "", PARAM_PER_PAGE, per_page + "");
	}

	public static List<NameValuePair> buildMemberCheckPhone(String phone) {
		return build(PARAM_PHONE, phone);
	}

	public static List<NameValuePair> buildOrderIdType(String orderId,
			String type) {
		return build(PARAM_ORDER_ID, orderId, PARAM_TYPE, type);
	}

	/**
	 * Both amounts pass through Float.toString, so they are always present. For example, 10f gives
	 * "10.0" and 0.5f gives "0.5".
	 */
	public static List<NameValuePair> buildPayPay(String orderId, String type,
			String payMethodId, float accountAmount, float payAmount) {
		return build(PARAM_ORDER_ID, orderId, PARAM_TYPE, type,
				PARAM_PAYMETHODID, payMethodId, PARAM_ACCOUNT_AMOUNT,
				Float.toString(accountAmount), PARAM_PAY_AMOUNT,
				Float.toString(payAmount));
	}

	public static List<NameValuePair> buildPayReportPayResult(String orderId,
			String type, String payMethodId, String clientResult) {
		return build(PARAM_ORDER_ID, orderId, PARAM_TYPE, type,
				PARAM_PAYMETHODID, payMethodId, PARAM_CLIENT_RESULT,
				clientResult);
	}

	public static List<NameValuePair> buildSecondHandPortal(String clipId) {
		return build(PARAM_CLIPID, clipId);
	}

	/**
	 * size goes out under "per_page" and offset as an int, and the int filters tradeType, onlyNew,
	 * havePrice, lowestPrice and highestPrice are all always sent, for example 0 gives "0".
	 */
	public static List<NameValuePair> buildSecondHandsGet(String clipId,
			String typeId, String areaId, int tradeType, String orderType,
			int onlyNew, int havePrice, int lowestPrice, int highestPrice,
			int size, int offset) {
		return build(PARAM_CLIPID, "" + clipId, PARAM_TYPEID, "" + typeId,
				PARAM_AREAID, areaId, PAREM_TRADETYPE, tradeType + "",
				PARAM_ORDERTYPE, orderType, PARAM_ONLYNEW, onlyNew + "",
				PARAM_HAVEPRICE, havePrice + "", PARAM_LOWESTPRICE, lowestPrice
						+ "", PARAM_HIGHESTPRICE, highestPrice + "",
				PARAM_PER_PAGE, size + "", PARAM_OFFSET, offset + "");
	}

	/**
	 * Same fields as buildSecondHandsGet, with keyword placed right after clipId.
	 */
	public static List<NameValuePair> buildsearchSecondHands(String keyword,
			String clipId, String typeId, String areaId, int tradeType,
			String orderType, int onlyNew, int havePrice, int lowestPrice,
			int highestPrice, int size, int offset) {
		return build(PARAM_CLIPID, "" + clipId, PARAM_KEYWORD, keyword,
				PARAM_TYPEID, "" + typeId, PARAM_AREAID, areaId,
				PAREM_TRADETYPE, tradeType + "", PARAM_ORDERTYPE, orderType,
				PARAM_ONLYNEW, onlyNew + "", PARAM_HAVEPRICE, havePrice + "",
				PARAM_LOWESTPRICE, lowestPrice + "", PARAM_HIGHESTPRICE,
				highestPrice + "", PARAM_PER_PAGE, size + "", PARAM_OFFSET,
				offset + "");
	}

	public static List<NameValuePair> buildLatLng(String lat, String lng) {
		return build(PARAM_LATITUDE, lat, PARAM_LONGITUDE, lng);
	}

	/**
	 * targetId is sent under the literal "talkWith" key, together with the talkAbout pair.
	 */
	public static List<NameValuePair> buildAddPost(String userId,
			String targetId, String talkAboutId, String talkAboutType) {
		return build(PARAM_USER_ID, userId, "talkWith", targetId,
				"talkAboutId", talkAboutId, "talkAboutType", talkAboutType);
	}

	public static List<NameValuePair> buildGetTalk(String userId,
			String targetId) {
		return build(PARAM_USER_ID, userId, "talkWith", targetId);
	}

	/**
	 * tradeType is a string here and can drop out, while size is an int and is always sent last.
	 */
	public static List<NameValuePair> buildMySecondHand(String userId,
			String tradeType, String offset, int size) {
		return build(PARAM_USER_ID, userId, PAREM_TRADETYPE, tradeType,
				PARAM_OFFSET, offset, PARAM_SIZE, size + "");
	}

}
