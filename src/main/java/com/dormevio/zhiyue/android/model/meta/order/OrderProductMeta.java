/*
 * Models one product with its shop, images, pricing, stock, group-buy and rush-sale settings,
 * reviews, comments and related products. Besides plain accessors it adds derived views: price
 * parsed to a double, type tests for group (2) and rush (1), a groupWanted test, and two methods
 * that turn server countdowns into absolute device-clock times. remainSeconds and endSeconds must
 * be set before reFreshClientStartTime or reFreshClientEndTime runs, since those methods read them
 * together with the clock at call time. relatedProducts nests this same type.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 商品；type 0 普通，1 抢购，2 群购(拼团)；remainSeconds、endSeconds 为距开始、结束的秒数
 */
public class OrderProductMeta implements Serializable {

	String id;
	String productId;
	String itemId; // 商家
	String refId;
	String name;
	String desc;
	/**
	 * price, regularPrice and groupPrice are strings; only price has a parsing helper,
	 * getDoublePrice.
	 */
	String price;
	String regularPrice;
	String imageId;
	ImageInfo imageInfo;
	List<ImageInfo> images;
	/**
	 * type drives the getProductType tests below; any value other than 1 or 2 makes all of them
	 * false.
	 */
	int type;
	int status;
	int stock;
	int distance;
	String pin;
	boolean productEditable;
	boolean productPin;
	boolean sellOut;
	boolean isShareDiscount;
	String deliveryArea;
	int deliveryTime; // 送达所需小时
	Map<String, String> data;
	String groupPrice;
	/**
	 * groupStartTime and groupCloseTime are text while groupStartDateTime is a long; no method
	 * here converts between them or keeps them in step.
	 */
	String groupStartTime;
	String groupCloseTime;
	long groupStartDateTime;
	int groupMinAmount;
	int groupMaxAmount;
	int groupLimit;
	String groupNotice;
	int groupStatus;
	int currentGroupStatus;
	int groupWantAmount;
	int groupSellAmount;
	int groupUnpayAmount;
	/**
	 * Int flag read by checkGroupWanted, which treats only 1 as true.
	 */
	int groupWanted;
	/**
	 * Seconds until start and until end as received; the reFresh methods turn these into
	 * milliseconds on the device clock.
	 */
	long remainSeconds;
	long endSeconds;
	/**
	 * Absolute device-clock times in milliseconds, filled only by the reFresh methods or the
	 * setters; they stay 0 until one of those runs.
	 */
	long clientStartTime;
	long clientEndTime;
	ProductRecommendInfoMeta recommend;
	/**
	 * Holds products of this same type, so serializing a product also walks its related products.
	 */
	List<OrderProductMeta> relatedProducts;
	List<ProductReviewMeta> reviews;
	List<CommentBvo> comments;
	/**
	 * shop and simpleShop are set independently; neither is derived from the other here.
	 */
	OrderItemMeta shop;
	OrderShopInfo simpleShop;
	ProductStat stat;

