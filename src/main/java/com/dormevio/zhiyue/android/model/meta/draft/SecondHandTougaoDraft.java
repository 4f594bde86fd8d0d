/*
 * Extends the contribution draft with the details of a second-hand listing: trade direction,
 * category and subcategory ids and names, sale and original prices, a free flag, and a condition
 * level with its description. The constructor hands time, text, upload state, target and entry to
 * TougaoDraft, passing null for its last argument, then stores the trade type and sets the
 * notification label to "二手". Every listing detail other than tradeType starts null or false and
 * is filled through the setters.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 二手转让、求购的草稿
 */
public class SecondHandTougaoDraft extends TougaoDraft {

	/**
	 * A plain int; values other than 0 and 1 are stored unchanged.
	 */
	int tradeType; // 0 转让 1 求购
	String parentTypeId; // 分类
	String typeId; // 子分类
	String typeName;
	String subTypeName;
	/**
	 * Prices stay strings exactly as given; nothing here parses them or ties them to the free
	 * flag.
	 */
	String salePrice;
	String oldPrice;
	boolean free;
	/**
	 * The level and its description are separate strings, so setting one leaves the other
	 * untouched.
	 */
	String qualityLevel; // 成色
	String qualityLevelDesc;

	public SecondHandTougaoDraft() {
	}

	public SecondHandTougaoDraft(long post_time, String postText, UploadStat uploadStat, String target,
			int tradeType, String entry) {
		super(post_time, postText, uploadStat, target, entry, null);
		this.tradeType = tradeType;
		this.name = "二手";
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public String getParentTypeId() {
		return parentTypeId;
	}

	public void setParentTypeId(String parentTypeId) {
		this.parentTypeId = parentTypeId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public String getQualityLevel() {
		return qualityLevel;
	}

	public void setQualityLevel(String qualityLevel) {
		this.qualityLevel = qualityLevel;
	}

	public String getQualityLevelDesc() {
		return qualityLevelDesc;
	}

	public void setQualityLevelDesc(String qualityLevelDesc) {
		this.qualityLevelDesc = qualityLevelDesc;
	}
}
