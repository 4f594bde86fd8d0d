/*
 * Abstract base activity for a service provider's profile page, which shows the owner's name,
 * avatar and level, three scores, a description, a location and distance, the first review and a
 * list of products. onCreate sets the layout, turns on location, binds every view in initView,
 * then asks the subclass's loadProvider for a ProviderMeta. Only a non-null result is stored in
 * providerMeta and passed on to initData. initData fills the header and, when the provider has a
 * detail entry, starts two independent async loads whose callbacks fill the review block and add
 * product rows. Subclasses decide ownership through isMine and may cap the product rows through
 * maxProductShow.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMetas;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ReviewMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivityV2;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceProviderAsync;
import com.dormevio.zhiyue.android.view.ayncio.UserInfoLoader;
import com.dormevio.zhiyue.android.view.widget.RoundImageView;

import java.util.List;

/**
 * 服务个人信息
 */
public abstract class BaseServicePersonProviderInfoActivity extends BaseServiceActivity {


    /**
     * Sentinel meaning "no cap": setProviderProducts skips the limit test when maxProductShow
     * returns this value, so every product gets a row.
     */
    static final int INVALID_MAX_PRODUCT = 0;
    static final int RESULT_GO_CREATE_PRODUCT=1;


    /**
     * Views are bound once in initView, and each id must exist in
     * layout_activity_service_person_provider_info; otherwise findViewById yields null and the
     * later setText or setVisibility calls throw.
     */
    LinearLayout ll_lasppi_header;
    TextView tv_lasppi_user_name;
    TextView tv_lasppi_user_level;
    RoundImageView riv_lasppi_avatar;
    TextView tv_lasppi_score_1;
    TextView tv_lasppi_score_2;
    TextView tv_lasppi_score_3;
    TextView tv_lasppi_desc;
    LinearLayout ll_lasppi_basic_info_more;
    TextView tv_lasppi_basic_info_more;
    LinearLayout ll_lasppi_edit_description;
    TextView tv_lasppi_edit_description;
    TextView tv_lasppi_none_description;
    TextView tv_lasppi_location;
    LinearLayout ll_lasppi_comment_root;
    RelativeLayout rl_lasppi_comment;
    TextView tv_lasppi_service_comment;
    TextView tv_lasppi_service_comment_num;
    RoundImageView riv_lasppi_service_comment_avatar;
    TextView tv_lasppi_service_commenter_name;
    TextView tv_lasppi_service_commenter_text;
    TextView tv_lasppi_service_item_title;
    ImageView iv_lasppi_service_comment_arrow;
    ImageView iv_lasppi_service_product_arrow;
    LinearLayout ll_lasppi_my_service;
    LinearLayout ll_lasppi_my_service_item_root;
    RelativeLayout rl_comment_container;
    RelativeLayout rl_lasppi_service_product_title;
    LinearLayout ll_lasppi_provider_detail;
    LinearLayout ll_lasppi_provider_score_info;
    LinearLayout ll_lasppi_provider_none;
    TextView tv_lasppi_create_product;
    TextView tv_lasppi_provider_distance;
    Button b_lasppi_post;
    View tv_lasppi_provider_distance_line;
    View ll_lasppi_provider_distance;


