/*
 * Shows a paged, load-more list of one user's posts under an optional profile header, binding each
 * row from a VoArticleDetail. reLoad drops any existing GenericLoadMoreListController and builds a
 * new one in initList. Its row callback fills the text, images, agree, comment and share controls,
 * and its load callback calls loadDongtai. loadDongtai runs a background task against the model's
 * per-user post manager, hands the items back to the controller, and shows or hides the header's
 * empty-state view. The inner adapters fill the image grid with at most nine cells and the comment
 * preview with at most three rows; DongtaiViewHolder caches each row's child views.
 */
package com.dormevio.zhiyue.android.controller;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentQuoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.AgreeController;
import com.dormevio.zhiyue.android.view.activity.article.likeview.ArticleAgreeUsersActivity;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.GrabShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.OtherUserInfoHeaderView;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.AgreeImagesLayout;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.ListViewForEmbed;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人中心下的动态列表
 */
public class OtherCenterDongtaiListController {

    /**
     * Host activity, used by every click handler to read resources, show notices and dialogs, and
     * start other screens.
     */
    private Activity activity;
    private LoadMoreListView listView;
    /**
     * May be null. Every use is null-checked, and in that case the list controller is built with
     * no header view.
     */
    private OtherUserInfoHeaderView headerView;
    private ZhiyueModel zhiyueModel;
    /**
     * The user whose posts are listed. It is passed to loadDongtai on each load and compared with
     * the logged-in user id to choose the query type.
     */
    private String userId;
    /**
     * Null until initList runs, and set back to null by clean. Because reLoad rebuilds it, a
     * task's result handler acts on whichever controller is current when the task finishes.
     */
    private GenericLoadMoreListController<VoArticleDetail> controller;
    /**
     * Created on the first share tap and then reused by both shareArtcle and shareGrab.
     */
    private ShareTargetList shareTargetList;
    private final ArticleJumper jumper;
    /**
     * Optional. It is shown while an agree request runs and hidden when the request's handler
     * returns.
     */
    private ILoadingView loadingView;

    /**
     * Only stores collaborators and makes the ArticleJumper; nothing loads until the caller
     * invokes reLoad.
     */
    public OtherCenterDongtaiListController(Activity activity, LoadMoreListView listView, OtherUserInfoHeaderView headerView, String userId, ILoadingView loadingView) {
        this.activity = activity;
        this.listView = listView;
        this.headerView = headerView;
        this.userId = userId;
        this.zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
        this.jumper = new ArticleJumper(activity);
        this.loadingView = loadingView;
    }

