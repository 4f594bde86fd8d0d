/*
 * Gathers a shop's title, memo, owner details, location, opening hours, icon and picture drafts
 * into one serializable object for preview and editing. It is built either field by field through
 * the long constructor or from a server shop object. In the second case values are copied over,
 * images are wrapped as ImageDraftImpl drafts and the source is kept in meta. After construction
 * every field is a plain getter and setter with no checks or syncing, so editing a field here does
 * not change meta.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览、编辑店铺时的店铺信息
 */
public class OrderShopInfo implements Serializable {

	/**
	 * When built from a server shop, this holds that shop's item id.
	 */
	String orderId;
	String orderTitle;
	String orderMemo;
	long createTime;
	long updateTime;
	String clipName;
	String tagName;
	String ownerId;
	String ownerName;
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;
	String ownerAvatar;
	String ownerMemo;
	boolean canMessage;
	/**
	 * icon and pics hold ImageDraftImpl drafts; the server-shop constructor wraps an image id and
	 * ImageInfo entries into this type.
	 */
	ImageDraftImpl icon;
	String lat;
	String lng;
	String shopHoursBegin;
	String shopHoursEnd;
	List<ImageDraftImpl> pics;
	/**
	 * Set only by the server-shop constructor or setMeta; the field-by-field constructor leaves it
	 * null.
	 */
	OrderItemMeta meta;

	public OrderShopInfo() {
	}

	/**
	 * Copies each argument as given with no checks; ownerAvatar and meta are not parameters and
	 * stay null, and pics is stored by reference.
	 */
	public OrderShopInfo(String orderId, String orderTitle, String orderMemo, long createTime, long updateTime,
			String clipName, String tagName, String ownerId, String ownerName, String ownerNickName, String ownerPhone,
			String ownerAddress, String ownerMemo, boolean canMessage, ImageDraftImpl icon, String lat, String lng,
			String shopHoursBegin, String shopHoursEnd, List<ImageDraftImpl> pics) {
		this.orderId = orderId;
		this.orderTitle = orderTitle;
		this.orderMemo = orderMemo;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.clipName = clipName;
		this.tagName = tagName;
		this.ownerId = ownerId;
		this.ownerName = ownerName;
		this.ownerNickName = ownerNickName;
		this.ownerPhone = ownerPhone;
		this.ownerAddress = ownerAddress;
		this.ownerMemo = ownerMemo;
		this.canMessage = canMessage;
		this.icon = icon;
		this.lat = lat;
		this.lng = lng;
		this.shopHoursBegin = shopHoursBegin;
		this.shopHoursEnd = shopHoursEnd;
		this.pics = pics;
	}

	/**
	 * 由服务器的店铺生成
	 */
	public OrderShopInfo(OrderItemMeta meta) {
		// Keeps the source object, so fields not copied below, such as the full params map, stay
		// reachable through getMeta.
		this.meta = meta;
		// meta must be non-null, because the reads below call its methods directly and would throw
		// NullPointerException.
		this.orderId = meta.getItemId();
		this.orderTitle = meta.getTitle();
		this.orderMemo = meta.getMemo();
		// updateTime, clipName and tagName are not filled from the source, so they stay 0 or null.
		this.createTime = meta.getCreateTime();
		// The owner's id, name and nickname come from three different getters: getOwnerUserId,
		// getOwnerName and getOwnerUserName.
		this.ownerId = meta.getOwnerUserId();
		this.ownerName = meta.getOwnerName();
		this.ownerNickName = meta.getOwnerUserName();
		this.ownerPhone = meta.getOwnerTel();
		this.ownerAddress = meta.getOwnerAddress();
		this.ownerAvatar = meta.getOwnerAvatar();
		// Takes the memo key from the params map, giving null when the map is missing or lacks
		// that key.
		this.ownerMemo = meta.getParams() == null ? null : meta.getParams().get("memo");
		this.canMessage = meta.canMessage();
		// No icon draft is made when StringUtils.isBlank reports the image id blank; otherwise the
		// id is wrapped with false as the second argument.
		this.icon = StringUtils.isBlank(meta.getImageId()) ? null : new ImageDraftImpl(meta.getImageId(), false);
		this.lat = meta.getLat();
		this.lng = meta.getLng();
		// Opening and closing times map onto shopHoursBegin and shopHoursEnd as raw strings.
		this.shopHoursBegin = meta.getOpenTime();
		this.shopHoursEnd = meta.getCloseTime();
		// pics is always a fresh list, left empty when the shop has no images, so after this
		// constructor callers can iterate it without a null check.
		this.pics = new ArrayList<ImageDraftImpl>();
		if (meta.getImages() != null) {
			for (ImageInfo image : meta.getImages()) {
				// Each ImageInfo becomes its own draft, in the source order.
				pics.add(new ImageDraftImpl(image));
			}
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getOrderMemo() {
		return orderMemo;
	}

	public void setOrderMemo(String orderMemo) {
		this.orderMemo = orderMemo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getClipName() {
		return clipName;
	}

	public void setClipName(String clipName) {
		this.clipName = clipName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerNickName() {
		return ownerNickName;
	}

	public void setOwnerNickName(String ownerNickName) {
		this.ownerNickName = ownerNickName;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public void setOwnerPhone(String ownerPhone) {
		this.ownerPhone = ownerPhone;
	}

	public String getOwnerAddress() {
		return ownerAddress;
	}

	public void setOwnerAddress(String ownerAddress) {
		this.ownerAddress = ownerAddress;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public String getOwnerMemo() {
		return ownerMemo;
	}

	public void setOwnerMemo(String ownerMemo) {
		this.ownerMemo = ownerMemo;
	}

	public boolean isCanMessage() {
		return canMessage;
	}

	public void setCanMessage(boolean canMessage) {
		this.canMessage = canMessage;
	}

	public ImageDraftImpl getIcon() {
		return icon;
	}

	public void setIcon(ImageDraftImpl icon) {
		this.icon = icon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getShopHoursBegin() {
		return shopHoursBegin;
	}

	public void setShopHoursBegin(String shopHoursBegin) {
		this.shopHoursBegin = shopHoursBegin;
	}

	public String getShopHoursEnd() {
		return shopHoursEnd;
	}

	public void setShopHoursEnd(String shopHoursEnd) {
		this.shopHoursEnd = shopHoursEnd;
	}

	public List<ImageDraftImpl> getPics() {
		return pics;
	}

	public void setPics(List<ImageDraftImpl> pics) {
		this.pics = pics;
	}

	public OrderItemMeta getMeta() {
		return meta;
	}

	public void setMeta(OrderItemMeta meta) {
		this.meta = meta;
	}
}
