/*
 * Keeps the filtered bank list and maps spinner positions to it. Position 0 is the manual "other
 * bank" entry and bank i sits at i + 1, the same order getBankArray lists names in, so an adapter
 * built from that array keeps positions and banks lined up.
 */
package com.dormevio.zhiyue.android.utils;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行：第一项为“其他银行”（手动填写），其后为可选的银行
 */
public class BankSpinner {

	public interface BankCallback {
		/**
		 * 返回true的银行不出现在列表中
		 */
		boolean filter(BankInfoMeta bank);
	}

	static final String OTHER = "其他银行";

	final Spinner spinner;
	final List<BankInfoMeta> banks = new ArrayList<BankInfoMeta>();

	public BankSpinner(Spinner spinner, List<BankInfoMeta> bankInfos, BankCallback callback) {
		this.spinner = spinner;
		if (bankInfos != null) {
			for (BankInfoMeta bank : bankInfos) {
				// Null entries are dropped, and with no callback every other bank is kept.
				if (bank != null && (callback == null || !callback.filter(bank))) {
					banks.add(bank);
				}
			}
		}
	}

	public Spinner getBankSpinner() {
		return spinner;
	}

	public String[] getBankArray() {
		String[] names = new String[banks.size() + 1];
		names[0] = OTHER;
		for (int i = 0; i < banks.size(); i++) {
			names[i + 1] = banks.get(i).getName();
		}
		return names;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	public void setPos(String bankId) {
		// A null or unknown id selects position 0. With banks [A, B], setPos with B's id selects
		// 2.
		int pos = 0;
		if (bankId != null) {
			for (int i = 0; i < banks.size(); i++) {
				if (bankId.equals(banks.get(i).getId())) {
					pos = i + 1;
					break;
				}
			}
		}
		spinner.setSelection(pos);
	}

	/**
	 * 选中的银行，选“其他银行”时为null
	 */
	public String getBankId() {
		int pos = spinner.getSelectedItemPosition();
		// The range check maps position 0, and -1 when nothing is selected, to null. Position 2
		// gives banks.get(1).
		return pos > 0 && pos <= banks.size() ? banks.get(pos - 1).getId() : null;
	}
}
