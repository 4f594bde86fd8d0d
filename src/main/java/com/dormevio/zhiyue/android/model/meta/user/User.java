/*
 * Holds a user's profile, filled either through the empty constructor and setters or copied field
 * by field from a VoUserMe response. The copy turns integer flags into booleans and replaces the
 * placeholder description with an empty string, and setDesc applies the same rule. isAnonymous,
 * isAdmin and isVip combine a stored flag with a time check in expired(), which compares the
 * seconds elapsed since createTime against expireSeconds, so their answers can change as time
 * passes without any field changing.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.UserMeAdminUrls;
import com.dormevio.zhiyue.android.api.model.meta.UserShareMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable{
	
	/**
	 * Values stored in gender.
	 */
	public static final String VALUE_GENDER_BOY = "1"; // 男孩
	public static final String VALUE_GENDER_GIRL = "2"; // 女孩
	/**
	 * Values stored in nickStatus.
	 */
	public static final int VALUE_NICKSTATUS_NORMAL = 0; // 普通
	public static final int VALUE_NICKSTATUS_ILLEGAL = 1; // 非法
	public static final int VALUE_NICKSTATUS_SPECIAL = 2; // 特殊用户
	String id;
	String name;
	String avatar;
	long createTime;
	boolean anonymous;
	int blockComment;
	int role;
	long expireSeconds;
	int vip;
	Vendors vendors;
	String desc;
	boolean blocked;
	boolean block;
	String phone;
	boolean following;
	PortalRegion region;
	String addr;
	int shop;
	int coupon;

	String weiboId;
	String provider;
	VoScore score;
	int level;
	List<OrderProductMeta> product;

	int nextProduct;
	
	String imToken;
	VoUserSign userSign;
	UserMeAdminUrls adminUrls; // 个人中心相关的url地址
	int nickStatus; //昵称状态 0-普通 1-非法 2-特殊
	String gender;	//性别 (1:男;2:女)
	String birth; //生日
	List<ClipMeta> functions; //个人中心功能模块
	String userLevelName;  //个人级别名字
	String userLevelImage;  //个人级别图像
	UserShareMeta shareUser; //谁分享的我
	
	public User() {
		super();
	}

	/**
	 * userMe must be non-null. anonymous is true only for the value 1, while blocked, block and
	 * following are true for any nonzero value, so getBlocked() returning 2 gives blocked = true.
	 * userSign is not copied here and stays null until setUserSign is called.
	 */
	public User(VoUserMe userMe) {
		super();
		this.id = userMe.getUserId();
		this.name = userMe.getName();
		this.avatar = userMe.getAvatar();
		this.createTime = userMe.getCreateTime();
		this.anonymous = userMe.getAnonymous() == 1;
		this.blockComment = userMe.getBlockComment();
		this.role = userMe.getRole();
		this.expireSeconds = userMe.getExpireSeconds();
		this.vip = userMe.getVip();
		// The Vendors wrapper is built with a back reference to this user.
		this.vendors = userMe.getVendors() == null ? null : new Vendors(userMe.getVendors(), this);
		// The placeholder description is stored as an empty string; any other value, including
		// null, is kept as it is.
		if (StringUtils.equals(userMe.getDesc(), "暂无简介")) {
			this.desc = "";
		} else {
			this.desc = userMe.getDesc();
		}
		this.blocked = userMe.getBlocked() != 0;
		this.block = userMe.getBlock() != 0;
		this.phone = userMe.getPhone();
		this.following = userMe.getFollowing() != 0;
		this.region = userMe.getRegion();
		this.addr = userMe.getAddr();
		this.shop = userMe.getShop();
		this.coupon = userMe.getCoupon();
		this.weiboId = userMe.getWeiboId();
		this.provider = userMe.getProvider();
		this.score = userMe.getScore();
		this.level = userMe.getLevel();
		this.product = userMe.getProduct();
		this.nextProduct = userMe.getNextProduct();
		this.imToken = userMe.getImToken();
		this.adminUrls = userMe.getAdminUrls();
		this.nickStatus = userMe.getNickStatus();
		this.gender = userMe.getGender();
		this.birth = userMe.getBirth();
		this.functions = userMe.getFunctions();
		this.userLevelName = userMe.getUserLevelName();
		this.shareUser = userMe.getShareUser();
		this.userLevelImage = userMe.getUserLevelImage();
	}

	public UserMeAdminUrls getAdminUrls() {
		return adminUrls;
	}

	public void setAdminUrls(UserMeAdminUrls adminUrls) {
		this.adminUrls = adminUrls;
	}

	public PortalRegion getRegion() {
		return region;
	}
	
	public String getRegionName() {
		return region == null ? "": region.getName();
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}

	/**
	 * Values returned by getShop and getCoupon.
	 */
	public static int USER_NOT_CREATED_SHOP = 0;
	public static int USER_HAVE_CREATED_SHOP = 1;
	public static int USER_NOT_VERIFY_COUPON = 0; // 用户没有验证成功任何优惠券信息
	public static int USER_HAVE_VERIFY_COUPON = 1; // 用户已经有验证成功过优惠券信息

	/**
	 * 用户是否创建了商家
	 * 
	 * @return USER_NOT_CREATED_SHOP, USER_HAVE_CREATED_SHOP
	 */
	public int getShop() {
		return shop;
	}

	public void setShop(int shop) {
		this.shop = shop;
	}

	/**
	 * 用户是否扫描过优惠券
	 * 
	 * @return USER_NOT_VERIFY_COUPON , USER_HAVE_VERIFY_COUPON
	 */
	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * True only when avatar is exactly "defaultavatar".
	 */
	public boolean isDefaultAvatar() {
		return StringUtils.isNotBlank(avatar) && StringUtils.equals(avatar, "defaultavatar");
	}

	public long getCreateTime() {
		return createTime;
	}

	public boolean isAnonymous() {
		// Also true once the session has expired, even if the anonymous flag is false; a User made
		// with the empty constructor has createTime 0 and expireSeconds 0, so it reads as
		// anonymous.
		return anonymous || expired();
	}
	
	/**
	 * A user counts as bound when a non-blank phone is stored.
	 */
	public boolean isBinded() {
		return StringUtils.isNotBlank(phone);
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

	public boolean isAdmin() {
		// Role 1 only counts while the session has not expired.
		return role == 1 && !expired();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * An expireSeconds of -1 means the session never expires. Otherwise createTime is treated as
	 * epoch seconds: with createTime 1000, expireSeconds 600 and the current time 1700 s, 700 >
	 * 600 gives expired. An elapsed time exactly equal to expireSeconds is not yet expired.
	 */
	private boolean expired() {
		if (getExpireSeconds() == -1) {
			return false;
		}
		return (System.currentTimeMillis() / 1000) - createTime > getExpireSeconds();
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

	/**
	 * True for any positive nextProduct.
	 */
	public boolean getHaveNextProduct() {
		return nextProduct > 0;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public void setBlockComment(int blockComment) {
		this.blockComment = blockComment;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isFollowing() {
		return following;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		// Same placeholder rule as the constructor, so stored text never holds the placeholder.
		if (StringUtils.equals(desc, "暂无简介")) {
			this.desc = "";
		} else {
			this.desc = desc;
		}
	}

	public Vendors getVendors() {
		return vendors;
	}

	public void setVendors(Vendors vendors) {
		this.vendors = vendors;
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

	@JsonIgnore
	public boolean isVip() {
		return vip == 1 && !expired();
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getImToken() {
		return imToken;
	}

	public void setImToken(String imToken) {
		this.imToken = imToken;
	}

	public VoUserSign getUserSign() {
		return userSign;
	}

	public void setUserSign(VoUserSign userSign) {
		this.userSign = userSign;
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
