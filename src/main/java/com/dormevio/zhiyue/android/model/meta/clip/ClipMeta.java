/*
 * Describes one column entry with display fields, tags and a string params map, and turns its
 * stored integer codes into meaning. type is read as a ColumnType by ordinal position, sub as a
 * SubType through an explicit switch, and params keys as flags compared against fixed strings.
 * equals compares almost every field, with tags compared as an unordered collection through
 * Tag.equals, while hashCode uses only three of the compared ints so the two stay consistent.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

// t1	细分条目 ID type desc	string	细分条目编号 细分条目类型 描述
public class ClipMeta implements Serializable {

	// 精选
	public static final String USER_FEED_ID = "1001";

	// 投稿
	public static final String CONTRIB = "1003";

	// 搜索
	public static final String SEARCH = "1004";

	// 群聊
	public static final String CHATTING = "1005";

	// 私信
	public static final String PRIVATE_ID = "1010";

	// 我的二维码
	public static final String VIP_CENTER_MY_QR = "1035";
	// vip中心-邀请 vip center invite
	public static final String VIP_CENTER_INVITE = "1032";
	// vip中心-我的抢单 vip center my grab order
	public static final String VIP_CENTER_MY_GRAB = "1033";
	// vip中心-我的更多 vip center my more service
	public static final String VIP_CENTER_MY_MORE = "1034";

	//vip中心-分享app
	public static final String VIP_CENTER_SHARE_APP = "1019";
	//vip中心-我的订单
	public static final String VIP_CENTER_MY_ORDER = "1029";

	//vip中心-钱包
	public static final String VIP_CENTER_MY_WALLET = "1030";

	//vip中心-服务中心
	public static final String VIP_CENTER_MY_SERVICE = "1031";

	// 个人中心
	public static final String USER_CENTER = "1013";

	// 地区集合条目type
	public static final String REGION_COLLECTION = "1028";

	public static final int TEMPLATE_PLUGIN_BROWSER_FULL_GREEN = 1;

	//淘宝 1009
	public static final String TAOGAO = "1009";

	/**
	 * getColumnType indexes values() by the stored type, so each position is its code: normal is
	 * 0, feed 2, vip_center_secondHand 36, and max (37) is an end marker; inserting or reordering
	 * constants changes what stored codes mean.
	 */
	public enum ColumnType {
		normal, // 普通栏目
		plugin, // 插件方式栏目
		feed, // 精选
		user, // 最新
		contrib, // 贡献
		search, // 搜索
		chatting, // 群聊
		splitter, // 分割线
		cover, // 编辑封面
		coverHistory, // 编辑时，显示历史封面
		post, // 发文
		privated, // 私信
		article, // 文章
		setting, // 设置
		usercenter,// 个人中心
		publish, // 发布页面
		qr, // 我的二维码
		order, // 来单，商圈来单、电商来单，订单管理
		square, // 商圈
		sp, // 商圈 精品推荐
		shareApp, // 下载好友圈App
		street, // 电商Tab
		newProduct, // 新品上市
		group, // 圈子
		yuliu, // 预留
		grab,
		points,
		servicearound,
		yuliu28,
		yuliu29,
		vip_center_order,//vip中心-我的订单
		vip_center_wallet,//vip中心-钱包
		vip_center_service,//vip中心-生活服务
		vip_center_invite,//vip中心-邀请好友
		vip_center_grab,//vip中心-我的抢单
		vip_center_more,//vip中心-我的更多
				vip_center_secondHand,
		max,
	}

	/**
	 * Positions line up with the sub codes handled by toSubType, with MAX standing for any unknown
	 * code.
	 */
	public static enum SubType {
		NO_SUB, // 0无，表示点击无反应
		ORDER, // 1来单 订单管理
		SP, // 2精品推荐
		COUPON, // 3优惠券
		PRODUCT, // 4 商品详情
		NEW_PRODUCT, // 5新品上市
		GROUP, // 6拼团须知
		CHATTING_GROUP, // 7圈子

		MAX;
	}

	// IMAGE VARCHAR(256) NOT NULL, -- 前端栏目图标
	String image;

	// CLIP_DESC VARCHAR(256), -- 前端栏目描述
	String desc;

	// VIP_ClIP_ID BIGINT NOT NULL, -- 细分条目编号
	String itemId;

	// SUBPART_NAME VARCHAR(256) NOT NULL, -- 细分条目名称
	String name;

	// TYPE INT NOT NULL, -- ColumnType
	int type;

	// SHOW_ORDER INT NOT NULL, -- 显示次序
	int showOrder;

	// EDITABLE INT NOT NULL, -- 先客户固定
	int editable;

	// TEMPLATE_ID INT NOT NULL, -- 模板id
	int template;

	// BG VARCHAR(256) NOT NULL, -- 前端背景图
	String bg;

	// SHOW_TYPE INT, -- 栏目样式
	int showType;

	// STD_ICON VARCHAR(256), -- 标准图标,导航显示的图标
	String icon;

	// ROLE int 占用 01 角色
	int role;

	// ISNEW int 占用 1 2
	int isNew;

	// sp该条目是否被关注 0未关注 1已关注
	int following;

	// 贡献 0 默认 1此栏目显示贡献条
	int contrib;
	// 0个人中心 || 来单 1商品档口
	int sub;

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * getIsNew and getNew read the same isNew field, and setIsNew and setNew both write it.
	 */
	public int getIsNew() {
		return this.isNew;
	}

	public void setIsNew(int newImg) {
		this.isNew = newImg;
	}

	public void setContrib(int contrib) {
		this.contrib = contrib;
	}
	public void setSub(int sub) {
		this.sub = sub;
	}

	public int getSub() {
		return sub;
	}

	/**
	 * An explicit switch rather than values()[sub], so out-of-range input cannot throw: 3 gives
	 * COUPON, while 8 or -1 give MAX.
	 */
	public static SubType toSubType(int sub) {
		SubType result;
		switch (sub) {
			case 0:
				result = SubType.NO_SUB;
				break;
			case 1:
				result = SubType.ORDER;
				break;
			case 2:
				result = SubType.SP;
				break;
			case 3:
				result = SubType.COUPON;
				break;
			case 4:
				result = SubType.PRODUCT;
				break;
			case 5:
				result = SubType.NEW_PRODUCT;
				break;
			case 6:
				result = SubType.GROUP;
				break;
			case 7:
				result = SubType.CHATTING_GROUP;
				break;
			default:
				result = SubType.MAX;
				break;

		}
		return result;
	}

	// zy_vip_clip_tags
	List<Tag> tags;

	/**
	 * Flag values read by isLbs, isNoneAll and the two streetType checks; a null map makes each of
	 * those checks return false.
	 */
	Map<String, String> params;

	// TAGS XLJ_TAGS,
	public static class Tag implements Serializable {

		/**
		 * Two tags are equal when both id and name match, nulls matching nulls; icon is ignored,
		 * and tagsEqual relies on this through a HashSet.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result;
			if (this == obj)
				result = true;
			else if (obj == null || getClass() != obj.getClass())
				result = false;
			else {
				Tag tag = (Tag) obj;

				if (id != null ? !id.equals(tag.id) : tag.id != null)
					result = false;
				else
					result = !(name != null ? !name.equals(tag.name) : tag.name != null);
			}

			return result;
		}

		@Override
		public int hashCode() {
			// Combines the same two fields as equals, so equal tags land in the same HashSet
			// bucket.
			int result = id != null ? id.hashCode() : 0;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			return result;
		}

		// 标签内编号 编号用于动态标签的关联
		private String id;

		// 标签名
		private String name;

		private String icon;

		public Tag() {
		}

		public Tag(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Compares fields one by one against the other clip's getters, stopping at the first
		// difference; itemId goes through getId, tags through tagsEqual, and params is not
		// compared.
		ClipMeta that = (ClipMeta) obj;

		return (StringUtils.equals(this.itemId, that.getId()) //
				&& StringUtils.equals(this.name, that.getName())//
				&& StringUtils.equals(this.image, that.getImage())//
				&& this.type == that.getType()//
				&& this.showOrder == that.getShowOrder()//
				&& this.editable == that.getEditable()//
				&& this.template == that.getTemplate()//
				&& StringUtils.equals(this.desc, that.getDesc())//
				&& StringUtils.equals(this.bg, that.getBg())//
				&& this.showType == that.getShowType()//
				&& StringUtils.equals(this.icon, that.getIcon())//
				&& this.role == that.getRole()//
				&& this.isNew == that.getNew()//
				&& tagsEqual(that)//
				&& StringUtils.equals(this.url, that.getUrl())//
				&& this.hpos == that.getHpos()//
				&& StringUtils.equals(this.htext, that.getHtext())//
				&& this.following == that.getFollowing()//
				&& this.contrib == that.getContrib()//
				&& this.sub == that.sub//
				&& this.lnkPos == that.getLnkPos()//
		);
	}

	@Override
	public int hashCode() {
		// Built only from int fields that equals compares directly, so equal clips hash alike.
		int result = type;
		result = 31 * result + showOrder;
		result = 31 * result + template;
		return result;
	}

	/**
	 * Both null counts as equal; otherwise sizes must match and each of this clip's tags must be
	 * found in a set built from the other's, so order is ignored: [A, B] equals [B, A].
	 */
	private boolean tagsEqual(ClipMeta that) {
		final List<ClipMeta.Tag> thatTags = that.getTags();

		if (this.tags == null) {
			if (thatTags != null) {
				return false;
			}
		} else {
			if (thatTags == null || thatTags.size() != this.tags.size()) {
				return false;
			} else {
				// Set lookup goes through Tag.hashCode and equals, which use id and name only.
				final HashSet<Tag> thatTagSet = new HashSet<Tag>(thatTags.size());
				thatTagSet.addAll(thatTags);
				for (Tag tag : this.tags) {
					if (!thatTagSet.contains(tag)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 如果返回true，则是用户栏目类型，需要待编辑状态。
	 * @param columnType columnType
	 * @return boolean
	 */
	public static boolean userDefinedType(ColumnType columnType) {
		// Only the eight types listed return false; every other constant, max included, returns
		// true.
		switch (columnType) {
			case feed:
			case user:
			case contrib:
			case chatting:
			case post:
			case order:
			case sp:
			case shareApp:
				return false;
			default:
				return true;
		}
	}

	public ClipMeta() {
	}

	/**
	 * Sets only id, name and image; every int field starts at zero and the other references at
	 * null.
	 */
	public ClipMeta(String itemId, String name, String image) {
		this.itemId = itemId;
		this.name = name;
		this.image = image;
	}

	public int getContrib() {
		return contrib;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	// hpos 徽标位置（0无徽标 1左上角 2左下角 3右上角 4右下角）
	int hpos;
	// htext 徽标文本（最多五个文字）
	String htext;

	public int getHpos() {
		return this.hpos;
	}

	public void setHpos(int hpos) {
		this.hpos = hpos;
	}

	public String getHtext() {
		return this.htext;
	}

	public void setHtext(String htext) {
		this.htext = htext;
	}

	String url;

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tag) {
		this.tags = tag;
	}

	public int getNew() {
		return isNew;
	}

	public void setNew(int aNew) {
		this.isNew = aNew;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getIcon() {
		return icon;
	}
	public int getShowType() {
		return this.showType;
	}
	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Reads the same field as getItemId; setId and setItemId both write itemId.
	 */
	public String getId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public void setId(String id) {
		this.itemId = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	int lnkPos;

	public int getLnkPos() {
		return lnkPos;
	}

	public void setLnkPos(int lnkPos) {
		this.lnkPos = lnkPos;
	}

	/**
	 * These sub codes match toSubType: 1 is ORDER, 3 COUPON and 4 PRODUCT.
	 */
	public boolean isShop() {
		return sub == 1;
	}
	public boolean isCoupon() {
		return sub == 3;
	}
	public boolean isProduct() {
		return sub == 4;
	}

	/**
	 * Only the exact string "1" counts; a missing key, "true" or "01" all give false.
	 */
	public boolean isLbs() {
		if (params == null)
			return false;

		return "1".equals(params.get("lbs"));
	}

	/**
	 * Also gates getFirstTag.
	 */
	public boolean isNoneAll() {
		if (params == null)
			return false;

		return "1".equals(params.get("noneAll"));
	}
	/**
	 * 是否为电商类型
	 * @return boolean
	 */
	public boolean isProductSelected() {
		// streetType "1" here and "2" in isProductGroup are separate values, so at most one of the
		// two checks is true.
		if (params == null)
			return false;

		return "1".equals(params.get("streetType"));
	}
	/**
	 * 是否是拼团类型
	 * @return boolean
	 */
	public boolean isProductGroup() {
		if (params == null)
			return false;

		return "2".equals(params.get("streetType"));
	}

	/**
	 * Returns the first tag's id only when the noneAll flag is set and tags is non-empty;
	 * otherwise null.
	 */
	public String getFirstTag() {
		String tagId = null;
		if (isNoneAll() && this.tags != null && this.tags.size() > 0)
			tagId = this.tags.get(0).getId();

		return tagId;
	}

	/**
	 * A type at or beyond max's ordinal, 37, yields null instead of an index error; type 2 gives
	 * feed.
	 */
	public ColumnType getColumnType() {
		return this.type >= ColumnType.max.ordinal() ? null : ColumnType.values()[this.type];
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
