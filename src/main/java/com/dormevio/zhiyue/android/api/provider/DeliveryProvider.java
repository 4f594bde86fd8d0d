/*
 * Loads one shop item's delivery settings through an anonymous ContentProviderTemplateMethod,
 * using the fetch mode the caller chooses, and keeps the raw server JSON in a "delivery" folder
 * under the app cache dir. updateDeliveryMete writes a serialized object under the same entry
 * name, so both paths share one file per item.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * A shop's delivery settings, one entry per shop item. After the shop owner saves new settings
 * the local entry is replaced, so the next local read shows them.
 */
public class DeliveryProvider {

	/**
	 * Log tag for the failed writes in updateDeliveryMete.
	 */
	static final String TAG = "DeliveryProvider";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public DeliveryProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "delivery", false);
	}

	/**
	 * Example: item "88" gives "delivery-88", and a null id gives "delivery-null". Both store
	 * hooks, getFileType and updateDeliveryMete all use this, so they name the same entry.
	 */
	static String key(String itemId) {
		return "delivery-" + itemId;
	}

	public OrderDeliveryMeta getOrderDelivery(ExcuteType type, final String itemId)
			throws HttpException, IOException, DataParserException, NetworkUnusableException {
		return new ContentProviderTemplateMethod<OrderDeliveryMeta>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getOrderDeliveryJson(itemId);
			}

			@Override
			protected OrderDeliveryMeta parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toOrderDeliveryMeta(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(key(itemId), content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(key(itemId));
			}

			@Override
			protected String getFileType() {
				return key(itemId);
			}
		}.execute(type);
	}

	/**
	 * A failed write is only logged; the next remote read brings the entry back.
	 */
	public void updateDeliveryMete(OrderDeliveryMeta orderDeliveryMeta, String itemId) {
		// Errors from the JSON writer and from the store both end in the catch below, so the
		// caller gets no exception either way.
		try {
			storage.store(key(itemId), JsonWriter.writeValue(orderDeliveryMeta));
		} catch (Exception e) {
			Log.d(TAG, "update delivery failed: " + e.getMessage());
		}
	}
}
