/*
 * Keeps the score rules and the app's pay methods in an "ext" folder under the app cache dir. The
 * store methods write a list handed in by the caller as JSON. The getters run an anonymous
 * ContentProviderTemplateMethod with the caller's ExcuteType; it fetches from ZhiyueService,
 * parses with the service's meta parser, and reads or writes the same entry. So a list stored here
 * is what readContentFromStore hands back to its getter for parsing.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * App-wide extras that come with startup: the score rules and the pay methods.
 */
public class ExtProvider {

	/**
	 * Names of the two entries; each is shared by a store method, the hooks of its getter, and
	 * getFileType.
	 */
	static final String SCORE_RULES = "score_rules";
	static final String APP_PAY = "app_pay";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public ExtProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "ext", false);
	}

	/**
	 * Replaces the whole entry, so an entry holds one list and never a merge of old and new items.
	 */
	public void storeScoreRules(List<ScoreRuleItem> scoreRules) throws JsonFormaterException, IOException {
		storage.store(SCORE_RULES, JsonWriter.writeValue(scoreRules));
	}

	public void storeAppPay(List<AppPayItem> pays) throws JsonFormaterException, IOException {
		storage.store(APP_PAY, JsonWriter.writeValue(pays));
	}

	/**
	 * No paging: the caller's mode goes to execute unchanged and the entry name is fixed.
	 */
	public List<ScoreRuleItem> getScoreRules(ExcuteType type) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<List<ScoreRuleItem>>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getScoreRules();
			}

			@Override
			protected List<ScoreRuleItem> parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toScoreRules(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(SCORE_RULES, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(SCORE_RULES);
			}

			@Override
			protected String getFileType() {
				return SCORE_RULES;
			}
		}.execute(type);
	}

	/**
	 * Same shape as getScoreRules, using the app_pay entry and the pay parser.
	 */
	public List<AppPayItem> getAppPay(ExcuteType type) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<List<AppPayItem>>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.appPay();
			}

			@Override
			protected List<AppPayItem> parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toAppPay(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(APP_PAY, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(APP_PAY);
			}

			@Override
			protected String getFileType() {
				return APP_PAY;
			}
		}.execute(type);
	}
}
