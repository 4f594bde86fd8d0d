/*
 * Wraps a card atom so it can appear as a community list item: build copies the atom's article
 * fields into the inherited CommunityItem fields, and toArticle hands back that same article. The
 * atom itself is kept, so toArticle and getAtom reflect the atom rather than the copied fields.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.util.List;

/**
 * 由卡片条目（文章）生成的社区条目
 */
public class CommunityCardMetaAtom extends CommunityItem {

	CardMetaAtom atom;

	/**
	 * A null atom, or one without an article, still yields an item, whose fields keep their
	 * defaults of null, 0 and false.
	 */
	public static CommunityCardMetaAtom build(CardMetaAtom atom) {
		CommunityCardMetaAtom item = new CommunityCardMetaAtom();
		item.atom = atom;
		Article article = atom == null ? null : atom.getArticle();
		if (article != null) {
			item.id = article.getId();
			item.itemId = article.getItemId();
			item.title = article.getTitle();
			ArticleContent articleContent = article.getContent();
			List<ImageInfo> images = articleContent == null ? null : articleContent.getImageInfos();
			// Without a content object the text falls back to the article summary and the image
			// list is null, while the first image id still comes from the article itself.
			item.content = new ContribContent(articleContent == null ? article.getSummary() : articleContent.getRawText(),
					article.getImageId(), images);
			UserInfo creator = article.getCreator();
			item.creater = article.getCreater();
			// Name, avatar and level are filled only when a creator object exists; the creator id
			// comes from getCreater either way.
			if (creator != null) {
				item.createrName = creator.getName();
				item.createrImageId = creator.getAvatar();
				item.createrLevel = creator.getLevel();
			}
			item.createTime = article.getArticleTime();
			item.updateTime = article.getUpdateTime();
			item.type = article.getType();
			// Any non-zero pin counts as pinned, so 2 behaves like 1.
			item.pin = article.getPin() != 0;
			item.shareText = article.getShareText();
			item.shareUrl = article.getShareUrl();
			// Inverts comment permission: cmtAble 1 gives blocked 0, so commenting stays open, and
			// any other value, such as 0 or 2, gives blocked 1.
			item.blocked = article.getCmtAble() == 1 ? 0 : 1;
			item.stat = article.getStat();
			item.userStat = article.getUserStat();
			item.comments = article.getComment();
		}
		return item;
	}

	@Override
	public Article toArticle() {
		return atom == null ? null : atom.getArticle();
	}

	public CardMetaAtom getAtom() {
		return atom;
	}
}
