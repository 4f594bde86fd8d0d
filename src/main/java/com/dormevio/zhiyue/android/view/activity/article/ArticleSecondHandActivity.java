/*
 * Shows a second-hand trade article and replaces the inherited forum footer with a second-hand row
 * holding collect, reply and a trade-status button. initFooterView builds that row, renders the
 * sale price and picks the button's text and state from the article's closed flag and whether the
 * viewer posted it. Clicks arrive in onClick. The owner gets a one-option dialog that toggles the
 * trade through TradeForum, and other viewers open a private chat with the poster. isStar and the
 * article's closed flag change only in success callbacks. initFooterView must run before any
 * click, since it binds the views and attaches the listeners.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.likeview.StarController;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ImitateIOSOptionDialog;
import com.dormevio.zhiyue.android.view.activity.utils.OptionMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.TradeForum;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 二手交易
 */
public class ArticleSecondHandActivity extends ArticleForumActivity implements View.OnClickListener {

    /**
     * Tag of the only option in the owner's dialog; the dialog callback compares the clicked
     * view's tag with it before calling doClose.
     */
    public static final int OPTION_TAG_SELL_OUT = 0;

    TextView btnCollect;
    TextView tv_affshoi_reply;
    Button btnChangeStataus;//"想要"or"联系买家"or"已交易(不可点击状态)"or"已收到求购（不可点状态）"
    /**
     * Mirrors the article's starred state: set from the user stat in initFooterView and flipped
     * only inside a successful star callback.
     */
    boolean isStar;

    RelativeLayout ll_affshoi_sencond_hand_owner_item;
    //售价
    TextView tvSecondHandPriceItem;
    /**
     * Price view found from the activity root, paired with tvSecondHandPriceItem, which is found
     * inside articleViewItem; every price branch writes both.
     */
    TextView tvSecondHandPriceActivity;

