/*
 * Wraps a shop's account calls and caches its withdrawal records per integer status for one shop
 * id at a time. loadNew fetches offset "0" and, when the shop id differs from the one held,
 * empties every status first, so records of two shops never mix. loadMore continues from the held
 * next marker or falls back to loadNew. withdrawApply empties the cache after the server call so
 * the next load reads afresh.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * A shop's account: its bank details, withdrawals and the withdrawal records, page after page per
 * record status (-1 for all).
 */
public class OrderAccountManager {

	final ZhiyueApi api;
	/**
	 * The shop whose records the map holds; null until the first loadNew.
	 */
	String itemId;
	final Map<Integer, OrderWithdrawMetas> records = new HashMap<Integer, OrderWithdrawMetas>();

	public OrderAccountManager(ZhiyueApi api) {
		this.api = api;
	}

	public AccountInfoMeta accountInfo(String itemId) throws HttpException, DataParserException {
		return api.accountInfo(itemId);
	}

	public AccountInfoMeta accountSet(String itemId, String account, String name, String bankName,
			String branchName, String code) throws HttpException, DataParserException {
		return api.accountSet(itemId, account, name, bankName, branchName, code);
	}

	public VoSendSmsResult accountSms() throws HttpException, DataParserException {
		return api.accountSms();
	}

	/**
	 * A withdrawal changes the records, so they are read again next time.
	 */
	public AccountInfoMeta withdrawApply(String itemId, Float amount, String password) throws HttpException,
			DataParserException {
		AccountInfoMeta info = api.withdrawApply(itemId, amount, password);
		synchronized (this) {
			// Only reached when the api call returns, so a failing withdrawal keeps the records
			// held.
			records.clear();
		}
		return info;
	}

	public List<BankInfoMeta> withdrawBanks() throws HttpException, DataParserException {
		return api.withdrawBanks();
	}

	public synchronized OrderWithdrawMetas getItems(int status) {
		return records.get(status);
	}

	public OrderWithdrawMetas loadNew(String itemId, int status, String size) throws HttpException,
			DataParserException {
		OrderWithdrawMetas page = api.withdrawList(itemId, status, "0", size);
		synchronized (this) {
			// The first call sees a null shop id, clears the empty map and sets it; records held
			// for shop A followed by loadNew("B", 0, size) drop all of A's statuses before B's
			// page is put.
			if (!itemId.equals(this.itemId)) {
				records.clear();
				this.itemId = itemId;
			}
			if (page != null) {
				records.put(status, page);
			}
		}
		// Returns the fetched page itself, null included, not the list held for the status.
		return page;
	}

	public int loadMore(String itemId, int status, String size) throws HttpException, DataParserException {
		OrderWithdrawMetas base;
		synchronized (this) {
			// Records of another shop count as nothing held, so loadMore restarts from that shop's
			// first page.
			base = itemId.equals(this.itemId) ? records.get(status) : null;
		}
		if (base == null) {
			OrderWithdrawMetas first = loadNew(itemId, status, size);
			return first == null ? 0 : first.size();
		}
		OrderWithdrawMetas page = api.withdrawList(itemId, status, base.getNext(), size);
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			// The page goes into the held list in place and the next marker moves on; the return
			// is this page's count only.
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
			return page.getItems().size();
		}
	}
}