    /**
     * Builds the controller only when none exists. reLoad calls clean first, so each reLoad gets a
     * fresh controller with fresh callbacks.
     */
    private void initList() {
        if (controller == null) {

            // setData runs for each shown row on a possibly recycled convertView, whose tag is the
            // DongtaiViewHolder made in genericHolderView below.
            SimpleSetViewCallBack<VoArticleDetail> callBack = new SimpleSetViewCallBack<VoArticleDetail>() {

                @Override
                public void setData(final View convertView, final VoArticleDetail data, final GenericListController.ViewStamp stamp) {

                    // The base binding runs first. Every listener is then assigned again for this
                    // row, because a recycled convertView would otherwise act on the data of an
                    // earlier row.
                    super.setData(convertView, data);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A tap anywhere on the row opens the post without the comments flag.
                            // It then records a view statistic with the item id, the row position
                            // and the category taken from the post.
                            toArticleDetail(data, false);
                            StatisticalUtil.articleViewCommit(ViewArticleCommiter
                                    .buildOtherArticleStamp(ViewArticleCommiter.OtherEntry.USER_POST, data.getItemId(), stamp.getPosition(),
                                            ViewArticleCommiter.getCatByArticleBvo(data)));
                        }
                    });


                    // The cast holds because genericHolderView always returns a DongtaiViewHolder
                    // that the controller keeps as the tag.
                    final DongtaiViewHolder viewHolder = (DongtaiViewHolder) convertView.getTag();

                    // Stays null if building fails; the agree and share handlers check for that
                    // and ignore the tap.
                    Article article = null;
                    try {
                        HtmlParserImpl htmlParserImpl = ZhiyueApplication.getApplication().getHtmlParserImpl();
                        // Turns the API object into an Article with an abstract summary, capped at
                        // the model's maximum article image width.
                        article = ArticleBuilder.make(data, new ArticleAbstractTransform(htmlParserImpl.getSize(), htmlParserImpl), htmlParserImpl, ZhiyueApplication.getApplication().getZhiyueModel().getMaxArticleImageWidth());

                        // Both views get the same summary and are measured with the screen width
                        // as the upper bound and no height limit. When tvDongtaiContent ends up
                        // taller than tvDongtaiContentPart, tvDongtaiQuanwen is shown; equal
                        // heights hide it.
                        viewHolder.tvDongtaiContent.setText(article.getSummary());
                        viewHolder.tvDongtaiContentPart.setText(article.getSummary());
                        int width = View.MeasureSpec.makeMeasureSpec(ZhiyueApplication.getApplication().getDisplayMetrics().widthPixels,
                                View.MeasureSpec.AT_MOST);
                        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        viewHolder.tvDongtaiContent.measure(width, height);
                        viewHolder.tvDongtaiContentPart.measure(width, height);
                        int height1 = viewHolder.tvDongtaiContent.getMeasuredHeight();
                        int height2 = viewHolder.tvDongtaiContentPart.getMeasuredHeight();
                        if (height1 > height2) {
                            viewHolder.tvDongtaiQuanwen.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.tvDongtaiQuanwen.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any failure while building or measuring is only printed, and binding
                        // goes on with the other fields. If it fails before the visibility step,
                        // tvDongtaiQuanwen keeps the visibility of the recycled row.
                        e.printStackTrace();
                    }

                    //二手交易信息
                    secondHandInfo(viewHolder, data);

                    // A blank title hides the view, so it takes up no space in the row.
                    String title = data.getTitle();
                    if (StringUtils.isBlank(title)) {
                        viewHolder.tvDongtaiTitle.setVisibility(View.GONE);
                    } else {
                        viewHolder.tvDongtaiTitle.setVisibility(View.VISIBLE);
                        viewHolder.tvDongtaiTitle.setText(title);
                    }
                    viewHolder.tvCreatorName.setText(data.getCreator().getName());

                    // articleTime is in seconds. Multiplying by 1000L does the math as a long, so
                    // values such as 1,500,000,000 seconds do not overflow int on the way to
                    // milliseconds.
                    viewHolder.tvCreateDate.setText(DateUtils.friendDate(data.getArticleTime() * 1000L));

                    // The level badge is shown only for a non-blank image URL. Setting GONE
                    // otherwise stops a recycled row from keeping an old badge.
                    if (StringUtils.isNotBlank(data.getCreator().getUserLevelImage())) {
                        viewHolder.ivlv.setVisibility(View.VISIBLE);
                        ImageLoaderZhiyue.getInstance().displayImagePortrait18to12Dp(data.getCreator().getUserLevelImage(), viewHolder.ivlv);
                    } else {
                        viewHolder.ivlv.setVisibility(View.GONE);
                    }

                    // The colour span starts at "来自".length(), which is 2, and runs to the end.
                    // For a clip name "abc", the string "来自 abc" has 6 characters and indices 2 to
                    // 6 (the space and the name) are coloured.
                    String fromClip = String.format("来自 %1$s", data.getClipName());
                    SpannableString ss = new SpannableString(fromClip);
                    ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.iOS7_a__district)), "来自".length(), fromClip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.tvCreatorFrom.setText(ss);

