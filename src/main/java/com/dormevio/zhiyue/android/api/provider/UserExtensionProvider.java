/*
 * Serves member cards and coupons by handing ContentProviderTemplateMethod hooks that fetch
 * through ZhiyueService, parse with its meta parser, and store or read the reply text in the
 * "userext" ContentStorage. Member cards use one fixed key. Coupons use one key per status, the
 * same key update writes, so a written-back coupon list takes the place of the cached reply for
 * that status.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The signed-in user's member cards and coupons. The first page of each is cached, coupons per
 * status; a coupon list the screens changed is written back with update.
 */
public class UserExtensionProvider {

	static final String MEMBER_CARDS = "member_cards";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public UserExtensionProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "userext", false);
	}

	static String couponKey(int status) {
		// Status 1 gives "coupons-1"; getMyCouponList and update must use this same key for the
		// write-back to be read.
		return "coupons-" + status;
	}

	public OrderItemMetas getMyMemberCardList(ExcuteType type, final String offset)
			throws HttpException, DataParserException, IOException, NetworkUnusableException {
		// An offset that is neither null nor "0" forces REMOTE_ONLY, whatever type the caller
		// passed.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		return new ContentProviderTemplateMethod<OrderItemMetas>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.myMember(offset, null);
			}

			@Override
			protected OrderItemMetas parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toOrderItemsMetas(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// All member-card pages share MEMBER_CARDS as the key; only getFileType adds the
				// offset.
				storage.store(MEMBER_CARDS, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(MEMBER_CARDS);
			}

			@Override
			protected String getFileType() {
				return MEMBER_CARDS + "-" + offset;
			}
		}.execute(type);
	}

	public CouponItemMetas getMyCouponList(ExcuteType type, final int status, final String offset)
			throws HttpException, DataParserException, IOException, NetworkUnusableException {
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		return new ContentProviderTemplateMethod<CouponItemMetas>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// Status and offset both go to the server, but only status picks the store key.
				return zhiyueService.getCouponMy(status, offset);
			}

			@Override
			protected CouponItemMetas parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toCouponItemMetas(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(couponKey(status), content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(couponKey(status));
			}

			@Override
			protected String getFileType() {
				// The file type is the coupon key plus the offset: status 1 and offset "0" give
				// "coupons-1-0".
				return couponKey(status) + "-" + offset;
			}
		}.execute(type);
	}

	public void update(int status, CouponItemMetas metas) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		String json;
		try {
			json = JsonWriter.writeValue(metas);
		} catch (JsonFormaterException e) {
			// A serialization failure is rethrown as IOException with the original as its cause,
			// so callers handle it with storage errors; nothing is written in that case.
			throw new IOException("coupons cannot be written", e);
		}
		storage.store(couponKey(status), json);
	}
}
