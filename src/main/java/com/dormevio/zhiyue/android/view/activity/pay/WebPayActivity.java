/*
 * Payment screen that is started for a result: the caller passes an order id and a type. Because
 * null pay info is passed, the base class always loads it. The outcome returns as RESULT_OK or
 * RESULT_CANCELED, carrying the web callback under WEBCB.
 */
package com.dormevio.zhiyue.android.view.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class WebPayActivity extends PayFrameActivity {
  String orderId;
  String type;
  private static final String ORDER_ID = "orderId";
  private static final String TYPE = "TYPE";
  public static final String WEBCB = "WEBCB";
  /**
   * The request code comes back to the caller together with this screen's result.
   */
  public static void startForResult(Activity activity, String orderId, String type,int requestCode){
    Intent intent = new Intent(activity, WebPayActivity.class);
    intent.putExtra(ORDER_ID,orderId);
    intent.putExtra(TYPE,type);
    activity.startActivityForResult(intent,requestCode);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pay_activity_pattern);
    initSlidingMenu(false);
    orderId = getIntent().getStringExtra(ORDER_ID);
    type = getIntent().getStringExtra(TYPE);
    initHeader();
    // Runs after setContentView and initHeader, so the base class can find its views.
    init(orderId, type, null);
  }

  private void initHeader() {
    TextView tvHeaderTitle = (TextView) findViewById(R.id.header_title);
    tvHeaderTitle.setText(R.string.payment_type);

    View btnHeaderLeft = findViewById(R.id.btn_header_left);
    btnHeaderLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @Override
  protected void payedFailed(String msg, String webCb) {
    notice(msg);
    Intent in = new Intent();
    in.putExtra(WEBCB,webCb);
    // A failure sets the cancel result but leaves the screen open; the result reaches the caller
    // only when the screen finishes, for example through the header back button.
    setResult(RESULT_CANCELED, in);

  }

  @Override
  protected void payedSuccess(String webCb) {
    Intent in = new Intent();
    in.putExtra(WEBCB,webCb);
    setResult(RESULT_OK,in);
    finish();
  }
}
