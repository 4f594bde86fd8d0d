/*
 * Shows a card feed as flippable pages inside a parent view group, using one adapter over a
 * CardLink and a FlipViewController that setData rebuilds each time. setData loads the data,
 * attaches a flip listener that asks for a refresh when the user flips down at the top and for
 * more data near the end, then prefetches images for later cards. clear and releaseFlipView
 * recycle the images held by the controller's current page and by its leaked, buffered and
 * released page lists. The adapter builds card views through CardViewFactory. Clicks open or play
 * an article, and an admin long press offers a delete that removes the card and refreshes the
 * adapter.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aphidmobile.flip.FlipViewController;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.LinkedList;

public class MainCardViewController {
    /**
     * Forward-flip threshold for loadMore: with 20 cards and position 15, 20 - 15 = 5 pages
     * remain, 5 <= 5 holds, and more data is requested.
     */
    static final int PRE_FETCH_MIN_REST_COUNT = 5;
    private static final String TAG = "MainCardViewController";
    final MainFrameContext context;
    final MainMeta metaData;
    final IMainFrameEvent frameEvent;
    final IMainFrameStatus frameStatus;
    final ViewGroup viewParent;
    final CardViewFactory cardViewFactory;
    final CardViewBuilder.CardTypeDecider cardTypeDecider;

    FlipViewController flipView;
    FlipAdapter flipAdapter;

    /**
     * Recycles the images of each page the flip controller releases, so pages it drops keep no
     * bitmaps.
     */
    final FlipViewController.ReleaseViewListener releaseViewListener = new FlipViewController.ReleaseViewListener() {
        @Override
        public void releaseView(View view) {
            ImageWorker.recycleImageViewChilds(view);
        }
    };

    public MainCardViewController(MainFrameContext context, MainMeta metaData, IMainFrameEvent frameEvent,
                                  IMainFrameStatus frameStatus, ViewGroup viewParent) {
        super();
        this.context = context;
        this.metaData = metaData;
        this.frameEvent = frameEvent;
        this.frameStatus = frameStatus;
        this.viewParent = viewParent;
        // Casts the frame context's Context to Activity, so that context must be an Activity or
        // construction throws ClassCastException.
        this.cardViewFactory = new CardViewFactory((Activity) context.getContext());
        // The decider gets the factory's card height, so its type choices fit the factory's
        // layouts.
        this.cardTypeDecider = new CardViewBuilder.CardTypeDecider((Activity) context.getContext(),
                CardViewBuilder.CardTypeDecider.CardMode.STANDARD, cardViewFactory.getCardHeight());
        // The adapter starts with a null card link and outlives every flip controller;
        // resetFlipView binds each new controller to it, so it must exist before that call.
        this.flipAdapter = new FlipAdapter(null);
        resetFlipView();
    }

    private void releaseFlipView() {
        // The old controller gives back its images and moves to an empty adapter, so it no longer
        // observes the shared one.
        ImageWorker.recycleImageViewChilds(flipView);
        // Views the controller keeps in its leaked, buffered and released lists are recycled as
        // well, not just its own children.
        for (View v : flipView.getLeakedViews()) ImageWorker.recycleImageViewChilds(v);
        for (View v : flipView.getBufferedViews()) ImageWorker.recycleImageViewChilds(v);
        for (View v : flipView.getReleasedViews()) ImageWorker.recycleImageViewChilds(v);
        // Handing the old controller a fresh empty adapter detaches it from the shared one before
        // setData notifies that adapter.
        flipView.setAdapter(new FlipAdapter(null));
    }

    private void resetFlipView() {
        // A new controller is built on every reset. RGB_565 uses 2 bytes per pixel for
        // flip-animation bitmaps instead of ARGB_8888's 4.
        flipView = new FlipViewController(context.context);
        flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
        flipView.setReleaseViewListener(releaseViewListener);
        flipView.setAdapter(flipAdapter);
    }

    /**
     * The order matters: the old view is removed and the old controller is detached before the
     * data change is announced, so only the controller built afterwards observes the new data.
     */
    public void setData(final CardLink cardLink) {
        Log.d(TAG, "setData(final CardLink cardLink) " + cardLink);
        viewParent.removeAllViews();
        viewParent.destroyDrawingCache();
        releaseFlipView();
        flipAdapter.resetData(cardLink);
        flipAdapter.notifyDataSetChanged();
        resetFlipView();
        flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {
            // Starts at -1 so that the very first downward flip landing on page 0 also counts as a
            // pull at the top.
            int oldPostion = -1;

            @Override
            public void onViewFlipped(View view, int position, boolean isDown) {
                // A downward flip ending on page 0 from page 0 or before means a pull past the
                // top. ifNotRefreshingThenSetRefreshing both tests and sets the flag, so repeated
                // pulls start only one refresh until onEndLoading clears it.
                if (isDown && position == 0 && oldPostion <= 0) {
                    if (frameStatus.ifNotRefreshingThenSetRefreshing()) {
                        frameEvent.refresh(false);
                    }
                } else if (!isDown && !cardLink.noMore()
                        && flipView.getAdapter().getCount() - position <= PRE_FETCH_MIN_REST_COUNT) {
                    // 加载数据
                    frameEvent.loadMore();
                }
                oldPostion = position;
            }
        });
        Log.d(TAG, "in set begin removeAllViews() " + viewParent.getChildCount());
        viewParent.addView(flipView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
        Log.d(TAG, "in set after removeAllViews() " + viewParent.getChildCount());
        // Runs after the new controller is attached, over the data just set.
        preFetchImages();

    }

    /**
     * With sameShowType true the flip view stays in the parent, ready to be reused. With false the
     * parent is emptied.
     */
    public void clear(boolean sameShowType) {
        Log.d(TAG, "clear(boolean sameShowType) " + sameShowType);
        // 取消所有正在下载或等待下载的任务。
        context.getImageFetcher().cancelAll();

        // The current page's images are recycled before the adapter is emptied and the controller
        // lets go of its pages.
        ImageWorker.recycleImageViewChilds(flipView);

        // A null card link empties the adapter, and the notify lets the controller drop its pages.
        flipAdapter.resetData(null);
        flipAdapter.notifyDataSetChanged();

        LinkedList<View> leakedViews = flipView.getLeakedViews();
        Log.d(TAG, "leakedViews.size() = " + leakedViews.size());
        for (View v : leakedViews) {
            ImageWorker.recycleImageViewChilds(v);
        }

        LinkedList<View> bufferedViews = flipView.getBufferedViews();
        Log.d(TAG, "bufferedViews.size() = " + bufferedViews.size());
        for (View v : bufferedViews) {
            ImageWorker.recycleImageViewChilds(v);
        }

        LinkedList<View> releasedViews = flipView.getReleasedViews();
        Log.d(TAG, "releasedViews.size() = " + releasedViews.size());
        for (View v : releasedViews) {
            ImageWorker.recycleImageViewChilds(v);
        }

        if (!sameShowType) {
            Log.d(TAG, "viewParent.removeAllViews()");
            viewParent.destroyDrawingCache();
            viewParent.removeAllViews();
        }
        // Asks the application to collect garbage once all the bitmaps above have been recycled.
        ZhiyueApplication.gc();
    }

    public void notifyDataSetChanged() {
        // Re-announces the adapter's current data, so an empty or null link ends up in
        // clear(true).
        innerNotifyDataSetChanged(flipAdapter.getCardLink());
    }

    public void onBeginLoading() {
        context.onBeginLoading();
    }

    public void onEndLoading() {
        // Clearing the refreshing flag lets the next pull at the top start a new refresh.
        frameStatus.setRefreshing(false);
        context.onEndLoading();
    }

    private void innerNotifyDataSetChanged(CardLink cardLink) {
        // Empty data clears the pages but keeps the flip view in the parent. Non-empty data only
        // notifies the adapter.
        if (cardLink == null || cardLink.atomSize() == 0) {
            clear(true);
        } else {
            flipAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged(CardLink cardLink, boolean goTop) {
        Log.d(TAG, "notifyDataSetChanged(CardLink cardLink, boolean goTop)");

        flipAdapter.resetData(cardLink);
        innerNotifyDataSetChanged(cardLink);

        // The jump to page 0 happens only when there is a page to show.
        if (goTop && cardLink != null && cardLink.atomSize() > 0)
            flipView.setSelection(0);
    }

    /** 预取图片 */
    private void preFetchImages() {
        // Pages at index 0 and 1 are skipped, so only cards from index 2 onward are prefetched.
        for (int i = 2; i < flipAdapter.getCount(); i++) {
            CardMetaAtom article = (CardMetaAtom) flipAdapter.getItem(i);
            preFetchImage(article);
        }
    }

    /** 预取图片方法 */
    protected void preFetchImage(CardMetaAtom article) {
        // 只预取需要显示的图片
        ImageInfo imageInfo = article.getArticle().getImageInfo(article.getArticle().getImageId());
        // Uses the same inputs as getItemViewType, so the prefetch follows the card type the page
        // will be built with.
        CardViewBuilder.CardType cardType = cardTypeDecider.decideType(imageInfo,
                article.getArticle().getContent().containsVideo());
        String url = null;
        ImageUtils.ImageDrawInfo picDrowInfo;
        // Only HALF_PIC and FULL_PIC cards produce a URL. Every other type leaves url null, and
        // nothing is fetched.
        switch (cardType) {
        case HALF_PIC:
            picDrowInfo = cardViewFactory.getHalfPicDrawInfo(imageInfo);
            url = ZhiyueUrl.genImageUrl0(imageInfo.getImageId(), picDrowInfo.imageFetcherWidth,
                    picDrowInfo.imageFetcherWidth);
            break;
        case FULL_PIC:
            picDrowInfo = cardViewFactory.getFullPicDrawInfo(imageInfo);
            url = ZhiyueUrl.genImageUrl0(imageInfo.getImageId(), picDrowInfo.imageFetcherWidth,
                    picDrowInfo.imageFetcherWidth);
            break;
        default:
            break;
        }
        if (StringUtils.isNotBlank(url)) {
            // Downloads the image to local storage without binding it to a view.
            context.getImageFetcher().loadImageToLocal(url);
        }
    }

    /**
     * Adapter for the flip controller. Its card link lives in a CardLinkWrapper, and resetData
     * swaps the link without replacing the adapter, so every controller bound to it sees the
     * change once notified.
     */
    private class FlipAdapter extends BaseAdapter {

        private CardLinkWrapper cardLinkWrapper;

        FlipAdapter(CardLink cardLink) {
            this.cardLinkWrapper = new CardLinkWrapper(cardLink);
        }

        public void resetData(CardLink cardLink) {
            this.cardLinkWrapper.setCardLink(cardLink);
        }

        public CardLink getCardLink() {
            return this.cardLinkWrapper.getCardLink();
        }

        @Override
        public int getCount() {
            return cardLinkWrapper.getCardCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the CardMetaAtom inside the wrapper's atom at that position, which
            // preFetchImages casts back.
            return cardLinkWrapper.getCardAtom(position).cardMetaAtom;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Android requires getItemViewType to return a value from 0 to getViewTypeCount() - 1,
            // so every CardType ordinal used here must be below 3.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The type is recomputed from the article's image info and video flag on each call,
            // with nothing cached.
            CardMetaAtom article = cardLinkWrapper.getCardAtom(position).cardMetaAtom;
            ImageInfo imageInfo = article.getArticle().getImageInfo(article.getArticle().getImageId());
            CardViewBuilder.CardType cardType = cardTypeDecider.decideType(imageInfo,
                    article.getArticle().getContent().containsVideo());
            return cardType.ordinal();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The wrapper supplies the headline flag along with the atom for this position.
            final CardLinkWrapper.AtomWrapper atomWrapper = cardLinkWrapper.getCardAtom(position);

            View view = createView(convertView, atomWrapper.cardMetaAtom, atomWrapper.isHeadLine, cardTypeDecider,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Redraws this page once its image arrives, so a page already drawn
                            // picks up the loaded bitmap.
                            flipView.refreshPage(position);
                        }
                    });
            return view;

        }

        protected View createView(View reusedView, final CardMetaAtom article, boolean isHeadLine,
                CardViewBuilder.CardTypeDecider cardTypeDecider, SimpleImageLoadingListener callback) {
            View view = cardViewFactory.createView(reusedView, article, isHeadLine, cardTypeDecider, callback);
            // Some card layouts have no feed_img view, so the image click handler is attached only
            // when one is found.
            View articleImageView = view.findViewById(R.id.feed_img);
            if (articleImageView != null) {
                articleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        // For video articles a tap on the image starts playback at once. Otherwise
                        // it opens the article and commits a view statistic, as a tap on the card
                        // does.
                        if (article.getArticle().getContent().containsVideo()) {
                            // 点击直接播放
                            VideoPlayer.startPlay(article, context.getContext());
                        } else {
                            frameEvent.gotoArticle(article);
                            StatisticalUtil.articleViewCommit(IMainFrameEvent.buildItemStamp(article.getArticleId(),
                                    metaData, article.isPin(), 0, 0,
                                    ViewArticleCommiter.getCatByArticle(article.getArticle())));
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            // A tap anywhere else on the card always opens the article and records the view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    frameEvent.gotoArticle(article);
                    StatisticalUtil.articleViewCommit(IMainFrameEvent.buildItemStamp(article.getArticleId(), metaData,
                            article.isPin(), 0, 0, ViewArticleCommiter.getCatByArticle(article.getArticle())));
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Only an admin user, on a card whose clip has meta, gets the delete dialog.
                    // Returning true there consumes the long press, so the click does not also
                    // run.
                    if (context.getZhiyueModel().getUser() != null && context.getZhiyueModel().getUser().isAdmin()) {
                        if (article.getClip() != null && article.getClip().getMeta() != null) {
                            createDialog(article.getArticleTitle(), article.getArticle().getItemId(), article.getClip()
                                    .getMeta().getId());
                            return true;
                        }
                    }

                    /* 返回true ， onClick事件不会执行
                     * 返回false ，onClick事件会执行 */
                    return false;
                }
            });
            return view;
        }

    }

    /**
     * Asks for confirmation. On confirm it deletes the card link on the server by item id, then
     * updates local state and tells the user the outcome.
     */
    private void createDialog(final String title, final String itemId, final String clipId) {
        CuttDialog.createDeleteDialog(context.getContext(), context.getInflater(), context.getContext().getString(R.string.ask_article_delete), title, new CuttDialog.ConfirmCallback() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The callback receives either an exception or an action message. Code 0 in the
                // message is treated as success.
                new CardLinkDeleter(context.getZhiyueModel(), itemId).delete(new CardLinkDeleter.Callback() {
                    @Override
                    public void handle(Exception e, ActionMessage msg) {

                        // The failure text is the default and is replaced only when the code is 0.
                        // Any message or exception text is appended after a colon.
                        String errMsg = context.getContext().getString(R.string.card_link_delete_fail);
                        if (msg != null) {
                            if (msg.getCode() == 0) {
                                errMsg = context.getContext().getString(R.string.card_link_delete_success);

                                CardLink cardLink = flipAdapter.getCardLink();
                                if(cardLink != null){
                                    // Removes the deleted atom from the shown link, so the next
                                    // notify drops its page.
                                    cardLink.removeAtom(itemId);
                                }

                                try {
                                    // If the stored clip cannot be removed, the IOException text
                                    // is appended to the success message; the card stays removed
                                    // from the adapter.
                                    context.getZhiyueModel().getClipManager().removeStoredClip(null, clipId, null);
                                } catch (IOException ex) {
                                    errMsg += ":" + ex.getMessage();
                                }

                                // goTop is false, so the reader stays on the current page. If this
                                // was the last card, the inner notify ends in clear(true).
                                notifyDataSetChanged(flipAdapter.getCardLink(), false);

                            } else if (msg.getMessage() != null) {
                                errMsg += ":" + msg.getMessage();
                            }
                        } else if (e != null) {
                            errMsg += ":" + e.getMessage();
                        }

                        // A notice is shown for every outcome, whether success or failure.
                        Notice.notice(context.getContext(), errMsg);
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

}
