/*
 * Backs a list of shop order rows. It keeps its own list of non-null OrderItemMeta entries and
 * inflates a row layout whose tag holds an OrderShopAdapterViewHolder. For each row it hands that
 * holder the item together with a view-statistics stamp. setList, clear and both remove overloads
 * change the list and then call notifyDataSetChanged so the list view redraws. When built from a
 * Fragment, the fragment's activity supplies the inflater and context, and the fragment is passed
 * on to the holders so previews are started from it.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.LeftSlipDeleteAnimation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderShopAdapter extends BaseAdapter {

    /**
     * Rows backing the adapter. Only non-null items are added, and getList hands out this same
     * list object rather than a copy.
     */
    private List<OrderItemMeta> typeList;

    private LayoutInflater layoutInflater;

    private ZhiyueScopedImageFetcher imageFetcher;

    private Activity activity;

    private Fragment fragment;

    /**
     * Supplied by the caller and reported back through isHasMore; the adapter itself never reads
     * it when building rows.
     */
    private boolean hasMore;

    private String clipId;

    /**
     * Chooses which statistics stamp getView builds: a fixed other-entry stamp for liked lists, a
     * clip stamp otherwise.
     */
    private boolean isLikedList;

    private String orderTypeId;

    /**
     * May be null. It is shown while an unlike request runs and hidden when the request finishes,
     * whatever the outcome.
     */
    private ProgressBar progressBar;

    /**
     * Passed to startForLiked so the preview's result comes back to the caller under this code.
     */
    private int requestCodeForShowShop;

    /**
     * Read by the swipe controller's click callback to choose between dialing and opening the
     * preview. It is reset to false after every click and every animation.
     */
    boolean clickCall = false;

    /**
     * Installs a new list object instead of clearing the old one, so a list previously returned by
     * getList no longer backs the adapter. Null or empty items give an empty adapter.
     */
    public void setList(List<OrderItemMeta> items, boolean hasMore) {

        this.typeList = new ArrayList<OrderItemMeta>(0);
        addListData(items);
        this.hasMore = hasMore;
        notifyDataSetChanged();

    }

    /**
     * Appends in order and skips null elements, so [a, null, b] adds two rows. Null or empty input
     * adds nothing.
     */
    private void addListData(List<OrderItemMeta> items) {
        if (items != null && items.size() > 0) {
            Iterator<OrderItemMeta> itor = items.iterator();
            while (itor.hasNext()) {
                OrderItemMeta one = itor.next();
                if (one != null) {
                    typeList.add(one);
                }
            }
        }
    }

    public void clear() {

        typeList.clear();
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..getCount()-1, otherwise List.remove throws
     * IndexOutOfBoundsException.
     */
    public void remove(int position) {
        typeList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item whose item id equals id, then stops. If nothing matches, the
     * list is unchanged and no redraw happens. Every item it checks before a match must have a
     * non-null item id, because equals is called on that id.
     */
    public void remove(String id) {
        for (int i = 0; i < typeList.size(); i++) {
            OrderItemMeta meta = typeList.get(i);
            if (meta.getItemId().equals(id)) {
                remove(i);
                return;
            }
        }
    }

    public List<OrderItemMeta> getList() {
        return typeList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * activity must be non-null: it provides the inflater here and later the application, strings
     * and dialogs.
     */
    public OrderShopAdapter(List<OrderItemMeta> items, String clipId, boolean isLikedList, boolean hasMore,
            Activity activity, ZhiyueScopedImageFetcher fetcher, ProgressBar progressBar, int requestCodeForShowShop) {

        typeList = new ArrayList<OrderItemMeta>(0);
        addListData(items);
        this.hasMore = hasMore;
        layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.imageFetcher = fetcher;
        this.clipId = clipId;
        this.isLikedList = isLikedList;
        this.progressBar = progressBar;
        this.requestCodeForShowShop = requestCodeForShowShop;
    }

    public OrderShopAdapter(List<OrderItemMeta> items, String clipId, boolean isLikedList, boolean hasMore,
            Fragment fragment, ZhiyueScopedImageFetcher fetcher, ProgressBar progressBar, int requestCodeForShowShop) {
        // fragment.getActivity() must already be non-null, meaning the fragment is attached,
        // because the delegated constructor dereferences it.
        this(items, clipId, isLikedList, hasMore, fragment.getActivity(), fetcher, progressBar, requestCodeForShowShop);
        // Assigned after delegation; holders then start previews from this fragment rather than
        // from the activity.
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Object getItem(int i) {
        return typeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so ids shift whenever a row above is removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final OrderItemMeta meta = typeList.get(position);
        View view = convertView;

        // A recycled view without a tag carries no holder, so a fresh row is inflated instead of
        // casting null.
        if (view == null || view.getTag() == null) {
            view = createView();
        }

        OrderShopAdapterViewHolder holder = (OrderShopAdapterViewHolder) view.getTag();

        ViewArticleCommiter.ViewArticleStamp stamp;
        if (isLikedList) {
            stamp = ViewArticleCommiter.buildOtherArticleStamp(ViewArticleCommiter.OtherEntry.VIPCENTER_OTHER,
                    meta.getItemId(), ViewArticleCommiter.CatType.SHOP);
        } else {
            stamp = ViewArticleCommiter.buildClipArticleStamp(clipId, meta.getItemId(), ViewArticleCommiter.CatType.SHOP);
        }
        holder.setData(meta, activity, fragment, isLikedList, imageFetcher, stamp);

        return view;
    }

    /**
     * Routes every touch on the row to a LeftSlipDeleteAnimation, which reports a click, an
     * animation or a delete. The reveal width is 75 dp converted with the display density, e.g.
     * 150 px at density 2.0.
     */
    private void initTouchController(final OrderItemMeta meta, final View view) {
        ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();

        final LeftSlipDeleteAnimation slipController = new LeftSlipDeleteAnimation((int) (75 * app.getDisplayMetrics().density), view.findViewById(R.id.btn_delete), view.findViewById(R.id.move_area), new LeftSlipDeleteAnimation.ClickCallback() {

            @Override
            public void onClick(View v) {
                if (clickCall) {
                    OrderShopAdapterViewHolder holder = (OrderShopAdapterViewHolder) view.getTag();
                    onCall(meta, holder.text_call_count);
                } else {
                    OrderPreviewActivityFactory.startForLiked(activity, meta, requestCodeForShowShop);
                    StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(ViewArticleCommiter.OtherEntry.VIPCENTER_OTHER,
                            meta.getItemId(), ViewArticleCommiter.CatType.SHOP));
                }
                clickCall = false;
            }

            @Override
            public void onAnimation(View v) {
                clickCall = false;
            }

            @Override
            public void onDelete(View v) {
                // Deleting needs a confirmation first; only the confirm button sends the unlike
                // request for this item.
                CuttDialog.createDeleteDialog(activity, layoutInflater, activity.getString(R.string.shop_liked_delete), activity.getString(R.string.shop_liked_delete_confirm), new CuttDialog.ConfirmCallback() {
                    @Override
                    public void onClick( View v) {
                        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel());
                        orderAsyncTask.unlikeOrder(meta.getItemId(), new ActionTask.ActionCallback() {

                            @Override
                            public void onBegin() {
                                // The row stays unclickable while the request is in flight, so it
                                // can't be acted on twice.
                                view.setClickable(false);
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void handle(Exception error, ActionMessage msg) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                // Success needs no error, a non-null message and code 0. Then the
                                // item is dropped from the list and the list redraws. Any other
                                // result re-enables the row and shows either the exception or a
                                // generic failure notice.
                                if (error == null && msg != null && msg.getCode() == 0) {
                                    typeList.remove(meta);
                                    notifyDataSetChanged();
                                } else {
                                    view.setClickable(true);
                                    if (error != null) {
                                        Notice.noticeException(activity, error);
                                    } else {
                                        Notice.notice(activity, R.string.shop_undo_like_failed);
                                    }
                                }
                            }
                        });
                    };
                });
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event) {
                return slipController.onTouch(v, event);
            }
        });
    }

    private View createView() {
        // Inflated without a parent. The tag set below is what getView reads back as the holder.
        View view = layoutInflater.inflate(R.layout.shop_list_item, null);
        OrderShopAdapterViewHolder holder = new OrderShopAdapterViewHolder(view);
        view.setTag(holder);
        return view;
    }

    /**
     * Shows the owner's phone in a confirmation dialog. On confirm it dials; if the item id is not
     * blank it also records the tap. When recording succeeds, the count is incremented locally and
     * shown in the given TextView.
     */
    private void onCall( final OrderItemMeta meta, final TextView text_call_count) {
        CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
                                       activity.getString(R.string.called_action_title),
                                       String.format(activity.getString(R.string.called_action_content), meta.getOwnerTel()),
                                       activity.getString(R.string.called_action),
                                       true,
                                       new CuttDialog.ConfirmCallback() {

                                           @Override
                                           public void onClick( View v) {
                                               if (meta == null) {
                                                   return;
                                               }

                                               // 打电话
                                               ViewUtils.callTelephone(activity, "tel:" + meta.getOwnerTel());

                                               // 统计点击商家电话
                                               if (StringUtils.isBlank(meta.getItemId())) {
                                                   return;
                                               }

                                               new UserClickCommiter((ZhiyueApplication) activity.getApplication()).commitShopTel(meta.getOwnerTel(), meta.getItemId(),
                                                       new UserClickCommiter.UserClickCommiterCallback() {

                                                           @Override
                                                           public void handle( Exception ex,  ActionMessage message) {
                                                               // The local count rises only after the commit
                                                               // reports no exception and a non-null message, so a
                                                               // failed commit leaves the displayed count
                                                               // unchanged.
                                                               if (ex == null && message != null) {
                                                                   meta.setTimes(meta.getTimes() + 1);
                                                                   text_call_count.setText(String.format(activity.getString(R.string.called_count), meta.getTimes()));
                                                                   text_call_count.setVisibility(View.VISIBLE);
                                                               }
                                                           }
                                                       });

                                           }
                                       });
    }

}
