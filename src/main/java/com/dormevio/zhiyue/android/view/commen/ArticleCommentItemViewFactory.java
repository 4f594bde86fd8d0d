/*
 * Binds one comment from an article's thread to a recycled list row. On its first use, rebuild
 * stores the row's child views in a ViewHolder kept as the row's tag. It then fills the header,
 * like state, text or voice body, image grid, quoted reply, name, level, source badge, time,
 * avatar and pin flag from the ArticleComment. create inflates a row when the list has none to
 * recycle and passes it to rebuild. Image grids use ImageShowAdapter, whose cells come from
 * inflateGridImageView. Voice playback goes through the holder, which is itself an AudioView,
 * using the players map held by the base class.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextView;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ForumHeaderView;
import com.dormevio.zhiyue.android.view.widget.AudioView;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情-评论项 view 工厂，创建评论项view
 */
public class ArticleCommentItemViewFactory extends CommentItemViewFactoryBase {

    /**
     * Host activity, taken by casting the constructor's context, so the constructor requires an
     * Activity or the cast throws ClassCastException.
     */
    Activity activity;
    /**
     * Loads the commenter's cropped avatar in rebuild.
     */
    final ZhiyueScopedImageFetcher imageFetcher;
    /**
     * Used only by create to inflate new rows.
     */
    final LayoutInflater inflater;
    /** 父帖子作者 id */
    String articleCreatorId;

    /**
     * articleCreatorId is passed to the header on every rebuild. players, kept by the base class,
     * is the map that voice comments register their play events with.
     */
    public ArticleCommentItemViewFactory(Context context, ZhiyueModel zhiyueModel, ZhiyueScopedImageFetcher imageFetcher, AudioPlayMap players, LayoutInflater inflater, String articleCreatorId) {
        super(context, zhiyueModel, players);
        this.imageFetcher = imageFetcher;
        this.inflater = inflater;
        activity = (Activity) context;
        this.articleCreatorId = articleCreatorId;
    }