	/**
	 * Returns 0 for a null price or text that Double.parseDouble rejects; for example "12.50"
	 * gives 12.5 and "abc" gives 0, so a real zero price and bad input look the same.
	 */
	public double getDoublePrice() {
		try {
			return price == null ? 0 : Double.parseDouble(price);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * True only for type 2; combined with the type 1 test in getProductTypeGroupOrRush.
	 */
	public boolean getProductTypeGroup() {
		return type == 2;
	}

	public boolean getProductTypeRush() {
		return type == 1;
	}

	/**
	 * True for type 1 or 2; type 0 and any other value give false.
	 */
	public boolean getProductTypeGroupOrRush() {
		return getProductTypeGroup() || getProductTypeRush();
	}

	/**
	 * Only the value 1 counts; 0, 2 or negative values all read as false.
	 */
	public boolean checkGroupWanted() {
		return groupWanted == 1;
	}

	/**
	 * With remainSeconds 90 and a clock of 1,000,000 ms, clientStartTime becomes 1,090,000.
	 * Calling it again later without a new remainSeconds moves the time forward by the elapsed
	 * interval, so call it right after the countdown arrives. The multiply is done in long because
	 * remainSeconds is long.
	 */
	public void reFreshClientStartTime() {
		this.clientStartTime = remainSeconds * 1000 + System.currentTimeMillis();
	}

	/**
	 * Same conversion for endSeconds: endSeconds 3600 at clock T gives T plus 3,600,000 ms, with
	 * the same rule about calling it once per received countdown.
	 */
	public void reFreshClientEndTime() {
		this.clientEndTime = endSeconds * 1000 + System.currentTimeMillis();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRegularPrice() {
		return regularPrice;
	}

	public void setRegularPrice(String regularPrice) {
		this.regularPrice = regularPrice;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * Plain is-prefixed getters here, unlike the getIs and setIs pair used for isShareDiscount
	 * below.
	 */
	public boolean isProductEditable() {
		return productEditable;
	}

	public void setProductEditable(boolean productEditable) {
		this.productEditable = productEditable;
	}

	public boolean isProductPin() {
		return productPin;
	}

	public void setProductPin(boolean productPin) {
		this.productPin = productPin;
	}

	public boolean isSellOut() {
		return sellOut;
	}

	public void setSellOut(boolean sellOut) {
		this.sellOut = sellOut;
	}

	public boolean getIsShareDiscount() {
		return isShareDiscount;
	}

	public void setIsShareDiscount(boolean isShareDiscount) {
		this.isShareDiscount = isShareDiscount;
	}

	public String getDeliveryArea() {
		return deliveryArea;
	}

	public void setDeliveryArea(String deliveryArea) {
		this.deliveryArea = deliveryArea;
	}

	public int getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(int deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public String getGroupPrice() {
		return groupPrice;
	}

	public void setGroupPrice(String groupPrice) {
		this.groupPrice = groupPrice;
	}

	public String getGroupStartTime() {
		return groupStartTime;
	}

	public void setGroupStartTime(String groupStartTime) {
		this.groupStartTime = groupStartTime;
	}

	public String getGroupCloseTime() {
		return groupCloseTime;
	}

	public void setGroupCloseTime(String groupCloseTime) {
		this.groupCloseTime = groupCloseTime;
	}

	public long getGroupStartDateTime() {
		return groupStartDateTime;
	}

	public void setGroupStartDateTime(long groupStartDateTime) {
		this.groupStartDateTime = groupStartDateTime;
	}

	public int getGroupMinAmount() {
		return groupMinAmount;
	}

	public void setGroupMinAmount(int groupMinAmount) {
		this.groupMinAmount = groupMinAmount;
	}

	public int getGroupMaxAmount() {
		return groupMaxAmount;
	}

	public void setGroupMaxAmount(int groupMaxAmount) {
		this.groupMaxAmount = groupMaxAmount;
	}

	public int getGroupLimit() {
		return groupLimit;
	}

	public void setGroupLimit(int groupLimit) {
		this.groupLimit = groupLimit;
	}

	public String getGroupNotice() {
		return groupNotice;
	}

	public void setGroupNotice(String groupNotice) {
		this.groupNotice = groupNotice;
	}

	public int getGroupStatus() {
		return groupStatus;
	}

	public void setGroupStatus(int groupStatus) {
		this.groupStatus = groupStatus;
	}

	public int getCurrentGroupStatus() {
		return currentGroupStatus;
	}

	public void setCurrentGroupStatus(int currentGroupStatus) {
		this.currentGroupStatus = currentGroupStatus;
	}

	public int getGroupWantAmount() {
		return groupWantAmount;
	}

	public void setGroupWantAmount(int groupWantAmount) {
		this.groupWantAmount = groupWantAmount;
	}

	public int getGroupSellAmount() {
		return groupSellAmount;
	}

	public void setGroupSellAmount(int groupSellAmount) {
		this.groupSellAmount = groupSellAmount;
	}

	public int getGroupUnpayAmount() {
		return groupUnpayAmount;
	}

	public void setGroupUnpayAmount(int groupUnpayAmount) {
		this.groupUnpayAmount = groupUnpayAmount;
	}

	public int getGroupWanted() {
		return groupWanted;
	}

	public void setGroupWanted(int groupWanted) {
		this.groupWanted = groupWanted;
	}

	public long getRemainSeconds() {
		return remainSeconds;
	}

	public void setRemainSeconds(long remainSeconds) {
		this.remainSeconds = remainSeconds;
	}

	public long getEndSeconds() {
		return endSeconds;
	}

	public void setEndSeconds(long endSeconds) {
		this.endSeconds = endSeconds;
	}

	public long getClientStartTime() {
		return clientStartTime;
	}

	public void setClientStartTime(long clientStartTime) {
		this.clientStartTime = clientStartTime;
	}

	public long getClientEndTime() {
		return clientEndTime;
	}

	public void setClientEndTime(long clientEndTime) {
		this.clientEndTime = clientEndTime;
	}

	public ProductRecommendInfoMeta getRecommend() {
		return recommend;
	}

	public void setRecommend(ProductRecommendInfoMeta recommend) {
		this.recommend = recommend;
	}

	public List<OrderProductMeta> getRelatedProducts() {
		return relatedProducts;
	}

	public void setRelatedProducts(List<OrderProductMeta> relatedProducts) {
		this.relatedProducts = relatedProducts;
	}

	public List<ProductReviewMeta> getReviews() {
		return reviews;
	}

	public void setReviews(List<ProductReviewMeta> reviews) {
		this.reviews = reviews;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}

	public OrderItemMeta getShop() {
		return shop;
	}

	public void setShop(OrderItemMeta shop) {
		this.shop = shop;
	}

	public OrderShopInfo getSimpleShop() {
		return simpleShop;
	}

	public void setSimpleShop(OrderShopInfo simpleShop) {
		this.simpleShop = simpleShop;
	}

	public ProductStat getStat() {
		return stat;
	}

	public void setStat(ProductStat stat) {
		this.stat = stat;
	}

	/**
	 * 商品的销量、评分、评论
	 */
	public static class ProductStat implements Serializable {

		int total; // 销量
		int finishTotal; // 成交量
		/**
		 * rate is kept as text; reviews and comments here are counts, unlike the lists with the
		 * same names on the outer product.
		 */
		String rate;
		int reviews;
		int comments;

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public int getFinishTotal() {
			return finishTotal;
		}

		public void setFinishTotal(int finishTotal) {
			this.finishTotal = finishTotal;
		}

		public String getRate() {
			return rate;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}

		public int getReviews() {
			return reviews;
		}

		public void setReviews(int reviews) {
			this.reviews = reviews;
		}

		public int getComments() {
			return comments;
		}

		public void setComments(int comments) {
			this.comments = comments;
		}
	}
}