    @Override
    public void onClick(View v) {
        // The trace engine's enter and exit calls wrap the whole switch, so each click path runs
        // between them.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_collect_in_bottom:
                //收藏
                doCollect();
                break;
            case R.id.btn_comment_in_bottom:
                //回复
                showReply();
                // Hidden after showReply so the placeholder input does not stay visible next to
                // the reply box.
                findViewById(R.id.false_comment_keyboard).setVisibility(View.GONE);
                break;
            case R.id.btn_chang_status:
                //关闭交易按钮
                doChangStatus();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void doChangStatus(){
        // Owner check: the viewer's id from zhiyueModel is compared with userInfo's id. A null
        // userInfo counts as not the owner.
        if (userInfo != null && StringUtils.equals((zhiyueModel.getUserId()), userInfo.getUserId())) {
            //如果自己查看自己发布的二手一卖或求购
            List<OptionMeta> opts = new ArrayList<OptionMeta>();
            // Stays empty when the trade type is neither sell nor buy, so the dialog option then
            // has no text.
            String closeText = "";
            int tradeType = getArticle().getSecondHand().getTradeType();
            if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_SELL)
                closeText = getString(R.string.second_hand_btn_text_sell_out_option);
            else if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_BUY)
                closeText = getString(R.string.second_hand_btn_text_buy_option);
            OptionMeta metaSellout = new OptionMeta(closeText, OPTION_TAG_SELL_OUT);
            opts.add(metaSellout);
            ImitateIOSOptionDialog.createOptionDialog(getActivity(), opts, new ImitateIOSOptionDialog.DoActionActivityCallback() {
                @Override
                public void onBackActivityDo(View v) {
                    // Only OPTION_TAG_SELL_OUT leads to doClose; any other tag is ignored.
                    Integer tag = (Integer) v.getTag();
                    if (tag.intValue() == OPTION_TAG_SELL_OUT) {
                        doClose();
                    }
                }
            });
        } else {
            // A non-owner starts a chat only while the trade is open; on a closed trade the click
            // does nothing.
            if(!getArticle().isTradeClosed()) doContactCreator();
        }
    }

    private void doContactCreator() {//联系卖家
        if (zhiyueModel != null) {
            // An anonymous user is sent to the login screen and no chat starts.
            if (zhiyueModel.isUserAnonymous()) {
                VipLoginActivity.start(getActivity());
            } else {
                String id = zhiyueModel.getUser().getId();
                // This checks curAtom and its article and creator for null before the comparison,
                // as the next branch does before the chat call.
                if (curAtom != null && curAtom.getArticle() != null && curAtom.getArticle().getCreator() != null
                        && StringUtils.equals(curAtom.getArticle().getCreator().getUserId(), id)) {
                    Notice.notice(getActivity(), R.string.error_dont_send_to_self);
                } else if (curAtom != null && curAtom.getArticle() != null && curAtom.getArticle().getCreator() != null) {
                    //联系卖家
                    String type = "0";// 默认不是机构用户的文章，否则不是1就是2
                    // The clip meta, when present, replaces the default "0" with its string form
                    // before it is passed as the chat type.
                    if (curAtom.getClip() != null && curAtom.getClip().getMeta() != null)
                        type = String.valueOf(curAtom.getClip().getMeta());
                    ChattingActivityFactory.startPrivateChatting(getActivity(),
                            curAtom.getArticle().getCreator().getUserId(), curAtom.getArticle().getCreator().getName(),
                            curAtom.getArticle().getItemId(), type);
                    // 统计聊天次数
                    UserClickCommiter userClickCommiter = new UserClickCommiter(
                            ZhiyueApplication.getApplication());
                    // Counts the message for statistics after the chat screen has been asked to
                    // open.
                    userClickCommiter.commitPrivateMessage(
                            curAtom.getArticle().getCreater(), null);

                }
            }
        }
    }

    /**
     * 处理文章的收藏操作
     */
    private void doCollect() {
        // Both branches call starArticle the same way and differ only in their listeners: on
        // success isStar flips and the icon and moreActions follow, on failure the icon shows the
        // unchanged state.
        if (isStar) {//修改收藏状态为以收藏,点击后，取消收藏
            starArticle(new StarController.OnStarListener() {
                @Override
                public void success() {
                    isStar = false;
                    moreActions.resetStar(isStar);
                    // Result code 11 is set only when an un-star succeeds.
                    setResult(11);
                    btnCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_collect_article_second_hand_up, 0, 0, 0);
                }

                @Override
                public void fail() {
                    btnCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_collect_article_second_hand_down, 0, 0, 0);
                }
            });
        } else {//修改收藏状态为未收藏，点击后，进行收藏
            starArticle(new StarController.OnStarListener() {
                @Override
                public void success() {
                    isStar = true;
                    moreActions.resetStar(isStar);
                    btnCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_collect_article_second_hand_down, 0, 0, 0);
                }

                @Override
                public void fail() {
                    btnCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_collect_article_second_hand_up, 0, 0, 0);
                }
            });
        }
    }

    private void doClose() {
        // Toggles the trade: passing the inverse of the current closed flag closes an open trade
        // or reopens a closed one with the same call.
        TradeForum tradeForum = new TradeForum(zhiyueModel);
        tradeForum.tradeArticle(getArticle(), !getArticle().isTradeClosed(),
                new GenericAsyncTask.Callback<ArticleBvo>() {

                    @Override
                    public void onBegin() {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }

                    @Override
                    public void handle(Exception ex, ArticleBvo result, int lastPage) {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        if (ex != null) {
                            Notice.noticeException(getActivity(), ex);
                        } else if (result != null && getArticle().isTradeClosed() != result.isTradeClosed()) {
                            // Reads the local flag before it is overwritten, so true here means
                            // the trade was closed and the server has just reopened it.
                            if (getArticle().isTradeClosed()) {
                                notice(R.string.forum_trade_opened);
                                btnChangeStataus.setClickable(true);
                                btnChangeStataus.setBackgroundResource(R.drawable.shape_f0_3);
                                btnChangeStataus.setText(getString(R.string.second_hand_btn_text));
                            } else {
                                notice(R.string.forum_trade_closed);
                                //已停止交易状态
                                btnChangeStataus.setBackgroundResource(R.drawable.shape_c_4);
                                int tradeType = getArticle().getSecondHand().getTradeType();
                                if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_SELL) {
                                    btnChangeStataus.setText(getString(R.string.second_hand_btn_text_sell_out));
                                } else if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_BUY) {
                                    btnChangeStataus.setText(getString(R.string.second_hand_btn_text_buy));
                                }
                                btnChangeStataus.setClickable(false);
                                btnChangeStataus.setEnabled(false);
                            }

                            // Must follow the branch above, because that branch reads the old
                            // local state to choose which message and button look to show.
                            getArticle().setClosed(result.getClosed());
                        } else {
                            // Reached when the server returns null or a closed state equal to the
                            // local one.
                            notice(R.string.error_unknown);
                        }
                    }
                });
    }

    /**
     * A closed trade shows an alert and stops before any request.
     */
    private void doReExposed() {//再次发送曝光
        if (getArticle().isTradeClosed()) {
            CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), getString(R.string.second_seller_isclosed), "", getString(R.string.msg_ok), false, false, null);
            return;
        }
        // Re-exposure needs the second-hand data and canReExpose to pass; otherwise only a notice
        // is shown.
        if (getArticle().getSecondHand() != null && canReExpose(getArticle().getSecondHand().getEsposureTime())) {
            TradeForum tradeForum = new TradeForum(zhiyueModel);
            tradeForum.secondHandReExposed(getArticle().getItemId(), new GenericAsyncTask.Callback<VoActionResult>() {

                @Override
                public void onBegin() {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

                @Override
                public void handle(Exception ex, VoActionResult result, int lastPage) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    if (ex != null) {
                        Notice.noticeException(getActivity(), ex);
                    } else if (result == null) {
                        notice(R.string.error_unknown);
                    } else {
                        // Code "0" means success. Storing the current time as the exposure time
                        // makes canReExpose refuse any retry for the next six hours.
                        if (StringUtils.equals(result.getCode(), "0")) {
                            if (getArticle().getSecondHand() != null) {
                                getArticle().getSecondHand().setEsposureTime(System.currentTimeMillis());
                            }

                            CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), getString(R.string.second_seller_reexposed), "", getString(R.string.msg_ok), false, false, null);
                        } else {
                            notice(result.getMessage());
                        }
                    }
                }
            });
        } else {
            notice(R.string.second_seller_can_not_reexpose);
        }
    }

    @Override
    protected void initFooterView() {
        ((ViewGroup) findViewById(R.id.footer)).removeAllViews();
        // The inflated footer replaces all earlier children of the footer container, then its
        // buttons are looked up inside the owner row.
        View childItemFooterView = getLayoutInflater().inflate(R.layout.article_forum_footer_second_hand, null);
        ((ViewGroup) findViewById(R.id.footer)).addView(childItemFooterView);

        ll_affshoi_sencond_hand_owner_item = (RelativeLayout) childItemFooterView.findViewById(R.id.ll_affshoi_sencond_hand_owner_item);

        btnCollect = (TextView) ll_affshoi_sencond_hand_owner_item.findViewById(R.id.btn_collect_in_bottom);
        tv_affshoi_reply = (TextView) ll_affshoi_sencond_hand_owner_item.findViewById(R.id.btn_comment_in_bottom);
        btnChangeStataus = (Button) ll_affshoi_sencond_hand_owner_item.findViewById(R.id.btn_chang_status);

        //售价
        //二手售价
        tvSecondHandPriceItem = (TextView) articleViewItem.findViewById(R.id.tv_article_second_hand_price);
        tvSecondHandPriceActivity = (TextView) findViewById(R.id.tv_article_second_hand_price);
        if (article != null && article.getSecondHand() != null) {
            // Parses the string form of the sale price into a double. The sign picks the display:
            // above zero a number, zero free, below zero negotiable.
            double price = Double.valueOf(article.getSecondHand().getSalePrice() + "");
            if (price > 0) {//有价格设置
                // Below 10000 the "##.##" format keeps at most two decimals with the default
                // half-even rounding, e.g. 12.5 gives "12.5" and 99.999 gives "100".
                if (price < 10000) {// 小于万保留两位小数
                    NumberFormat nf = new DecimalFormat("##.##");
                    String p = nf.format(price);
                    int tradeType = getArticle().getSecondHand().getTradeType();
                    if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_SELL) {
                        // A sell post shows the price plus the unit string, and a buy post adds
                        // "以下". Any other trade type leaves the text unchanged, but the views are
                        // still made visible below.
                        tvSecondHandPriceItem.setText(p + getString(R.string.pay_account_unit));
                        tvSecondHandPriceActivity.setText(p + getString(R.string.pay_account_unit));
                    } else if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_BUY) {
                        tvSecondHandPriceItem.setText(p + getString(R.string.pay_account_unit) + "以下");
                        tvSecondHandPriceActivity.setText(p + getString(R.string.pay_account_unit) + "以下");
                    }
                } else if (price >= 10000) {// 大于万保留两位小数
                    // From 10000 up, the price is shown in units of ten thousand and truncated,
                    // not rounded: 12345.678 becomes 1.2345678, formats as "1.23" with
                    // RoundingMode.DOWN, and shows as "1.23万".
                    price = price / 10000;
                    NumberFormat nf = new DecimalFormat("##.##");
                    nf.setRoundingMode(RoundingMode.DOWN);
                    String p = nf.format(price);
                    int tradeType = getArticle().getSecondHand().getTradeType();
                    if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_SELL) {
                        tvSecondHandPriceItem.setText(p + "万");
                        tvSecondHandPriceActivity.setText(p + "万");
                    } else if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_BUY) {
                        tvSecondHandPriceItem.setText(p + "万以下");
                        tvSecondHandPriceActivity.setText(p + "万以下");
                    }
                }
            } else if (price == 0) {
                tvSecondHandPriceItem.setText(getString(R.string.free));
                tvSecondHandPriceActivity.setText(getString(R.string.free));
            } else if (price < 0) {
                tvSecondHandPriceItem.setText(getString(R.string.negotiable));
                tvSecondHandPriceActivity.setText(getString(R.string.negotiable));
            }
            // Visible for every price outcome once second-hand data exists; both views are hidden
            // only when the article or its second-hand data is missing.
            tvSecondHandPriceItem.setVisibility(View.VISIBLE);
            tvSecondHandPriceActivity.setVisibility(View.VISIBLE);
        } else {
            tvSecondHandPriceItem.setVisibility(View.GONE);
            tvSecondHandPriceActivity.setVisibility(View.GONE);
        }

        // A closed trade gets the grey background and a disabled button whose text says sold or
        // bought by trade type.
        if (getArticle().isTradeClosed()) {//交易被关闭了
            btnChangeStataus.setBackgroundResource(R.drawable.shape_c_4);
            int tradeType = getArticle().getSecondHand().getTradeType();
            if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_SELL) {
                btnChangeStataus.setText(getString(R.string.second_hand_btn_text_sell_out));
            } else if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_BUY) {
                btnChangeStataus.setText(getString(R.string.second_hand_btn_text_buy));
            }
            btnChangeStataus.setClickable(false);
            btnChangeStataus.setEnabled(false);
        } else {//交易开启状态
            btnChangeStataus.setClickable(true);
            btnChangeStataus.setBackgroundResource(R.drawable.shape_f0_3);
            // On an open trade, non-owners see "want" on a sell post or the call-owner text on a
            // buy post. The owner sees the general button text, which leads to the close dialog.
            if (userInfo == null || !StringUtils.equals(zhiyueModel.getUserId(), userInfo.getUserId())) {
                //查看的不是自己发布的
                int tradeType = getArticle().getSecondHand().getTradeType();
                if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_SELL) {
                    btnChangeStataus.setText(getString(R.string.second_hand_btn_text_want));
                } else if (tradeType == ArticleBvo.SecondHand.TRADE_TYPE_BUY) {
                    btnChangeStataus.setText(getString(R.string.service_user_call_owner));
                }
            } else {
                //自己查看自己发布的二手一买或卖
                btnChangeStataus.setText(getString(R.string.second_hand_btn_text));

            }
        }

        // Seeds isStar from the article's user stat and syncs moreActions and the collect icon
        // with it.
        isStar = getArticle().getUserStat().isStarred();
        if (isStar) {//以收藏
            moreActions.resetStar(isStar);
            btnCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_collect_article_second_hand_down, 0, 0, 0);
        } else {//未收藏
            moreActions.resetStar(isStar);
            btnCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_collect_article_second_hand_up, 0, 0, 0);
        }

        // Attached last, after every view is bound and its initial state set.
        tv_affshoi_reply.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        btnChangeStataus.setOnClickListener(this);
    }

    private void setReExpostBtnStatus() {}

    /**
     * 是否能重新开始并且自动点赞详情点赞
     *
     * @param esposureTime
     * @return
     */
    private boolean canReExpose(long esposureTime) {
        long currTime = System.currentTimeMillis();
        // Six hours in milliseconds is 21,600,000. With an exposure time T, the method returns
        // true from T + 21,600,000 onward and false before.
        long needTime = esposureTime + 6 * 3600 * 1000;//转成毫秒
        if (currTime >= needTime) {
            return true;//可以重新开始并且自动点赞详情点赞
        } else {
            return false;//不可以重新开始并且自动点赞详情点赞
        }
    }

    @Override
    protected void handleFooterStatus(boolean isReplying) {
        // The parent handles its own footer first. While replying, the owner row is hidden;
        // otherwise it is shown again. The placeholder keyboard is hidden in both cases.
        super.handleFooterStatus(isReplying);
        if (isReplying) {
            ll_affshoi_sencond_hand_owner_item.setVisibility(View.GONE);
            //去除评论框
            findViewById(R.id.false_comment_keyboard).setVisibility(View.GONE);

        } else {
            //去除假的评论框
            findViewById(R.id.false_comment_keyboard).setVisibility(View.GONE);
            //添加自己
            ll_affshoi_sencond_hand_owner_item.setVisibility(View.VISIBLE);
        }
    }

}
