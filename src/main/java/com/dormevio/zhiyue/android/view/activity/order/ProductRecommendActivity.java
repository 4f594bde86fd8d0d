/*
 * Screen for writing and publishing a recommendation reason for one product, whose id arrives as
 * an intent extra. The publish button checks isCommitting and the text before commit sends the
 * text through OrderAsyncTask. The callback clears the flag and picks a reaction by the result
 * code. finish is overridden so that leaving with text typed asks for confirmation, while back
 * closes the screen directly and is used once the decision to leave is made.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class ProductRecommendActivity extends FrameActivityBase {

  /**
   * Result code for which the reply carries the time of the earlier recommendation, shown in an
   * alert instead of closing the screen.
   */
  static final int CODE_LAST = -9;
  /**
   * Result code for a successful recommendation.
   */
  static final int CODE_THIS = 0;
  /**
   * Intent extra key for the product id, written by start and read in initView.
   */
  static final String ProductId = "productId";

  TextView header_title;
  Button btn_header_right_0;
  ImageButton btn_header_left;
  AutoHideSoftInputEditView edit_product_recommend;
  TextView tv_product_recommend_textnum_limt;
  String productId;
  /**
   * Set when the request begins and cleared when its result arrives, so a second tap during a
   * publish only shows a wait notice.
   */
  boolean isCommitting;

  public static void start(Activity activity, String productId) {
    Intent intent = new Intent(activity, ProductRecommendActivity.class);
    intent.putExtra(ProductId, productId);
    activity.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.product_recommend);
    initSlidingMenu(true);
    initView();
  }

  private void initView() {
    header_title = (TextView) findViewById(R.id.header_title);
    btn_header_right_0 = (Button) findViewById(R.id.btn_header_right_0);
    btn_header_left = (ImageButton) findViewById(R.id.btn_header_left);
    edit_product_recommend = (AutoHideSoftInputEditView) findViewById(R.id.edit_product_recommend);
    tv_product_recommend_textnum_limt =
        (TextView) findViewById(R.id.tv_product_recommend_textnum_limt);
    // The counter shows the typed length against a limit of 200.
    ViewUtils.addTextCountUpdater(edit_product_recommend, tv_product_recommend_textnum_limt,
        200, getActivity());
    header_title.setText("推荐理由");
    btn_header_right_0.setText("发布");
    productId = getIntent().getStringExtra(ProductId);
    btn_header_left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    btn_header_right_0.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Order matters: a running publish blocks everything, then blank text is refused with a
        // notice, and otherwise the text is sent.
        if (isCommitting)
          Notice.notice(getActivity(), "正在发布，请稍后...");
        else if (StringUtils.isNotBlank(edit_product_recommend.getText().toString()))
          commit(edit_product_recommend.getText().toString(), productId);
        else
          Notice.notice(getActivity(), "您还没有编辑推荐理由");
      }
    });
  }

  private void commit(String reason, String productId) {
    new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
        .commitProductRecommend(reason, productId, new GenericAsyncTask.Callback<ProductRecommendMeta>() {
          @Override
          public void onBegin() {
            isCommitting = true;
          }

          @Override
          public void handle(Exception e, ProductRecommendMeta result, int stat) {
            // Cleared before the result is checked, so the button works again after any reply; a
            // null result shows nothing at all.
            isCommitting = false;
            if (result != null) {
              switch (result.getCode()) {
                case CODE_THIS:
                  // Uses back rather than finish, so the discard prompt is skipped even though the
                  // text field is still filled.
                  back();
                  Notice.notice(getActivity(), "商品推荐成功");
                  break;
                case CODE_LAST:
                  CuttDialog.createAlertDialog(getActivity(),
                      LayoutInflater.from(getActivity()), "7天内不能重复推荐",
                      "上次推荐时间\r\n" + DateUtils.dateFormat(result.getTime()), "我知道了", false, false,
                      new CuttDialog.ConfirmCallback() {
                        @Override
                        public void onClick(View v) {}
                      });
                  break;
                default:
                  // Any other code shows the message from the result as it is.
                  Notice.notice(getActivity(), result.getMessage());
              }
            }
          }
        });
  }

  @Override
  public void finish() {
    // Blank text closes the screen at once; otherwise a confirm dialog asks whether to give up.
    // The left header button also goes through this path.
    if (StringUtils.isBlank(edit_product_recommend.getText().toString()))
      back();
    else
      CuttDialog.createConfirmDialog(getActivity(), LayoutInflater.from(getActivity()), "是否放弃推荐",
          null, "是", "否", false, new CuttDialog.ConfirmCallback() {
            @Override
            public void onClick(View v) {
              back();
            }
          }, new CuttDialog.ConfirmCallback() {
            @Override
            public void onClick(View v) {
              // Declining keeps the screen open; it only closes the sliding menu if that was
              // showing.
              if (menu.isMenuShowing())
                menu.toggle();
            }
          });
  }

  private void back() {
    // Calls the base finish directly, bypassing the confirmation in the override above.
    super.finish();
  }

  private void addTextChange() {
    edit_product_recommend.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        int editNum = edit_product_recommend.getText().toString().length();
        tv_product_recommend_textnum_limt.setText(
            String.format(getString(R.string.text_char_count_hint), editNum,
                200));
        // Turns the counter red once the text is longer than 200 characters, and back to the
        // normal color at or under 200.
        if (editNum > 200) {
          tv_product_recommend_textnum_limt
              .setTextColor(getResources().getColor(R.color.font_red_msg_hint));
        } else {
          tv_product_recommend_textnum_limt
              .setTextColor(getResources().getColor(R.color.text_sub));
        }
      }
    });
  }
}
