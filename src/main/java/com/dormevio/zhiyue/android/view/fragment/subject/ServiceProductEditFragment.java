/*
 * Runs a form for creating or editing one service product. After the view is built, the provider
 * is fetched, and only a successful fetch calls initData. initData either loads an existing
 * product and fills the form (edit mode) or takes a category from the arguments (create mode).
 * Category, phone and images come back through onActivityResult; radius, price and times come from
 * pop-ups and dialogs. postData validates the form, builds a ProductMeta and, depending on whether
 * orignProductMeta is set, creates the product (then shows a success or failure dialog) or updates
 * it (then finishes the host with RESULT_OK).
 */
package com.dormevio.zhiyue.android.view.fragment.subject;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.controller.RadiusWheelController;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.CreateProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ImageStruct;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductCategoryMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProductRespMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderMeta;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.ProviderRespMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceListActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceProductEditChangePhoneActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceSelectCategoryActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivityV2;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;
import com.dormevio.zhiyue.android.view.widget.CuttPriceEditDialog;
import com.dormevio.zhiyue.android.view.widget.VDHLayout;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import java.util.ArrayList;

/**
 * Implements VDHLayout.OnSwitchListener so the price switch can toggle between a priced mode
 * (switchOn) and a mode that stores -1 as the price (switchOff).
 */
public class ServiceProductEditFragment extends ServiceBaseFragment implements VDHLayout.OnSwitchListener{

    private RelativeLayout rl_laspe_service_subtype;
    private TextView tv_laspe_service_subtype;
    private EditText et_laspe_title;
    private LinearLayout ll_laspe_title_image_holder;
    private EditText et_laspe_content;
    private LinearLayout ll_lasp_detail_image_holder;
    private LinearLayout ll_laspe_title_image;
    private LinearLayout ll_laspe_detail_image;
    private RadioGroup rg_laspe_way;
    private RadioButton rb_laspe_way_come;
    private RadioButton rb_laspe_way_go;
    private RadioButton rb_laspe_way_both;
    private RadioButton rb_laspe_time_work;
    private LinearLayout ll_laspe_time_range;
    private TextView tv_laspe_starttime;
    private TextView tv_laspe_endtime;
    private RadioButton rb_laspe_time_unwork;
    private RadioButton rb_laspe_time_both;
    private LinearLayout ll_laspe_time_work_hole;
    private LinearLayout ll_laspe_time_unwork_hole;
    private LinearLayout ll_laspe_time_both_hole;
    private RelativeLayout rl_laspe_service_location;
    private TextView tv_laspe_service_location;
    private RelativeLayout rl_laspe_service_price;
    private TextView tv_laspe_service_price;
    private TextView tv_laspe_service_price_desc;
    private Button b_laspe_ok;
    private LinearLayout ll_laspe_post_result;
    private LinearLayout ll_laspe_post_result_success;
    private LinearLayout ll_laspe_post_result_fail;
    /**
     * Scroll container that hides the soft keyboard on each touch-down; it also anchors the radius
     * wheel pop-up.
     */
    private VerticalScrollView vsv_laspe_container;
    private TextView tv_laspe_success_help;
    private Button b_laspe_success_later;
    private Button b_laspe_success_edit_provider;
    private Button b_laspe_fail_retry;
    private ImageView ivSwitchIcon;
    private TextView tvSwitchFace;
    private TextView tvSwitchSale;
    private VDHLayout vlSwitch;
    private TextView tvFaceDisable;

    /**
     * Shows the radius picker; its select listener writes both the visible label and the radius
     * field.
     */
    private RadiusWheelController radiusWheelController;

    private RelativeLayout rl_laspe_service_radius;
    private TextView tv_laspe_service_radius;
    /**
     * Landline value returned from the change-phone screen; it is copied into the uploaded
     * ProductMeta as-is and stays null until that screen returns RESULT_OK.
     */
    private String fixed_phone;
    /**
     * Defaults to 0; it is overwritten by the change-phone result or by the tel_public value of a
     * loaded product.
     */
    private int isPublic = 0;
    /**
     * Selected category id; checkInputValid rejects a blank value, so a category must come from
     * the arguments, the category screen or a loaded product before posting.
     */
    private String category_id;
    private ProgressBar header_progress;
    /**
     * Request codes for the two image controllers. They are static, so each newInstance call
     * overwrites them for every instance; the defaults 0–3 stay below the REQUEST_CHANGE_* codes
     * 4–6.
     */
    static int TAKE_PICTURE_FLAG_FOR_TITLE = 0;
    static int PEEK_PICTURE_FLAG_FOR_TITLE = 1;
    static int TAKE_PICTURE_FLAG_FOR_CONTENT = 2;
    static int PEEK_PICTURE_FLAG_FOR_CONTENT = 3;

    /**
     * Both controllers are created in initView and share one scoped image fetcher; their image
     * lists are what postData uploads.
     */
    private DraftImageController titleImageController,contentImageController;

    private ProviderMeta providerMeta;
    /**
     * Non-null only in edit mode. postData uses it to choose update over create, and
     * constructUploadProductMeta edits it in place so fields this form does not touch keep their
     * server values.
     */
    private ProductMeta orignProductMeta;

