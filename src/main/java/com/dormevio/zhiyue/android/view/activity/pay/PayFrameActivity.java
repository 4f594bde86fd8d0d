/*
 * Base for payment screens: a subclass sets its layout and then calls init with an order id, a
 * type and, if it has one, the pay info. init creates the header progress indicator and binds the
 * summary views under ll_pi_body. It then creates a PayController whose callbacks go to the
 * abstract payedSuccess and payedFailed and to the overridable payedFailedFromMethod. Pay info is
 * shown at once when supplied and loaded through the controller otherwise; pay methods are loaded
 * in both cases. The confirm button starts payment with the selected method, and init must run
 * after the content view is set because every view lookup happens inside it.
 */
package com.dormevio.zhiyue.android.view.activity.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.controller.PayController;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.order.pay.PaymentPatternView;

import java.util.List;

public abstract class PayFrameActivity extends FrameActivity {
  private PayInfoView payInfoView;
  private PayController payController;
  /**
   * Created in init and handed to the controller when it is constructed.
   */
  protected PayController.IProgress iProgress;

  protected boolean staticPayOperation() {
    return false;
  }

  protected void init(String orderId, String type, PayController.IPayInfo iPayInfo) {
    // Must be built before initController, because the controller takes it as a constructor
    // argument.
    iProgress = new Progress();
    initView();
    initController(orderId, type, iPayInfo);
  }

  private void initView() {
    payInfoView = new PayInfoView((ViewGroup) findViewById(R.id.ll_pi_body));
  }

  private void initController(String orderId, String type, PayController.IPayInfo iPayInfo) {
    // Only the first init creates the controller; a later init reuses it with its original order
    // id and type, but still reloads the info and the methods.
    if (payController == null) {
      payController = new PayController(getActivity(), orderId, type, iPayInfo, new PayController.PayCallback() {
        @Override
        public void handlePayedSuccess(String webCb) {
          payedSuccess(webCb);
        }

        @Override
        public void handlePayedFailed(String msg, String webCb) {
          payedFailed(msg,webCb);
        }

        @Override
        public void handlePayedFailedFromMethod(String code, String methodId) {
          payedFailedFromMethod(code,methodId);
        }
      }, iProgress);
    }
    // Null pay info means the caller has none yet, so it is fetched and shown when the callback
    // fires.
    if (iPayInfo == null) {
      payController.loadPayInfo(new PayController.LoadPayInfoCallback() {
        @Override
        public void handle(PayController.IPayInfo iPayInfo) {
          initPayInfo(iPayInfo);
        }
      });
    } else {
      initPayInfo(iPayInfo);
    }

    payController.loadPayMethods(new PayController.LoadPayMethodCallback() {
      @Override
      public void handle(List<AppPayItem> payMethodList) {
        initPayMethods(payMethodList);
      }
    });
  }


  protected void payedFailedFromMethod(String code,String methodId) {
    //子类实现
  }


  public void initPayInfo(PayController.IPayInfo iPayInfo) {
    if (iPayInfo != null) {
      payInfoView.initPayInfo(iPayInfo);
    }
  }

  protected void initPayMethods(List<AppPayItem> payMethodList) {
    if (payMethodList != null && payMethodList.size() >= 0) {
      // Passes true for aliAppInstalled, while wXAppInstalled is asked of the controller.
      payInfoView.initPayMethod(payMethodList, true, payController.isWXAppInstalled());
    }
  }

  protected abstract void payedSuccess(String webCb);

  protected abstract void payedFailed(String msg, String webCb);

  @Override
  protected void onResume() {
    super.onResume();
    // The controller is null until init runs, so a resume before that forwards nothing.
    if (payController != null) {
      payController.onResume();
    }
  }

  class Progress implements PayController.IProgress {
    /**
     * Looked up when Progress is built, which is why init must follow setContentView; if
     * header_progress is missing, both methods do nothing.
     */
    View headProgress = findViewById(R.id.header_progress);

    public Progress() {
    }

    @Override
    public void beginLoading() {
      if (headProgress != null) {
        headProgress.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void endLoading() {
      if (headProgress != null) {
        headProgress.setVisibility(View.INVISIBLE);
      }
    }

  }


  /**
   * Holds the summary views of the payment body and the method chooser, which fills
   * ll_pi_method_select.
   */
  class PayInfoView {
    TextView tv_pi_total_amount;
    TextView tv_pi_account_deduction;
    TextView tv_pi_pay_amount;
    LinearLayout ll_pi_method_select;
    LinearLayout ll_pi_method;
    TextView tv_pi_confirm;
    PaymentPatternView paymentPatternView;

    public PayInfoView(ViewGroup parentView) {
      tv_pi_total_amount = (TextView) parentView.findViewById(R.id.tv_pi_total_amount);
      tv_pi_account_deduction = (TextView) parentView.findViewById(R.id.tv_pi_account_deduction);
      tv_pi_pay_amount = (TextView) parentView.findViewById(R.id.tv_pi_pay_amount);
      ll_pi_method_select = (LinearLayout) parentView.findViewById(R.id.ll_pi_method_select);
      ll_pi_method = (LinearLayout) parentView.findViewById(R.id.ll_pi_method);
      tv_pi_confirm = (TextView) parentView.findViewById(R.id.tv_pi_confirm);

      paymentPatternView = new PaymentPatternView(getActivity());
    }

    private void initPayInfo(PayController.IPayInfo iPayInfo) {
      String char_money = getString(R.string.char_money);
      //加个空格
      tv_pi_total_amount.setText(" " + char_money + StringUtils.formatPrice(iPayInfo.getOrderAmount()));
      tv_pi_account_deduction.setText("-" + char_money + StringUtils.formatPrice(iPayInfo.getAccountAmount()));
      tv_pi_pay_amount.setText(" " + char_money + StringUtils.formatPrice(iPayInfo.getPayAmount()));
      // A pay amount of 0 or less hides the method section; for example, pay amount 0 hides it
      // while 0.01 shows it.
      if (iPayInfo.getPayAmount() > 0) {
        ll_pi_method.setVisibility(View.VISIBLE);
      } else {
        ll_pi_method.setVisibility(View.GONE);
      }
      // The confirm button gets its listener only here, so it has none until pay info has been
      // shown.
      setConfirm();
    }


    private void initPayMethod(List<AppPayItem> payMethodList, boolean aliAppInstalled, boolean wXAppInstalled) {
      paymentPatternView.init(payMethodList, ll_pi_method_select, aliAppInstalled, wXAppInstalled);
    }

    private void setConfirm() {
      tv_pi_confirm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ViewUtils.setViewPause(v);
          AppPayItem appPayItem = paymentPatternView.getSelectPayItem();
          // With no method selected, the empty id is passed on to pay.
          String payMethodId = "";
          if (appPayItem != null) {
            payMethodId = appPayItem.getId();
          }
          if (payController != null) {
            payController.pay(payMethodId);
          }
        }
      });
    }
  }
}