    /**
     * Returns the view it was given, rebound to comment. Every branch below sets visibility
     * explicitly because the row may have shown a different comment before. Code that only shows
     * views would leave parts of the earlier comment on screen.
     */
    @Override
    public View rebuild(View view, final ArticleComment comment, int limitTextLines) {
        // Images left in the recycled row from its previous comment are released before new ones
        // load.
        ImageWorker.recycleImageViewChilds(view);
        // The tag is null only on a freshly inflated row; after that it holds the ViewHolder built
        // below.
        Object objHolder = view.getTag();

        // 重设holder
        if (objHolder == null) {
            // First bind of this row: each child view is looked up once here.
            viewHolder = new ViewHolder();
            viewHolder.root = view;

            viewHolder.imageView = (ImageView) view.findViewById(R.id.creatorAvatar);
            viewHolder.userNameView = (TextView) view.findViewById(R.id.creatorName);
            viewHolder.userLevelView = (TextView) view.findViewById(R.id.owner_user_level);
            viewHolder.ownerFlag = (TextView) view.findViewById(R.id.creatorFlag);
            viewHolder.posterInfo = (LinearLayout) view.findViewById(R.id.createor_loc);
            viewHolder.posterLoc = (TextView) view.findViewById(R.id.creatorLoc);
            viewHolder.commentTimeView = (TextView) view.findViewById(R.id.publish_date);
            viewHolder.posterPhone = (Button) view.findViewById(R.id.lay_call_creator);
            viewHolder.commentText = (EmoticonTextView) view.findViewById(R.id.post_text);
            viewHolder.commentVoice = (LinearLayout) view.findViewById(R.id.post_voice);
            // pauseButton, playButton, continueButton, audioSecond and progressBar are fields
            // inherited from AudioView, the holder's superclass.
            viewHolder.pauseButton = (ImageView) view.findViewById(R.id.btn_pause);
            viewHolder.playButton = (ImageView) view.findViewById(R.id.btn_play);
            viewHolder.continueButton = (ImageView) view.findViewById(R.id.btn_continue);
            viewHolder.audioSecond = (TextView) view.findViewById(R.id.comment_length);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            viewHolder.commentImgGrid = (GridViewForEmbed) view.findViewById(R.id.post_images_grid);
            viewHolder.commentLay = (LinearLayout) view.findViewById(R.id.lay_comment);
            viewHolder.layCommentQuote = (LinearLayout) view.findViewById(R.id.lay_comment_quote);
            viewHolder.quoteName = (TextView) view.findViewById(R.id.text_quote_name);
            viewHolder.quoteFloor = (TextView) view.findViewById(R.id.text_quote_floor);
            viewHolder.quoteMessage = (EmoticonTextView) view.findViewById(R.id.text_quote_message);
            viewHolder.imageReplyLay = (RelativeLayout) view.findViewById(R.id.image_reply);
            viewHolder.fpLike = (TextView) view.findViewById(R.id.tv_fp_like);
            viewHolder.fpLikeCount = (TextView) view.findViewById(R.id.tv_comment_like_count);
            viewHolder.fpReply = (TextView) view.findViewById(R.id.tv_fp_reply);
            viewHolder.lineArticleItem = view.findViewById(R.id.line_article_item);
            // Wraps the same row and is filled by setDataReplayer below.
            viewHolder.headerView = new ForumHeaderView(view, null);
            viewHolder.initDefaultAnimation(activity);
            viewHolder.sns_source = (ImageView) view.findViewById(R.id.user_icon);
            viewHolder.commentContentView = view.findViewById(R.id.comment_field);
            viewHolder.pinView = view.findViewById(R.id.flag_top);
            // Keeping the holder as the tag means the findViewById calls above run once per row,
            // not once per bind.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) objHolder;
        }

        // 显示header
        final UserInfo user = comment.getUser();
        // With user info, the header also gets region, address, level and gender, and the
        // user-info strip opens the commenter's profile on tap. The floor label is
        // forum_replayer_no formatted with the comment's floor number.
        if (user != null) {
            viewHolder.headerView.setDataReplayer(comment.getCreater(), articleCreatorId, comment.getUserName(), comment.getUserImageId(), DateUtils.friendDate(comment.getCreateTime()), String.format(activity.getString(R.string.forum_replayer_no), comment.getFloor()), user.getRegion(), user.getAddr(), user.getLevel(), user.getGender());
            view.findViewById(R.id.lay_user_info).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    UserInfoActivityFactory.start(activity, comment.getCreater(), comment.getUserImageId(), comment.getUserName(), false);
                    NBSEventTraceEngine.onClickEventExit();
                }

            });
        } else {
            // Without user info, the header gets null for region, address and gender and 0 for
            // level.
            viewHolder.headerView.setDataReplayer(comment.getCreater(), articleCreatorId, comment.getUserName(), comment.getUserImageId(), DateUtils.friendDate(comment.getCreateTime()), String.format(activity.getString(R.string.forum_replayer_no), comment.getFloor()), null, null, 0, null);
        }

        // like
        if (comment != null) {
            // A liked value of 0 means not liked; any other value selects the like view.
            if (comment.getLiked() == 0) {
                viewHolder.fpLike.setSelected(false);
            } else {
                viewHolder.fpLike.setSelected(true);
            }
            if (comment.getLikes() > 0) {
                // Counts above 999 are capped for display. For example, 1500 shows as 999+ and 999
                // shows as 999, while 0 or less clears the text.
                String likeCountStr = comment.getLikes() > 999 ? "999+" : String.valueOf(comment.getLikes());
                viewHolder.fpLikeCount.setText(likeCountStr);
            } else {
                viewHolder.fpLikeCount.setText("");
            }
        } else {
            viewHolder.fpLike.setVisibility(View.GONE);
        }

        // 显示评论内容
        view.setVisibility(View.VISIBLE);
        // Type 0 is a text comment with optional images and type 1 is a voice comment. Any other
        // type hides the whole row, though the steps after the switch still bind it.
        switch (comment.getType()) {
            case 0:
                viewHolder.commentText.setText(comment.getText());
                viewHolder.commentText.setVisibility(View.VISIBLE);
                viewHolder.commentVoice.setVisibility(View.GONE);

                // Images show only when the application's article-image setting is on. Otherwise
                // the grid is hidden even if the comment has images.
                boolean articleNeedImage = ((ZhiyueApplication) activity.getApplication()).isArticleNeedImage();
                if (articleNeedImage) {
                    String[] images = comment.getImages();
                    if (images == null || images.length <= 0) {
                        viewHolder.commentImgGrid.setVisibility(View.GONE);
                    } else {
                        // These screen-width URLs are what the viewer opens on tap. The grid cells
                        // themselves load each id at 300 by 300 in inflateGridImageView.
                        List<String> imageUrls = new ArrayList<String>(images.length);
                        final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
                        for (String image : images) {
                            imageUrls.add(ZhiyueUrl.genImageUrl0(image, application.getSystemManager().getDisplayMetrics().widthPixels, 0));
                        }
                        viewHolder.commentImgGrid.setAdapter(new ImageShowAdapter(images, imageUrls));
                        viewHolder.commentImgGrid.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.commentImgGrid.setVisibility(View.GONE);
                }

                break;
            case 1:
                viewHolder.commentImgGrid.setVisibility(View.GONE);
                // Voice playback is set up only on SDK level 12 or above. Below that, the text
                // field shows a fixed too-low-version message instead of the audio controls.
                int version = SystemManagers.sdkVersion();
                if (version >= 12) {
                    // Registers this row's audio controls for the comment id in the players map.
                    viewHolder.registePlayEvent(activity, players, null, comment.getId(), false);
                    viewHolder.commentText.setVisibility(View.GONE);
                    viewHolder.commentVoice.setVisibility(View.VISIBLE);
                    // The length in seconds is formatted by AudioRecorder.formatSecond before
                    // display.
                    viewHolder.setAudioLength(AudioRecorder.formatSecond(comment.getSecond()));
                } else {

                    viewHolder.commentText.setVisibility(View.VISIBLE);
                    viewHolder.commentVoice.setVisibility(View.GONE);
                    viewHolder.commentText.setText(R.string.voice_view_system_version_too_low);

                }
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }

        // The quote block and its container are shown or hidden together. The quoted floor uses
        // the same floor format as the header.
        if (comment.getQuote() != null) {
            viewHolder.commentLay.setVisibility(View.VISIBLE);
            viewHolder.layCommentQuote.setVisibility(View.VISIBLE);
            viewHolder.quoteName.setText(comment.getQuote().getName());
            viewHolder.quoteMessage.setText(comment.getQuote().getMessage());
            viewHolder.quoteFloor.setText(String.format(activity.getString(R.string.forum_replayer_no), comment.getQuote().getFloor()));
        } else {
            viewHolder.layCommentQuote.setVisibility(View.GONE);
            viewHolder.commentLay.setVisibility(View.GONE);
        }

        String userName = comment.getUserName();
        // Names longer than eight characters are cut to seven plus an ellipsis. A nine-character
        // name shows its first seven characters followed by ..., while an eight-character name
        // shows whole.
        if (userName.length() > 8) {
            String minNameStr = userName.substring(0, 7);
            viewHolder.userNameView.setText(minNameStr + "...");
        } else {
            viewHolder.userNameView.setText(userName);
        }

        // 设置用户级别
        viewHolder.userLevelView.setText(String.format(context.getString(R.string.level_text), comment.getUserLevel()));

        // 显示用户来源
        String source = comment.getSource() + "";
        // The source string was built by appending an empty string, so a null source becomes the
        // text null. That text matches neither tag, so the badge is hidden.
        if (viewHolder.sns_source != null) {
            if (source.equalsIgnoreCase(Vender.SINA_WEIBO_TAG)) {
                viewHolder.sns_source.setImageResource(R.drawable.sns_small_sinaweibo);
                viewHolder.sns_source.setVisibility(View.VISIBLE);
            } else if (source.equalsIgnoreCase(Vender.TENGXUN_WEIBO_TAG)) {
                viewHolder.sns_source.setImageResource(R.drawable.sns_small_qqweibo);
                viewHolder.sns_source.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sns_source.setVisibility(View.GONE);
            }
        }

        // 设置用户评论时间
        viewHolder.commentTimeView.setText(DateUtils.friendDate(comment.getCreateTime()));

        // 显示用户头像
        final String imageId = comment.getUserImageId();
        // A blank image id shows the bundled default avatar instead of loading one.
        if (StringUtils.isNotBlank(imageId)) {
            imageFetcher.loadCroppedAvatar(imageId, 0, 0, viewHolder.imageView);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.default_avatar_v1);
        }

        // 设置头像点击事件
        if (StringUtils.equals(source, Vender.SINA_WEIBO_TAG) || StringUtils.equals(source, Vender.TENGXUN_WEIBO_TAG)) {
            // Comments from the two weibo sources get no avatar click handler, which also clears
            // any handler left by an earlier bind. Other comments open the commenter's profile
            // through the base class.
            viewHolder.imageView.setOnClickListener(null);
        } else {
            super.setAvatarClickEvent(viewHolder.imageView, comment.getCreater(), imageId, userName);
        }

        if (viewHolder.pinView != null) {
            // A pin value of 0 hides the top flag; any other value shows it.
            viewHolder.pinView.setVisibility(comment.getPin() == 0 ? View.GONE : View.VISIBLE);
        }

        ImageWorker.hasRecycledImageViewChilds(view);
        return view;
    }

    @Override
    public void resetAudioState(View view, ArticleComment comment) {
        Object objHolder = view.getTag();
        ViewHolder viewHolder = (ViewHolder) objHolder;
    }

    /**
     * Entry point for list adapters. A null convertView gets a new row inflated without a parent,
     * and every row is bound through rebuild with a line limit of -1.
     */
    public View create(View convertView, ArticleComment comment) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.forum_post, null);
        }

        return rebuild(convertView, comment, -1);
    }

    /**
     * Holder for one row's child views. Because it extends AudioView, the same object carries the
     * voice controls and play-event registration.
     */
    class ViewHolder extends AudioView {

        ImageView imageView;

        TextView userNameView;
        TextView userLevelView;
        TextView ownerFlag;
        LinearLayout posterInfo;
        TextView posterLoc;
        TextView commentTimeView;
        Button posterPhone;
        EmoticonTextView commentText;
        LinearLayout commentLay;
        LinearLayout layCommentQuote;
        TextView quoteName;
        TextView quoteFloor;
        EmoticonTextView quoteMessage;
        RelativeLayout imageReplyLay;
        GridViewForEmbed commentImgGrid;
        LinearLayout commentVoice;
        TextView fpLike;
        TextView fpLikeCount;
        TextView fpReply;
        ForumHeaderView headerView;
        View lineArticleItem;
        ImageView sns_source;
        View commentContentView;
        View pinView;

    }

    /**
     * Shared by all rows: it points at the holder of whichever row rebuild handled last.
     */
    ViewHolder viewHolder;

    /**
     * Grid adapter for a text comment's images. The ids feed the thumbnails and the URL list feeds
     * the viewer, both indexed by the same position.
     */
    public class ImageShowAdapter extends BaseAdapter {

        String[] list;
        List<String> imageUrls;

        public ImageShowAdapter(String[] list, List<String> imageUrls) {
            this.list = list;
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // A null or empty array gives 0 cells, and the grid shows at most nine. For example,
            // twelve images give nine cells and four give four.
            return list == null || list.length <= 0 ? 0 : (list.length > 9 ? 9 : list.length);
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String imageId = list[position];
            ImageView imageShow = inflateGridImageView(imageId);
            imageShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ImgViewerActivityFactory.start(activity, imageUrls, position, null, null, null, false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            return imageShow;
        }
    }

    private ImageView inflateGridImageView(String imageId) {
        // Cells are 66 dp square. At density 2.0 that is 132 pixels, and the cast drops any
        // fraction.
        int pxWidth = (int) (66 * ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().density);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(pxWidth, pxWidth);
        ImageView imageShow = new ImageView(activity);
        imageShow.setLayoutParams(params);
        imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageShow.setFocusable(false);
        // The image is requested at 300 by 300 whatever the cell size.
        ImageLoaderZhiyue.getInstance().displayImageSize(imageShow, imageId, 300, 300);
        return imageShow;
    }

}
