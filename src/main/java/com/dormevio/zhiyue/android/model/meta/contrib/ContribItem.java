/*
 * Converts one server contribution record into a community list item, filling the inherited fields
 * from the record plus creator details the caller has already looked up, and converts back to an
 * Article through ArticleBuilder.make. ContribList calls build once per record while appending a
 * page.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 投稿
 */
public class ContribItem extends CommunityItem {

	/**
	 * 由服务器的投稿生成，发帖人的名字、等级、头像由调用者给出
	 */
	public static ContribItem build(ContribBvo contrib, HtmlParserImpl htmlParser, String createrName,
			int createrLevel, String createrImageId, int blocked, int pin) {
		ContribItem item = new ContribItem();
		item.id = contrib.getId();
		// A blank itemId falls back to the contribution id, so the item still has a key.
		item.itemId = StringUtils.isNotBlank(contrib.getItemId()) ? contrib.getItemId() : contrib.getId();
		item.title = contrib.getTitle();
		List<ImageInfo> images = contrib.getImages();
		// When the server sends no image objects but does send bare ids, each id becomes an
		// ImageInfo with width and height 0, so three ids give three entries of unknown size; with
		// neither, images stays null or empty.
		if ((images == null || images.isEmpty()) && contrib.getImageIds() != null) {
			images = new ArrayList<ImageInfo>(contrib.getImageIds().size());
			for (String imageId : contrib.getImageIds()) {
				images.add(new ImageInfo(imageId, 0, 0));
			}
		}
		// The first image's id becomes the cover image; with no images it is null.
		String imageId = images != null && !images.isEmpty() ? images.get(0).getImageId() : null;
		item.content = new ContribContent(contrib.getText(), imageId, images);
		// The creator id prefers the record's own field, then the embedded user's id, else null.
		item.creater = StringUtils.isNotBlank(contrib.getCreater()) ? contrib.getCreater()
				: (contrib.getUser() != null ? contrib.getUser().getUserId() : null);
		item.createrName = createrName;
		item.createrLevel = createrLevel;
		item.createrImageId = createrImageId;
		// 服务器时间为秒
		item.createTime = contrib.getCreateTime() * 1000L;
		item.updateTime = contrib.getUpdateTime() * 1000L;
		item.type = contrib.getType();
		// Either the caller's or the server's non-zero pin marks the item pinned; ContribList
		// passes 0, so there only the server counts.
		item.pin = pin != 0 || contrib.getPin() != 0;
		item.shareText = contrib.getShareText();
		item.shareUrl = contrib.getShareUrl();
		// A non-zero blocked from the caller overrides the server's value; 0 defers to the server.
		item.blocked = blocked != 0 ? blocked : contrib.getBlocked();
		// A missing stat becomes an all-zero ArticleStat and missing comments an empty list, so
		// neither is null on that path.
		item.stat = contrib.getStat() != null ? contrib.getStat() : new ArticleStat(0, 0, 0, 0, 0, 0);
		// Only the agreed and starred flags come from the server; the other UserStat values start
		// at 0 and false.
		item.userStat = new UserStat(0, false, false, contrib.isAgreed(), contrib.isStarred());
		item.comments = contrib.getComments() != null ? ArticleBuilder.transform(contrib.getComments())
				: new ArrayList<ArticleComment>(0);
		return item;
	}

	@Override
	public Article toArticle() {
		return ArticleBuilder.make(this);
	}
}