    /**
     * Set only from the loadProvider callback when its meta is non-null. initData, both load
     * methods and every click listener read it, so none of them may run before that callback.
     */
    ProviderMeta providerMeta;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_service_person_provider_info);
        ((TextView) findViewById(R.id.header_title)).setText("");
        //设置主页商铺信息需要定位
        setEnableLocation(true);
        // Must follow setContentView, because findViewById looks up views in the layout set there.
        initView();
        // 加载服务基本信息
        loadProvider(new LoadProviderHandle() {
            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception error, ProviderMeta meta) {
                // A null meta leaves the page as the layout drew it, with no data filled in; the
                // error argument is not inspected at all.
                if (meta != null) {
                    //加载成功，即有shop
                    providerMeta = meta;
                    initData();
                }
            }
        });
    }


    private void initView() {
        ll_lasppi_header = (LinearLayout) findViewById(R.id.ll_lasppi_header);
        tv_lasppi_user_name = (TextView) findViewById(R.id.tv_lasppi_user_name);
        tv_lasppi_user_level = (TextView) findViewById(R.id.tv_lasppi_user_level);
        riv_lasppi_avatar = (RoundImageView) findViewById(R.id.riv_lasppi_avatar);
        tv_lasppi_score_1 = (TextView) findViewById(R.id.tv_lasppi_score_1);
        tv_lasppi_score_2 = (TextView) findViewById(R.id.tv_lasppi_score_2);
        tv_lasppi_score_3 = (TextView) findViewById(R.id.tv_lasppi_score_3);
        tv_lasppi_desc = (TextView) findViewById(R.id.tv_lasppi_desc);
        ll_lasppi_basic_info_more = (LinearLayout) findViewById(R.id.ll_lasppi_basic_info_more);
        tv_lasppi_basic_info_more = (TextView) findViewById(R.id.tv_lasppi_basic_info_more);
        ll_lasppi_edit_description = (LinearLayout) findViewById(R.id.ll_lasppi_edit_description);
        tv_lasppi_edit_description = (TextView) findViewById(R.id.tv_lasppi_edit_description);
        tv_lasppi_none_description = (TextView) findViewById(R.id.tv_lasppi_none_description);
        tv_lasppi_location = (TextView) findViewById(R.id.tv_lasppi_location);
        ll_lasppi_comment_root = (LinearLayout) findViewById(R.id.ll_lasppi_comment_root);
        rl_lasppi_comment = (RelativeLayout) findViewById(R.id.rl_lasppi_comment);
        tv_lasppi_service_comment = (TextView) findViewById(R.id.tv_lasppi_service_comment);
        tv_lasppi_service_comment_num = (TextView) findViewById(R.id.tv_lasppi_service_comment_num);
        riv_lasppi_service_comment_avatar = (RoundImageView) findViewById(R.id.riv_lasppi_service_comment_avatar);
        tv_lasppi_service_commenter_name = (TextView) findViewById(R.id.tv_lasppi_service_commenter_name);
        tv_lasppi_service_commenter_text = (TextView) findViewById(R.id.tv_lasppi_service_commenter_text);
        tv_lasppi_service_item_title = (TextView) findViewById(R.id.tv_lasppi_service_item_title);
        iv_lasppi_service_comment_arrow = (ImageView) findViewById(R.id.iv_lasppi_service_comment_arrow);
        iv_lasppi_service_product_arrow = (ImageView) findViewById(R.id.iv_lasppi_service_product_arrow);
        ll_lasppi_my_service = (LinearLayout) findViewById(R.id.ll_lasppi_my_service);
        ll_lasppi_my_service_item_root = (LinearLayout) findViewById(R.id.ll_lasppi_my_service_item_root);
        rl_comment_container = (RelativeLayout) findViewById(R.id.rl_comment_container);
        rl_lasppi_service_product_title = (RelativeLayout) findViewById(R.id.rl_lasppi_service_product_title);
        ll_lasppi_provider_detail = (LinearLayout) findViewById(R.id.ll_lasppi_provider_detail);
        ll_lasppi_provider_score_info = (LinearLayout) findViewById(R.id.ll_lasppi_provider_score_info);
        ll_lasppi_provider_none = (LinearLayout) findViewById(R.id.ll_lasppi_provider_none);
        tv_lasppi_create_product = (TextView) findViewById(R.id.tv_lasppi_create_product);
        tv_lasppi_provider_distance = (TextView) findViewById(R.id.tv_lasppi_provider_distance);
        b_lasppi_post = (Button) findViewById(R.id.b_lasppi_post);
        tv_lasppi_provider_distance_line = findViewById(R.id.tv_lasppi_provider_distance_line);
        ll_lasppi_provider_distance = findViewById(R.id.ll_lasppi_provider_distance);
        // isMine is abstract, so the subclass must be able to answer it this early in onCreate.
        // Both entry points call ServiceProductEditActivity.start with two empty strings, which is
        // the path for creating a new product.
        if (isMine()) {
            b_lasppi_post.setVisibility(View.VISIBLE);
            b_lasppi_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //创建新的服务
                    ServiceProductEditActivity.start(getActivity(),"","");
                }
            });

            tv_lasppi_create_product.setVisibility(View.VISIBLE);
            tv_lasppi_create_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //创建新的服务
                    ServiceProductEditActivity.start(getActivity(),"","");
                }
            });

        } else {
            b_lasppi_post.setVisibility(View.GONE);
            tv_lasppi_create_product.setVisibility(View.GONE);
        }
    }

    /**
     * 加载provider
     */
    public abstract void loadProvider(LoadProviderHandle handle);

    /**
     * Callback for loadProvider. onBegin fires when loading starts and handle receives either an
     * error or the loaded meta; this class acts only on handle's meta argument.
     */
    interface LoadProviderHandle {
        void onBegin();

        void handle(Exception error, ProviderMeta meta);

    }


    /**
     * 填充数据
     */

    private void initData() {
        //设置店主信息
        tv_lasppi_user_name.setText(providerMeta.getName());
        // A blank avatar URL loads a bundled drawable URI instead, so the avatar view is never
        // left with no image request.
        String ownerAvatarUrl = providerMeta.getAvatar_image_url();
        if (StringUtils.isNotBlank(ownerAvatarUrl)) {
            ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(ownerAvatarUrl, riv_lasppi_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
        } else {
            ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838007", riv_lasppi_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
        }
        // Ownership check: a signed-in user whose id equals the provider's app_customer_id gets
        // the distance row hidden, and the level is read from the local User without any network
        // call.
        User user = ZhiyueApplication.getApplication().getZhiyueModel().getUser();
        if (user != null && StringUtils.equals(user.getId(), providerMeta.getApp_customer_id())) {
            tv_lasppi_provider_distance_line.setVisibility(View.GONE);
            ll_lasppi_provider_distance.setVisibility(View.GONE);
            tv_lasppi_user_level.setText(String.format(getString(R.string.level_text), user.getLevel()));
            tv_lasppi_user_level.setVisibility(View.VISIBLE);
            tv_lasppi_service_item_title.setText(R.string.my_service);
        } else {
            tv_lasppi_provider_distance_line.setVisibility(View.VISIBLE);
            ll_lasppi_provider_distance.setVisibility(View.VISIBLE);
            // For anyone other than the owner, the distance row is shown and the level is fetched
            // asynchronously through UserInfoLoader.
            tv_lasppi_service_item_title.setText(R.string.user_service);
            //加载user信息，等级
            UserInfoLoader userInfoLoader = new UserInfoLoader(ZhiyueApplication.getApplication().getZhiyueModel(), providerMeta.getApp_customer_id());
            userInfoLoader.setCallback(new UserInfoLoader.Callback() {
                @Override
                public void onBeginLoad() {

                }

                @Override
                public void handle(Exception error, User data) {
                    // The level label is made visible only on success, so on an error or null user
                    // it keeps whatever visibility the layout gave it.
                    if (error == null && data != null) {
                        tv_lasppi_user_level.setText(String.format(getString(R.string.level_text), data.getLevel()));
                        tv_lasppi_user_level.setVisibility(View.VISIBLE);
                    }
                }
            });
            userInfoLoader.execute();
        }

        //设置店铺信息
        if (providerMeta.getDetail() != null && providerMeta.getDetail().size() > 0) {
            ProviderDetailMeta detailMeta = providerMeta.getDetail().get(0);
            // Float.toString renders scores as plain decimals, e.g. 4.5f becomes "4.5" and 5f
            // becomes "5.0".
            tv_lasppi_score_1.setText(Float.toString(detailMeta.getScore_1()));
            tv_lasppi_score_2.setText(Float.toString(detailMeta.getScore_2()));
            tv_lasppi_score_3.setText(Float.toString(detailMeta.getScore_3()));
            if (StringUtils.isNotBlank(providerMeta.getDescription())) {
                //有描述显示描述
                tv_lasppi_desc.setText(providerMeta.getDescription());
                ll_lasppi_edit_description.setVisibility(View.GONE);
                // A description of up to 3 lines is shown in full with no "more" row. A longer one
                // is capped at 3 lines, and the "more" row expands it.
                if (tv_lasppi_desc.getLineCount() <= 3) {
                    //<=3行不需要更多
                    ll_lasppi_basic_info_more.setVisibility(View.GONE);
                } else {
                    tv_lasppi_desc.setMaxLines(3);
                    ll_lasppi_basic_info_more.setVisibility(View.VISIBLE);
                    //展开
                    tv_lasppi_basic_info_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 9999 lifts the three-line cap. The row hides itself, so once
                            // expanded the text cannot collapse again.
                            tv_lasppi_desc.setMaxLines(9999);
                            ll_lasppi_basic_info_more.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                // With no description, the owner sees a link to VipInfoActivityV2 to add one,
                // while other viewers see the none-description text. Both cases keep
                // ll_lasppi_edit_description visible.
                tv_lasppi_desc.setVisibility(View.GONE);
                ll_lasppi_basic_info_more.setVisibility(View.GONE);
                if (isMine()) {
                    //显示编辑主页信息
                    //显示去编辑描述text
                    ll_lasppi_edit_description.setVisibility(View.VISIBLE);
                    tv_lasppi_edit_description.setVisibility(View.VISIBLE);
                    tv_lasppi_none_description.setVisibility(View.GONE);
                    tv_lasppi_edit_description.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VipInfoActivityV2.start(getActivity());
                        }
                    });
                } else {
                    //不显示编辑主页信息
                    ll_lasppi_edit_description.setVisibility(View.VISIBLE);
                    tv_lasppi_edit_description.setVisibility(View.GONE);
                    tv_lasppi_none_description.setVisibility(View.VISIBLE);
                }

            }
            tv_lasppi_location.setText(detailMeta.getLocation_where());
            //设置距离
            try {
                // Latitude and longitude arrive as strings. A null or non-numeric value, or a null
                // getLocation(), throws here, and the catch shows the unknown-distance text
                // instead.
                LatLng serviceLatLng = new LatLng(
                        Double.parseDouble(detailMeta.getLocation_latitude()),
                        Double.parseDouble(detailMeta.getLocation_longitude()));
                LatLng myLatLng = new LatLng(getLocation().getLatitude(), getLocation().getLongitude());
                // StringUtils.getDistance takes longitude before latitude for each point: service
                // point first, then the device's position.
                tv_lasppi_provider_distance.setText(StringUtils.getDistance(serviceLatLng.longitude, serviceLatLng.latitude, myLatLng.longitude, myLatLng.latitude));
            } catch (Exception e) {
                tv_lasppi_provider_distance.setText(R.string.provider_distance_unkown);
            }
            // 加载评论
            //服务评论
            loadReviews();
            //加载我的服务
            loadProducts();

        } else {
            // INVISIBLE keeps the score block's space in the layout, while GONE collapses the
            // detail section entirely.
            ll_lasppi_provider_score_info.setVisibility(View.INVISIBLE);
            ll_lasppi_provider_detail.setVisibility(View.GONE);
            ll_lasppi_provider_none.setVisibility(View.VISIBLE);
            tv_lasppi_create_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //创建新的服务
                    ServiceProductEditActivity.start(getActivity(),"","");
                }
            });
        }
    }

    /**
     * 服务列表最多显示条数,0无限
     */
    protected int maxProductShow() {
        // The default of 0 shows every product. A subclass returning a positive number, e.g. 2,
        // limits the list to that many rows and enables the "see all" title.
        return INVALID_MAX_PRODUCT;
    }

    /**
     * 加载商铺评论
     */
    private void loadReviews() {
        ServiceProviderAsync serviceProviderAsync = new ServiceProviderAsync(ZhiyueApplication.getApplication());
        // Requests the first page of reviews for provider_id, passing the remaining arguments
        // unchanged.
        serviceProviderAsync.loadFirstProviderReviews(true, providerMeta.getProvider_id(), "0", 0, "", new GenericAsyncTask.Callback<ReviewMetas>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception error, ReviewMetas data, int score) {
                // Success means no error, non-null data and code 0. Anything else hides the whole
                // review section.
                if(error==null&&data!=null&&data.getCode()==0){
                    //有评价显示评价信息
                    ll_lasppi_comment_root.setVisibility(View.VISIBLE);
                    // A missing page object shows a count of "0"; otherwise total_count is
                    // formatted into the count_show string.
                    if(data.getPage()!=null)
                    tv_lasppi_service_comment_num.setText(String.format(getString(R.string.count_show),""+data.getPage().getTotal_count()));
                    else
                        tv_lasppi_service_comment_num.setText(String.format(getString(R.string.count_show),"0"));
                    setProviderReview(data.getData());
                }else{
                    //没有评价不显示评价控件
                    ll_lasppi_comment_root.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 加载商铺服务列表
     */
    private void loadProducts() {
        ServiceProviderAsync serviceProviderAsync = new ServiceProviderAsync(ZhiyueApplication.getApplication());
        // Requests the first page of products for provider_id, passing the other arguments
        // unchanged.
        serviceProviderAsync.loadFirstProviderProducts(true, providerMeta.getProvider_id(), "", 1, new GenericAsyncTask.Callback<ProductMetas>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception error, ProductMetas data, int score) {
                // On failure nothing changes. The empty-state panel appears only when
                // setProviderProducts receives a null or empty list.
                if (error == null && data != null && data.getCode() == 0) {
                    setProviderProducts(data.getData());
                }
            }
        });
    }

    /**
     * Shows only the first review. Tapping the review section opens
     * ServiceProviderEvaluateListActivity with the provider's id, customer id and name.
     */
    private void setProviderReview(List<ReviewMeta> metas) {
        if (metas != null && metas.size() > 0) {
            rl_comment_container.setVisibility(View.VISIBLE);
            iv_lasppi_service_comment_arrow.setVisibility(View.VISIBLE);
            //只显示第一条评论
            ReviewMeta meta = metas.get(0);
            String avatar = meta.getAvatar_image_url();
            if (StringUtils.isNotBlank(avatar)) {
                ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(avatar, riv_lasppi_service_comment_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
            } else {
                ImageLoaderZhiyue.getInstance().displayImage("drawable://2130838008", riv_lasppi_service_comment_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
            }
            tv_lasppi_service_commenter_name.setText(meta.getAuthor());
            tv_lasppi_service_commenter_text.setText(meta.getText());
            ll_lasppi_comment_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开评论列表
                    ServiceProviderEvaluateListActivity.start(getActivity(), providerMeta.getProvider_id(),providerMeta.getApp_customer_id(),providerMeta.getName());

                }
            });
        } else {
            //没有评论直接隐藏
            iv_lasppi_service_comment_arrow.setVisibility(View.INVISIBLE);
            rl_comment_container.setVisibility(View.GONE);
        }
    }

    /**
     * Trace with max 2 and 5 products: counts 0 and 1 add rows, and at count 2 the arrow appears,
     * the title opens ServiceListActivity, and the loop breaks. With max 0 all 5 rows are added,
     * and the title gets no listener here.
     */
    private void setProviderProducts(List<ProductMeta> metas) {
        int count = 0;
        int max = maxProductShow();
        // The arrow is reset to invisible first and becomes visible only when the cap is reached.
        iv_lasppi_service_product_arrow.setVisibility(View.INVISIBLE);
        if (metas != null && metas.size() > 0) {
            for (final ProductMeta meta : metas) {
                //添加服务进列表
                //决定是否可以进入批量服务列表
                if (max != INVALID_MAX_PRODUCT && count >= max) {
                    //显示更多，并对查看更多进行填充
                    iv_lasppi_service_product_arrow.setVisibility(View.VISIBLE);
                    rl_lasppi_service_product_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 打开服务列表
                            if (providerMeta != null) {
                                ServiceListActivity.start(getActivity(), providerMeta, false);
                            }
                        }
                    });
                    break;
                } else {
                    ViewGroup itemRoot = (ViewGroup) getLayoutInflater().inflate(R.layout.my_service_list_item, null);
                    TextView tv_msli_my_service_name = (TextView) itemRoot.findViewById(R.id.tv_msli_my_service_name);
                    tv_msli_my_service_name.setText(meta.getTitle());
                    TextView tv_msli_my_service_price = (TextView) itemRoot.findViewById(R.id.tv_msli_my_service_price);
                    double price = meta.getPrice();
                    // A negative price means the price is negotiable and shows the literal 面议
                    // text. Zero or more is formatted by StringUtils.formatPrice.
                    tv_msli_my_service_price.setText(price < 0.0 ? "面议" : StringUtils.formatPrice(price));

                    ImageView iv_msli_my_service = (ImageView) itemRoot.findViewById(R.id.iv_msli_my_service);
                    String poster = meta.getImage();
                    // With a blank image, the row keeps whatever image the item layout defines.
                    if (StringUtils.isNotBlank(poster)) {
                        ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(poster, iv_msli_my_service, ImageLoaderZhiyue.getSquareLoadingImageOptions());
                    }
                    // meta is final in the loop, so each row's listener captures its own product
                    // id.
                    itemRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //向服务详情跳转
                            ServiceDetailInfoActivity.start(getActivity(), providerMeta, meta.getProduct_id());
                        }
                    });
                    // Rows are appended to ll_lasppi_my_service_item_root without clearing it
                    // first, so another call would add rows after the existing ones.
                    ll_lasppi_my_service_item_root.addView(itemRoot);
                }
                // count counts both added rows and the one that triggers the cap, but the break
                // stops the loop before it passes max.
                count++;
            }
        } else {
            //不显示服务信息，显示暂无服务内容
            ll_lasppi_provider_score_info.setVisibility(View.INVISIBLE);
            ll_lasppi_provider_detail.setVisibility(View.GONE);
            ll_lasppi_provider_none.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides owner versus visitor behaviour and is read by initView and initData. The answer must
     * not change during the activity, because the views are configured from it only once.
     */
    public abstract boolean isMine();




}