    /**
     * Radius as a string id. In create mode it comes from the wheel; in edit mode it is
     * Float.toString of the stored radius, for example 5.0 becomes "5.0". It must parse as a float
     * in constructUploadProductMeta.
     */
    private String radius;
    static final int REQUEST_CHANGE_PHONE = 4;
    static final int REQUEST_CHANGE_LOCATION = 5;
    static final int REQUEST_CHANGE_CATEGORY = 6;

    /**
     * Stores the four image request codes in the static flags before returning a fresh fragment.
     * Because initView reads those flags, this must run before the view is created. Any arguments
     * the fragment needs are not set here.
     */
    public static ServiceProductEditFragment newInstance(int title_image_title,int title_image_gallery,int content_image_title,int content_image_gallery){
        ServiceProductEditFragment f = new ServiceProductEditFragment();
        TAKE_PICTURE_FLAG_FOR_TITLE = title_image_title;
        PEEK_PICTURE_FLAG_FOR_TITLE = title_image_gallery;
        TAKE_PICTURE_FLAG_FOR_CONTENT = content_image_title;
        PEEK_PICTURE_FLAG_FOR_CONTENT =content_image_gallery;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        // Inflates with a null parent, so the layout's root layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_layout_service_product_edit,null);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        // initView must run before the provider request, because the callbacks touch b_laspe_ok
        // and header_progress, which initView looks up.
        super.onViewCreated(view,savedInstanceState);
        initView(view);
        new ServiceAccountAsync(ZhiyueApplication.getApplication()).getProvider(new GenericAsyncTask.Callback<ProviderRespMeta>() {
            @Override
            public void onBegin(){
                // The OK button stays hidden while the provider loads, so postData cannot run
                // before initData has had a chance to set up edit mode.
                b_laspe_ok.setVisibility(View.GONE);
                header_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e,ProviderRespMeta result,int newCount){
                header_progress.setVisibility(View.INVISIBLE);
                b_laspe_ok.setVisibility(View.VISIBLE);
                // Whatever the outcome, the OK button comes back. Only a result with code 0 and
                // non-null data stores providerMeta and moves on to initData; any other result
                // only shows a notice with the error code, when one exists.
                if (e != null)
                    Notice.notice(getActivity(),getString(R.string.get_fail) + e.getMessage());
                else if (result != null && result.getCode() == 0 && result.getData()!=null) {
                    providerMeta = result.getData();
                    initData();
                } else Notice.notice(getActivity(),getString(R.string.get_fail) + (result != null ? ":" + result.getCode() : ""));
            }
        });
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Recycles the bitmaps in each image strip and clears each controller's image list,
        // without the flag, as the view goes away.
        ImageWorker.recycleImageViewChilds(ll_laspe_title_image);
        if (titleImageController != null)
            titleImageController.clearImages(false);
        ImageWorker.recycleImageViewChilds(ll_laspe_detail_image);
        if (contentImageController != null)
            contentImageController.clearImages(false);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // The image request codes are checked before the REQUEST_CHANGE_* codes, so if newInstance
        // was given a code equal to 4, 5 or 6 the image branch takes that result.
        if (requestCode == PEEK_PICTURE_FLAG_FOR_TITLE || requestCode == TAKE_PICTURE_FLAG_FOR_TITLE) {
            if (titleImageController != null) {
                // A successful gallery pick clears the existing title images before the controller
                // takes in the new ones, so the pick replaces the set. Camera results are passed
                // on without clearing.
                if (requestCode == PEEK_PICTURE_FLAG_FOR_TITLE && resultCode == Activity.RESULT_OK) {
                    titleImageController.clearImages(false);
                }
                titleImageController.onActivityResult(requestCode,resultCode,data);
            }
        } else if (requestCode == PEEK_PICTURE_FLAG_FOR_CONTENT || requestCode == TAKE_PICTURE_FLAG_FOR_CONTENT) {
            if (contentImageController != null) {
                // The same rule applies to the detail images: a successful gallery pick replaces
                // them, and a camera result goes straight to the controller.
                if (requestCode == PEEK_PICTURE_FLAG_FOR_CONTENT && resultCode == Activity.RESULT_OK) {
                    contentImageController.clearImages(false);
                }
                contentImageController.onActivityResult(requestCode,resultCode,data);
            }
        } else if (requestCode == REQUEST_CHANGE_PHONE && resultCode == Activity.RESULT_OK) {
            //电话
            fixed_phone = data.getStringExtra(ServiceProductEditChangePhoneActivity.PHONE_FIXED);
            // Reads the intent extras without a null check, so on RESULT_OK the phone screen is
            // expected to return a non-null intent; a missing flag gives 0.
            isPublic = data.getIntExtra(ServiceProductEditChangePhoneActivity.PHONE_PUBLIC,0);

        } else if (requestCode == REQUEST_CHANGE_LOCATION && resultCode == Activity.RESULT_OK) {
            //地点
        } else if (requestCode == REQUEST_CHANGE_CATEGORY && resultCode == Activity.RESULT_OK) {
            // Stores the chosen category id and shows its name. The id is what gets uploaded; the
            // label is only for display.
            category_id = data.getStringExtra(SubjectTypeFragment.SELECTED_CATEGORY_ID);
            tv_laspe_service_subtype.setText(data.getStringExtra(SubjectTypeFragment.SELECTED_CATEGORY_NAME));
            checkMaxCategoryLimite();
        }
    }

