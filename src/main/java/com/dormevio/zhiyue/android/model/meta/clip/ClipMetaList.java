/*
 * Sorts a list of menu clips into navigation groups and answers lookups over the result. The
 * constructor walks the input once and drops clips that have no column type or whose sub type maps
 * to MAX. For each kept clip it records the chatting and contrib titles and the contrib and
 * service-provider flags, and indexes the clip by id in clipMap. It then routes the clip into the
 * main list (the object itself), fixClip, moreClip or fixCollectionClip, depending on the two mode
 * flags. The later getters read those lists or clipMap, and equals/hashCode compare two built
 * menus by list sizes and membership.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ClipMetaList extends ArrayList<ClipMeta> {

	private ArrayList<ClipMeta> moreClip = new ArrayList<ClipMeta>(); // 更多模块列表
	private ArrayList<ClipMeta> fixClip = new ArrayList<ClipMeta>(); // 固定导航列表
	Map<String, ClipMeta> groupClips;

	private Map<String, ClipMeta> clipMap = new HashMap<String, ClipMeta>();// 所有模块列表
	private boolean forbidContrib = true;
	private String contribTitle; // contrib模块的名称
	private String chattingTitle; // chatting模块的名称
	
	private LinkedList<ClipMeta> fixCollectionClip = new LinkedList<ClipMeta>(); // 顶部FIX的collection模块

	private boolean enableServiceProvider = false;

	/**
	 * forAdvertisementPopup is tested first, so when both flags are true the popup routing wins
	 * and isActionBarPagerType is ignored.
	 */
	public ClipMetaList(List<ClipMeta> clips, boolean forAdvertisementPopup, boolean isActionBarPagerType) {
		int size = clips.size();

		for (int i = 0; i < size; i++) {
			ClipMeta clip = clips.get(i);

			ClipMeta.ColumnType type = clip.getColumnType();
			// Skipped clips never reach clipMap, so getClip and getClipName cannot find them
			// either.
			if (type == null) {
				continue;
			}

			ClipMeta.SubType subType = ClipMeta.toSubType(clip.getSub());
			if (subType == ClipMeta.SubType.MAX) {
				continue;
			}

			// Titles and flags are set before any routing, so they still apply to clips that later
			// end up in no list; with repeated types, the last clip's name wins.
			switch (type) {
			case chatting:
				chattingTitle = clip.getName();
				break;
			case contrib:
				contribTitle = clip.getName(); // contrib模块的名称
				forbidContrib = false;
				break;
			case servicearound:
				enableServiceProvider = true;
				break;
			default:
				break;
			}

			// A repeated id replaces the earlier map entry, while both clips can still be added to
			// the lists.
			clipMap.put(clip.getId(), clip);

			if (forAdvertisementPopup) {
				switch (type) {
				case normal:
				case plugin:
				case privated:
				case feed:
				case user:
				case post:
				case contrib:
				case order:
				case chatting:
				case qr:
					add(clip);
					break;
				}
				// Types outside the switch above are kept out of every list here but remain
				// findable through clipMap.
				continue;
			}

			if (isActionBarPagerType) {
				if (type != ClipMeta.ColumnType.splitter) {
					// Worked example: hpos 0 goes to the main list; hpos 3 goes to fixClip if
					// Navigation supports the type, else to moreClip; hpos 12 goes to moreClip. A
					// negative hpos also takes the under-10 branch.
					int hpos = clip.getHpos();
					if (hpos == 0) {
						add(clip);
					} else if (hpos < 10) {
						if (Navigation.supportedType(type)) {
							fixClip.add(clip);
						} else {
							moreClip.add(clip);
						}
					} else {
						moreClip.add(clip);
					}
					
					//对于FIX收藏，单独分离出来进行处理
					addFixCollectionClipSortByLnkPos(clip);
				}
				continue;
			}

			// The listed types are dropped; everything else, including types not named here such
			// as splitter, falls through to default and is added.
			switch (type) {
			case street:
			case article:
			case shareApp:
			case sp:
			case publish:
			case usercenter:
			case setting:
				continue;
			case normal:
			case feed:
			case user:
			case privated:
			case plugin:
			case post:
			case contrib:
			case order:
			case chatting:
			case qr:
			default:
				add(clip);
			}
		}
	}

	/**
	 * The list is newly built in the order main, more, fix; the ClipMeta elements themselves are
	 * shared with this object.
	 */
	public List<ClipMeta> dumpList() {
		List<ClipMeta> list = new ArrayList<ClipMeta>(size() + moreClip.size() + fixClip.size());
		list.addAll(this);
		list.addAll(moreClip);
		list.addAll(fixClip);
		return list;
	}

	/**
	 * 根据lnkPos从小到大排序，加入需要FIX的收藏模块
	 */
	private void addFixCollectionClipSortByLnkPos(ClipMeta clip) {
		// Rejected clips are never placed, whatever their lnkPos.
		if(filterCollectionClip(clip)){
			return;
		}

		// A lnkPos of zero or below means the clip is never fixed at the top.
		if (clip.getLnkPos() > 0) {
			if (fixCollectionClip.size() == 0) {
				fixCollectionClip.add(clip);
			} else {
				// 根据从小到大排序规则，寻找新元素应该放置的位置
				int size = fixCollectionClip.size();
				// The clip is inserted before the first entry with a strictly larger lnkPos, so
				// equal values keep arrival order: [1,3,5] plus a new 3 gives [1,3,3new,5].
				for(int i = 0; i < size; i ++ ){
					ClipMeta m = fixCollectionClip.get(i);
					if (m.getLnkPos() > clip.getLnkPos()) {
						//在i之前插入
						fixCollectionClip.add(i, clip);
						return;
					}
				}
				
				fixCollectionClip.addLast(clip);
			}
		}
	}
	
	/**
	 * 当菜单模块为收藏模块时，其下的子模块不能显示在最顶部。
	 */
	private boolean filterCollectionClip(ClipMeta m) {
		// Returns true to exclude. A clip is kept only when its sub type is NO_SUB and contrib is
		// 1, or contrib is nonzero and the type equals the normal ordinal; for example, contrib 2
		// with type normal is kept, while contrib 2 with any other type is excluded.
		if (!ClipMeta.toSubType(m.getSub()).equals(ClipMeta.SubType.NO_SUB) || m.getContrib() == 0
				|| (m.getContrib() != 1 && m.getType() != ClipMeta.ColumnType.normal.ordinal())) {
			return true;
		}
		return false;
	}
	

	/**
	 * 判断组装后的菜单是否相同
	 */
	@Override
	public boolean equals(Object obj) {

		// Throws ClassCastException for non-ClipMetaList arguments and NullPointerException for
		// null. Matching counts plus containment in one direction, so lists with duplicates can
		// compare equal while differing; hashCode uses only the counts to match.
		ClipMetaList another = (ClipMetaList) obj;

		// 判断 size
		if (!(this.size() == another.size() && this.getMoreClip().size() == another.getMoreClip().size() && this
				.getFixClip().size() == another.getFixClip().size())) {
			return false;
		} else {
			// 判断主模块
			for (ClipMeta meta : another) {
				if (!contains(this, meta)) {
					return false;
				}
			}

			// 判断更多模块
			for (ClipMeta meta : this.moreClip) {
				if (!contains(another.getMoreClip(), meta)) {
					return false;
				}

			}

			// 判断Fix模块
			for (ClipMeta meta : this.fixClip) {
				if (!contains(another.getFixClip(), meta)) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses only the three list sizes; for example, sizes 4, 2 and 1 give (4*31+2)*31+1 = 3907.
		return (size() * 31 + moreClip.size()) * 31 + fixClip.size();
	}

	public boolean inMore(String id) {
		return contains(moreClip, id);
	}

	public boolean inFix(String id) {
		return contains(fixClip, id);
	}

	/**
	 * Matches by id equality; a null id argument matches nothing.
	 */
	private static boolean contains(List<ClipMeta> list, String id) {
		for (ClipMeta clip : list) {
			if (clip.getId().equals(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Relies on ClipMeta's own equals for each element.
	 */
	private static boolean contains(List<ClipMeta> list, ClipMeta clip) {
		for (ClipMeta meta : list) {
			if (meta.equals(clip)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 是否禁止contrib
	 */
	public boolean isForbidContrib() {
		return forbidContrib;
	}

	/**
	 * 是否允许支持服务提供商
	 */
	public boolean isEnableServiceProvider() {
		return enableServiceProvider;
	}

	/**
	 * 获取 Fix 模块列表
	 */
	public ArrayList<ClipMeta> getFixClip() {
		return fixClip;
	}

	/**
	 * 获取第一个Fix 模块
	 */
	public ClipMeta getFirstFixClip() {
		// Picks the smallest hpos, and on ties the earliest clip stays; returns null when fixClip
		// is empty.
		ClipMeta fc = null;

		for (ClipMeta clip : fixClip) {
			if (fc == null || fc.getHpos() > clip.getHpos()) {
				fc = clip;
			}
		}

		return fc;
	}

	/**
	 * 获取更多模块
	 */
	public ArrayList<ClipMeta> getMoreClip() {
		return moreClip;
	}

	/**
	 * 获取contrib模块的名称
	 */
	public String getContribTitle() {
		return contribTitle;
	}

	/**
	 * 获取chatting模块的名称
	 */
	public String getChattingTitle() {
		return chattingTitle;
	}

	/**
	 * 获取对应clipId在模块列表中的名称
	 */
	public String getClipName(String clipId) {
		// Returns an empty string, not null, for a null or unknown id.
		if (clipId == null) {
			return "";
		}
		ClipMeta m = clipMap.get(clipId);
		return (null == m) ? "" : m.getName();
	}
	
	/**
	 * 获取标签名
	 */
	public String getTagName(String clipId, String tagId) {
		// Blank ids, an unknown clip, a missing tag list and no matching tag all yield "".
		if (StringUtils.isBlank(clipId) || StringUtils.isBlank(tagId)) {
			return "";
		}
		ClipMeta m = clipMap.get(clipId);
		if (m == null) { // 为空
			return "";
		}
		List<ClipMeta.Tag> tags = m.getTags();
		if (tags == null) {// 无子标签
			return "";
		}
		for (ClipMeta.Tag tag : tags) {
			if (StringUtils.equals(tagId, tag.getId())) { // 找到目标标签
				return tag.getName();
			}
		}
		return "";
	}

	/**
	 * 获取对应clipId在模块列表中的模块
	 */
	public ClipMeta getClip(String clipId) {
		return (clipId == null) ? null : clipMap.get(clipId);
	}

	/**
	 * 从groupClips中获取对应ClipId的模块
	 */
	public ClipMeta getGroupClip(String clipId) {
		return (clipId == null) ? null : groupClips.get(clipId);
	}
	
	/**
	 * 获取商家模块
	 */
	public List<ClipMeta> getShopClips() {
		// Scans only the main list, not moreClip or fixClip.
		List<ClipMeta> shopClips = new ArrayList<ClipMeta>();
		for (ClipMeta cm : this) {
			ClipMeta.SubType subType = ClipMeta.toSubType(cm.getSub());
			if (subType.equals(ClipMeta.SubType.ORDER)) {
				shopClips.add(cm);
			}
		}
		return shopClips;
	}

	/**
	 * 获取二手物品模块
	 */
	public ClipMeta getSecondHandClip() {
		for (ClipMeta cm : this) {
			int show_type = cm.getTemplate();
			// Unknown template values map to the MAX fallback, so they never match; the first
			// SECOND_HAND clip in list order is returned.
			CardLink.ShowType type = CardLink.ShowType.getType(show_type, CardLink.ShowType.MAX);
			if (type.equals(CardLink.ShowType.SECOND_HAND)) {
				return cm;
			}
		}
		return null;
	}

	/**
	 * 获取商品模块
	 */
	public List<ClipMeta> getProductClips() {
		// Same scan as getShopClips, but collecting the PRODUCT sub type.
		List<ClipMeta> shopClips = new ArrayList<ClipMeta>();
		for (ClipMeta cm : this) {
			ClipMeta.SubType subType = ClipMeta.toSubType(cm.getSub());
			if (subType.equals(ClipMeta.SubType.PRODUCT)) {
				shopClips.add(cm);
			}
		}
		return shopClips;
	}

	public LinkedList<ClipMeta> getFixCollectionClip() {
		return fixCollectionClip;
	}

	/**
	 * Replaces the list reference; getFixCollectionClip returns the live list, not a copy.
	 */
	public void setFixCollectionClip(LinkedList<ClipMeta> fixCollectionClip) {
		this.fixCollectionClip = fixCollectionClip;
	}

}
