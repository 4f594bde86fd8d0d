/*
 * Shows a pull-to-refresh, load-more list of community contributions and maps loader results onto
 * the list's state. The constructor creates the adapter and wires its click, like, comment and
 * share callbacks, which launch other screens with the request codes passed in; the host activity
 * then routes results back through the onActivityResult* methods. Loading is driven by curType,
 * which only setData assigns, so setData must run before refresh, a pull or a load-more. Each load
 * reports to a LoaderCallback, which stops the indicators and then either shows an error or calls
 * setData and resetFooter. curViewedContribItem and info4BindSnsForShare carry context across
 * those round trips to other activities.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ListViewController {

    static final String TAG = "ListViewController";

    /**
     * Created once in the constructor with no data; setData and resetContrib replace its list.
     */
    CommunityAdapter adapter;

    /**
     * Passed to every loader call, and compared with the model's user id to tell the viewer's own
     * contributions from another user's.
     */
    final String userId;
    final LoadMoreListView listView;
    final ContribListLoader contribListLoader;
    final CommunityItemView.Context context;
    final RefreshView refreshView;

    /**
     * List type currently shown and loaded; assigned only in setData, then read by the refresh,
     * load-more, cancel-like and refresh-time paths.
     */
    ContribProvider.ContribType curType;
    /**
     * Fixed at construction and used only to choose the entry recorded when an article is opened.
     */
    final ContribProvider.ContribType defaultContribType;

    /**
     * The request codes are kept so every activity started from this list uses a code the host can
     * match to the right onActivityResult* method.
     */
    public ListViewController(
            final String userId,
            LoadMoreListView listView, ContribListLoader contribListLoader,
            final CommunityItemView.Context context, RefreshView refreshView,
            int REQUEST_LOGIN_FOR_LIKE_FLAG,
            int REQUEST_BIND_SINA_FOR_SHARE_FLAG,
            int REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG,
            int REQUEST_BIND_RENREN_FOR_SHARE_FLAG,
            int REQUEST_VIEW_COMMUNITI_FLAG,
            int REQUEST_VIEW_COMMENT_FLAG,
            ContribProvider.ContribType defaultContribType) {
        this.userId = userId;
        this.listView = listView;
        this.contribListLoader = contribListLoader;
        this.context = context;
        this.refreshView = refreshView;
        this.defaultContribType = defaultContribType;

        this.REQUEST_LOGIN_FOR_LIKE_FLAG = REQUEST_LOGIN_FOR_LIKE_FLAG;
        this.REQUEST_BIND_SINA_FOR_SHARE_FLAG = REQUEST_BIND_SINA_FOR_SHARE_FLAG;
        this.REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG = REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG;
        this.REQUEST_BIND_RENREN_FOR_SHARE_FLAG = REQUEST_BIND_RENREN_FOR_SHARE_FLAG;
        this.REQUEST_VIEW_COMMUNITI_FLAG = REQUEST_VIEW_COMMUNITI_FLAG;
        this.REQUEST_VIEW_COMMENT_FLAG = REQUEST_VIEW_COMMENT_FLAG;

        // Starts with a null list; real data arrives through setData.
        adapter = new CommunityAdapter(null, context);
        initAdapter();
        this.listView.setAdapter(adapter);

        // With a null list this only shows the no-data footer, so no load-more listener exists
        // until a non-empty list is set.
        this.resetFooter(null);
    }

    public void setNewDataListener(OnNewDataListener newDataListener) {
        this.newDataListener = newDataListener;
    }

    /**
     * Applies both outcomes to the item remembered when its article was opened, then clears it so
     * a later result cannot act on the same item again.
     */
    public void onActivityResultBothDeleteAndUserBlocked() {
        if (adapter != null && curViewedContribItem != null) {
            adapter.onDeleted(curViewedContribItem);
            adapter.onUserBlocked(curViewedContribItem.getCreater());
            curViewedContribItem = null;
        }
    }

    public void onActivityResultContribDeleted() {
        if (adapter != null && curViewedContribItem != null) {
            adapter.onDeleted(curViewedContribItem);
            curViewedContribItem = null;
        }
    }

    public void onActivityResultUserBlocked() {
        if (adapter != null && curViewedContribItem != null) {
            adapter.onUserBlocked(curViewedContribItem.getCreater());
            curViewedContribItem = null;
        }
    }

    /**
     * Clears the remembered item so it is not reused by a later result.
     */
    public void onActivityResultNoChanged() {
        curViewedContribItem = null;
    }

    /**
     * Set when sharing needs an unbound account and handed to ShareAction.onActivityResult once
     * the bind screen returns; it is not cleared afterwards.
     */
    ShareInfo info4BindSnsForShare;
    final int REQUEST_LOGIN_FOR_LIKE_FLAG;
    final int REQUEST_BIND_SINA_FOR_SHARE_FLAG;
    final int REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG;
    final int REQUEST_BIND_RENREN_FOR_SHARE_FLAG;
    final int REQUEST_VIEW_COMMUNITI_FLAG;
    final int REQUEST_VIEW_COMMENT_FLAG;

    public void onActivityResultBindSnsForShare(int requestCode, int resultCode,
            Intent data) {
        if (info4BindSnsForShare != null) {
            ShareAction.onActivityResult(requestCode, resultCode, data, (Activity) context.context,
                    info4BindSnsForShare, REQUEST_BIND_SINA_FOR_SHARE_FLAG,
                    REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG,
                    REQUEST_BIND_RENREN_FOR_SHARE_FLAG);
        }
    }

    /**
     * Set just before an article screen is started from a content click, and cleared by the
     * onActivityResult* handlers.
     */
    ContribItem curViewedContribItem;

    private void initAdapter() {

        // A like without a bound account opens the login screen with the like request code.
        adapter.setLikeOnNotBindedCallback(new CommunityItemView.LikeOnNotBindedListener() {

            @Override
            public void onNotBind(CommunityItem contribItem) {
                VipLoginActivity.startForResult((Activity) context.context,
                        REQUEST_LOGIN_FOR_LIKE_FLAG);
            }

            @Override
            public void likeOnBind() {
            }

            @Override
            public void cancelLikeOnBind() {
                // Only on the my-like list is the view rebuilt, so the footer follows the
                // manager's current list; for example a size of 0 switches to the no-community
                // message.
                if (curType == ContribProvider.ContribType.MYLIKE) {
                    adapter.notifyDataSetChanged();
                    ContribList contribList = context.getZhiyueModel().getContribManagers()
                            .getContribList(curType);
                    if (contribList != null) {
                        resetFooter(contribList);
                    }
                }
            }
        });
        // Both branches do the same thing: the callback's context argument is the ContribItem, and
        // its comment screen is opened.
        adapter.setCommentOnVenderCheckCallBack(new VenderLoader.AnonymousCheckCallback() {
            @Override
            public void onAnonymous(Object context) {
                onNotAnonymous(context);
            }

            @Override
            public void onNotAnonymous(Object context) {
                final ContribItem contribItem = (ContribItem) context;
                List<ArticleComment> comments = contribItem.getComments();
                UserStat userStat = contribItem.getUserStat();
                // The item id, not a title, is passed as the item title argument.
                String itemTitle = contribItem.getId();
                ArticleStat stat = contribItem.getStat();
                // Any non-zero blocked value is passed as true.
                CommentActivityFactory.startForResult(((Activity) ListViewController.this.context.context), comments, userStat,
                        itemTitle, stat, contribItem.getBlocked() != 0, REQUEST_VIEW_COMMENT_FLAG);
            }
        });
        adapter.setWeiboNotBindOnShareOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
            @Override
            public void onNotBind(ShareInfo info, String channel) {
                // Stored before leaving for the bind screen, so the share can be completed when
                // that screen returns its result.
                ListViewController.this.info4BindSnsForShare = info;
                ShareAction.gotoBindSns((Activity) ListViewController.this.context.context, channel, REQUEST_BIND_SINA_FOR_SHARE_FLAG,
                        REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG,
                        REQUEST_BIND_RENREN_FOR_SHARE_FLAG);
            }
        });
        adapter.setContentOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Content views carry their ContribItem as the view tag.
                final ContribItem ptr = (ContribItem) v.getTag();

                Article article = ptr.toArticle();
                Log.d(TAG, "article = " + article);
                // If toArticle returns null nothing opens, and curViewedContribItem keeps its
                // earlier value.
                if (article != null) {
                    CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(),
                            article, null, CardMetaAtom.ArticleType.COMMUNITY);
                    int action = article.getAction();
                    String title = article.getTitle();
                    // Like and share follow the article's flags being exactly 1; comments are
                    // offered only for unblocked items; links and ads are off and the more option
                    // is always on.
                    boolean needLike, needShare, needLink, needComment, needAd, needMore;
                    needLike = article.getLikeAble() == 1;
                    needShare = article.getShare() == 1;
                    needLink = false;
                    needComment = ptr.getBlocked() == 0;
                    needAd = false;
                    needMore = true;
                    // Remembered before launching, so the delete and block results know which item
                    // to act on.
                    curViewedContribItem = ptr;
                    ViewArticleCommiter.ViewArticleStamp viewArticleStamp;
                    // Example: with a default type of CONTRIB_BY_USER and a userId equal to the
                    // signed-in user's id, the view is recorded as MY_CONTRIB; another user's id
                    // gives USER_CONTRIB, and any other default type gives OLD_CONTRIB.
                    if (defaultContribType == ContribProvider.ContribType.CONTRIB_BY_USER) {
                        if (StringUtils.equals(userId, context.getZhiyueModel().getUserId())) {
                            viewArticleStamp = ViewArticleCommiter.buildOtherArticleStamp(
                                    ViewArticleCommiter.OtherEntry.MY_CONTRIB, article.getId(),
                                    ViewArticleCommiter.CatType.NORMAL);
                        } else {
                            viewArticleStamp = ViewArticleCommiter.buildOtherArticleStamp(
                                    ViewArticleCommiter.OtherEntry.USER_CONTRIB, article.getId(),
                                    ViewArticleCommiter.CatType.NORMAL);
                        }
                    } else {
                        viewArticleStamp = ViewArticleCommiter.buildOtherArticleStamp(ViewArticleCommiter.OtherEntry.OLD_CONTRIB,
                                article.getId(), ViewArticleCommiter.CatType.NORMAL);
                    }
                    StatisticalUtil.articleViewCommit(viewArticleStamp);
                    ArticleActivityFactory.startForResult((Activity) context.context, title,
                            cardMetaAtom, needLike, needShare, needLink, needComment,
                            needAd, needMore, action,
                            REQUEST_VIEW_COMMUNITI_FLAG);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        adapter.setImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Image views carry a tag with the item and the offset of the tapped image, which
                // becomes the viewer's starting position.
                CommunityItemView.ImageViewTag tag = (CommunityItemView.ImageViewTag) v.getTag();

                CommunityItem contribItem = tag.contribItem;

                List<ImageInfo> imageInfos = contribItem.getContent().getImageInfos();

                // A null or empty image list opens nothing.
                if (imageInfos != null && imageInfos.size() > 0) {

                    List<String> imageUrls = new ArrayList<String>(imageInfos.size());
                    // One URL per image, in the same order, sized to the screen width in pixels.
                    for (ImageInfo imgInfo : imageInfos)
                        imageUrls.add(ZhiyueUrl.genImageUrl0(imgInfo.getImageId(), context.getMetrics().widthPixels, 0));

                    ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                    // Sharing in the viewer stays enabled unless the app's share setting is
                    // ALL_CLOSE.
                    boolean enableShare = application.articleShareStat() != AppParams.ArticleShareStat.ALL_CLOSE;
                    ImgViewerActivityFactory.start(context.context, imageUrls, tag.offset, contribItem.getId(), contribItem.getTitle(),
                            contribItem.getShareUrl(), enableShare);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void setRefreshView() {
        listView.setNoData();
        // The refresh listener is removed while this load runs so a pull cannot start a second
        // one; onRefreshComplete and the loader callback's error path put it back.
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
        listView.setRefreshing();
        listView.setLoadingData();
        refreshView.setRefreshing();
    }

    public void onRefreshComplete() {
        refreshView.setNotRefreshing();
        listView.onRefreshComplete();
        listView.setOnRefreshListener(new RefreshListener());
    }

    /**
     * Replaces the data and footer without changing curType, the scroll position or notifying
     * newDataListener.
     */
    public void resetContrib(ContribList contribList) {
        adapter.resetContribList(contribList);
        resetFooter(contribList);
    }

    OnNewDataListener newDataListener;

    /**
     * Called from setData only when position is 0 or more, which in this class means a fresh load
     * and not an appended page.
     */
    public interface OnNewDataListener {

        public void onNewData(ContribProvider.ContribType contribType, ContribList contribList);
    }

    /**
     * Reads the stored update record keyed by curType's name, stamps it with the current time,
     * saves it and shows it as the pull label; curType must already be set.
     */
    public void updateRefreshTime() {
        ZhiyueApplication application = (ZhiyueApplication) context.applicationContext;
        LastUpdateTime lastUpdateTime = application.grabClipLastUpdateTime(curType.name());
        lastUpdateTime.setTime(System.currentTimeMillis());
        application.restoreLastUpdateTimes(lastUpdateTime);

        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                lastUpdateTime.toString());
    }

    /**
     * A position of 0 or more scrolls there and notifies newDataListener; -1, used after
     * load-more, keeps the scroll position and skips the notice. The refresh listener is
     * reinstalled in both cases.
     */
    public void setData(ContribProvider.ContribType contribType, ContribList contribList, int position) {
        curType = contribType;
        adapter.resetContribList(contribList);
        listView.setOnRefreshListener(new RefreshListener());
        resetFooter(contribList);
        if (position >= 0) {
            listView.setSelection(position);
            if (newDataListener != null) {
                newDataListener.onNewData(contribType, contribList);
            }
        }
    }

    public void updateComment(String itemTitle, List<ArticleComment> comments, int commentCount) {
        adapter.updateComment(itemTitle, comments, commentCount);
    }

    class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull during load-more does not load; it only ends the pull animation so the two
            // loads never overlap.
            if (!listView.isLoadingMore()) {
                contribListLoader.loadNew(userId, ContentProviderTemplateMethod.ExcuteType.REMOTE, curType,
                        new LoaderCallback(true));
            } else {
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * Shows the refreshing state first, then asks the loader for the newest remote page of
     * curType.
     */
    public void refresh() {
        setRefreshView();
        contribListLoader.loadNew(userId, ContentProviderTemplateMethod.ExcuteType.REMOTE, curType,
                new LoaderCallback(true));
    }

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }

    /**
     * loadNew is true for refresh and pull results and false for load-more results, which decides
     * how the result is applied.
     */
    class LoaderCallback implements ContribListLoader.Callback {

        final boolean loadNew;

        public LoaderCallback(boolean loadNew) {
            this.loadNew = loadNew;
        }

        @Override
        public void handle(ContentProviderTemplateMethod.ExcuteType ioType, ContribListLoader.Result result) {
            // The indicators are stopped before the result is checked, so they end on success and
            // on error.
            refreshView.setNotRefreshing();
            listView.onRefreshComplete();
            if (result.e != null) {
                Notice.noticeException(context.context, result.e);
                // The listener removed by setRefreshView is restored here; on success setData
                // restores it instead.
                listView.setOnRefreshListener(new RefreshListener());
            } else {
                if (loadNew) {
                    updateRefreshTime();
                    // A fresh load shows the result's list and scrolls to the top.
                    setData(curType, result.contribList, 0);
                } else {
                    // A load-more result reports only how many items were added; the full list is
                    // re-read from the manager. Example: a count of 0 marks the list as having no
                    // more data, and a positive count redraws at the current scroll position.
                    if (result.count > 0) {
                        ContribList contribList = context.getZhiyueModel()
                                .getContribManagers().getContribList(curType);
                        if (contribList != null) {
                            setData(curType, contribList, -1);
                        }
                    } else {
                        listView.setNoMoreData();
                    }
                }
            }
        }

        @Override
        public void onBeginLoadContrib() {
            listView.setLoadingData();
            refreshView.setRefreshing();
        }
    }

    /**
     * Picks one of four footer states. Example: a size of 0 shows the no-community text, a list
     * reporting noMore shows the no-more footer, any other list installs a load-more listener, and
     * null shows the plain no-data state.
     */
    private void resetFooter(ContribList contribList) {
        if (contribList != null) {
            if (contribList.size() == 0) {
                listView.setNoDataText(context.getApplicationContext().getString(R.string.no_community_message));
                listView.setNoData();
            } else {
                if (contribList.noMore()) {
                    listView.setNoMoreData();
                } else {
                    listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                        @Override
                        public boolean onLoadMore() {
                            // Returns false without loading while a refresh or another load-more
                            // is running; true means a page request was started.
                            if (!listView.isRefreshing()
                                    && !listView.isLoadingMore()) {
                                contribListLoader.loadMore(userId,
                                        curType,
                                        new LoaderCallback(false));
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        } else {
            // A null list shows no data without setting the no-community text.
            listView.setNoData();
        }
    }
}