    private void initView(final View root) {
        // The progress bar belongs to the host activity's layout, so it is looked up through
        // getActivity() rather than the fragment root.
        header_progress = (ProgressBar)getActivity().findViewById(R.id.header_progress);
        rl_laspe_service_subtype = (RelativeLayout)root.findViewById(R.id.rl_laspe_service_subtype);
        tv_laspe_service_subtype = (TextView)root.findViewById(R.id.tv_laspe_service_subtype);
        et_laspe_title = (EditText)root.findViewById(R.id.et_laspe_title);
        ll_laspe_title_image_holder = (LinearLayout)root.findViewById(R.id.ll_laspe_title_image_holder);
        et_laspe_content = (EditText)root.findViewById(R.id.et_laspe_content);
        ll_lasp_detail_image_holder = (LinearLayout)root.findViewById(R.id.ll_lasp_detail_image_holder);
        ll_laspe_title_image = (LinearLayout)root.findViewById(R.id.ll_laspe_title_image);
        ll_laspe_detail_image = (LinearLayout)root.findViewById(R.id.ll_laspe_detail_image);
        rg_laspe_way = (RadioGroup)root.findViewById(R.id.rg_laspe_way);
        rb_laspe_way_come = (RadioButton)root.findViewById(R.id.rb_laspe_way_come);
        rb_laspe_way_go = (RadioButton)root.findViewById(R.id.rb_laspe_way_go);
        rb_laspe_way_both = (RadioButton)root.findViewById(R.id.rb_laspe_way_both);
        rb_laspe_time_work = (RadioButton)root.findViewById(R.id.rb_laspe_time_work);
        ll_laspe_time_range = (LinearLayout)root.findViewById(R.id.ll_laspe_time_range);

        tv_laspe_starttime = (TextView)root.findViewById(R.id.tv_laspe_starttime);
        tv_laspe_endtime = (TextView)root.findViewById(R.id.tv_laspe_endtime);
        rb_laspe_time_unwork = (RadioButton)root.findViewById(R.id.rb_laspe_time_unwork);
        rb_laspe_time_both = (RadioButton)root.findViewById(R.id.rb_laspe_time_both);
        ll_laspe_time_work_hole = (LinearLayout)root.findViewById(R.id.ll_laspe_time_work_hole);
        ll_laspe_time_unwork_hole = (LinearLayout)root.findViewById(R.id.ll_laspe_time_unwork_hole);
        ll_laspe_time_both_hole = (LinearLayout)root.findViewById(R.id.ll_laspe_time_both_hole);
        rl_laspe_service_radius = (RelativeLayout)root.findViewById(R.id.rl_laspe_service_radius);
        tv_laspe_service_radius = (TextView)root.findViewById(R.id.tv_laspe_service_radius);
        tv_laspe_service_price = (TextView)root.findViewById(R.id.tv_laspe_service_price);
        tv_laspe_service_price_desc = (TextView)root.findViewById(R.id.tv_flspe_price_desc);
        rl_laspe_service_price = (RelativeLayout)root.findViewById(R.id.rl_laspe_service_price);
        b_laspe_ok = (Button)root.findViewById(R.id.b_laspe_ok);
        ll_laspe_post_result = (LinearLayout)root.findViewById(R.id.ll_laspe_post_result);
        ll_laspe_post_result_success = (LinearLayout)root.findViewById(R.id.ll_laspe_post_result_success);
        ll_laspe_post_result_fail = (LinearLayout)root.findViewById(R.id.ll_laspe_post_result_fail);
        vsv_laspe_container = (VerticalScrollView)root.findViewById(R.id.vsv_laspe_container);
        tv_laspe_success_help = (TextView)root.findViewById(R.id.tv_laspe_success_help);
        b_laspe_success_later = (Button)root.findViewById(R.id.b_laspe_success_later);
        b_laspe_success_edit_provider = (Button)root.findViewById(R.id.b_laspe_success_edit_provider);
        b_laspe_fail_retry = (Button)root.findViewById(R.id.b_laspe_fail_retry);
        ivSwitchIcon = (ImageView)root.findViewById(R.id.iv_flspe_switch_icon);
        tvSwitchFace = (TextView)root.findViewById(R.id.tv_flspe_switch_face);
        tvSwitchSale = (TextView)root.findViewById(R.id.tv_flspe_switch_sale);
        tvFaceDisable = (TextView)root.findViewById(R.id.tv_flspe_face_disable);
        vlSwitch = (VDHLayout)root.findViewById(R.id.vl_flspe_switch);
        vlSwitch.setOnSwitchListener(this);
        // Returning false lets the scroll view still handle the gesture after the keyboard is
        // hidden on touch-down.
        vsv_laspe_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event){
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v,getContext(),true);
                }
                return false;
            }
        });

        //服务类型
        rl_laspe_service_subtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onActivityResult under REQUEST_CHANGE_CATEGORY, with
                // the id and name in the SubjectTypeFragment extras.
                ServiceSelectCategoryActivity.startForResult(ServiceProductEditFragment.this,REQUEST_CHANGE_CATEGORY,SubjectTypeFragment.FINISH_RETURN_SUBTYPE);
            }
        });
        //标题图片
        ZhiyueScopedImageFetcher imageFetcher = ZhiyueApplication.getApplication().createScopedImageFetcher();
        // The title controller uses the title request codes and the arguments 3, 500, 500. The
        // callback shows the limit notice whenever the reported count is at or above the reported
        // max.
        titleImageController = new DraftImageController((ZhiyueActivity)getActivity(),ZhiyueApplication.getApplication().getSystemManager(),imageFetcher,ll_laspe_title_image_holder,root.findViewById(R.id.iv_laspe_title_image),TAKE_PICTURE_FLAG_FOR_TITLE,PEEK_PICTURE_FLAG_FOR_TITLE,false,3,500,500,new ImageUploadControllerBase.ImageChangeCallback() {
            @Override
            public void onNewCount(int max,int count) {
                if (count >= max) {
                    Notice.notice(getActivity(),R.string.images_reach_limit);
                }
            }
        });
        //内容图片
        contentImageController = new DraftImageController((ZhiyueActivity)getActivity(),ZhiyueApplication.getApplication().getSystemManager(),imageFetcher,ll_lasp_detail_image_holder,root.findViewById(R.id.iv_laspe_detail_image),TAKE_PICTURE_FLAG_FOR_CONTENT,PEEK_PICTURE_FLAG_FOR_CONTENT,false,12,new ImageUploadControllerBase.ImageChangeCallback() {
            @Override
            public void onNewCount(int max,int count) {
                if (count >= max) {
                    Notice.notice(getActivity(),R.string.images_reach_limit);
                }
            }
        });
        // Screens narrower than 640 pixels stack the three service-way options vertically instead
        // of in one row.
        if (ZhiyueApplication.getApplication().getDisplayMetrics().widthPixels < 640) {
            rg_laspe_way.setOrientation(LinearLayout.VERTICAL);
        }
        //半径
        radiusWheelController = new RadiusWheelController(getActivity(),root.findViewById(R.id.vsv_laspe_container));
        radiusWheelController.setOnRadiusSelectListener(new RadiusWheelController.OnRadiusSelectListener() {
            @Override
            public void OnRadius(IdNameMeta radiusMeta) {
                // Keeps the label and the id apart: the name is displayed, while the id is what
                // ends up parsed as the float radius.
                tv_laspe_service_radius.setText(radiusMeta.getName());
                radius = radiusMeta.getId();
            }
        });
        rl_laspe_service_radius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radiusWheelController.showPop();
            }
        });
        //确认
        b_laspe_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData(v);
            }
        });
        // The three time-type buttons are not in one RadioGroup, so each listener unchecks the
        // other two by hand and moves the shared time-range row under its own holder. Only the
        // checked=true event acts, so the cascaded uncheck calls do not recurse.
        rb_laspe_time_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    rb_laspe_time_unwork.setChecked(false);
                    rb_laspe_time_both.setChecked(false);
                    changTimeRangeRoot(ll_laspe_time_work_hole);
                }
            }
        });
        rb_laspe_time_unwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    rb_laspe_time_work.setChecked(false);
                    rb_laspe_time_both.setChecked(false);
                    changTimeRangeRoot(ll_laspe_time_unwork_hole);
                }
            }
        });
        rb_laspe_time_both.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    rb_laspe_time_work.setChecked(false);
                    rb_laspe_time_unwork.setChecked(false);
                    changTimeRangeRoot(ll_laspe_time_both_hole);
                }
            }
        });
        tv_laspe_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker from the current label, falling back to 08:00. For example,
                // "18:30" gives 18 and 30. "7" gives hour 7 and then fails on values[1]; the
                // exception is swallowed and min stays 0. Text that is not numeric keeps 8:00.
                String timeStartStr = tv_laspe_starttime.getText().toString();
                int hour = 8, min = 0;
                if (StringUtils.isNotBlank(timeStartStr)) {
                    try {
                        String[] values = timeStartStr.split(":");
                        hour = Integer.parseInt(values[0]);
                        min = Integer.parseInt(values[1]);
                    } catch (Exception ignored) {
                    }
                }
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view,int hourOfDay,int minute) {
                        String hourStr = Integer.toString(hourOfDay);
                        String minStr = Integer.toString(minute);
                        // Zero-pads each part so the label always reads HH:mm. For example, 9 and
                        // 5 become "09:05", and 14 and 30 stay "14:30".
                        if (hourOfDay < 10)
                            hourStr = "0" + hourStr;
                        if (minute < 10)
                            minStr = "0" + minStr;
                        tv_laspe_starttime.setText(hourStr + ":" + minStr);
                    }
                },hour,min,true);
                dialog.show();
            }
        });
        tv_laspe_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same parsing and fallback as the start time, but it reads and writes the
                // end-time label.
                String timeStartStr = tv_laspe_endtime.getText().toString();
                int hour = 8, min = 0;
                if (StringUtils.isNotBlank(timeStartStr)) {
                    try {
                        String[] values = timeStartStr.split(":");
                        hour = Integer.parseInt(values[0]);
                        min = Integer.parseInt(values[1]);
                    } catch (Exception ignored) {
                    }
                }
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view,int hourOfDay,int minute) {
                        String hourStr = Integer.toString(hourOfDay);
                        String minStr = Integer.toString(minute);
                        if (hourOfDay < 10)
                            hourStr = "0" + hourStr;
                        if (minute < 10)
                            minStr = "0" + minStr;
                        tv_laspe_endtime.setText(hourStr + ":" + minStr);
                    }
                },hour,min,true);
                dialog.show();
            }
        });
        ZhiyueApplication.getApplication().getZhiyueModel().getUser();
        rl_laspe_service_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's callback only formats the chosen price into the label.
                // checkInputValid and constructUploadProductMeta later read that text back, so the
                // formatted text has to stay parseable by Double.parseDouble.
                CuttPriceEditDialog priceEditDialog = new CuttPriceEditDialog(getActivity(),getActivity().getLayoutInflater(),new CuttPriceEditDialog.PriceCallback() {
                    @Override
                    public void onPrice(double price) {
                        tv_laspe_service_price.setText(StringUtils.formatPrice(price));
                    }
                });
                priceEditDialog.createDialog(0);
            }
        });

        //成功后
        b_laspe_success_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                later();
            }
        });
        b_laspe_success_edit_provider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipInfoActivityV2.start(getActivity());
            }
        });
        //失败后
        b_laspe_fail_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShow();
                postData(v);
            }
        });
    }

    /**
     * Fetches the provider again, then opens ServiceListActivity with it and resets the form. The
     * host activity finishes whether or not the fetch succeeded. The whole callback is skipped if
     * the activity is already gone or finishing.
     */
    private void later(){
        new ServiceAccountAsync(ZhiyueApplication.getApplication()).getProvider(new GenericAsyncTask.Callback<ProviderRespMeta>() {
            @Override
            public void onBegin(){
                header_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e,ProviderRespMeta result,int newCount){
                if (getActivity() != null && !getActivity().isFinishing()) {
                    header_progress.setVisibility(View.GONE);
                    if (result != null && result.getData() != null) {
                        ServiceListActivity.start(getActivity(),result.getData(),true);
                        initShow();
                        clearInput();
                    } else Notice.notice(getActivity(),getString(R.string.load_fail));
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Nothing is sent unless every check in checkInputValid passes. The ProductMeta is built
     * first, then orignProductMeta decides between create and update. Both requests also upload
     * the image lists currently held by the two controllers.
     */
    public void postData(final View view){
        if (checkInputValid()) {
            ProductMeta productMeta = constructUploadProductMeta();
            if (orignProductMeta == null) {
                new ServiceAccountAsync(ZhiyueApplication.getApplication()).createServiceProduct(productMeta,titleImageController.getImageInfos(),contentImageController.getImageInfos(),new GenericAsyncTask.Callback<CreateProductRespMeta>() {
                    @Override
                    public void onBegin(){
                        // Disables both the tapped view and the OK button until the create request
                        // returns, so a second tap cannot send a duplicate product; handle
                        // re-enables them in every outcome.
                        view.setClickable(false);
                        header_progress.setVisibility(View.VISIBLE);
                        b_laspe_ok.setClickable(false);
                    }

                    @Override
                    public void handle(Exception e,CreateProductRespMeta result,int newCount){
                        view.setClickable(true);
                        header_progress.setVisibility(View.INVISIBLE);
                        b_laspe_ok.setClickable(true);
                        //发布失败
                        if (e != null) {
                            Notice.notice(getActivity(),getString(R.string.action_fail) + e.getMessage());
                            showFail();
                        } else if (result == null || result.getCode() != 0) {
                            Notice.notice(getActivity(),getString(R.string.action_fail) + (result != null ? ":" + result.getCode() : ""));
                            showFail();
                        } else {
                            //发布成功
                            showSuccess(result.getData() != null?result.getData().getRivals_num():0);
                        }
                    }
                });
            } else {
                // Update sends the existing product id with the rebuilt meta. Only the OK button
                // is disabled here, not the tapped view.
                new ServiceAccountAsync(ZhiyueApplication.getApplication()).updataServiceProduct(orignProductMeta.getProduct_id(),productMeta,titleImageController.getImageInfos(),contentImageController.getImageInfos(),new GenericAsyncTask.Callback<ActionMessage>() {

                    @Override
                    public void onBegin(){
                        header_progress.setVisibility(View.VISIBLE);
                        b_laspe_ok.setClickable(false);
                    }

                    @Override
                    public void handle(Exception e,ActionMessage result,int newCount){
                        header_progress.setVisibility(View.INVISIBLE);
                        b_laspe_ok.setClickable(true);
                        // Failures show the failure dialog as in create. On success the host gets
                        // RESULT_OK and finishes, so the caller can refresh its list; no success
                        // dialog is shown.
                        if (e != null) {
                            Notice.notice(getActivity(),getString(R.string.action_fail) + e.getMessage());
                            showFail();
                        } else if (result == null) {
                            Notice.notice(getActivity(),getString(R.string.action_fail));
                            showFail();
                        } else if (result.getCode() != 0) {
                            Notice.notice(getActivity(),getString(R.string.action_fail) + ":" + result.getCode());
                            showFail();
                        } else if (getActivity() != null) {
                            Notice.notice(getActivity(),R.string.action_success);
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * A view can have only one parent, and addView on a view that already has one throws. So all
     * three holders are emptied before the time-range row is attached to the chosen one.
     */
    private void changTimeRangeRoot(ViewGroup root) {
        ll_laspe_time_work_hole.removeAllViews();
        ll_laspe_time_unwork_hole.removeAllViews();
        ll_laspe_time_both_hole.removeAllViews();
        root.addView(ll_laspe_time_range);
    }

    /**
     * Edit mode is signalled by a product JSON in the arguments, and create mode by a category id
     * and name. With no arguments bundle, nothing is filled in.
     */
    private void initData(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            String json = bundle.getString(ServiceProductEditActivity.PRODUCT_META);
            if (StringUtils.isNotBlank(json)) {
                try {
                    // Parse errors are swallowed, leaving orignProductMeta null; the null check
                    // below then shows a format error and the form stays in create mode.
                    orignProductMeta = JsonParser.getValueEx(json,ProductMeta.class);
                } catch (Exception ignored) {
                }
                if (orignProductMeta == null) {
                    Notice.notice(getActivity(),R.string.error_data_format);
                } else {
                    // The parsed JSON supplies only the product id; the form is filled from the
                    // full product fetched from the server, which replaces orignProductMeta.
                    new ServiceAccountAsync(ZhiyueApplication.getApplication()).getProduct(orignProductMeta.getProduct_id(),new GenericAsyncTask.Callback<ProductRespMeta>() {
                        @Override
                        public void onBegin(){
                            // Hides the OK button again while loading; it becomes visible only
                            // when providerMeta has at least one detail entry.
                            b_laspe_ok.setVisibility(View.GONE);
                            header_progress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void handle(Exception e,ProductRespMeta result,int newCount){
                            header_progress.setVisibility(View.INVISIBLE);
                            if (e != null)
                                Notice.notice(getActivity(),getString(R.string.get_fail) + e.getMessage());
                            else if (result != null && result.getCode() == 0 && result.getData() != null) {
                                orignProductMeta = result.getData();
                                //category
                                if (orignProductMeta.getProduct_categories() != null && orignProductMeta.getProduct_categories().size() > 0) {
                                    // Only the first category is used. Its label is
                                    // "parent(name)", so a parent "Cleaning" with name "Windows"
                                    // reads "Cleaning(Windows)".
                                    ProductCategoryMeta productCategoryMeta = orignProductMeta.getProduct_categories().get(0);
                                    if (productCategoryMeta != null) {
                                        String categoryName = productCategoryMeta.getParent_name() + "(" + productCategoryMeta.getName() + ")";
                                        category_id = productCategoryMeta.getCategory_id();
                                        tv_laspe_service_subtype.setText(categoryName);
                                    }
                                }
                                //public status
                                isPublic = orignProductMeta.getTel_public();
                                //title
                                et_laspe_title.setText(orignProductMeta.getTitle());
                                //title_image
                                if (titleImageController != null && orignProductMeta.getProduct_images() != null) {
                                    // Clears before adding the server image URLs so the controller
                                    // holds exactly the product's images, with nothing duplicated
                                    // from earlier state.
                                    titleImageController.clearImages(false);
                                    for (ImageStruct imageStruct : orignProductMeta.getProduct_images())
                                        titleImageController.addRemoteImage(imageStruct.getImage());
                                }
                                //desc
                                et_laspe_content.setText(orignProductMeta.getDescription());
                                //description_images
                                if (contentImageController != null && orignProductMeta.getDescription_images() != null) {
                                    contentImageController.clearImages(false);
                                    for (ImageStruct imageStruct : orignProductMeta.getDescription_images())
                                        contentImageController.addRemoteImage(imageStruct.getImage());
                                }
                                //time_range
                                tv_laspe_starttime.setText(orignProductMeta.getService_time_from());
                                // Setting a time-type button fires its listener, which moves the
                                // time-range row into the matching holder. Any type other than
                                // work day or weekend falls back to both.
                                tv_laspe_endtime.setText(orignProductMeta.getService_time_to());
                                //time_type
                                if (orignProductMeta.getService_time_type() == ProductMeta.SERVICE_IN_WORK_DAY)
                                    rb_laspe_time_work.setChecked(true);
                                else if (orignProductMeta.getService_time_type() == ProductMeta.SERVICE_IN_WEEKEND_DAY)
                                    rb_laspe_time_unwork.setChecked(true);
                                else rb_laspe_time_both.setChecked(true);
                                //come_to_provider
                                if (orignProductMeta.getCome_to_provider() == 2)
                                    rb_laspe_way_come.setChecked(true);
                                else if (orignProductMeta.getCome_to_provider() == 1)
                                    rb_laspe_way_go.setChecked(true);
                                else rb_laspe_way_both.setChecked(true);
                                //radius
                                if (orignProductMeta.getService_radius() <= ProductMeta.SERVICE_RADIUS_NO_LIMIT)
                                    tv_laspe_service_radius.setText(getString(R.string.service_no_limit));
                                else
                                    tv_laspe_service_radius.setText(Float.toString(orignProductMeta.getService_radius()) + " " + getString(R.string.kilometre));
                                radius = Float.toString(orignProductMeta.getService_radius());
                                //price
                                if(orignProductMeta.getPrice()<0){
                                    vlSwitch.switchOn(false);
                                }else
                                    tv_laspe_service_price.setText(StringUtils.formatPrice(orignProductMeta.getPrice()));
                                //providerMeta
                                if (providerMeta != null && providerMeta.getDetail() != null && providerMeta.getDetail().size() > 0) {
                                    ProviderDetailMeta providerDetailMeta = providerMeta.getDetail().get(0);
                                    b_laspe_ok.setVisibility(View.VISIBLE);

                                } else
                                    Notice.notice(getActivity(),getString(R.string.get_fail));
                            } else Notice.notice(getActivity(),getString(R.string.get_fail) + (result != null ? ":" + result.getCode() : ""));
                        }
                    });
                }
            } else {
                // Create mode: the category comes straight from the launching activity's
                // arguments.
                category_id = bundle.getString(ServiceProductEditActivity.CATEGORY_ID);
                tv_laspe_service_subtype.setText(bundle.getString(ServiceProductEditActivity.CATEGORY_NAME));
                checkMaxCategoryLimite();
            }
        }
    }

    /**
     * Checks run in form order, and only the first failure is reported. A blank price label fails
     * the last check; switchOff writes "-1" into that label so the free mode passes it.
     */
    private boolean checkInputValid(){
        if(StringUtils.isBlank(category_id)){
            Notice.notice(getActivity(),R.string.category_invalid);
            return false;
        }
        if(StringUtils.isBlank(et_laspe_title.getText().toString())){
            Notice.notice(getActivity(),R.string.title_invalid);
            return false;
        }
        if(titleImageController.isEmpty()){
            Notice.notice(getActivity(),R.string.title_image_invalid);
            return false;
        }
        if(StringUtils.isBlank(et_laspe_content.getText().toString())){
            Notice.notice(getActivity(),R.string.description_invalid);
            return false;
        }
        // At least one service way and one time type must be checked.
        if(!(rb_laspe_way_come.isChecked() || rb_laspe_way_go.isChecked() || rb_laspe_way_both.isChecked())){
            Notice.notice(getActivity(),R.string.way_invalid);
            return false;
        }
        if(!(rb_laspe_time_work.isChecked() || rb_laspe_time_unwork.isChecked() || rb_laspe_time_both.isChecked())){
            Notice.notice(getActivity(),R.string.time_invalid);
            return false;
        }
        if(StringUtils.isBlank(radius)){
            Notice.notice(getActivity(),R.string.radius_invalid);
            return false;
        }
        String price = tv_laspe_service_price.getText().toString();
        if(StringUtils.isBlank(price) ){
            Notice.notice(getActivity(),R.string.price_invalid);
            return false;
        }
        return true;
    }

    private ProductMeta constructUploadProductMeta(){
        // In edit mode this changes orignProductMeta itself, so a failed update still leaves the
        // form's values in it for a retry.
        ProductMeta productMeta = orignProductMeta;
        if (productMeta == null)
            productMeta = new ProductMeta();
        productMeta.setProduct_type("service");
        // The category list is replaced by a single entry that carries only the id; name and
        // parent name are not sent back.
        ProductCategoryMeta serviceCategoryMeta = new ProductCategoryMeta();
        serviceCategoryMeta.setCategory_id(category_id);
        ArrayList<ProductCategoryMeta> serviceCategoryMetas = new ArrayList<ProductCategoryMeta>();
        serviceCategoryMetas.add(serviceCategoryMeta);
        productMeta.setProduct_categories(serviceCategoryMetas);
        productMeta.setApp_id(ZhiyueApplication.getApplication().getAppId());
        productMeta.setTitle(et_laspe_title.getText().toString());
        productMeta.setDescription(et_laspe_content.getText().toString());
        productMeta.setCome_to_provider(getComeToProvider());
        productMeta.setService_time_type(getServiceTimeType());
        productMeta.setService_time_from(tv_laspe_starttime.getText().toString());
        productMeta.setService_time_to(tv_laspe_endtime.getText().toString());
        // Both parses assume valid text. checkInputValid only rules out blank values, so a
        // non-numeric radius or price label would throw a NumberFormatException here.
        productMeta.setService_radius(Float.parseFloat(radius));
        productMeta.setLandline(fixed_phone);
        productMeta.setPrice(Double.parseDouble(tv_laspe_service_price.getText().toString()));
        return productMeta;
    }

    private int getComeToProvider(){
        // Codes: come gives 2, go gives 1, and anything else gives 3. initData maps these values
        // back onto the buttons.
        return rb_laspe_way_come.isChecked()?2:rb_laspe_way_go.isChecked()?1:3;
    }

    private int getServiceTimeType(){
        // Falls back to SERVICE_IN_ALL_DAY when neither work day nor weekend is checked;
        // checkInputValid has already made sure one of the three is checked.
        return rb_laspe_time_work.isChecked()?ProductMeta.SERVICE_IN_WORK_DAY:rb_laspe_time_unwork.isChecked()?ProductMeta.SERVICE_IN_WEEKEND_DAY:ProductMeta.SERVICE_IN_ALL_DAY;
    }

    /**
     * The count is formatted into an HTML string resource and rendered with Html.fromHtml. The
     * dialog is only built while the activity is alive and not finishing, because a dialog needs a
     * live window.
     */
    private void showSuccess(int _numberOfProviders){
        if (getActivity() != null && !getActivity().isFinishing()) {
            SuccessDialog successDialog = new SuccessDialog(getActivity());
            successDialog.getTvDesc().setText(Html.fromHtml(String.format(getString(R.string.service_post_success_help),"" + _numberOfProviders)));
            successDialog.show();
        }
    }

    /**
     * The same liveness guard keeps the failure dialog from being shown on a finishing activity.
     */
    private void showFail() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            new FailureDialog(getActivity()).show();
        }
    }

    private void initShow(){
    }

    /**
     * Resets the form for the next product: category and images cleared, service way set to go,
     * time type set to both with 09:00–18:00, and radius and price emptied. Setting the radio
     * buttons also runs their listeners.
     */
    private void clearInput(){
        category_id = "";
        tv_laspe_service_subtype.setText("");
        et_laspe_title.setText("");
        titleImageController.clearImages(false);
        et_laspe_content.setText("");
        contentImageController.clearImages(false);
        rb_laspe_way_go.setChecked(true);
        rb_laspe_time_both.setChecked(true);
        tv_laspe_starttime.setText("09:00");
        tv_laspe_endtime.setText("18:00");
        radius = "";
        tv_laspe_service_radius.setText("");
        tv_laspe_service_price.setText("");
    }

    private void checkMaxCategoryLimite(){
    }

    /**
     * Priced mode: shows the price row and makes it clickable. It also empties the price text, so
     * a price must be picked again before checkInputValid passes.
     */
    @Override
    public void switchOn(){
        ivSwitchIcon.setImageResource(R.drawable.icon_sale);
        tvFaceDisable.setVisibility(View.GONE);
        tv_laspe_service_price_desc.setVisibility(View.VISIBLE);
        tv_laspe_service_price.setVisibility(View.VISIBLE);
        tv_laspe_service_price.setText("");
        tvSwitchFace.setTextColor(getResources().getColor(R.color.iOS7_c__district));
        tvSwitchSale.setTextColor(getResources().getColor(R.color.iOS7_a__district));
        rl_laspe_service_price.setClickable(true);
    }

    /**
     * Free mode: hides the price row, blocks its clicks and stores "-1" as the price text, which
     * constructUploadProductMeta sends as the price -1.
     */
    @Override
    public void switchOff(){
        ivSwitchIcon.setImageResource(R.drawable.icon_free);
        tvFaceDisable.setVisibility(View.VISIBLE);
        tv_laspe_service_price_desc.setVisibility(View.INVISIBLE);
        tv_laspe_service_price.setVisibility(View.INVISIBLE);
        tv_laspe_service_price.setText("-1");
        tvSwitchFace.setTextColor(getResources().getColor(R.color.iOS7_a__district));
        tvSwitchSale.setTextColor(getResources().getColor(R.color.iOS7_c__district));
        rl_laspe_service_price.setClickable(false);
    }

    /**
     * Full-screen success dialog that cannot be cancelled by touching outside. Both the left
     * button and the image run later() and dismiss; the right button opens the VIP info screen and
     * finishes the host.
     */
    class SuccessDialog extends Dialog {

        public SuccessDialog(Context context) {
            super(context, R.style.normal_dialog);
            // getWindow() is available right after super(), so the full-screen size is applied
            // before the content view is set.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            View view = View.inflate(context,R.layout.dialog_publish_service_success,null);
            view.findViewById(R.id.bt_dpss_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    later();
                    dismiss();
                }
            });
            view.findViewById(R.id.iv_dpss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    later();
                    dismiss();
                }
            });
            view.findViewById(R.id.bt_dpss_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a finished activity before starting the VIP screen,
                    // dismissing and finishing the host.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        VipInfoActivityV2.start(getActivity());
                        dismiss();
                        getActivity().finish();
                    }
                }
            });
            setCanceledOnTouchOutside(false);
            setContentView(view);
            // The text views are looked up only at the end of the constructor, so setTitle and
            // setDesc work only on a fully built dialog.
            tvDesc = (TextView)view.findViewById(R.id.tv_dpss_desc);
            tvTitle = (TextView)view.findViewById(R.id.tv_dpss_title);
        }

        private String title,desc;
        private TextView tvDesc,tvTitle;

        /**
         * Stores the title and shows it in the title view.
         */
        public void setTitle(String title) {
            this.title = title;
            tvTitle.setText(title);
        }

        public void setDesc(String desc) {
            this.desc = desc;
            tvDesc.setText(desc);
        }

        /**
         * Gives callers such as showSuccess the description view, so they can set styled text that
         * a String setter could not carry.
         */
        public TextView getTvDesc() {
            return tvDesc;
        }

    }

    /**
     * Full-screen failure dialog: "again" re-runs postData, including validation, with the tapped
     * view, and the image only dismisses.
     */
    class FailureDialog extends Dialog {

        public FailureDialog(Context context) {
            super(context, R.style.normal_dialog);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            View view = View.inflate(context,R.layout.dialog_publish_service_failure,null);
            view.findViewById(R.id.tv_dpsf_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initShow();
                    // postData runs before dismiss, so a failed validation shows its notice while
                    // the dialog is closing.
                    postData(v);
                    dismiss();
                }
            });
            view.findViewById(R.id.iv_dpsf).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(view);
            setCanceledOnTouchOutside(false);
        }

    }
}
