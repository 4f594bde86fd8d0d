/*
 * Collects a review for one order passed in the launch intent and posts it in the background. The
 * review has three star ratings, comment text, an anonymity flag and up to five images. start and
 * startForResult put the order under ORDER_EVAUATE, and onCreate reads it back before initDesc
 * fills the header from it. initAddPic creates the image controller, which is then shared by three
 * methods: onActivityResult feeds it camera and gallery results, onClick reads its images when
 * submitting, and onDestroy clears it. A successful post sets RESULT_OK and finishes the activity.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.OrderDetailDataMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.PostReviewMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class ServiceEvaluteActivity extends BaseServiceActivity implements View.OnClickListener {

    /**
     * Request codes handed to DraftImageController and matched again in onActivityResult, so the
     * two values must stay distinct from each other and from any other request code this activity
     * uses.
     */
    static final int TAKE_PICTURE_FLAG2 = 0; // 调用照相机
    static final int PEEK_PICTURE_FLAG2 = 1; // 调用相册

    private TextView tvName;
    private RoundImageView rivPortrait;
    private RoundImageView rivPortraitBig;
    private TextView tvDesc;
    private TextView tvMoney;
    private CheckBox cbSwitch;
    private RatingBar rbMajor;
    private RatingBar rbOntime;
    private RatingBar rbCommunication;
    private TextView tvEvaluate;
    private AutoHideSoftInputEditView etInput;
    /**
     * Created in initAddPic; its image list is sent with the review and it is cleared in
     * onDestroy.
     */
    DraftImageController extraImageController;

    private ServiceAccountAsync task;
    private OrderDetailDataMeta orderDetailDataMeta;
    /**
     * One request object reused across submits; each tap overwrites its fields before posting.
     */
    private PostReviewMeta postReview = new PostReviewMeta();

    /**
     * Intent extra key under which the order travels as a Serializable.
     */
    public static final String ORDER_EVAUATE = "order_evauate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_evaluate);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.service_evaluate);
        super.initSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        task = new ServiceAccountAsync(ZhiyueApplication.getApplication());

        // initDesc dereferences this right away, so launching without the extra fails there; use
        // start or startForResult.
        orderDetailDataMeta = (OrderDetailDataMeta) getIntent().getSerializableExtra(ORDER_EVAUATE);

        initSlidingMenu(true);
        initDesc();
        initAddPic();
    }

    public static void start(Context activity, OrderDetailDataMeta orderDetailDataMeta) {
        Intent intent = new Intent(activity, ServiceEvaluteActivity.class);
        intent.putExtra(ORDER_EVAUATE, orderDetailDataMeta);
        activity.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK back only when the review post returns code 0; other outcomes
     * leave the default result.
     */
    public static void startForResult(Activity activity, OrderDetailDataMeta orderDetailDataMeta, int request) {
        Intent intent = new Intent(activity, ServiceEvaluteActivity.class);
        intent.putExtra(ORDER_EVAUATE, orderDetailDataMeta);
        activity.startActivityForResult(intent, request);
    }

    private void initDesc() {
        findViewById(R.id.bt_lae_submit).setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_lae_name);
        rivPortrait = (RoundImageView) findViewById(R.id.riv_lae_portrait);
        rivPortraitBig = (RoundImageView) findViewById(R.id.riv_lae_portrait_big);
        tvDesc = (TextView) findViewById(R.id.tv_lae_desc);
        tvMoney = (TextView) findViewById(R.id.tv_lae_money);
        cbSwitch = (CheckBox) findViewById(R.id.cb_lae_evaluate_unname);
        rbMajor = (RatingBar) findViewById(R.id.rb_lae_major);
        rbOntime = (RatingBar) findViewById(R.id.rb_lae_on_time);
        rbCommunication = (RatingBar) findViewById(R.id.rb_lae_commucation);
        tvEvaluate = (TextView) findViewById(R.id.tv_lae_evaluate_goods);
        etInput = (AutoHideSoftInputEditView) findViewById(R.id.comment_text);
        // Lets long comments wrap onto new lines instead of scrolling sideways.
        etInput.setHorizontallyScrolling(false);
        ScrollView scrollView = (ScrollView) findViewById(R.id.sv_lae);
        etInput.setRequestEventView(scrollView);

        tvName.setText(orderDetailDataMeta.getProvider_name());

        // A blank avatar URL falls back to a bundled drawable so the portrait is never left empty.
        if (StringUtils.isNotBlank(orderDetailDataMeta.getAvatar_image_url())) {
            ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(orderDetailDataMeta.getAvatar_image_url(), rivPortrait,
                    ImageLoaderZhiyue.getUserAvatarImageOptions());
        } else {
            ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838007", rivPortrait,
                    ImageLoaderZhiyue.getUserAvatarImageOptions());
        }

        // Only the first product is shown; with a null or empty list the name, image and price
        // views keep their layout defaults.
        List<ProductMeta> productMetaList = orderDetailDataMeta.getProducts();
        if (productMetaList != null && productMetaList.size() > 0) {
            ProductMeta productMeta = productMetaList.get(0);
            tvDesc.setText(productMeta.getName());

            if (StringUtils.isNotBlank(productMeta.getImage())) {
                ImageLoaderZhiyue.getInstance().displayImagePortrait90to90(productMeta.getImage(), rivPortraitBig,
                        ImageLoaderZhiyue.getSquareLoadingImageOptions());
            } else {
                ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838295", rivPortraitBig,
                        ImageLoaderZhiyue.getSquareLoadingImageOptions());
            }
            double price = productMeta.getPrice();
            // A negative price marks a negotiable price, so -1 displays 面议; zero or more is
            // formatted with a ￥ prefix.
            tvMoney.setText(price < 0 ? "面议" : ("￥" + StringUtils.formatPrice(price)));
        }
        // Ties the input to tvEvaluate as a live character counter with a limit of 100.
        ViewUtils.addTextCountUpdater(etInput, tvEvaluate, 100, getActivity());
    }

    private void initAddPic() {
        ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        // Caps the picker at 5 images; the callback warns once the count reaches the cap, e.g.
        // onNewCount(5, 5) shows the limit notice.
        extraImageController = new DraftImageController(this, ((ZhiyueApplication) getApplication()).getSystemManager(), imageFetcher, (LinearLayout)
                findViewById(R.id.post_img_holder), findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG2, PEEK_PICTURE_FLAG2, false,
                5, new ImageUploadControllerBase.ImageChangeCallback() {

                    @Override
                    public void onNewCount(int maxCount, int curCount) {
                        if (curCount >= maxCount) {
                            notice(R.string.images_reach_limit);
                        }
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases bitmaps held by child image views under img_post, then drops the controller's
        // images.
        View view = findViewById(R.id.img_post);
        ImageWorker.recycleImageViewChilds(view);
        if (extraImageController != null) {
            extraImageController.clearImages(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);

        // TIP: 优化，只过滤关心的图片处理
        if (requestCode == PEEK_PICTURE_FLAG2 || requestCode == TAKE_PICTURE_FLAG2) {
            if (extraImageController != null) {
                // A successful gallery pick clears the current images before the new result is
                // processed, so it replaces them; camera results and cancelled picks go straight
                // to the controller without clearing.
                if (requestCode == PEEK_PICTURE_FLAG2 && resultCode == RESULT_OK) {
                    // 回收已有的图片
                    extraImageController.clearImages(false);
                }
                // 处理新图片
                extraImageController.onActivityResult(requestCode, resultCode, imageReturnIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Paired with onClickEventExit on every return path below, including the early validation
        // exits.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        case R.id.bt_lae_submit:
            String text = etInput.getText().toString();
            // Validation order: empty text is rejected first, then missing ratings, and nothing is
            // sent until both pass.
            if (TextUtils.isEmpty(text)) {
                Notice.notice(this, "评论内容不能为空");
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            // All three bars must be nonzero; ratings are cast to int below, so 3.5 stars is sent
            // as 3.
            if (rbMajor.getRating() == 0 || rbOntime.getRating() == 0 || rbCommunication.getRating() == 0) {
                Notice.notice(this, "亲，评个分再走吧");
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            postReview.setOrder_id(orderDetailDataMeta.getOrder_id());
            List<ProductMeta> products = orderDetailDataMeta.getProducts();
            // product_id is only set when the order has products; otherwise the field keeps
            // whatever the reused object held.
            if (products != null && products.size() > 0) {
                postReview.setProduct_id(products.get(0).getProduct_id());
            }
            postReview.setScore_1((int) rbMajor.getRating());
            postReview.setScore_2((int) rbOntime.getRating());
            postReview.setScore_3((int) rbCommunication.getRating());
            postReview.setText(text);
            postReview.setAnonymous(cbSwitch.isChecked());

            // Runs in the background; handle receives the outcome. Code 0 notifies, sets RESULT_OK
            // and finishes. A nonzero code shows the server message and keeps the screen open for
            // another try. A null result shows a generic error, and the exception argument is not
            // inspected.
            task.postReview(postReview, extraImageController.getImageInfos(), new GenericAsyncTask.Callback<ActionMessage>() {

                @Override
                public void onBegin() {
                }

                @Override
                public void handle(Exception e, ActionMessage result, int newCount) {
                    if (result != null) {
                        if (result.getCode() == 0) {
                            Notice.notice(ServiceEvaluteActivity.this, "评价成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                            return;
                        } else {
                            Notice.notice(ServiceEvaluteActivity.this, result.getMessage());
                        }
                    } else {
                        Notice.notice(ServiceEvaluteActivity.this, "系统错误");
                    }

                }
            });
            break;

        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
