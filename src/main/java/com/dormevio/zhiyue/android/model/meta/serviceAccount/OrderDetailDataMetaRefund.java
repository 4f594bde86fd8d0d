/*
 * Holds only the refund_status int of an order's refund. It is 0 when unset, and no meaning for
 * any value is defined here.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class OrderDetailDataMetaRefund implements Serializable {

	int refund_status;

	public int getRefund_status() {
		return refund_status;
	}

	public void setRefund_status(int refund_status) {
		this.refund_status = refund_status;
	}
}