                    viewHolder.tvCreatorFrom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Looks up the clip by id in the app's clip list and does nothing when
                            // it is absent. Otherwise it reloads the main screen with that clip's
                            // feed, taking the show type from the clip template and falling back
                            // to the app default.
                            ClipMetaList clips = zhiyueModel.getAppClips();
                            ClipMeta clipMeta = clips.getClip(data.getClipId());
                            if (clipMeta != null) {
                                CardLink.ShowType showType = CardLink.ShowType.getType(clipMeta.getTemplate(), ZhiyueApplication.getApplication().getDefaultShowType());
                                new Reloader(activity).reload(showType, clipMeta.getName(), IReLoadableMainActivity.DataType.CLIP_FEED, clipMeta.getId(),
                                        clipMeta.getFirstTag(), clipMeta.getSub(), clipMeta.isLbs(), clipMeta.getColumnType() == ClipMeta.ColumnType.privated,
                                        true, clipMeta.getTags(), false, clipMeta.getParams());
                            }

                        }
                    });

                    ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(data.getCreator().getAvatar(), viewHolder.ivCreatorAvatar, ImageLoaderZhiyue.getDefaultAvatarImageoptions());
                    // setAgrees draws the count and avatar strip, and the icon depends on whether
                    // the current user has already agreed.
                    int voteCount = data.getStat().getAgrees();
                    setAgrees(viewHolder, voteCount, data.getAgreeUsers(), data.getStat().getComments());
                    if (data.isAgreed()) {
                        viewHolder.tvAgrees.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zan, 0, 0, 0);
                    } else {
                        viewHolder.tvAgrees.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zan_unpressed, 0, 0, 0);
                    }
                    // Final copy so the anonymous listener can capture the possibly null article.
                    final Article finalArticle = article;
                    viewHolder.tvAgrees.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (finalArticle == null) {
                                return;
                            }
                            new AgreeController(activity, zhiyueModel, null, new AgreeController.AgreeCallback() {
                                @Override
                                public void onBegin() {

                                    // The button stays unclickable from onBegin until handler
                                    // runs, so repeated taps cannot start a second request.
                                    viewHolder.tvAgrees.setClickable(false);
                                    if (loadingView != null){
                                        loadingView.showLoading();
                                    }

                                }

                                @Override
                                public void handler(boolean isAgreed, LikeResult likeResult, Article article) {
                                    // Redraws from the article returned by the request. The
                                    // comment count still comes from this row's original data.
                                    viewHolder.tvAgrees.setClickable(true);
                                    if (loadingView != null){
                                        loadingView.hideLoading();
                                    }

                                    List<AgreeUser> agreeUsers = article.getAgreeUsers();
                                    int voteCount = article.getStat().getAgrees();
                                    setAgrees(viewHolder, voteCount, agreeUsers, data.getStat().getComments());
                                    if (isAgreed) {
                                        viewHolder.tvAgrees.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zan, 0, 0, 0);
                                    } else {
                                        viewHolder.tvAgrees.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zan_unpressed, 0, 0, 0);
                                    }

                                }
                            }).agree(finalArticle);

                        }
                    });
                    // Tapping the agree strip opens the list of users who agreed, keyed by the
                    // post id.
                    viewHolder.rlAgrees.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ArticleAgreeUsersActivity.start(activity, data.getId());
                        }
                    });

                    // Zero comments shows the label "评论" and hides the preview and the more link.
                    // Otherwise the preview adapter shows at most three comments and the more link
                    // appears only above three: 5 comments give three previews plus the link,
                    // while 3 give three previews and no link.
                    int commentscount = data.getStat().getComments();
                    if (commentscount == 0) {
                        viewHolder.tvcomments.setText("评论");
                        viewHolder.lvComments.setVisibility(View.GONE);
                        viewHolder.tvMoreComments.setVisibility(View.GONE);
                    } else {
                        viewHolder.tvcomments.setText(String.valueOf(commentscount));
                        viewHolder.lvComments.setVisibility(View.VISIBLE);
                        viewHolder.lvComments.setAdapter(new CommentsAdapter(data.getComments()));
                        if (commentscount > 3) {
                            viewHolder.tvMoreComments.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.tvMoreComments.setVisibility(View.GONE);
                        }
                    }
                    // Both the comment count and the more link open the post with the comments
                    // flag set to true.
                    viewHolder.tvcomments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            toArticleDetail(data, true);
                        }
                    });
                    viewHolder.tvMoreComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            toArticleDetail(data, true);
                        }
                    });
                    // Zero shares shows the label "分享"; any other count shows the number.
                    int sharecount = data.getStat().getShares();
                    if (sharecount == 0) {
                        viewHolder.tvshare.setText("分享");
                    } else {
                        viewHolder.tvshare.setText(String.valueOf(sharecount));
                    }
                    final Article finalArticle1 = article;
                    viewHolder.tvshare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (finalArticle1 == null) {
                                return;
                            }
                            // Category 7 goes to shareGrab, and every other category goes to
                            // shareArtcle.
                            switch (finalArticle1.getCat()) {
                                case 7:
                                    shareGrab(finalArticle1);
                                    break;
                                default:
                                    shareArtcle(finalArticle1);
                                    break;
                            }
                        }
                    });

                    // No images hides both image views. More than one image uses the grid adapter.
                    // Exactly one image shows the single fixed-size view, and tapping it opens the
                    // viewer at index 0.
                    List<String> contentImgs = data.getImageIds();
                    if (contentImgs == null || contentImgs.size() <= 0) {
                        viewHolder.gvPics.setVisibility(View.GONE);
                        viewHolder.ivOnePic.setVisibility(View.GONE);
                    } else {
                        if (contentImgs.size() > 1) {
                            viewHolder.gvPics.setVisibility(View.VISIBLE);
                            viewHolder.ivOnePic.setVisibility(View.GONE);
                            viewHolder.gvPics.setAdapter(new ImageShowAdapter(contentImgs));
                        } else {
                            viewHolder.gvPics.setVisibility(View.GONE);
                            viewHolder.ivOnePic.setVisibility(View.VISIBLE);
                            ImageLoaderZhiyue.getInstance().displayImageIdPortrait158to158(contentImgs.get(0), viewHolder.ivOnePic, ImageLoaderZhiyue.getSquareLoadingImageOptions());
                            viewHolder.ivOnePic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Makes a screen-width image URL for each id and opens the
                                    // viewer with that list.
                                    List<String> imagePathList = new ArrayList<>();
                                    for (String path : contentImgs) {
                                        imagePathList.add(ZhiyueUrl.genImageUrl0(path, ZhiyueApplication.getApplication().getSystemManager().getDisplayMetrics().widthPixels, 0));
                                    }
                                    ImgViewerActivityFactory.start(activity, imagePathList, 0, null, null, null, false);
                                }
                            });
                        }
                    }

                }

                // Builds ArticleShareInfo from the article and uses its first image, if any, as
                // the share image. It then opens the share dialog with the article share targets,
                // passing the layout arguments as they stand.
                private void shareArtcle(Article finalArticle1) {

                    List<ImageInfo> imageInfos = finalArticle1.getContent().getImageInfos();
                    ShareInfo articleInfo = new ArticleShareInfo("", finalArticle1.getTitle(), finalArticle1.getId(),
                            finalArticle1.getItemId(), finalArticle1.getShareText(), 0, finalArticle1.getShareUrl(),
                            imageInfos, null, ZhiyueApplication.getApplication().getBaseAppParams().appChName());

                    if (imageInfos != null && !imageInfos.isEmpty()) {
                        ImageInfo info = imageInfos.get(0);
                        articleInfo.setImageUrl(ZhiyueApplication.getApplication().getArticleContentTransform().getImageUrl(info.getImageId(), info));
                    }

                    // The same ShareTargetList is kept for later shares from any row.
                    if(shareTargetList==null){
                        shareTargetList =new ShareTargetList(activity);
                    }
                    List<ShareButton> shareButtons = shareTargetList.getArticleSahreList();

                    CuttDialog.createShareToSNSDialog(ZhiyueApplication.getApplication(), activity, activity.getLayoutInflater(), "", 204, 20, 26, 20, 26, 0, shareButtons, 5, 0, 0, 45, 3, 20, 3, articleInfo, 0, null, null, 1, false, "", finalArticle1.getWeiboShareText());
                }

                // Zero votes shows "点赞" and hides the strip. Otherwise the number is shown and the
                // strip gets the users with 7 as the limit argument. The "N人赞过" text is visible
                // only up to 7 votes: 5 gives "5人赞过", while 8 hides it.
                private void setAgrees(DongtaiViewHolder viewHolder, int voteCount, List<AgreeUser> users, int comments) {
                    if (voteCount == 0) {
                        viewHolder.tvAgrees.setText("点赞");
                        viewHolder.rlAgrees.setVisibility(View.GONE);
                    } else {
                        viewHolder.tvAgrees.setText(String.valueOf(voteCount));
                        viewHolder.rlAgrees.setVisibility(View.VISIBLE);
                        viewHolder.alAgrees.addAgreeUsersImages(users, voteCount, 7);
                        if (voteCount > 7) {
                            viewHolder.tvAgreesCount.setVisibility(View.GONE);
                        } else {
                            viewHolder.tvAgreesCount.setVisibility(View.VISIBLE);
                            viewHolder.tvAgreesCount.setText(String.format("%1$s人赞过", voteCount));
                        }
                    }
                }

                // Works like shareArtcle, but builds GrabShareInfo from the share title and uses
                // the shorter createShareToSNSDialog overload that takes the Weibo text.
                private void shareGrab(final Article article) {

                    List<ImageInfo> imageInfos = article.getContent().getImageInfos();
                    ShareInfo grabInfo = new GrabShareInfo(article.getShareTitle(), article.getId(), article.getShareText(), 0, article.getShareUrl(), imageInfos, ZhiyueApplication.getApplication().getBaseAppParams().appChName(), false);
                    if (imageInfos != null && !imageInfos.isEmpty()) {
                        ImageInfo info = imageInfos.get(0);
                        grabInfo.setImageUrl(ZhiyueApplication.getApplication().getArticleContentTransform().getImageUrl(info.getImageId(), info));
                    }
                    if (shareTargetList == null) {
                        shareTargetList = new ShareTargetList(activity);
                    }
                    List<ShareButton> shareButtons = shareTargetList.getArticleSahreList();
                    CuttDialog.createShareToSNSDialog(ZhiyueApplication.getApplication(), activity, activity.getLayoutInflater(), "", 204, 20, 26, 20, 26, 0, shareButtons, 5, 0, 0, 45, 3, 20, 3, grabInfo, 3, article.getWeiboShareText(), null);

                }

                //跳转至原文页
                private void toArticleDetail(VoArticleDetail data, boolean hasCommeont) {
                    // A deleted post shows a notice instead of navigating. Otherwise the jumper
                    // opens the post by id and passes on the comments flag unchanged.
                    if (data.isDeleted()){
                        Notice.notice(activity,"原文已删除，无法查看");
                    }else{
                        jumper.gotoArticleAction(data.getId(), true, 0, 0, hasCommeont);
                    }
                }

                // The price block appears only for category 9 with the sell trade type. Every
                // other case hides it, which matters because rows are recycled.
                private void secondHandInfo(DongtaiViewHolder viewHolder, VoArticleDetail data) {
                    switch (data.getCat()) {
                        case 9://二手交易
                            ArticleBvo.SecondHand secondHand = data.getSecondHand();
                            if (secondHand.getTradeType() == ArticleBvo.SecondHand.TRADE_TYPE_SELL) {
                                viewHolder.llSecondHandInfo.setVisibility(View.VISIBLE);
                                // The original price is drawn with a strike-through line.
                                viewHolder.tvSecondHandOriginPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                // A sale price of 0 shows "免费", a negative price shows "面议", and a
                                // positive price gets a "￥" prefix, so 35 becomes "￥35".
                                if (secondHand.getSalePrice() == 0) {
                                    viewHolder.tvSecondHandPrice.setText("免费");
                                } else if (secondHand.getSalePrice() < 0) {
                                    viewHolder.tvSecondHandPrice.setText("面议");
                                } else {
                                    viewHolder.tvSecondHandPrice.setText(String.format("￥%1$s", secondHand.getSalePrice()));
                                }
                                // An original price of zero or less clears the text instead of
                                // showing "￥0".
                                if (secondHand.getOldPrice() <= 0) {
                                    viewHolder.tvSecondHandOriginPrice.setText("");
                                } else {
                                    viewHolder.tvSecondHandOriginPrice.setText(String.format("￥%1$s", secondHand.getOldPrice()));
                                }
                                // Level 0 hides the quality text. Level n reads element n-1 of the
                                // quality_level array, so level 2 uses index 1.
                                if (secondHand.getQualityLevel() == 0) {
                                    viewHolder.tvSecondhandQualityLV.setVisibility(View.GONE);
                                } else {
                                    viewHolder.tvSecondhandQualityLV.setVisibility(View.VISIBLE);
                                    String[] stringArray = activity.getResources().getStringArray(R.array.quality_level);
                                    viewHolder.tvSecondhandQualityLV.setText(stringArray[secondHand.getQualityLevel() - 1]);
                                }
                            } else {
                                viewHolder.llSecondHandInfo.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            viewHolder.llSecondHandInfo.setVisibility(View.GONE);
                            break;
                    }

                }

            };

            // loadNew refreshes the header info, then asks for the first page and passes
            // appendMode on as fromRefresh. loadMore ignores the rows already shown and asks for
            // the next page.
            GenericLoadMoreListController.LoadCallBack loadCallBack = new GenericLoadMoreListController.LoadCallBack() {

                @Override
                public void loadNew(boolean appendMode) {

                    if (headerView != null) {
                        headerView.loadInfo();
                    }
                    loadDongtai(userId, true, appendMode);
                }

                @Override
                public void loadMore(List<Object> exists) {

                    loadDongtai(userId, false, false);
                }
            };


            // Built with the row layout, the list view, the header view (or null) and both
            // callbacks. genericHolderView is overridden so each new row gets a DongtaiViewHolder.
            controller = new GenericLoadMoreListController<VoArticleDetail>(activity,
                    R.layout.item_list_other_center_dongtai, listView, headerView == null ? null : headerView.getHeaderView(),
                    callBack, loadCallBack) {
                @Override
                public GenericListController.BaseHolderView genericHolderView(View convertView) {

                    // Each child is looked up once per new row; setData later reaches them through
                    // the tag.
                    DongtaiViewHolder viewHolder = new DongtaiViewHolder();
                    viewHolder.tvDongtaiContent = (TextView) convertView.findViewById(R.id.tv_ilocd_content);
                    viewHolder.tvDongtaiContentPart = (TextView) convertView.findViewById(R.id.tv_ilocd_content_part);
                    viewHolder.tvDongtaiQuanwen = (TextView) convertView.findViewById(R.id.tv_ilocd_quanwen);
                    viewHolder.tvDongtaiTitle = (TextView) convertView.findViewById(R.id.tv_ilocd_title);
                    viewHolder.tvCreatorName = (TextView) convertView.findViewById(R.id.tv_ilocd_name);
                    viewHolder.ivlv = (ImageView)convertView.findViewById(R.id.iv_ilocd_level);
                    viewHolder.tvCreateDate = (TextView) convertView.findViewById(R.id.tv_ilocd_create_date);
                    viewHolder.tvCreatorFrom = (TextView) convertView.findViewById(R.id.tv_ilocd_from);
                    viewHolder.ivCreatorAvatar = (ImageView) convertView.findViewById(R.id.iv_ilocd_avatar);
                    viewHolder.tvAgrees = (TextView) convertView.findViewById(R.id.tv_ilocd_agree);
                    viewHolder.tvcomments = (TextView) convertView.findViewById(R.id.tv_ilocd_comments);
                    viewHolder.tvshare = (TextView) convertView.findViewById(R.id.tv_ilocd_share);
                    viewHolder.gvPics = (GridViewForEmbed) convertView.findViewById(R.id.gv_ilocd_pics);
                    viewHolder.ivOnePic = (ImageView) convertView.findViewById(R.id.iv_ilocd_onepic);
                    viewHolder.rlAgrees = (RelativeLayout) convertView.findViewById(R.id.rl_ilocd_agrees);
                    viewHolder.alAgrees = (AgreeImagesLayout) convertView.findViewById(R.id.al_ilocd_agrees);
                    viewHolder.tvAgreesCount = (TextView) convertView.findViewById(R.id.tv_ilocd_agrees_count);
                    viewHolder.lvComments = (ListViewForEmbed) convertView.findViewById(R.id.lv_ilocd_comments);
                    viewHolder.tvMoreComments = (TextView) convertView.findViewById(R.id.tv_ilocd_to_morecomments);
                    viewHolder.tvSecondHandPrice = (TextView) convertView.findViewById(R.id.tv_ilocd_secondhand_price);
                    viewHolder.tvSecondHandOriginPrice = (TextView) convertView.findViewById(R.id.tv_ilocd_secondhand_origin_price);
                    viewHolder.tvSecondhandQualityLV = (TextView) convertView.findViewById(R.id.tv_ilocd_secondhand_qualityLevel);
                    viewHolder.llSecondHandInfo = (LinearLayout) convertView.findViewById(R.id.ll_ilocd_secondhand_info);
                    return viewHolder;
                }
            };
        }
    }

    /**
     * The order matters: clean drops the old controller, initList builds a new one, and only then
     * are the loading-more state and reload applied. Calling controller first would hit null after
     * clean.
     */
    public void reLoad(boolean reload) {
        clean();
        initList();
        controller.setLoadingMore();
        controller.reload(reload);
    }

    /**
     * Clears the list and then nulls the field, so the next initList builds a new controller.
     */
    public void clean() {
        if (controller != null) {

            controller.clear();
            controller = null;
        }
    }

    /**
     * isNew chooses between the first page and the next page. fromRefresh matters only for the
     * first page, where it empties the manager's cached posts for youId before loading.
     */
    private void loadDongtai(final String youId, final boolean isNew, final boolean fromRefresh) {

        GenericAsyncTask<VoArticles> task = new GenericAsyncTask<VoArticles>() {

            @Override
            protected void query(GenericAsyncTask<VoArticles>.Result result) throws Exception {
                // Page size, passed to the manager as a string.
                String LIMIT = "20";
                if (isNew) {
                    if (fromRefresh) {
                        // Only a refresh clears this user's cache, so the first page starts from
                        // an empty list.
                        zhiyueModel.getOtherCenterDontaiManager().clean(youId);
                    }
                    // The query type string is "1013" when the listed user is the logged-in user
                    // and "person" for anyone else; both values are passed as they stand.
                    if (StringUtils.equals(zhiyueModel.getUserId(), youId)) {
                        result.result = zhiyueModel.getOtherCenterDontaiManager().loadDongtaiListNew(youId, LIMIT, "1013");
                    } else {
                        result.result = zhiyueModel.getOtherCenterDontaiManager().loadDongtaiListNew(youId, LIMIT, "person");
                    }
                    // A null result counts as zero items.
                    result.count = result.result == null ? 0 : result.result.size();

                } else {
                    // The manager returns how many posts it loaded, and result then holds every
                    // cached post for the user. The handler therefore hands the whole accumulated
                    // list to the controller, not just the new page.
                    int count = 0;
                    if (StringUtils.equals(zhiyueModel.getUserId(), youId)) {
                        count = zhiyueModel.getOtherCenterDontaiManager().loadDongtaiListMore(youId, LIMIT, "1013");
                    } else {
                        count = zhiyueModel.getOtherCenterDontaiManager().loadDongtaiListMore(youId, LIMIT, "person");
                    }
                    result.count = count;
                    result.result = zhiyueModel.getOtherCenterDontaiManager().getPosts(youId);
                }
            }
        };
        task.setCallback(new GenericAsyncTask.Callback<VoArticles>() {

            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception ex, VoArticles articles, int newCount) {
                // The loading indicator is removed first, whatever the outcome.
                controller.destoryLoading();
                if (ex == null && articles != null) {
                    controller.setData(articles.getItems());

                    // hasMore is false only when next equals "-1". For example, next "-1" tells
                    // resetFooter there is nothing more, while "40" keeps loading more.
                    boolean hasPosts = articles.getItems() != null && articles.getItems().size() > 0;
                    boolean hasMore = !StringUtils.equals(articles.getNext(), String.valueOf(-1));
                    // An empty list sets the controller's no-data state and shows the header's
                    // default view with its image and text. A non-empty list resets the footer and
                    // hides that view.
                    if (!hasPosts) {
                        controller.setNoData("");
                        if (headerView != null && headerView.getDefaultView() != null) {
                            headerView.getDefaultView().setVisibility(View.VISIBLE);
                            headerView.setDefaultView(R.drawable.pic_dongtai_default);
                            headerView.setDefaultText("闭关修炼中......");
                        }
                    } else {
                        controller.resetFooter(hasMore);
                        if (headerView != null && headerView.getDefaultView() != null) {
                            headerView.getDefaultView().setVisibility(View.GONE);
                        }
                    }
                } else {
                    // On an exception or a null result, a notice shows the get_fail string plus
                    // the exception message when there is one. The list is left unchanged.
                    Notice.notice(activity, activity.getString(R.string.get_fail) + (ex != null ? ex.getMessage() : ""));
                }
            }
        });
        task.execute();


    }

    /**
     * Fills the image grid of a row, with one square ImageView of side itemWidth per cell.
     */
    public class ImageShowAdapter extends BaseAdapter {
        List<String> list;
        private final int width;
        private final float density;
        private final int itemWidth;

        public ImageShowAdapter(List<String> list) {
            this.list = list;
            width = ZhiyueApplication.getApplication().getDisplayMetrics().widthPixels;
            density = ZhiyueApplication.getApplication().getDisplayMetrics().density;
            // The screen width minus 2×15dp and 12dp, split into three. For width 1080 and density
            // 3: (1080 − 90 − 36) / 3 = 954 / 3 = 318 px.
            this.itemWidth = (int) ((this.width - 2 * 15 * density - 12 * density) / 3.0f);
            Log.d(getClass().getSimpleName(), "width = " + width + "; itemWidth = " + itemWidth + "; density =" + density);

        }

        /**
         * Creates a new cell each time, not a recycled one, and loads the image at itemWidth ×
         * itemWidth with center crop.
         */
        private ImageView inflateGridImageView(String imageId) {
            AbsListView.LayoutParams param = new GridView.LayoutParams(itemWidth, itemWidth);
            ImageView item = new ImageView(activity);
            item.setLayoutParams(param);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setFocusable(false);
            ImageLoaderZhiyue.getInstance().displayImageSize(item, imageId, itemWidth, itemWidth, null, ImageLoaderZhiyue.getSquareLoadingImageOptions());
            return item;
        }

        @Override
        public int getCount() {
            // At most nine cells: 12 ids give 9, and a null or empty list gives 0.
            int count = 0;
            if (list != null && list.size() > 0) {
                count = list.size() > 9 ? 9 : list.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String imageId = list.get(position);
            ImageView imageview = inflateGridImageView(imageId);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets a screen-width URL for every id in the list, even past the
                    // ninth, and opens at the tapped position.
                    List<String> imagePathList = new ArrayList<>();
                    for (String path : list) {
                        imagePathList.add(ZhiyueUrl.genImageUrl0(path, ZhiyueApplication.getApplication().getSystemManager().getDisplayMetrics().widthPixels, 0));
                    }
                    ImgViewerActivityFactory.start(activity, imagePathList, position, null, null, null, false);
                }
            });
            return imageview;

        }

    }

    /**
     * Child views of one row, filled once in genericHolderView and read in setData.
     */
    public class DongtaiViewHolder extends GenericListController.BaseHolderView {

        TextView tvDongtaiContent;
        TextView tvDongtaiContentPart;
        TextView tvDongtaiQuanwen;
        TextView tvDongtaiTitle;
        TextView tvCreatorName;
        TextView tvCreateDate;
        ImageView ivlv;
        TextView tvCreatorFrom;
        ImageView ivCreatorAvatar;
        TextView tvAgrees;
        RelativeLayout rlAgrees;
        AgreeImagesLayout alAgrees;
        TextView tvcomments;
        TextView tvshare;
        GridViewForEmbed gvPics;
        ImageView ivOnePic;
        ListViewForEmbed lvComments;
        TextView tvAgreesCount;
        TextView tvMoreComments;

        LinearLayout llSecondHandInfo;
        TextView tvSecondHandPrice;
        TextView tvSecondHandOriginPrice;
        TextView tvSecondhandQualityLV;
    }

    /**
     * Comment preview inside a row, built from the comments that come with the post.
     */
    public class CommentsAdapter extends BaseAdapter {
        private List<CommentBvo> list;

        public CommentsAdapter(List<CommentBvo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (list != null && list.size() > 0) {
                // At most three rows: 10 comments give 3, and a null or empty list gives 0.
                count = list.size() > 3 ? 3 : list.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position > 3 ? 3 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is replaced each time by a new EmoticonTextView.
            convertView = inflateTextViewItem(list.get(position), position);
            return convertView;
        }

        /**
         * Builds "name:text", or "name回复quoted:text" when there is a quote. It then adds "[语音]"
         * for type 1 and "[图片]" when images are non-blank. For example, "A", "B" and "hi" give
         * "A回复B:hi". The colour span in inflateTextViewItem relies on "回复" being two characters.
         */
        private String spliceComment(CommentBvo data) {
            StringBuilder sb = new StringBuilder();
            final String name = data.getName();
            CommentQuoteBvo quote = data.getQuote();
            int type = data.getType();
            String comment = data.getText();
            if (quote == null) {
                sb.append(name).append(":").append(comment);
            } else {
                sb.append(name).append("回复").append(quote.getName()).append(":").append(comment);
            }
            //若有语音
            if (type == 1) {
                sb.append("[语音]");
            }
            if (StringUtils.isNotBlank(data.getImages())) {
                sb.append("[图片]");
            }
            return sb.toString();
        }

        private TextView inflateTextViewItem(final CommentBvo data, int position) {
            EmoticonTextView textView = new EmoticonTextView(activity);
            textView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
            // Only the last row also gets 20 px of bottom padding; the others have top padding
            // only.
            if (position == getCount() - 1) {
                textView.setPadding(0, 20, 0, 20);
            } else {
                textView.setPadding(0, 20, 0, 0);
            }
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Long comments are cut to three lines with an ellipsis at the end.
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // 构建消息文字
            final String name = data.getName();
            CommentQuoteBvo quote = data.getQuote();
            // With no quote, only the commenter's name is clickable. Tapping your own name opens
            // VipCenterActivity with a new Meta and 99; tapping anyone else's name opens their
            // user info.
            if (quote == null) {
                String commenttext = spliceComment(data);
                SpannableString spanableInfo = new SpannableString(commenttext);
                NoUnderLineSpan no = new NoUnderLineSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (StringUtils.equals(data.getUserId(), zhiyueModel.getUserId())) {
                            VipCenterActivity.start(activity, new VipCenterActivity.Meta(), 99);
                        } else {
                            UserInfoActivityFactory.start(activity, data.getUserId(), false);
                        }

                    }
                };
                //评论者名字可点击
                spanableInfo.setSpan(no, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanableInfo);
            } else {
                final String quoteName = quote.getName();
                String commenttext = spliceComment(data);
                SpannableString spanableInfo = new SpannableString(commenttext);
                NoUnderLineSpan no = new NoUnderLineSpan() {
                    @Override
                    public void onClick(View widget) {
                        UserInfoActivityFactory.start(activity, data.getUserId(), false);

                    }
                };
                // The name span covers indices 0 to name.length(). The colour span for the quoted
                // name starts two characters later, after "回复": in "A回复B:hi" the name is [0,1) and
                // the quoted name is [3,4).
                spanableInfo.setSpan(no, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //被回复者名字着色
                spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#202020")),
                        name.length() + 2, name.length() + 2 + quoteName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanableInfo);
            }
            // LinkMovementMethod is what sends taps to the ClickableSpan handlers; without it the
            // names would not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return textView;
        }

        /**
         * Base span whose onClick does nothing; the instances above override it. Drawing keeps the
         * link style but removes the underline and sets the iOS7_g__district colour.
         */
        class NoUnderLineSpan extends ClickableSpan {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The parent styling is applied first, so the underline and colour set after it
                // take effect.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(activity.getResources().getColor(R.color.iOS7_g__district));

            }
        }

    }

}
