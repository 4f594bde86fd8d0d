/*
 * Carries one user's account profile as a Serializable bean: identity strings, timestamps,
 * counters, integer flags, nested stat, region, score and share objects, and lists of clip, vendor
 * and product entries. Callers fill and read it only through the paired getters and setters, and
 * these share no state beyond the fields themselves. setDesc is the one setter with logic: it
 * blanks a fixed placeholder description. Java serialization of an instance also needs every
 * non-null nested object and list element to be serializable.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class VoUserMe implements Serializable {

	String userId;
	String name;
	String avatar;
	String provider;
	/**
	 * createTime and expireSeconds are stored and returned unchanged; nothing here converts units
	 * or checks expiry against the clock.
	 */
	long createTime;
	long expireSeconds;
	VoUserStat stat;
	/**
	 * shop and following are set to zero explicitly, which matches the default every other int
	 * field already gets.
	 */
	int shop = 0;
	int following = 0;
	/**
	 * region, stat, score, adminUrls and shareUser are nested objects held by reference and read
	 * back as null until set.
	 */
	PortalRegion region;
	String phone;
	String desc;
	/**
	 * The flag-like fields here and below (block, blocked, vip, anonymous, blockComment, role and
	 * others) are raw int codes; this class gives no value a meaning, so callers decide how to
	 * read them.
	 */
	int block;
	int blocked;
	String weiboId;
	int audio;
	String addr;
	int role;
	int coupon;
	int anonymous;
	int vip;
	int blockComment;
	/**
	 * Every list setter keeps the caller's list object itself, and every list getter returns that
	 * same object, so edits made through either side show in this instance; a list never set reads
	 * back as null.
	 */
	List<ClipMeta> navi;
	List<VoVendor> vendors;
	VoScore score;
	int level;
	String appId;
	int nextProduct;
	String imToken;
	UserMeAdminUrls adminUrls;// 管理
	List<OrderProductMeta> product;
	String gender;
	String birth;
	int nickStatus;
	List<ClipMeta> functions;
	String userLevelName;
	String userLevelImage;
	UserShareMeta shareUser;

	/**
	 * Leaves references null and numbers zero until setters run.
	 */
	public VoUserMe() {
	}

	public PortalRegion getRegion() {
		return region;
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}

	public int getShop() {
		return shop;
	}

	public void setShop(int shop) {
		this.shop = shop;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		// The fixed placeholder text is never stored: setDesc("暂无简介") leaves desc as "", so
		// getDesc() returns the empty string, while any other argument, for example "hello", is
		// kept exactly as passed.
		if (StringUtils.equals(desc, "暂无简介")) {
			this.desc = "";
		} else {
			this.desc = desc;
		}
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public long getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(long expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public List<VoVendor> getVendors() {
		return vendors;
	}

	public void setVendors(List<VoVendor> vendors) {
		this.vendors = vendors;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public VoUserStat getStat() {
		return stat;
	}

	public void setStat(VoUserStat stat) {
		this.stat = stat;
	}

	public int getAudio() {
		return audio;
	}

	public void setAudio(int audio) {
		this.audio = audio;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public void setBlockComment(int blockComment) {
		this.blockComment = blockComment;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public List<ClipMeta> getNavi() {
		return navi;
	}

	public void setNavi(List<ClipMeta> navi) {
		this.navi = navi;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public VoScore getScore() {
		return score;
	}

	public void setScore(VoScore score) {
		this.score = score;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public List<OrderProductMeta> getProduct() {
		return product;
	}

	public void setProduct(List<OrderProductMeta> product) {
		this.product = product;
	}

	public int getNextProduct() {
		return nextProduct;
	}

	public void setNextProduct(int nextProduct) {
		this.nextProduct = nextProduct;
	}

	public String getImToken() {
		return imToken;
	}

	public void setImToken(String imToken) {
		this.imToken = imToken;
	}

	public UserMeAdminUrls getAdminUrls() {
		return adminUrls;
	}

	public void setAdminUrls(UserMeAdminUrls adminUrls) {
		this.adminUrls = adminUrls;
	}

	public int getNickStatus() {
		return nickStatus;
	}

	public void setNickStatus(int nickStatus) {
		this.nickStatus = nickStatus;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public List<ClipMeta> getFunctions() {
		return functions;
	}

	public void setFunctions(List<ClipMeta> functions) {
		this.functions = functions;
	}

	public String getUserLevelName() {
		return userLevelName;
	}

	public void setUserLevelName(String userLevelName) {
		this.userLevelName = userLevelName;
	}

	public String getUserLevelImage() {
		return userLevelImage;
	}

	public void setUserLevelImage(String userLevelImage) {
		this.userLevelImage = userLevelImage;
	}

	public UserShareMeta getShareUser() {
		return shareUser;
	}

	public void setShareUser(UserShareMeta shareUser) {
		this.shareUser = shareUser;
	}
}
