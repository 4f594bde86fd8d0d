/*
 * Binds a post header's author details into views looked up once in the constructor from the given
 * root. setDataOwner fills the header for the post's author: avatar, shortened name, date, region,
 * level, sex, a contact button and optionally the first group-buy product. setDataReplayer fills
 * the same views for a reply: it shows the floor text and an owner flag and hides the contact
 * button. Clicking the contact button opens a contact dialog when the contact has both a name and
 * a phone. Otherwise it routes to login for anonymous users, shows a notice when the creator is
 * the current user, or starts a private chat with the creator.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleCreatorInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleSecondHandActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.ArticleCreatorInfoDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewProductCommiter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ForumHeaderView {

	final View root;

	final TextView name;
	final ImageView avatar;
	final TextView owner;
	final TextView time;
	final TextView commentNo;
	final TextView loc;
	final ImageView sex;
	final TextView ownerLevel;
	View btnCallOwner;
	// 拼团
	TextView text_group_product_price;
	/**
	 * Starts as "0" and is replaced by the article creator's id in setContact when the atom
	 * carries a creator. The click handler reads it at click time.
	 */
	String creatorUserId = "0";
	final static String KEY_USER_NAME = "name";
	final static String KEY_USER_PHONE = "phone";
	final static String KEY_USER_ADDR = "address";

	/**
	 * Source of the article, creator and clip data that the click handlers use.
	 */
	final CardMetaAtom curAtom;
	/**
	 * userName, userPhone and userAddr are overwritten from the contact on each click, before the
	 * handler chooses between the dialog and the chat path.
	 */
	String userName;
	String userPhone;
	String userAddr;
	ZhiyueModel zhiyueModel;

	public ForumHeaderView(View root, CardMetaAtom atom) {
		this.root = root;
		this.curAtom = atom;
		// Taken from the application instance. setDataOwner's zhiyueModel parameter shadows this
		// field and is only passed on to setGroupProduct.
		zhiyueModel = ZhiyueApplication.instance.getZhiyueModel();
		name = (TextView) root.findViewById(R.id.creatorName);
		avatar = (ImageView) root.findViewById(R.id.creatorAvatar);
		owner = (TextView) root.findViewById(R.id.creatorFlag);
		time = (TextView) root.findViewById(R.id.publish_date);
		commentNo = (TextView) root.findViewById(R.id.text_comment_no);
		loc = (TextView) root.findViewById(R.id.creatorLoc);
		sex = (ImageView) root.findViewById(R.id.img_user_sex);
		ownerLevel = (TextView) root.findViewById(R.id.owner_user_level);
		text_group_product_price = (TextView) root.findViewById(R.id.text_group_product_price);

		btnCallOwner = root.findViewById(R.id.lay_call_creator);
	}

	public void setDataOwner(final Activity activity, ZhiyueModel zhiyueModel,
							 String userName, String avatarUrl, boolean isUrl, String date, PortalRegion zhiyueloc,
							 String createorSub, int userLevel, List<OrderProductMeta> productMeta, String sex,
							 final ArticleCreatorInfo contact, LinearLayout layout_owner_group_product) {
		// The author header hides the floor text; setDataReplayer shows it.
		commentNo.setVisibility(View.GONE);

		// isUrl chooses between displayImage and displayImagePortrait60to60. A blank avatar falls
		// back to a fixed drawable resource.
		if (StringUtils.isNotBlank(avatarUrl)) {
			if (isUrl) {
				ImageLoaderZhiyue.getInstance().displayImage(avatarUrl, avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
			} else {
				ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(avatarUrl, avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
			}
		} else {
			ImageLoaderZhiyue.getInstance().displayImagePortrait60to60( "drawable://2130838007", avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
		}

		/* 防止名字过长 */
		if(userName.length() > 6){
			userName = userName.substring(0, 5);
			this.name.setText(userName+"..." );
		}else {
			this.name.setText(userName);
		}
		this.time.setText(date);

		setRegion(zhiyueloc, createorSub);

		// Level 0 hides the label; any other value is formatted into the level_text string.
		if (userLevel != 0) {
			ownerLevel.setVisibility(View.VISIBLE);
			ownerLevel.setText(String.format(root.getContext().getString(R.string.level_text), userLevel));
		} else {
			ownerLevel.setVisibility(View.GONE);
		}
		/** 连接电话 **/
		setContact(activity,contact);

		setSex(sex);
		// The product section is only touched when the caller passes a layout, and only the first
		// product in the list is shown.
		if (layout_owner_group_product != null) {
			if (productMeta != null && productMeta.size() > 0) {
				layout_owner_group_product.setVisibility(View.VISIBLE);
				setGroupProduct(activity, zhiyueModel, productMeta.get(0), layout_owner_group_product);
			} else {
				layout_owner_group_product.setVisibility(View.GONE);
			}
		}
	}

	private void setSex(String sex) {
		if (StringUtils.isNotBlank(sex)) {
			this.sex.setVisibility(View.VISIBLE);
			// A non-blank value other than "1" or "2" leaves the icon visible with whatever image
			// it already had.
			if (StringUtils.equals(sex, "1")) {
				this.sex.setImageResource(R.drawable.ico_article_user_man);
			} else if (StringUtils.equals(sex, "2")) {
				this.sex.setImageResource(R.drawable.ico_article_user_woman);
			}
		} else {
			this.sex.setVisibility(View.GONE);
		}
	}

	public void setRegion(PortalRegion zhiyueloc,String createorSub){
		// The location reads "name-sub", or just "name" when sub is blank. Text longer than 5
		// characters keeps its first 4 plus "...", so "AB-CDE" becomes "AB-C...".
		if (zhiyueloc != null && StringUtils.isNotBlank(zhiyueloc.getName())) {
			String location = "";
			location += zhiyueloc.getName();
			if (StringUtils.isNotBlank(createorSub)) {
				location = location + "-" + createorSub;
			}
			/* 防止位置过长 */
			if(location.length() > 5){
				location = location.substring(0, 4);
				this.loc.setText(location+"..." );
			}else {
				this.loc.setText(location);
			}
			root.findViewById(R.id.createor_loc).setVisibility(View.VISIBLE);
		} else {
			root.findViewById(R.id.createor_loc).setVisibility(View.GONE);
		}
	}

	/** 设置联系人 **/
	public void setContact(final Activity activity, final ArticleCreatorInfo contact) {
		// The creator id is refreshed first so that the visibility check below compares the
		// article creator against the current user.
		if (curAtom != null && curAtom.getArticle() != null && curAtom.getArticle().getCreator() != null){
			creatorUserId = curAtom.getArticle().getCreator().getUserId();
		}
		// The button is hidden inside these two activities and when the viewer is the creator. The
		// listener below is attached either way.
		if (activity instanceof ArticleForumNewActivity || activity instanceof ArticleSecondHandActivity|| StringUtils.equals(creatorUserId,zhiyueModel.getUserId())) {
			btnCallOwner.setVisibility(View.GONE);
			
		} else {
			btnCallOwner.setVisibility(View.VISIBLE);
		}

		btnCallOwner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// A null contact takes the same login, notice or chat path as a contact missing
				// its name or phone.
				if (contact == null){
					if (zhiyueModel != null){
						if (zhiyueModel.isUserAnonymous()){
							VipLoginActivity.start(activity, TraceActionCommiterBuilder.RegEntryType.MESSAGE, creatorUserId);
						} else {


							// A signed-in user who is the creator gets a notice instead of a chat
							// with themselves.
							String selfId = zhiyueModel.getUser().getId();
							if (StringUtils.equals(creatorUserId, selfId)){
								Notice.notice (activity, R.string.error_dont_send_to_self);
							} else {
								if (curAtom != null && curAtom.getArticle() != null && curAtom.getArticle().getCreator() != null) {
									// Defaults to "0" when the atom has no clip meta, and is
									// passed as the last argument to startPrivateChatting.
									String r = "0";
									if (curAtom.getClip() != null && curAtom.getClip().getMeta() != null)
										r = curAtom.getClip().getMeta().getItemId();

									ChattingActivityFactory.startPrivateChatting (activity, creatorUserId, curAtom.getArticle().getCreator().getName(),
											curAtom.getArticle().getItemId(), r);
									new UserClickCommiter(ZhiyueApplication.getApplication()).commitPrivateMessage(curAtom.getArticle().getCreater(), null);
								}
								
							}
							
						}
					
					}
					NBSEventTraceEngine.onClickEventExit();
					// Returning here keeps the contact fields below from being read when contact
					// is null.
					return;
				}
				
				userName = contact.getName();
				userPhone = contact.getPhone();
				userAddr = contact.getAddress();

				// The dialog needs both a name and a phone; the address may be blank.
				if (StringUtils.isBlank(userName) || StringUtils.isBlank(userPhone)) {
					// call owner without name, phone
					if (zhiyueModel != null) {
						if (zhiyueModel.isUserAnonymous()) {
							VipLoginActivity.start(activity, TraceActionCommiterBuilder.RegEntryType.MESSAGE, creatorUserId);
						} else {
							String selfId = zhiyueModel.getUser().getId();
							if (StringUtils.equals(creatorUserId, selfId)) {
								Notice.notice(activity, R.string.error_dont_send_to_self);
							} else {
								if (curAtom != null
										&& curAtom.getArticle() != null
										&& curAtom.getArticle().getCreator() != null) {
									String r = "0";
									if (curAtom.getClip()!=null && curAtom.getClip().getMeta()!=null)
										r = curAtom.getClip().getMeta().getItemId();

									ChattingActivityFactory.startPrivateChatting(activity, creatorUserId, curAtom.getArticle().getCreator().getName(),
											curAtom.getArticle().getItemId(), r);
									new UserClickCommiter(ZhiyueApplication.getApplication()).commitPrivateMessage(curAtom.getArticle().getCreater(), null);
								}
							}
						}
					}
				} else {

					ArticleCreatorInfoDialog dialog = new ArticleCreatorInfoDialog(activity);
					dialog.show(userName, userPhone, userAddr);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/** 拼团 设置商品信息 */
	private void setGroupProduct(final Activity activity, final ZhiyueModel zhiyueModel, final OrderProductMeta orderProductMeta, LinearLayout layout_owner_group_product) {
		if (orderProductMeta != null) {
			if (StringUtils.isNotBlank(orderProductMeta.getImageId())) {
				ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(orderProductMeta.getImageId(), (ImageView) layout_owner_group_product.findViewById(R.id.image_group_product), ImageLoaderZhiyue.getSquareLoadingImageOptions());
			}
			((TextView) layout_owner_group_product.findViewById(R.id.text_group_product_name)).setText(orderProductMeta.getName());
			((TextView) layout_owner_group_product.findViewById(R.id.text_group_product_price)).setText(orderProductMeta.getGroupPrice());
			layout_owner_group_product.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The product-view commit is only sent when the atom has a clip. commitClipId
					// stays empty when the clip has no meta.
					if (curAtom != null) {
						Clip clip = curAtom.getClip();
						Article article = curAtom.getArticle();
						if (clip != null) {
							String commitClipId = "";
							if (clip.getMeta() != null)
								commitClipId = clip.getMeta().getItemId();
							new ViewProductCommiter("c", commitClipId, article.getId(), orderProductMeta.getProductId(), zhiyueModel).execute();
						}
					}
					// Records the article as the current one for statistics before opening the
					// product detail. The article-view jump commit follows.
					ZhiyueApplication.instance.getDataStatistic().setCurrentArticle("article_top_group_entrance",curAtom.getArticle().getItemId());
					OrderProductDetailInfoActivity.start(activity, orderProductMeta.getProductId(), false, false);
					String articleId = curAtom.getArticle().getItemId();
					StatisticalUtil.articleViewCommit (ViewArticleCommiter.buildEntityJump (articleId, orderProductMeta.getProductId(), ViewArticleCommiter.EntryJumpPosition.ARTICLE_OTHERS, ViewArticleCommiter.getCatByProductType(orderProductMeta.getType())));
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}

	/**
	 * The creatorUserId parameter shadows the field. The owner flag shows only when this id is
	 * non-blank and equals onwerId.
	 */
	public void setDataReplayer(String creatorUserId,String onwerId, String userName,
								String avatarUrl, String date, String createorFloor, PortalRegion zhiyueLoc,
								String createorSub, int userLevel, String sex) {
		commentNo.setVisibility(View.VISIBLE);
		if (StringUtils.isBlank(creatorUserId)
				|| !StringUtils.equals(creatorUserId, onwerId)) {
			owner.setVisibility(View.GONE);
		} else {
			owner.setVisibility(View.VISIBLE);
		}
		// The contact button is always hidden for replies.
		btnCallOwner.setVisibility(View.GONE);
		if (StringUtils.isNotBlank(avatarUrl)) {
			ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(avatarUrl, avatar,ImageLoaderZhiyue.getUserAvatarImageOptions());
		} else {
			ImageLoaderZhiyue.getInstance().displayImagePortrait60to60( "drawable://2130838007", avatar,ImageLoaderZhiyue.getUserAvatarImageOptions());
		}
		// Same rule as setDataOwner: a name longer than 6 characters shows its first 5 characters
		// plus "...".
		if(userName.length() > 6){
			userName = userName.substring(0, 5);
			this.name.setText(userName+"..." );
		}else {
			this.name.setText(userName);
		}
		this.time.setText(date);

		this.commentNo.setText(createorFloor);
		setSex(sex);
		
		// Same location text and 5-character limit as setRegion.
		if (zhiyueLoc != null && StringUtils.isNotBlank(zhiyueLoc.getName())) {
			String location = "";
			location += zhiyueLoc.getName();
			if (StringUtils.isNotBlank(createorSub)) {
				location = location + "-" + createorSub;
			}
			/* 防止位置过长 */
			if(location.length() > 5){
				location = location.substring(0, 4);
				this.loc.setText(location+"..." );
			}else {
				this.loc.setText(location);
			}
			root.findViewById(R.id.createor_loc).setVisibility(View.VISIBLE);
		} else {
			root.findViewById(R.id.createor_loc).setVisibility(View.GONE);
		}
		
		if (userLevel != 0) {
			ownerLevel.setVisibility(View.VISIBLE);
			ownerLevel.setText(String.format(root.getContext().getString(R.string.level_text),userLevel));
		} else {
			ownerLevel.setVisibility(View.GONE);
		}
		
	}

}
