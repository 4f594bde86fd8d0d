/*
 * Adapts a list of article comments for a list widget. Each row's view is produced by
 * ArticleCommentItemViewFactory, which is handed the recycled convertView. Each row also gets a
 * click handler that reports the view, comment and position to the registered ItemClickListener. A
 * touch-down on any row hides the soft keyboard without consuming the touch, so the click still
 * fires. setComments swaps in a new list, while appendComment adds to the list already held; both
 * notify the widget to redraw.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 文章评论评论列表适配器, 用于加载文章评论列表.
 */

public class CommentListAdapter extends BaseAdapter {
    final ZhiyueModel zhiyueModel;
    final ZhiyueScopedImageFetcher imageFetcher;
    final LayoutInflater inflater;
    final AudioPlayMap players;
    final ArticleCommentItemViewFactory itemViewFactory;
    final Context context;
    /**
     * Held by reference, not copied. getCount and getView need it non-null, and appendComment
     * needs it modifiable.
     */
    List<ArticleComment> comments;
    ItemClickListener onItemClickListener;

    /**
     * Item 点击事件.
     */
    public interface ItemClickListener {
        void onClick(View item, ArticleComment comment, int position);
    }

    /**
     * 设置 Item 点击事件.
     *
     * @param itemClickListener 监听器.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    public CommentListAdapter(Context context, LayoutInflater inflater, ZhiyueModel zhiyueModel, List<ArticleComment> comments, ZhiyueScopedImageFetcher imageFetcher, AudioPlayMap players) {
        this.context = context;
        this.zhiyueModel = zhiyueModel;
        this.comments = comments;
        this.imageFetcher = imageFetcher;
        this.inflater = inflater;
        this.players = players;
        // Starts unset. The row click handler calls it without a null check, so
        // setOnItemClickListener must run before any row can be clicked.
        onItemClickListener = null;
        this.itemViewFactory = new ArticleCommentItemViewFactory(context, zhiyueModel, imageFetcher, players, inflater, "");
    }

    /**
     * 设置评论列表数据.
     *
     * @param comments 评论列表.
     */
    public void setComments(List<ArticleComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * 获取评论列表.
     *
     * @return 返回评论数据.
     */
    public List<ArticleComment> getComments() {
        return comments;
    }

    /**
     * 添加评论.
     *
     * @param comments 追加的评论.
     */
    public void appendComment(List<ArticleComment> comments) {
        if(comments != null && comments.size() > 0){
            // Adds into the list currently held, so whoever passed that list to the constructor or
            // setComments sees the new items too. A null or empty argument leaves both the list
            // and the widget unchanged.
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取所有总的 Item 数.
     *
     * @return 返回列表总的 Item 数目.
     */
    @Override
    public int getCount() {
        return comments.size();
    }

    /**
     * 通过 Item 位置号获取对应的 Item.
     *
     * @param position Item 位置序号.
     * @return 返回位置号对应的评论.
     */
    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    /**
     * 通过 Item 位置号获取对应的 id.
     *
     * @param position Item 位置序号.
     * @return Item 对应的 id.
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a comment and shift whenever the
        // list is replaced or reordered.
        return position;
    }

    /**
     * 获取显示列表 Item 对应的 View
     *
     * @param position    View 组件的位置序号.
     * @param convertView 可复用 View.
     * @param parent      当前 view 的父容器.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArticleComment articleComment = comments.get(position);
        View view = itemViewFactory.create(convertView, articleComment);
        // A new listener is set on every bind, because a reused view must report the comment and
        // position it now shows, not the ones it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onItemClickListener.onClick(view, articleComment, position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(view, context.getApplicationContext(), true);
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // receives it.
                return false;
            }
        });
        return view;
    }
}
