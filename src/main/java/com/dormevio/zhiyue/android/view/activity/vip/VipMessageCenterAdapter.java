/*
 * Feeds a ListView of inbox messages, turning each Message into a row whose layout and bindings
 * depend on its MessageType. getView picks a row through checkViewHolderMatch and createView, then
 * hands the message to the holder kept in the row's tag, whose setData fills in text, avatars,
 * audio and images and installs click listeners. Those listeners open articles, user profiles,
 * orders, coupons or products, commit an article-view statistic on most article jumps, or open an
 * action dialog whose reply choice uses the shared CommentInputView. The holders are inner classes
 * that read the adapter's shared fields directly: list, inflater, image fetcher, jumper, audio
 * players, dialog and update controller.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.message.Message.MessageType;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta.OrderStatus;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.community.message.CommentBvoType;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter.CatType;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter.OtherEntry;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.VipMessageImageView;
import com.dormevio.zhiyue.android.view.update.UpdateController;
import com.dormevio.zhiyue.android.view.widget.AudioView;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VipMessageCenterAdapter extends BaseAdapter {

    /**
     * Length cap used by limit(). A longer string keeps its first 147 characters and gains a
     * three-character ellipsis, so the result is exactly 150 characters long.
     */
    private static final int LIMIT_SIZE = 150;
    /**
     * Raw list of messages. getView casts each entry to Message, so every element must be a
     * Message. The adapter keeps the reference it was given, so the caller and the adapter share
     * one list.
     */
    private List messageList;
    private LayoutInflater layoutInflater;
    private Activity context;
    private ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
    private ZhiyueApplication zhiyueApplication;
    private CommentInputView commentReservedView;
    private ArticleJumper articleJumper;
    /**
     * Audio player map shared with the caller. Each audio-capable holder passes it to
     * registePlayEvent together with an audio id.
     */
    private final AudioPlayMap players;
    /**
     * Holds the most recently created action dialog. The dialog's own item handlers dismiss it
     * through this field, so creating a newer dialog changes what they dismiss.
     */
    private Dialog processDialog;

    OnReplyClickListener replyClickListener;
    OnActivityCallback callback;

    /**
     * Created on the first update check that finds a download directory, then reused for every
     * later check.
     */
    private UpdateController updateController;

    /**
     * Kept so the reply action can scroll the inner ListView to the row being replied to.
     */
    private LoadMoreListView listView;

    /**
     * Swaps in a new list reference and triggers a redraw. Later edits made directly to the list
     * only show after another notifyDataSetChanged.
     */
    public void setList(List messageList) {
        this.messageList = messageList;
        super.notifyDataSetChanged();
    }

    public List getList() {
        return this.messageList;
    }

    /**
     * Stores the collaborators that the holders share. The inflater comes from the activity's
     * system service. The ArticleJumper is built once with the application's showAd() flag and
     * reused for most article jumps. callback and replyClickListener are null-checked before every
     * use.
     */
    public VipMessageCenterAdapter(LoadMoreListView listView, List messageList, Activity context, ZhiyueScopedImageFetcher zhiyueScopedImageFetcher, ZhiyueApplication zhiyueApplication, CommentInputView commentReservedView, AudioPlayMap audioPlayMap, OnReplyClickListener replyClickListener,
                                   OnActivityCallback callback) {
        this.listView = listView;
        this.commentReservedView = commentReservedView;
        this.messageList = messageList;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.zhiyueScopedImageFetcher = zhiyueScopedImageFetcher;
        this.zhiyueApplication = zhiyueApplication;
        this.articleJumper = new ArticleJumper(context, zhiyueApplication.showAd());
        this.players = audioPlayMap;
        this.replyClickListener = replyClickListener;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id identifies a slot in the list rather than a
        // particular message.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Message message = (Message) getItem(position);
        // Recycles the image views inside the row about to be rebound before new images load into
        // it.
        ImageWorker.recycleImageViewChilds(convertView);
        MessageType messageType = message.getEnumType();

        // A new row is built in three cases: there is no row to reuse, the row has no holder tag,
        // or its holder belongs to another type. For example, a like row that scrolls into a
        // comment message's slot fails the match and is replaced.
        if (convertView == null || convertView.getTag() == null || !checkViewHolderMatch(convertView.getTag(), messageType)) {
            convertView = createView(messageType);
        }

        // sign_in and the default case both bind a SystemMessageViewHolder. sign_in goes through
        // setDataSign, system passes false and the default passes true, which controls the update
        // bar.
        switch (messageType) {
            case system: {
                SystemMessageViewHolder systemViewHolder = (SystemMessageViewHolder) convertView.getTag();
                systemViewHolder.setData(message, false);
                break;
            }
            case follow: {
                FollowMessageViewHolder followViewHolder = (FollowMessageViewHolder) convertView.getTag();
                followViewHolder.setData(message);
                break;
            }
            case like: {
                LikeMessageViewHolder likeViewHolder = (LikeMessageViewHolder) convertView.getTag();
                likeViewHolder.setData(message);
                break;
            }
            case comment: {
                CommentMessageViewHolder commentViewHolder = (CommentMessageViewHolder) convertView.getTag();
                // The comment, comment_like and article_like holders also get the row view, to
                // install the row click, and the position, which the reply action scrolls to.
                commentViewHolder.setData(convertView, message, position);
                break;
            }
            // Both order types share one holder. The type is passed on so the holder can choose
            // the status label and the target screen.
            case placed_order:
            case confirmed_order: {
                OrderMessageViewHolder orderViewHolder = (OrderMessageViewHolder) convertView.getTag();
                orderViewHolder.setData(message, messageType);
                break;
            }
            case group_product_notice: {
                GroupProductNoticeViewHolder groupProductNoticeViewHolder = (GroupProductNoticeViewHolder) convertView.getTag();
                groupProductNoticeViewHolder.setData(message);
                break;
            }
            case comment_like: {
                CommentLikeViewHolder commentLikeViewHolder = (CommentLikeViewHolder) convertView.getTag();
                commentLikeViewHolder.setData(convertView, message, position);
                break;
            }
            case article_like: {
                ArticleLikeViewHolder articleLikeViewHolder = (ArticleLikeViewHolder) convertView.getTag();
                articleLikeViewHolder.setData(convertView, message, position);
                break;
            }
            case sign_in: {
                SystemMessageViewHolder systemViewHolder = (SystemMessageViewHolder) convertView.getTag();
                systemViewHolder.setDataSign(message, context);
                break;
            }
            case push: {
                PushMessageViewHolder pushViewHolder = (PushMessageViewHolder) convertView.getTag();
                pushViewHolder.setData(message);
                break;
            }
            default: {
                SystemMessageViewHolder systemViewHolder = (SystemMessageViewHolder) convertView.getTag();
                systemViewHolder.setData(message, true);
                break;
            }
        }

        return convertView;
    }

    /**
     * Returns true only when the tag's class is the holder createView builds for the type. sign_in
     * and any type not listed reach the default and return false, so getView inflates a fresh row
     * for them on every call.
     */
    private boolean checkViewHolderMatch(Object viewHolder, MessageType messageType) {
        boolean isMatch = false;

        switch (messageType) {
            case system:
                if (viewHolder instanceof SystemMessageViewHolder) {
                    isMatch = true;
                }
                break;
            case follow:
                if (viewHolder instanceof FollowMessageViewHolder) {
                    isMatch = true;
                }
                break;
            case like:
                if (viewHolder instanceof LikeMessageViewHolder) {
                    isMatch = true;
                }
                break;
            case comment:
                if (viewHolder instanceof CommentMessageViewHolder) {
                    isMatch = true;
                }
                break;
            case placed_order:
            case confirmed_order:
                if (viewHolder instanceof OrderMessageViewHolder) {
                    isMatch = true;
                }
                break;
            case group_product_notice:
                if (viewHolder instanceof GroupProductNoticeViewHolder) {
                    isMatch = true;
                }
                break;
            case comment_like:
                if (viewHolder instanceof CommentLikeViewHolder) {
                    isMatch = true;
                }
                break;
            case article_like:
                if (viewHolder instanceof ArticleLikeViewHolder) {
                    isMatch = true;
                }
                break;
            case push:
                if (viewHolder instanceof PushMessageViewHolder) {
                    isMatch = true;
                }
                break;
            default:
                break;
        }

        return isMatch;
    }

    /**
     * Inflates each layout without a parent and stores the holder in the view's tag, where getView
     * reads it back. comment_like and article_like share one layout but get different holders.
     * sign_in and any unlisted type get the system layout and holder.
     */
    private View createView(MessageType type) {
        View inflated;
        Object holder;

        switch (type) {
            case system:
            case sign_in:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_system_item, null);
                holder = new SystemMessageViewHolder(inflated);
                break;
            case follow:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_follow_item, null);
                holder = new FollowMessageViewHolder(inflated);
                break;
            case like:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_like_item, null);
                holder = new LikeMessageViewHolder(inflated);
                break;
            case comment:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_comment_item, null);
                holder = new CommentMessageViewHolder(inflated);
                break;
            case placed_order:
            case confirmed_order:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_order_item, null);
                holder = new OrderMessageViewHolder(inflated);
                break;
            case group_product_notice:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_group_product_item, null);
                holder = new GroupProductNoticeViewHolder(inflated);
                break;
            case comment_like:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_comment_like_item, null);
                holder = new CommentLikeViewHolder(inflated);
                break;
            case article_like:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_comment_like_item, null);
                holder = new ArticleLikeViewHolder(inflated);
                break;
            case push:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_push_item, null);
                holder = new PushMessageViewHolder(inflated);
                break;
            default:
                inflated = layoutInflater.inflate(R.layout.vip_message_center_system_item, null);
                holder = new SystemMessageViewHolder(inflated);
                break;
        }

        inflated.setTag(holder);
        return inflated;
    }

    /**
     * Row holder for system, sign_in and any other unlisted message types. It shows an avatar,
     * name, level, time, message text with inline article links, a single link row for an article
     * or coupon, and an optional update bar.
     */
    class SystemMessageViewHolder {
        View view;
        ImageView user_avatar;
        TextView user_name;
        TextView user_level;
        TextView comment_time;
        TextView comment_text;
        TextView link;
        View links;
        View viewUpdate;
        TextView mTextViewUpdate;

        public SystemMessageViewHolder(View view) {
            this.view = view;
            this.user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            this.user_name = (TextView) view.findViewById(R.id.user_name);
            this.user_level = (TextView) view.findViewById(R.id.user_level);
            this.comment_time = (TextView) view.findViewById(R.id.comment_time);
            this.comment_text = (TextView) view.findViewById(R.id.text);
            this.link = (TextView) view.findViewById(R.id.link);
            this.links = view.findViewById(R.id.links);
            this.viewUpdate = view.findViewById(R.id.ll_vmcsi_update);
            this.mTextViewUpdate = (TextView) view.findViewById(R.id.tv_vmcsi_update);
        }

        /**
         * Binds the row like setData, with the update bar hidden, then replaces the row's click
         * listener. A tap now sets result 1 on the given activity and finishes it. The order
         * matters: setData may already have installed an article or coupon listener, and this
         * later call overrides it.
         */
        public void setDataSign(final Message message, final Activity activity) {
            setData(message, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click handler places its work between onClickEventEnter and
                    // onClickEventExit. New handlers should keep this pair, including on early
                    // returns.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    activity.setResult(1);
                    activity.finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Fills the row in a fixed order: time, name and level, parsed message text, the article
         * link, then the coupon link, then the avatar, then the update bar. Later steps can
         * overwrite the link row and the row click set by earlier ones.
         */
        public void setData(final Message message, boolean showUpdate) {
            comment_time.setText(DateUtils.friendDate(message.getTime()));
            // When the user id equals "0", the name gets a trailing colon and the level is hidden.
            // The same check further down swaps the avatar for the cropped launcher icon and
            // installs no profile click.
            if (StringUtils.equals(message.getUser().getUserId(), "0")) {
                this.user_name.setText(message.getUser().getName() + ":");
                user_level.setVisibility(View.GONE);
            } else {
                this.user_name.setText(message.getUser().getName());
                user_level.setVisibility(View.VISIBLE);
                // The level_text resource is used as a format string, with the user's level as its
                // one argument.
                user_level.setText(String.format(context.getString(R.string.level_text), message.getUser().getLevel()));
            }
            // LinkMovementMethod is required for the ClickableSpans built by formatMessage to
            // receive taps.
            comment_text.setMovementMethod(LinkMovementMethod.getInstance());
            // The message is parsed and set only when it is not blank.
            if (StringUtils.isNotBlank(message.getMsg())) {
                comment_text.setText(formatMessage(message.getMsg()), TextView.BufferType.SPANNABLE);
            }

            // An article with a non-blank name shows the formatted, underlined title in the link
            // row and makes the whole row open that article.
            if (null != message.getArticle()) {
                String title = message.getArticle().getName();
                if (StringUtils.isNotBlank(title)) {
                    links.setVisibility(View.VISIBLE);
                    title = String.format(context.getString(R.string.msg_article), title);
                    SpannableString content = new SpannableString(title);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    link.setText(content);
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // Sets the current statistics center first, then commits the view
                            // stamp, then jumps to the article.
                            ZhiyueApplication.instance.getDataStatistic().setCurrentCenter("user_center_system", null);
                            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, message.getArticle().getId(),
                                    CatType.UNKNOW));
                            articleJumper.gotoArticleAction(message.getArticle().getId(), false, 1);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {
                    // An article with a blank name hides the link row but leaves the row's
                    // clickable state unchanged.
                    links.setVisibility(View.GONE);
                }
            } else {
                // With no article, the link row is hidden and the row is made non-clickable.
                links.setVisibility(View.GONE);
                view.setClickable(false);
            }
            // Runs after the article block. A non-blank coupon title therefore overwrites the link
            // text and the row click, which then opens the coupon's customer list. A coupon with a
            // blank title hides the link row even if the article block had shown it.
            if (null != message.getCoupon()) {
                String title = message.getCoupon().getTitle();
                if (StringUtils.isNotBlank(title)) {
                    links.setVisibility(View.VISIBLE);
                    link.setText(title);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            CouponCustomerListActivity.start(context, message.getCoupon().getId());
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {
                    links.setVisibility(View.GONE);
                }
            }

            // Loads the launcher icon and crops it with ImageResizer.getCroppedBitmap. If cropping
            // returns null, the uncropped bitmap is shown. If the drawable is not a
            // BitmapDrawable, or its bitmap is null, the avatar is left as it is.
            if (StringUtils.equals(message.getUser().getUserId(), "0")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
                        if (framedPhoto != null) {
                            user_avatar.setImageBitmap(framedPhoto);
                        } else {
                            user_avatar.setImageBitmap(bitmap);
                        }
                    }
                }
            } else {
                // The avatar is fetched only when its URL is not blank. A tap on it opens that
                // user's profile.
                if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                    zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, user_avatar);
                }

                user_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            // The update bar is shown only for the default case in getView. Its button runs a
            // manual version check.
            if (showUpdate) {
                viewUpdate.setVisibility(View.VISIBLE);
                mTextViewUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        checkNewVersion(true);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                viewUpdate.setVisibility(View.GONE);
            }
        }

        /**
         * Splits the message at each anchor tag the pattern matches. Plain text between anchors is
         * copied as it is, each anchor goes to formatMsgArticleLink, and any text after the last
         * anchor is appended at the end. Example: "Hi <a href=\"/x/42/go\">News</a>!" appends "Hi
         * ", then the processed anchor, then "!". The anchor body cannot contain '<', so an anchor
         * with nested tags does not match and stays plain text.
         */
        private SpannableStringBuilder formatMessage(String msg) {

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            String linkString = "<a[^>]*>([^<]*)</a>";
            Pattern p = Pattern.compile(linkString);
            Matcher m = p.matcher(msg);
            // Index just past the last anchor consumed. It starts at 0 so the text before the
            // first match is kept.
            int unMatcherStart = 0;
            while (m.find()) {
                int start = m.start();
                int end = m.end();

                // Copies the gap between the previous anchor and this one. The cursor moves before
                // the anchor is processed, so the next gap starts after it.
                stringBuilder.append(msg, unMatcherStart, start);
                unMatcherStart = end;
                formatMsgArticleLink(stringBuilder, msg.substring(start, unMatcherStart));
            }
            // With no anchors the loop never runs and the whole string is appended here. When the
            // last anchor ends the string, nothing is appended.
            if (unMatcherStart < msg.length()) {
                stringBuilder.append(msg, unMatcherStart, msg.length());
            }

            return stringBuilder;
        }

        /**
         * Turns one anchor into clickable text when it yields link text, an id and a non-blank
         * third segment. Otherwise the anchor markup is appended unchanged. Tracing the example:
         * the link text is "News", and the href value "x/42/go" splits on "/" into three parts, so
         * articleId is "42" and action is "go". An href with two or four segments, or with no
         * slash right after the opening quote, falls back to the raw markup.
         */
        void formatMsgArticleLink(SpannableStringBuilder stringBuilder, String articleLink) {
            String linkText = null;
            String articleId = null;
            String action = null;

            String articleLinkOrgin = articleLink.toString();
            // indexOf returns -1 when there is no '>', which makes begin 0. The bounds check then
            // requires "</" to come after begin before any text is taken.
            int begin = articleLink.indexOf(">") + 1;
            int end = articleLink.indexOf("</");
            if (begin >= 0 && (end >= 0) && end > begin && end < articleLink.length()) {
                linkText = articleLink.substring(begin, end);
            }
            // The search text href="/ is seven characters long, so skipping seven places hrefRest
            // right after the leading slash.
            int indexHref = articleLink.indexOf("href=\"/");
            if (indexHref >= 0) {
                String hrefRest = articleLink.substring(indexHref + 7, articleLink.length());
                String hrefValue = hrefRest;
                int indexHrefEnd = hrefRest.indexOf("\"");
                // Needs a closing quote after at least one character. An empty href value, or one
                // with no closing quote, leaves the id and action null.
                if (indexHrefEnd > 0) {
                    String[] splited = hrefValue.substring(0, indexHrefEnd).split("/");
                    // Only an exact three-way split is used. action is only tested for being
                    // non-blank below; a tap always opens the article by id.
                    if (null != splited && splited.length == 3) {
                        articleId = splited[1];
                        action = splited[2];
                    }
                }
            }
            if (StringUtils.isNotBlank(linkText) && StringUtils.isNotBlank(articleId) && StringUtils.isNotBlank(action)) {
                stringBuilder.append(linkText);
                final String finalArticleId = articleId;
                // The span covers just the text appended a moment ago: from the builder's length
                // minus the link text's length up to the end. Both ends are exclusive, so text
                // appended later does not join the link.
                stringBuilder.setSpan(new ClickableSpan() {
                    // Time of the last accepted tap, kept separately for each span. It starts at
                    // 0, so the first tap always passes the one-second test.
                    long timeStamp = 0;

                    @Override
                    public void onClick(View widget) {
                        NBSEventTraceEngine.onClickEventEnter(widget, this);
                        long newTimeStamp = System.currentTimeMillis();
                        // ignore repeated taps within one second
                        if (newTimeStamp <= timeStamp || newTimeStamp - timeStamp >= 1000l) {
                            // Uses a new ArticleJumper built from the context alone, not the
                            // shared one built with the showAd flag.
                            new ArticleJumper(context).gotoArticleAction(finalArticleId, false, 1);
                            timeStamp = newTimeStamp;
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }

                }, stringBuilder.length() - linkText.length(), stringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Fallback: the original anchor markup, tags included, goes into the text with no
                // span.
                stringBuilder.append(articleLinkOrgin);
            }
        }
    }

    /**
     * Holder for follow messages. It looks up no views, and its setData does nothing, so follow
     * rows show their layout as inflated.
     */
    private class FollowMessageViewHolder {
        public FollowMessageViewHolder(View view) {
        }

        public void setData(Message message) {

        }
    }

    /**
     * Holder for like messages. It shows a fixed text, the time, the name and level, an underlined
     * link to the liked contrib or article, and an avatar that opens the profile.
     */
    private class LikeMessageViewHolder {
        View view;
        ImageView user_avatar;
        TextView link;
        TextView text;
        TextView borderTime;
        TextView user_name;
        TextView user_level;

        public LikeMessageViewHolder(View view) {
            this.view = view;
            this.user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            this.link = (TextView) view.findViewById(R.id.link);
            this.text = (TextView) view.findViewById(R.id.text);
            this.borderTime = (TextView) view.findViewById(R.id.border_time);
            this.user_name = (TextView) view.findViewById(R.id.user_name);
            this.user_level = (TextView) view.findViewById(R.id.user_level);
        }

        public void setData(final Message message) {
            this.text.setText(context.getString(R.string.msg_like_contrib));
            this.borderTime.setText(DateUtils.friendDate(message.getTime()));
            // The same "0" user rule as system rows applies to the name and level, but here the
            // avatar is still fetched and linked.
            if (StringUtils.equals(message.getUser().getUserId(), "0")) {
                this.user_name.setText(message.getUser().getName() + ":");
                user_level.setVisibility(View.GONE);
            } else {
                this.user_name.setText(message.getUser().getName());
                user_level.setVisibility(View.VISIBLE);
                user_level.setText(String.format(context.getString(R.string.level_text), message.getUser().getLevel()));
            }

            // Uses the contrib's title in the article format when the contrib exists and its title
            // is not blank. Otherwise it uses a fixed resource string.
            String title;
            if (null != message.getContrib() && !StringUtils.isBlank(message.getContrib().getTitle())) {
                title = String.format(context.getString(R.string.msg_article), message.getContrib().getTitle());
            } else {
                title = context.getString(R.string.msg_like_contrib_image_title);
            }
            SpannableString content = new SpannableString(title);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            link.setText(content);
            link.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The click prefers the contrib and commits it with category NORMAL. Without a
                    // contrib it opens the message's article, committed with category UNKNOW.
                    if (null != message.getContrib()) {
                        StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, message.getContrib().getId(),
                                CatType.NORMAL));
                        articleJumper.gotoArticleAction(message.getContrib().getId(), false, 1);
                    } else {
                        StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, message.getArticle().getId(),
                                CatType.UNKNOW));
                        articleJumper.gotoArticleAction(message.getArticle().getId(), false, 1);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, this.user_avatar);
            }

            this.user_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }
    }

    /**
     * Holder shared by placed_order and confirmed_order rows. It shows the user, the time, the
     * message, an optional status label and a link to the order.
     */
    class OrderMessageViewHolder {
        View view;
        ImageView user_avatar;
        TextView user_name;
        TextView user_level;
        TextView comment_time;
        TextView comment_text;
        TextView link;
        TextView order_status;
        View links;

        /**
         * Status text colors: red for unconfirmed orders, green for confirmed ones.
         */
        final int green = Color.parseColor("#ff2ECC71");
        final int red = Color.parseColor("#ffE74C3C");

        public OrderMessageViewHolder(View view) {
            this.view = view;
            this.user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            this.user_name = (TextView) view.findViewById(R.id.user_name);
            this.user_level = (TextView) view.findViewById(R.id.user_level);
            this.comment_time = (TextView) view.findViewById(R.id.comment_time);
            this.comment_text = (TextView) view.findViewById(R.id.text);
            this.order_status = (TextView) view.findViewById(R.id.text_status);
            this.link = (TextView) view.findViewById(R.id.link);
            this.links = view.findViewById(R.id.links);
            this.user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
        }

        public void setData(final Message message, final MessageType messageType) {

            if (StringUtils.equals(message.getUser().getUserId(), "0")) {
                this.user_name.setText(message.getUser().getName() + ":");
                user_level.setVisibility(View.GONE);
            } else {
                this.user_name.setText(message.getUser().getName());
                user_level.setVisibility(View.VISIBLE);
                user_level.setText(String.format(context.getString(R.string.level_text), message.getUser().getLevel()));
            }
            this.comment_time.setText(DateUtils.friendDate(message.getTime()));

            // The title stays empty when there is no order, which hides the link row further down.
            String title = "";
            if (null != message.getOrder()) {
                title = message.getOrder().getName();
            }

            this.comment_text.setText(message.getMsg());
            // Only placed_order rows show a status, and only for the un_confirm and confirmed
            // states. Any other state, and every confirmed_order row, hides it.
            if (messageType == MessageType.placed_order) {
                order_status.setVisibility(View.VISIBLE);
                OrderStatus orderStatus = message.getOrder().getEnumStatus();
                if (OrderStatus.un_confirm == orderStatus) {
                    order_status.setText(context.getString(R.string.order_state_unconfirm_msg));
                    order_status.setTextColor(red);
                } else if (OrderStatus.confirmed == orderStatus) {
                    order_status.setText(context.getString(R.string.order_state_confirmed_msg));
                    order_status.setTextColor(green);
                } else {
                    order_status.setVisibility(View.GONE);
                }
            } else {
                order_status.setVisibility(View.GONE);
            }
            // A non-blank order name shows an underlined link. The row click depends on the type:
            // placed orders call startForPlacedOrderForResult with 1, confirmed orders call
            // startForConfirmedOrder. With no title, the link row is hidden and no row listener is
            // set here.
            if (StringUtils.isNotBlank(title)) {
                links.setVisibility(View.VISIBLE);
                title = String.format(context.getString(R.string.msg_article), title);
                SpannableString content = new SpannableString(title);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                this.link.setText(content);
                if (messageType == MessageType.placed_order) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            OrderPlacedDetailActivity.startForPlacedOrderForResult(context, message.getOrder().getId(), 1);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else if (messageType == MessageType.confirmed_order) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            OrderPlacedDetailActivity.startForConfirmedOrder(context, message.getOrder().getId());
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            } else {
                links.setVisibility(View.GONE);
            }

            if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, this.user_avatar);
            }

            this.user_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

    }

    /**
     * Holder for group product notices. It shows the name, time, message and avatar, and the row
     * opens the product detail when the message carries an item id.
     */
    class GroupProductNoticeViewHolder {
        View view;
        ImageView user_avatar;
        TextView user_name;
        TextView comment_time;
        TextView comment_text;

        public GroupProductNoticeViewHolder(View view) {
            this.view = view;
            this.user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            this.user_name = (TextView) view.findViewById(R.id.user_name);
            this.comment_time = (TextView) view.findViewById(R.id.comment_time);
            this.comment_text = (TextView) view.findViewById(R.id.text);
        }

        public void setData(final Message message) {

            this.comment_time.setText(DateUtils.friendDate(message.getTime()));
            // A user id of "0" gets a trailing colon and the cropped launcher icon, with no
            // profile click, as in system rows. Unlike system rows, no level view exists here.
            if (StringUtils.equals(message.getUser().getUserId(), "0")) {
                this.user_name.setText(message.getUser().getName() + ":");
            } else {
                this.user_name.setText(message.getUser().getName());
            }
            this.comment_text.setText(message.getMsg());
            if (StringUtils.equals(message.getUser().getUserId(), "0")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
                        if (framedPhoto != null) {
                            user_avatar.setImageBitmap(framedPhoto);
                        } else {
                            user_avatar.setImageBitmap(bitmap);
                        }
                    }
                }
            } else {
                if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                    zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, this.user_avatar);
                }
                user_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            // The row click is installed only for a non-blank item id. It sets the statistics
            // center, opens the product detail and then commits a view stamp with category
            // PRODUCT.
            if (StringUtils.isNotBlank(message.getItemId())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        ZhiyueApplication.instance.getDataStatistic().setCurrentCenter("user_center_system", null);
                        OrderProductDetailInfoActivity.start(context, message.getItemId(), false, false);
                        StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, message.getItemId(), CatType.PRODUCT));
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

    }

    /**
     * Holder for comment messages. It extends AudioView, so audioSecond, root, the play, pause and
     * continue buttons and progressBar, assigned in the constructor without declarations here, are
     * inherited fields that AudioView's playback code uses. initDefaultAnimation is called after
     * they are set.
     */
    class CommentMessageViewHolder extends AudioView {
        ImageView signMan;
        ImageView signWoman;
        TextView authorText;
        TextView userLevel;
        TextView headerTime;
        ImageView authorImage;
        TextView replayText;
        LinearLayout voice;
        TextView msgFrom;

        CommentAudioView commentAudioView;
        VipMessageImageView commentImageView;

        public CommentMessageViewHolder(View view) {
            signMan = (ImageView) view.findViewById(R.id.sign_man);
            signWoman = (ImageView) view.findViewById(R.id.sign_woman);
            authorText = (TextView) view.findViewById(R.id.text_author);
            userLevel = (TextView) view.findViewById(R.id.user_level);
            headerTime = (TextView) view.findViewById(R.id.header_time);
            authorImage = (ImageView) view.findViewById(R.id.msg_item_img);
            replayText = (TextView) view.findViewById(R.id.replay_text);
            voice = (LinearLayout) view.findViewById(R.id.voice_field);

            audioSecond = (TextView) view.findViewById(R.id.comment_length);
            root = view.findViewById(R.id.audio_root);
            playButton = (ImageView) view.findViewById(R.id.btn_play);
            pauseButton = (ImageView) view.findViewById(R.id.btn_pause);
            continueButton = (ImageView) view.findViewById(R.id.btn_continue);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            msgFrom = (TextView) view.findViewById(R.id.msg_from);

            // CommentAudioView and VipMessageImageView both wrap the same row view. The image view
            // also receives the context, the image fetcher and the application.
            commentAudioView = new CommentAudioView(view);
            commentImageView = new VipMessageImageView(view, context, zhiyueScopedImageFetcher, zhiyueApplication);

            initDefaultAnimation(context);
        }

        /**
         * The "from" line is written in order by the article, the contrib and then the comment
         * branch, so a message with a comment always shows the comment line. The row click is
         * installed only when there is an article or a contrib, and it opens the reply-or-open
         * dialog for this message and position.
         */
        public void setData(View view, final Message message, final int position) {
            authorText.setText(message.getUser().getName());
            userLevel.setText(String.format(context.getResources().getString(R.string.level_text), (message.getUser().getLevel())));

            if (message.getUser() != null) {
                // Gender "1" and "2" put the matching sign drawable to the right of the name with
                // 6 px padding. Other gender values set no drawable in this branch.
                if (StringUtils.equals("1", message.getUser().getGender())) {
                    authorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_sign_man, 0);
                    authorText.setCompoundDrawablePadding(6);
                } else if (StringUtils.equals("2", message.getUser().getGender())) {
                    authorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_sign_woman, 0);
                    authorText.setCompoundDrawablePadding(6);
                }
            } else {
                authorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            headerTime.setText(DateUtils.friendDate(message.getTime()));
            if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, authorImage);
            }
            authorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            if (message.getArticle() != null) {
                msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_article), message.getArticle().getName()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Before the dialog opens, the host is told through onBack and any draft
                        // in the shared input view is cleared.
                        if (null != callback) {
                            callback.onBack();
                        }

                        if (null != commentReservedView) {
                            commentReservedView.clear();
                        }

                        showReplyAndJumpDialog(message, position);

                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else if (message.getContrib() != null) {
                // A contrib with no text is described by its creation date, formatted with
                // dateFormat2, and its image count. A null id list counts as 0. With three image
                // ids, the format receives 3.
                if (StringUtils.isBlank(message.getContrib().getText())) {
                    List<String> imageIds = message.getContrib().getImageIds();
                    int imageCount = imageIds == null ? 0 : imageIds.size();
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_contrib_image), DateUtils.dateFormat2(message.getContrib().getCreateTime()), imageCount));
                } else {
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_contrib), message.getContrib().getText()));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (null != callback) {
                            callback.onBack();
                        }

                        if (null != commentReservedView) {
                            commentReservedView.clear();
                        }

                        showReplyAndJumpDialog(message, position);

                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            if (message.getComment() != null) {
                // A voice comment shows a fixed voice label in place of its text. A null text
                // becomes "" so that String.format does not print "null".
                if (CommentBvoType.VOICE == CommentBvoType.getByCode(message.getComment().getType())) {
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_comment), context.getResources().getString(R.string.msg_comment_comment_voice)));
                } else {
                    String text = message.getComment().getText();
                    if (null == text) {
                        text = "";
                    }
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_comment), text));
                }
            }

            // Both the voice area and the reply text are hidden first, and exactly one is then
            // shown. A reused row therefore never shows both.
            voice.setVisibility(View.GONE);
            replayText.setVisibility(View.GONE);
            // For an audio reply, the duration is formatted by AudioRecorder.formatSecond,
            // playback is registered with the shared players under the audio's id, and the audio's
            // text is passed to commentAudioView.
            if (null != message.getAudio()) {
                voice.setVisibility(View.VISIBLE);
                setAudioLength(AudioRecorder.formatSecond(message.getAudio().getSeconds()));
                registePlayEvent(context, players, null, message.getAudio().getId(), false);
                if (StringUtils.isBlank(message.getAudio().getText())) {
                    commentAudioView.setTextVoiceReply(message.getAudio().getText());
                } else {
                    commentAudioView.setTextVoiceReply(message.getAudio().getText());
                }

            } else {
                replayText.setText(message.getMsg());
                replayText.setVisibility(View.VISIBLE);
            }

            // The images string is split on ";", so "a;b" gives two images. For an image-only
            // reply whose message is blank, the reply text is hidden. With no images,
            // setImages(null) is called.
            if (StringUtils.isNotBlank(message.getImages())) {
                String[] images = StringUtils.split(message.getImages(), ";");
                commentImageView.setImages(images);

                if (StringUtils.isBlank(message.getMsg())) {
                    replayText.setVisibility(View.GONE);
                }

            } else {
                commentImageView.setImages(null);
            }
        }
    }

    /**
     * Holder for comment_like rows. It uses the same audio and image scaffolding as the comment
     * holder, a fixed line of text, and a "from" line that names the liked comment.
     */
    class CommentLikeViewHolder extends AudioView {
        TextView authorText;
        TextView userLevel;
        TextView headerTime;
        ImageView authorImage;
        TextView msgFrom;
        TextView msg_;

        CommentAudioView commentAudioView;
        VipMessageImageView commentImageView;

        public CommentLikeViewHolder(View view) {
            authorText = (TextView) view.findViewById(R.id.text_author);
            userLevel = (TextView) view.findViewById(R.id.user_level);
            headerTime = (TextView) view.findViewById(R.id.header_time);
            authorImage = (ImageView) view.findViewById(R.id.msg_item_img);

            audioSecond = (TextView) view.findViewById(R.id.comment_length);
            root = view.findViewById(R.id.audio_root);
            playButton = (ImageView) view.findViewById(R.id.btn_play);
            pauseButton = (ImageView) view.findViewById(R.id.btn_pause);
            continueButton = (ImageView) view.findViewById(R.id.btn_continue);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            msgFrom = (TextView) view.findViewById(R.id.msg_from);
            msg_ = (TextView) view.findViewById(R.id.msg_);

            commentAudioView = new CommentAudioView(view);
            commentImageView = new VipMessageImageView(view, context, zhiyueScopedImageFetcher, zhiyueApplication);

            initDefaultAnimation(context);
        }

        /**
         * Binds the user, time and avatar, then the "from" line and the row click. The click opens
         * the contrib when there is one, otherwise the article. It never opens the reply dialog.
         */
        public void setData(View view, final Message message, final int position) {
            authorText.setText(message.getUser().getName());
            userLevel.setText(String.format(context.getResources().getString(R.string.level_text), (message.getUser().getLevel())));
            headerTime.setText(DateUtils.friendDate(message.getTime()));
            if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, authorImage);
            }
            authorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // When anonymous equals 1 the tap does nothing. onClickEventExit is still
                    // called before returning, so every enter call has its exit.
                    if (message.getUser().getAnonymous() == 1) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            msg_.setText("喜欢了你的评论");
            // Each branch installs a row listener, but the listener set unconditionally below
            // replaces it with the same logic.
            if (message.getArticle() != null) {
                msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_article), message.getArticle().getName()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (null != commentReservedView) {
                            commentReservedView.clear();
                        }
                        if (message.getContrib() != null) {
                            gotoOri(context, message.getContrib(), zhiyueApplication.getZhiyueModel()
                                    .getUser().getBlockComment());
                        } else if (message.getArticle() != null) {
                            String articleId = message.getArticle().getId();
                            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, articleId,
                                    CatType.UNKNOW));
                            articleJumper.gotoArticleAction(articleId, false, 1);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else if (message.getContrib() != null) {
                if (StringUtils.isBlank(message.getContrib().getText())) {
                    List<String> imageIds = message.getContrib().getImageIds();
                    int imageCount = imageIds == null ? 0 : imageIds.size();
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_contrib_image), DateUtils.dateFormat2(message.getContrib().getCreateTime()), imageCount));
                } else {
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_contrib), message.getContrib().getText()));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (null != commentReservedView) {
                            commentReservedView.clear();
                        }
                        if (message.getContrib() != null) {
                            gotoOri(context, message.getContrib(), zhiyueApplication.getZhiyueModel()
                                    .getUser().getBlockComment());
                        } else if (message.getArticle() != null) {
                            String articleId = message.getArticle().getId();
                            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, articleId,
                                    CatType.UNKNOW));
                            articleJumper.gotoArticleAction(articleId, false, 1);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            // When the message carries a comment, the "from" line is rebuilt with the mycomment
            // format, overriding the article or contrib text set above.
            if (message.getComment() != null) {
                if (CommentBvoType.VOICE == CommentBvoType.getByCode(message.getComment().getType())) {
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_mycomment), context.getResources().getString(R.string.msg_comment_comment_voice)));
                } else {
                    String text = message.getComment().getText();
                    if (null == text) {
                        text = "";
                    }
                    msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_mycomment), text));
                }
            }

            // Installed for every row and replaces any listener set in the branches. A row with
            // neither a contrib nor an article only clears the input view when tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (null != commentReservedView) {
                        commentReservedView.clear();
                    }
                    if (message.getContrib() != null) {
                        gotoOri(context, message.getContrib(), zhiyueApplication.getZhiyueModel()
                                .getUser().getBlockComment());
                    } else if (message.getArticle() != null) {
                        String articleId = message.getArticle().getId();
                        StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, articleId,
                                CatType.UNKNOW));
                        articleJumper.gotoArticleAction(articleId, false, 1);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Same ";"-split image handling as comment rows. Here the message text is never
            // hidden.
            if (StringUtils.isNotBlank(message.getImages())) {
                String[] images = StringUtils.split(message.getImages(), ";");
                commentImageView.setImages(images);
            } else {
                commentImageView.setImages(null);
            }
        }
    }

    /**
     * Holder for article_like rows, sharing the comment_like layout. It shows the user, the time,
     * a fixed line of text and the liked article.
     */
    class ArticleLikeViewHolder extends AudioView {
        TextView authorText;
        TextView userLevel;
        TextView headerTime;
        ImageView authorImage;
        TextView msgFrom;
        TextView msg_;

        CommentAudioView commentAudioView;
        VipMessageImageView commentImageView;

        public ArticleLikeViewHolder(View view) {
            authorText = (TextView) view.findViewById(R.id.text_author);
            userLevel = (TextView) view.findViewById(R.id.user_level);
            headerTime = (TextView) view.findViewById(R.id.header_time);
            authorImage = (ImageView) view.findViewById(R.id.msg_item_img);

            audioSecond = (TextView) view.findViewById(R.id.comment_length);
            root = view.findViewById(R.id.audio_root);
            playButton = (ImageView) view.findViewById(R.id.btn_play);
            pauseButton = (ImageView) view.findViewById(R.id.btn_pause);
            continueButton = (ImageView) view.findViewById(R.id.btn_continue);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            msgFrom = (TextView) view.findViewById(R.id.msg_from);
            msg_ = (TextView) view.findViewById(R.id.msg_);

            commentAudioView = new CommentAudioView(view);
            commentImageView = new VipMessageImageView(view, context, zhiyueScopedImageFetcher, zhiyueApplication);

            initDefaultAnimation(context);
        }

        public void setData(View view, final Message message, final int position) {

            authorText.setText(message.getUser().getName());
            userLevel.setText(String.format(context.getResources().getString(R.string.level_text), (message.getUser().getLevel())));
            headerTime.setText(DateUtils.friendDate(message.getTime()));
            if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, authorImage);
            }
            authorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Anonymous users do not open a profile. The trace exit still runs before the
                    // early return.
                    if (message.getUser().getAnonymous() == 1) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            msg_.setText("喜欢了你的文章");

            // The "from" text and the row click are set only when an article exists. Inside the
            // click, a contrib is still preferred over the article.
            if (message.getArticle() != null) {
                msgFrom.setText(String.format(context.getResources().getString(R.string.msg_comment_myArtcle), message.getArticle().getName()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (null != commentReservedView) {
                            commentReservedView.clear();
                        }
                        if (message.getContrib() != null) {
                            gotoOri(context, message.getContrib(), zhiyueApplication.getZhiyueModel()
                                    .getUser().getBlockComment());
                        } else if (message.getArticle() != null) {
                            String articleId = message.getArticle().getId();
                            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, articleId,
                                    CatType.UNKNOW));
                            articleJumper.gotoArticleAction(articleId, false, 1);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Holder for push messages. The name shown is always the application's getAppChName(), not the
     * message's user.
     */
    class PushMessageViewHolder {
        View view;
        ImageView user_avatar;
        TextView user_name;
        TextView comment_text;
        TextView comment_time;

        public PushMessageViewHolder(View view) {
            this.view = view;
            this.user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            this.user_name = (TextView) view.findViewById(R.id.user_name);
            this.comment_time = (TextView) view.findViewById(R.id.comment_time);
            this.comment_text = (TextView) view.findViewById(R.id.text);
        }

        public void setData(final Message message) {

            comment_time.setText(DateUtils.friendDate(message.getTime()));

            this.user_name.setText(zhiyueApplication.getAppChName());
            // The message text is set only when it is not blank.
            if (StringUtils.isNotBlank(message.getMsg())) {
                comment_text.setText(message.getMsg());
            }
            // An article with a non-blank name makes the row clickable and opens that article
            // after setting the statistics center and committing a view stamp. With no article,
            // the row is made non-clickable.
            if (null != message.getArticle()) {
                String title = message.getArticle().getName();
                if (StringUtils.isNotBlank(title)) {
                    title = String.format(context.getString(R.string.msg_article), title);
                    SpannableString content = new SpannableString(title);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            ZhiyueApplication.instance.getDataStatistic().setCurrentCenter("user_center_system", null);
                            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, message.getArticle().getId(),
                                    CatType.UNKNOW));
                            articleJumper.gotoArticleAction(message.getArticle().getId(), false, 1);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            } else {
                view.setClickable(false);
            }

            // Same avatar rule as system rows: the cropped launcher icon for user id "0",
            // otherwise the fetched avatar with a profile click.
            if (StringUtils.equals(message.getUser().getUserId(), "0")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
                        if (framedPhoto != null) {
                            user_avatar.setImageBitmap(framedPhoto);
                        } else {
                            user_avatar.setImageBitmap(bitmap);
                        }
                    }
                }
            } else {
                if (StringUtils.isNotBlank(message.getUser().getAvatar())) {
                    zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, user_avatar);
                }

                user_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        UserInfoActivityFactory.start(context, message.getUser().getUserId(), false);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Host callback run just before the action dialog opens from a comment row.
     */
    public interface OnActivityCallback {
        void onBack();
    }

    /**
     * Labels for the three actions the row dialogs offer, in the same order as the dialog items.
     */
    private enum ActionType {
        REPLY, GOTO_ORI, CANCEL,
    }

    /**
     * Pairs a display label with an ActionType.
     */
    private class TargetAction {
        final String desc;
        final ActionType action;

        private TargetAction(String desc, ActionType action) {
            this.desc = desc;
            this.action = action;
        }
    }

    /**
     * Synchronized so that concurrent calls cannot create two controllers. The controller is built
     * once, with the download directory's path, and reused after that. When the system manager
     * returns no download directory, nothing happens. execute receives the user settings and the
     * manual flag, which is true from the update bar.
     */
    private synchronized void checkNewVersion(boolean manuallyCheck) {
        File downloadDir = ZhiyueApplication.getApplication().getSystemManager().getDownloadDir();
        if (null != downloadDir) {
            if (updateController == null) {
                updateController = new UpdateController(ZhiyueApplication.getApplication(), context, downloadDir.toString());
            }
            updateController.execute(ZhiyueApplication.getApplication().getUserSettings(), manuallyCheck);
        }
    }

    /**
     * Opens a three-item list dialog and keeps it in processDialog. Item 0 starts a reply, item 1
     * opens the original contrib or article, and item 2 only dismisses. Every handled item
     * dismisses through the field.
     */
    private void showReplyAndJumpDialog(final Message message, final int position) {
        final CharSequence[] items = {"回复", "查看原文", "取消"};
        processDialog = CuttListDialog.createDialog(context, layoutInflater, "操作", items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        // The target id comes from the contrib first, then the article. new
                        // Long(String) parses the id and throws NumberFormatException on text that
                        // is not numeric. The comment id is parsed from the message's own id.
                        CommentMessage commentMessage = new CommentMessage();
                        if (message.getContrib() != null) {
                            Long articleId = new Long(message.getContrib().getId());
                            commentMessage.setArticleId(articleId);
                        } else if (message.getArticle() != null) {
                            Long articleId = new Long(message.getArticle().getId());
                            commentMessage.setArticleId(articleId);
                        }
                        Long commentId = new Long(message.getId());

                        commentMessage.setCommentId(commentId);
                        commentMessage.setDisplayName(message.getUser().getName());

                        // Shows the shared input view filled in with this comment. The listener
                        // then gets the article and comment ids read back from the input view, and
                        // the list jumps to the replied row with setSelection.
                        commentReservedView.show(commentMessage, false);
                        if (null != replyClickListener) {
                            replyClickListener.onReply(commentReservedView.getArticleId(), commentReservedView.getCommentId(),
                                    message.getUser().getName());
                        }
                        ListView view = listView.getRefreshableView();
                        view.setSelection(position);

                        processDialog.dismiss();
                        break;
                    }
                    case 1:
                        // Same choice as the row clicks: a contrib goes through gotoOri with the
                        // current user's block setting, otherwise the article is stamped UNKNOW
                        // and opened.
                        if (message.getContrib() != null) {
                            gotoOri(context, message.getContrib(),
                                    zhiyueApplication.getZhiyueModel().getUser().getBlockComment());
                        } else if (message.getArticle() != null) {
                            String articleId = message.getArticle().getId();
                            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, articleId,
                                    CatType.UNKNOW));
                            articleJumper.gotoArticleAction(articleId, false, 1);
                        }
                        processDialog.dismiss();
                        break;
                    case 2:
                        processDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        processDialog.show();
    }

    /**
     * Same dialog pattern as showReplyAndJumpDialog, but item 0 opens
     * VipMessageCommentInfoActivity for the message in place of the reply box.
     */
    private void showCommentAndJumpDialog(final Message message, final int position) {
        final CharSequence[] items = {"查看评论", "查看原文", "取消"};
        processDialog = CuttListDialog.createDialog(context, layoutInflater, "操作", items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        VipMessageCommentInfoActivity.start(context, message);
                        processDialog.dismiss();
                        break;
                    }
                    case 1: {
                        if (message.getContrib() != null) {
                            gotoOri(context, message.getContrib(),
                                    zhiyueApplication.getZhiyueModel().getUser().getBlockComment());
                        } else if (message.getArticle() != null) {
                            String articleId = message.getArticle().getId();
                            StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(OtherEntry.MESSAGE_NOTICE, articleId,
                                    CatType.UNKNOW));
                            articleJumper.gotoArticleAction(articleId, false, 1);
                        }
                        processDialog.dismiss();
                        break;
                    }
                    case 2:
                        processDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        processDialog.show();
    }

    /**
     * Receives the article id, comment id and display name of the comment being replied to. The
     * ids are the ones the input view holds after show.
     */
    public interface OnReplyClickListener {
        public void onReply(String repliedArticleId, String repliedCommentId, String repliedDisplayName);
    }

    /**
     * Builds a ContribItem from the contrib and converts it to an Article, which opens as a
     * COMMUNITY card. The creator's name and avatar default to "" and the level to 0 when the user
     * is missing or a field is blank. The blocked value is passed through unchanged. If toArticle
     * returns null, no screen opens, but the NORMAL view stamp below is still committed.
     */
    private void gotoOri(Activity activity, ContribBvo contribBvo, int blocked) {
        String creatorName = "";
        String creatorAvatar = "";
        int creatorLevel = 0;
        if (contribBvo.getUser() != null) {
            if (StringUtils.isNotBlank(contribBvo.getUser().getName())) {
                creatorName = contribBvo.getUser().getName();
            }
            if (StringUtils.isNotBlank(contribBvo.getUser().getAvatar())) {
                creatorAvatar = contribBvo.getUser().getAvatar();
            }
            creatorLevel = contribBvo.getUser().getLevel();
        }
        ContribItem contribItem = ContribItem.build(contribBvo,
                zhiyueApplication.getHtmlParserImpl(), creatorName, creatorLevel,
                creatorAvatar, blocked, 0);
        Article article = contribItem.toArticle();
        if (null != article) {
            CardMetaAtom item = new CardMetaAtom(article.getItemId(), article,
                    null, CardMetaAtom.ArticleType.COMMUNITY);
            int action = article.getAction();
            String title = article.getTitle();
            // Like and share follow the article's flags, enabled only when a flag equals 1.
            // Marking and ads are always off, and comments are always on.
            boolean showLike = article.getLikeAble() == 1;
            boolean showShare = article.getShare() == 1;
            boolean showMarkable = false;
            boolean showCommentable = true;
            boolean showAd = false;
            ArticleActivityFactory.start(activity, title, item, showLike,
                    showShare, showMarkable, showCommentable, showAd,
                    ArticleActivityFactory.ShowType.NORMAL, action);
        }
        StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(
                OtherEntry.MESSAGE_NOTICE, contribBvo.getId(), CatType.NORMAL));
    }

    /**
     * Returns "" for null and leaves strings of up to 150 characters unchanged. A 200-character
     * string becomes its first 147 characters plus "...", which is exactly 150.
     */
    private static String limit(String ori) {
        if (null == ori) {
            ori = "";
        } else if (ori.length() > LIMIT_SIZE) {
            ori = ori.substring(0, LIMIT_SIZE - 3) + "...";
        }
        return ori;
    }

}
