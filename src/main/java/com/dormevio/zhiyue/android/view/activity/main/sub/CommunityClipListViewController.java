/*
 * Shows a clip's community posts in a pull-to-refresh, load-more list and routes every interaction
 * on it. The constructor builds the list view and adapter once; setData or notifyDataSetChanged
 * then hand in a CardLink, and resetListData and resetFooter rewire item clicks, admin long-press
 * deletion, refresh and the footer around it. Content, image, comment, like and share actions
 * start other activities for result with the request codes supplied by the host, which reports
 * outcomes back through the onActivityResult* methods, acting on curViewedCommunityItem or
 * info4BindSnsForShare. Scroll position and headline paging switch the sliding menu between its
 * default and headline touch modes and pause or resume the headline, while refresh and load-more
 * requests go to the frame event, gated by the frame status.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemImageSize;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.clip.CommunityClipAdapter;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommunityClipListViewController {

    static final String TAG = "OrderListViewController";

    /**
     * Source of the inflater, application, model and Activity used to start every other screen
     * from this list.
     */
    final MainFrameContext context;
    final MainMeta metaData;
    /**
     * Receives navigation, refresh and load-more requests from the list; this class never loads
     * data itself.
     */
    final IMainFrameEvent frameEvent;

    /**
     * Queried for an in-progress head refresh before loading more, and told when a refresh has
     * finished.
     */
    final IMainFrameStatus frameStatus;
    /**
     * The container the list is attached to by setData and detached from by clear when the parent
     * is not preserved.
     */
    final ViewGroup viewParent;

    final SlidingMenu slidingMenu;
    final LoadMoreListView listView;
    final CommunityClipAdapter listAdapter;
    /**
     * True while the menu was last asked for a mode other than defaultTouchModel; the scroll
     * listener uses it to restore the default once after leaving the top instead of on every
     * scroll event.
     */
    private boolean isSlidingMenuTouchModeChanged = false;

    /**
     * Shared by every item view the adapter creates, and read again by the image click handler for
     * the screen width and application context.
     */
    final CommunityItemView.Context itemViewContext;

    /**
     * Remembered when a content click opens an article; each onActivityResult* handler applies its
     * result to this item and then sets it back to null, so a result only ever affects the item
     * opened last.
     */
    CommunityItem curViewedCommunityItem;
    /**
     * Saved when a share needs a social account to be bound first, so the share can be rebuilt
     * once the bind screen returns.
     */
    ShareInfo info4BindSnsForShare;
    /**
     * Only when this equals MYLIKE does cancelling a like refresh the list and footer.
     */
    ContribProvider.ContribType curType;
    /**
     * Mutable through setDefaultTouchModel, so later resets and scroll restores use the newest
     * value; the headline mode below is fixed at construction.
     */
    int defaultTouchModel;
    final int headLineTouchModel;

    /**
     * Supplied by the host; each code is used both to start an activity and to match its result in
     * the host, so the host must route results back to the matching method here.
     */
    private final int REQUEST_COMMUNITY_CLIP_FOR_VIEW;
    private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA;
    private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO;
    private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN;
    private final int REQUEST_COMMUNITY_CLIP_FOR_COMMENT;
    private final int REQUEST_COMMUNITY_CLIP_FOR_LOGIN;

    /**
     * Stores collaborators and request codes, inflates the list, builds the item context and
     * adapter, registers adapter callbacks and installs the scroll listener; the list is attached
     * to viewParent only later by setData.
     */
    public CommunityClipListViewController(MainFrameContext context,
                                           MainMeta metaData,
                                           SlidingMenu slidingMenu,
                                           IMainFrameEvent frameEvent,
                                           IMainFrameStatus frameStatus,
                                           ViewGroup viewParent,
                                           int defaultTouchModel,
                                           int headLineTouchModel,
                                           int requestCommunityFlowForView,
                                           int requestCommunityFlowForBindSina,
                                           int requestCommunityFlowForBindQQWeibo,
                                           int requestCommunityFlowForBindRenRen,
                                           int requestCommunityFlowForComment,
                                           int requestCommunityFlowForLogin) {
        this.context = context;
        this.metaData = metaData;
        this.frameEvent = frameEvent;
        this.frameStatus = frameStatus;
        this.viewParent = viewParent;
        this.slidingMenu = slidingMenu;
        this.defaultTouchModel = defaultTouchModel;
        this.headLineTouchModel = headLineTouchModel;
        REQUEST_COMMUNITY_CLIP_FOR_VIEW = requestCommunityFlowForView;
        REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = requestCommunityFlowForBindSina;
        REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = requestCommunityFlowForBindQQWeibo;
        REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = requestCommunityFlowForBindRenRen;
        REQUEST_COMMUNITY_CLIP_FOR_COMMENT = requestCommunityFlowForComment;
        REQUEST_COMMUNITY_CLIP_FOR_LOGIN = requestCommunityFlowForLogin;

        // initialize
        listView = (LoadMoreListView) context.getInflater().inflate(
                R.layout.main_list, null);
        // Bundles the clip title, a fresh audio play map, the scoped image fetcher, display
        // metrics and content transform; the same multi-image size is passed for both size
        // arguments.
        itemViewContext = new CommunityItemView.Context(metaData.getTitle(),
                new AudioPlayMap(), context.getContext(),
                context.getApplication().getZhiyueModel(), context
                .getApplication().createScopedImageFetcher(), context
                .getApplication().getSystemManager().getDisplayMetrics(),
                context.getContext().getApplicationContext(), context
                .getApplication().getArticleContentTransform(),
                CommunityItemImageSize.getMultiImageSize(context.getContext()),
                CommunityItemImageSize.getMultiImageSize(context.getContext()));
        // Starts with no data; resetListData supplies the CardLink. The headline listener links
        // headline paging to the touch mode switching in this class.
        listAdapter = new CommunityClipAdapter(null, metaData,
                itemViewContext, context.getDisplayMetrics(),
                new MainListHeadLineListerner());
        // Must run after listAdapter is assigned, since it only registers callbacks on it.
        initAdapter();

        // The split boundary is the screen width times MainListHeadLine.ratio, cast to int; for a
        // 1080 px wide screen and a ratio of 0.5 it is 540 px, so touches within that height use
        // the split behaviour.
        this.slidingMenu.setSplitTouchModeHeightBoundry((int) (context
                .getDisplayMetrics().widthPixels * MainListHeadLine.ratio));

        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Positions 0 and 1 count as the top, where the headline mode is reapplied on each
                // scroll event; past them the default is restored only when the flag says the mode
                // was changed, e.g. first position 3 after being at the top restores it once.
                if (firstVisibleItem <= 1) {
                    setSlidingMenuTouchMode(headLineTouchModel);
                } else if (isSlidingMenuTouchModeChanged) {
                    setSlidingMenuTouchMode(defaultTouchModel);
                }

                // The headline is paused while scrolled past position 1 and resumed when back at
                // the top, so it does not keep paging off screen.
                if (firstVisibleItem > 1) {
                    listAdapter.pauseHeadLine();
                } else {
                    listAdapter.resumeHeadLine();
                }

            }
        });
    }

    /**
     * Only stores the mode; it takes effect at the next reset or scroll restore, not immediately.
     */
    public void setDefaultTouchModel(int modelId) {
        this.defaultTouchModel = modelId;
    }

    public void pauseHeadLine() {
        if (listAdapter != null) {
            listAdapter.pauseHeadLine();
        }
    }

    public void resumeHeadLine() {
        if (listAdapter != null) {
            listAdapter.resumeHeadLine();
        }
    }

    /**
     * Every callback registered here that starts a screen casts context.context to Activity, so
     * that context must be an Activity.
     */
    private void initAdapter() {
        listAdapter
                .setLikeOnNotBindedCallback(new CommunityItemView.LikeOnNotBindedListener() {

                    @Override
                    public void onNotBind(CommunityItem item) {
                        // Liking without a bound account opens the login screen for result under
                        // the login request code; no like is recorded here.
                        VipLoginActivity.startForResult(
                                (Activity) context.context,
                                REQUEST_COMMUNITY_CLIP_FOR_LOGIN);
                    }

                    @Override
                    public void likeOnBind() {
                    }

                    @Override
                    public void cancelLikeOnBind() {
                        // In the liked-items list a cancelled like changes what should be shown,
                        // so the adapter is refreshed and the footer recomputed, which shows the
                        // no-data footer once the list is empty.
                        if (curType == ContribProvider.ContribType.MYLIKE) {
                            listAdapter.notifyDataSetChanged();
                            resetFooter(listAdapter.getCardData());
                        }
                    }
                });

        listAdapter.setCommentOnVenderCheckCallBack(new VenderLoader.AnonymousCheckCallback() {

            // Opens the comment screen with the item's comments, stats and id; blocked is passed
            // as true for any non-zero getBlocked value.
            @Override
            public void onNotAnonymous(Object obj) {
                CommunityItem item = (CommunityItem) obj;
                List<ArticleComment> comments = item.getComments();
                UserStat userStat = item.getUserStat();
                String contribId = item.getId();
                ArticleStat stat = item.getStat();
                CommentActivityFactory.startForResult(
                        (Activity) context.context, comments, userStat,
                        contribId, stat, item.getBlocked() != 0,
                        REQUEST_COMMUNITY_CLIP_FOR_COMMENT);
            }

            @Override
            public void onAnonymous(Object obj) {
                // Anonymous and non-anonymous users get the same comment screen.
                onNotAnonymous(obj);
            }
        });

        listAdapter
                .setWeiboNotBindOnShareOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {

                    @Override
                    public void onNotBind(ShareInfo shareInfo, String vId) {
                        // Saved before the bind screen starts because
                        // onActivityResultBindSnsForShare needs it to rebuild the share
                        // afterwards.
                        info4BindSnsForShare = shareInfo;
                        ShareAction.gotoBindSns(
                                (Activity) context.context, vId,
                                REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA,
                                REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
                                REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN);
                    }
                });
        // The clicked view's tag must hold the CommunityItem; when it converts to a null Article
        // the click does nothing but the trace exit still runs.
        listAdapter.setContentOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                CommunityItem item = (CommunityItem) v.getTag();
                Article article = item.toArticle();
                Log.d(TAG, "article = " + article);
                if (article != null) {
                    // The atom pairs the article and its item id with the clip looked up by this
                    // list's clip id and tag.
                    CardMetaAtom atom = new CardMetaAtom(article.getItemId(),
                            article, context
                            .getApplication().getZhiyueModel()
                            .getClipManager()
                            .getClip(metaData.getClipId(), metaData.getTag()),
                            CardMetaAtom.ArticleType.ARTICLE);

                    // Like and share are enabled only when their fields equal 1, commenting only
                    // when the item is not blocked, topic and favourite are always off and more is
                    // always on; e.g. likeAble 1, share 0, blocked 2 gives like on, share off,
                    // comment off.
                    int articleAction = article.getAction();
                    String title = article.getTitle();
                    boolean isLikeAble = article.getLikeAble() == 1;
                    boolean isShareAble = article.getShare() == 1;
                    boolean isTopicAble = false;
                    boolean isCommentAble = item.getBlocked() == 0;
                    boolean isFavorable = false;
                    boolean isMoreable = true;

                    // Remembered before launching so the result handlers know which item a delete
                    // or block refers to.
                    curViewedCommunityItem = item;
                    StatisticalUtil.articleViewCommit(ViewArticleCommiter
                            .buildClipArticleStamp(metaData.getClipId(),
                                    article.getId(),
                                    ViewArticleCommiter.CatType.NORMAL));
                    ArticleActivityFactory.startForResult(
                            (Activity) context.context, title,
                            atom, isLikeAble, isShareAble, isTopicAble,
                            isCommentAble, isFavorable, isMoreable,
                            articleAction,
                            REQUEST_COMMUNITY_CLIP_FOR_VIEW);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        listAdapter
                .setImageOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // The tag carries the owning item and the index of the tapped image, which
                        // becomes the viewer's starting offset.
                        CommunityItemView.ImageViewTag tag = (CommunityItemView.ImageViewTag) v
                                .getTag();
                        CommunityItem item = tag.contribItem;

                        List<ImageInfo> imageIds = item
                                .getContent().getImageInfos();
                        // Items without images ignore the click.
                        if (imageIds != null && imageIds.size() > 0) {
                            List<String> images = new ArrayList<String>(
                                    imageIds.size());
                            for (ImageInfo info : imageIds) {
                                // Each image id becomes a URL sized to the current display width.
                                images.add(ZhiyueUrl.genImageUrl0(
                                        info.getImageId(),
                                        itemViewContext.getMetrics().widthPixels,
                                        0));
                            }
                            ZhiyueApplication app = (ZhiyueApplication) itemViewContext
                                    .getApplicationContext();
                            // Sharing from the viewer is allowed unless the app's article share
                            // state is ALL_CLOSE.
                            boolean canShare = (app.articleShareStat() != AppParams.ArticleShareStat.ALL_CLOSE);
                            ImgViewerActivityFactory.start(context.context,
                                    images, tag.offset, item.getId(),
                                    item.getTitle(), item.getShareUrl(),
                                    canShare);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }

                });
    }

    public void setRefreshing() {
        Log.d(TAG, "setRefreshing");
        listView.setRefreshing();
    }

    public void setLoadingData() {
        listView.setLoadingData();
    }

    /**
     * The refresh listener is cleared first, so showing the refreshing state cannot call
     * frameEvent.refresh through refreshListener; onRefreshComplete installs it again.
     */
    public void setRefreshingView() {
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
        setRefreshing();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    /**
     * Clears the frame's refreshing flag, stops the list indicator and reinstalls refreshListener,
     * undoing setRefreshingView.
     */
    public void onRefreshComplete() {
        Log.d(TAG, "onRefreshComplete");
        this.frameStatus.setRefreshing(false);
        this.listView.onRefreshComplete();
        this.listView.setOnRefreshListener(refreshListener);
    }

    /**
     * After a page is appended the footer is recomputed from the adapter's current data, e.g.
     * switching to no-more once the CardLink reports noMore.
     */
    public void onLoadMoreComplete() {
        resetFooter(listAdapter.getCardData());
    }

    /**
     * Footer first, then the adapter redraw, then the touch mode goes back to the default because
     * the headline may have changed.
     */
    public void notifyDataSetChanged() {
        resetFooter(listAdapter.getCardData());
        listAdapter.notifyDataSetChanged();
        restHeadlineTouchModeFlags();
    }

    /**
     * Replaces the data and rewires listeners; the list jumps to the top only when asked and the
     * new CardLink has at least one atom.
     */
    public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType,
                                     boolean resetFirstPos) {
        Log.d(TAG, "notifyDataSetChanged(, , )");
        resetListData(cardLink);
        this.listAdapter.notifyDataSetChanged();
        if (resetFirstPos && cardLink.atomSize() > 0) {
            listView.getRefreshableView().setSelection(0);
        }
        restHeadlineTouchModeFlags();
    }

    /**
     * Cancels pending image loads and recycles images in the list's children before dropping the
     * adapter data; keeping the parent leaves the list attached with a no-data footer, otherwise
     * every view is removed from the parent.
     */
    public void clear(boolean preserveViewParent) {
        context.getImageFetcher().cancelAll();
        restHeadlineTouchModeFlags();
        ImageWorker.recycleImageViewChilds(this.listView);
        this.listAdapter.resetContribList(null);
        if (preserveViewParent) {
            resetFooter(null);
        } else {
            this.viewParent.destroyDrawingCache();
            this.viewParent.removeAllViews();
        }
    }

    /**
     * Data and listeners are set before the adapter is attached, then the parent is emptied and
     * the list added at full size, so the list ends up as the parent's only child.
     */
    public void setData(CardLink items, CardLink.ShowType showType) {
        Log.d(TAG, "setData()");
        restHeadlineTouchModeFlags();
        resetListData(items);
        this.listView.setAdapter(listAdapter);
        this.viewParent.destroyDrawingCache();
        this.viewParent.removeAllViews();
        this.viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
    }

    /**
     * Blank names are ignored; otherwise the current time is stored under the name in the
     * application and shown as the refresh header's last-updated label.
     */
    public void updateLastUpdateTime(String name) {
        if (StringUtils.isNotBlank(name)) {
            LastUpdateTime lut = new LastUpdateTime(name,
                    System.currentTimeMillis());
            context.getApplication().restoreLastUpdateTimes(lut);
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(lut.toString());
        }
    }

    /**
     * Acts only if a share was waiting on an account bind; the new share keeps the saved article
     * id, share URL, image index and candidate images, fills other text fields with empty strings
     * or null, and ShareAction matches the request code against the three bind codes.
     */
    public void onActivityResultBindSnsForShare(int requestCode,
                                                int resultCode, Intent data) {
        if (info4BindSnsForShare != null) {
            ShareInfo shareInfo = new ArticleShareInfo("", "",
                    info4BindSnsForShare.getArticleId(), "",
                    info4BindSnsForShare.getShareUrl(),
                    info4BindSnsForShare.getShareImageIndex(), null,
                    info4BindSnsForShare.getCandiateImages(), null, context
                    .getApplication().getBaseAppParams()
                    .appChName());
            ShareAction.onActivityResult(requestCode, resultCode, data,
                    (Activity) context.getContext(), shareInfo,
                    REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA,
                    REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
                    REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN);
        }
    }

    /**
     * Passes the counts through to the adapter, which updates the item with this contrib id.
     */
    public void updateComment(String contribId, List<ArticleComment> comments,
                              int remoteCommentCount) {
        listAdapter.updateComment(contribId, comments, remoteCommentCount);
    }

    /**
     * Removes the last viewed item and also everything hidden for its creator being blocked, then
     * forgets the item so a repeated result does nothing.
     */
    public void onActivityResultBothDeleteAndUserBlocked() {
        if (listAdapter != null && curViewedCommunityItem != null) {
            listAdapter.onDeleted(curViewedCommunityItem);
            listAdapter.onUserBlocked(curViewedCommunityItem.getCreater());
            curViewedCommunityItem = null;
        }
    }

    /**
     * Removes only the last viewed item; does nothing when no item was remembered.
     */
    public void onActivityResultContribDeleted() {
        if (listAdapter != null && curViewedCommunityItem != null) {
            listAdapter.onDeleted(curViewedCommunityItem);
            curViewedCommunityItem = null;
        }
    }

    /**
     * Applies the block to the last viewed item's creator without removing the item itself.
     */
    public void onActivityResultUserBlocked() {
        if (listAdapter != null && curViewedCommunityItem != null) {
            listAdapter.onUserBlocked(curViewedCommunityItem.getCreater());
            curViewedCommunityItem = null;
        }
    }

    /**
     * Nothing changed, so the remembered item is simply dropped.
     */
    public void onActivityResultNoChanged() {
        curViewedCommunityItem = null;
    }

    /**
     * Confirming deletes the card link for itemId; the callback composes one notice message for
     * every outcome.
     */
    private void createDialog(String title, final String itemId,
                              final String clipId) {
        CuttDialog.createDeleteDialog(context.getContext(),
                context.getInflater(), context.getContext()
                        .getString(R.string.ask_article_delete), title,
                new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        new CardLinkDeleter(context.getZhiyueModel(), itemId)
                                .delete(new CardLinkDeleter.Callback() {

                                    @Override
                                    public void handle(Exception e,
                                                       ActionMessage ret) {
                                        // The message starts as the failure text and only a reply
                                        // with code 0 turns it into success; a null reply with an
                                        // exception appends its message, a null reply without one
                                        // shows the plain failure, and a non-zero code appends the
                                        // server message when present.
                                        String errMessage = context.getContext().getString(R.string.card_link_delete_fail);
                                        if (ret != null) {
                                            if (ret.getCode() == 0) {
                                                errMessage = context.getContext().getString(R.string.card_link_delete_success);
                                                // On success the atom leaves the adapter's data and
                                                // the stored copy of the clip is removed; an
                                                // IOException there only appends its message to the
                                                // success text, and the list is still redrawn.
                                                listAdapter.getCardData().removeAtom(itemId);
                                                try {
                                                    context.getZhiyueModel().getClipManager().removeStoredClip(null, clipId, null);
                                                } catch (IOException e2) {
                                                    errMessage += ":" + e2.getMessage();
                                                }
                                                listAdapter.notifyDataSetChanged();
                                            } else {
                                                if (ret.getMessage() != null) {
                                                    errMessage += ":" + ret.getMessage();
                                                }
                                            }
                                        } else if (e != null) {
                                            errMessage += ":" + e.getMessage();
                                        }
                                        Notice.notice(context.getContext(), errMessage);
                                    }
                                });
                        NBSEventTraceEngine.onClickEventExit();
                    }

                });
    }

    /**
     * Each call installs new listeners that capture this cardLink, so clicks and long presses
     * always index into the CardLink passed most recently.
     */
    private void resetListData(final CardLink cardLink) {
        listAdapter.resetContribList(cardLink);
        this.listView.setOnRefreshListener(refreshListener);
        listView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        NBSEventTraceEngine.onItemClickEnter(view, position, this);
                        // Adapter positions are offset by the list's header views and by one more
                        // row when a headline is shown; e.g. one header, a headline and tapped
                        // position 3 give 3 - 1 - 1 = 1, the second atom. Out-of-range taps on
                        // header, headline or footer rows are only logged.
                        position = position
                                - listView.getRefreshableView()
                                .getHeaderViewsCount();
                        if (listAdapter.hasHeadLine()) {
                            position--;
                        }
                        if (position >= 0 && position < cardLink.size()) {
                            CardMetaAtom atom = cardLink.getAtom(position);
                            frameEvent.gotoArticle(atom);
                            StatisticalUtil
                                    .articleViewCommit(IMainFrameEvent
                                            .buildItemStamp(
                                                    atom.getArticleId(),
                                                    metaData, atom.isPin(),
                                                    0, 0, ViewArticleCommiter
                                                            .getCatByArticle(atom
                                                                    .getArticle())));
                        } else {
                            Log.d(TAG, "unclickable");
                            Log.d(TAG,
                                    "listView.getRefreshableView().getHeaderViewsCount() = "
                                            + listView.getRefreshableView()
                                            .getHeaderViewsCount());
                            Log.d(TAG, "position = " + position);
                            Log.d(TAG, "cardLink.size() = " + cardLink.size());
                        }
                        NBSEventTraceEngine.onItemClickExit();
                    }
                });

        // Long-press deletion is registered only when the clip id is not blank, because the delete
        // dialog needs a clip id. Even then it acts only for admin users, and it returns false,
        // leaving the press unconsumed, unless the dialog was shown.
        if (StringUtils.isNotBlank(metaData.getClipId())) {
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
                    if (context.getZhiyueModel().getUser() != null && context.getZhiyueModel().getUser().isAdmin()) {
                        int position = clickedPosition
                                - listView.getRefreshableView().getHeaderViewsCount();
                        if (listAdapter.hasHeadLine()) {
                            position--;
                        }
                        // Besides the range check the atom needs a clip with meta, because that
                        // meta id becomes the clip id given to the delete dialog.
                        if (position >= 0 && position < cardLink.size() && cardLink.getAtom(position).getClip() != null && cardLink.getAtom(position).getClip().getMeta() != null) {
                            createDialog(cardLink.getAtom(position).getArticleTitle(), cardLink
                                    .getAtom(position).getArticle().getItemId(),
                                    cardLink.getAtom(position).getClip().getMeta().getId());
                            return true;
                        } else {
                            Log.d(TAG, "unclickable");
                            Log.d(TAG,
                                    "listView.getRefreshableView().getHeaderViewsCount() = "
                                            + listView.getRefreshableView()
                                            .getHeaderViewsCount());
                            Log.d(TAG, "position = " + position);
                            Log.d(TAG, "cardLink.size() = " + cardLink.size());
                        }
                    }
                    return false;
                }
            });
        }
        // The footer and touch mode are reset after the listeners, so they reflect the new data.
        resetFooter(cardLink);
        restHeadlineTouchModeFlags();
    }

    /**
     * A null or empty CardLink shows the no-data footer, a CardLink reporting noMore shows the
     * no-more footer, and any other gets a load-more listener.
     */
    private void resetFooter(CardLink cardLink) {
        Log.d(TAG, "resetFooter");
        if (cardLink != null) {
            if (cardLink.size() == 0) {
                Log.d(TAG, "resetFooter setNoData() 0");
                listView.setNoData();
            } else {
                if (cardLink.noMore()) {
                    Log.d(TAG, "resetFooter setNoMoreData()");
                    listView.setNoMoreData();
                } else {
                    Log.d(TAG, "resetFooter setMore()");
                    listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

                        @Override
                        public boolean onLoadMore() {
                            // Loading more starts only when neither the frame's head refresh, the
                            // list's refresh nor another load-more is running; the returned flag
                            // tells the list whether a load began.
                            boolean ret = !frameStatus.headRefreshing()
                                    && !listView.isRefreshing()
                                    && !listView.isLoadingMore();

                            if (ret) {
                                frameEvent.loadMore();
                            }
                            return ret;
                        }

                    });
                }
            }
        } else {
            Log.d(TAG, "resetFooter setNoData() 1");
            listView.setNoData();
        }
    }

    private void setSlidingMenuTouchMode(int mode) {
        // The flag compares the requested mode with the default, so asking for the default always
        // clears it and asking for the headline mode sets it when the two modes differ.
        isSlidingMenuTouchModeChanged = (mode != defaultTouchModel);
        // When the default touch mode is TOUCHMODE_NONE, the sliding menu is always held there whatever
        // mode is requested, so the headline mode never takes effect; the changed flag is still
        // updated from the requested mode.
        if (defaultTouchModel == SlidingMenu.TOUCHMODE_NONE) {
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        } else {
            slidingMenu.setTouchModeAbove(mode);
        }
    }

    /**
     * Resetting goes through setSlidingMenuTouchMode, which clears the changed flag and applies
     * the default mode, unless the default mode forces TOUCHMODE_NONE.
     */
    private void restHeadlineTouchModeFlags() {
        setSlidingMenuTouchMode(defaultTouchModel);
    }

    /**
     * A pull to refresh asks the frame to reload unless a load-more is already running, in which
     * case the refresh is ended at once to avoid two loads overlapping.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!listView.isLoadingMore()) {
                frameEvent.refresh(false);
            } else {
                onRefreshComplete();
            }
        }
    };

    /**
     * Ties the headline carousel to the list: any page scroll state change switches the menu to
     * the headline touch mode, so a swipe on the headline pages it instead of opening the menu.
     */
    private class MainListHeadLineListerner implements MainListHeadLine.Listerner {

        @Override
        public void onPageScrollStateChanged(int state, int currentPosition) {
            setSlidingMenuTouchMode(headLineTouchModel);
        }

        /**
         * Opens the clicked headline article and records the view with a 1-based slot, e.g. page
         * position 0 is recorded as slot 1.
         */
        @Override
        public void onPageClick(CardMetaAtom atom, int position) {
            frameEvent.gotoArticle(atom);
            StatisticalUtil.articleViewCommit(ViewArticleCommiter
                    .buildHeadLineArticleStamp(metaData.getClipId(),
                            atom.getArticleId(), position + 1,
                            ViewArticleCommiter.getCatByArticle(atom
                                    .getArticle())));
        }
    }
}
