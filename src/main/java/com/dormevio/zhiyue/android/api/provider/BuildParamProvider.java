/*
 * Keeps build parameters and app resources in one ContentStorage, under keys built by
 * buildParamKey and appResKey. store and storeAppRes serialize objects already in memory with
 * JsonWriter, and they log and swallow write errors. load and loadAppResource read through
 * ContentProviderTemplateMethod, which fetches, parses and stores raw server text. Both paths
 * write the same keys, so a stored entry must parse with the MetaParser methods whether JsonWriter
 * or the server produced it.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * An app's build parameters and resources, one entry per app id. They come with startup and are
 * kept with it, so the next start can lay out its screens before the server answers.
 */
public class BuildParamProvider {

	/**
	 * Log tag for the swallowed write failures.
	 */
	static final String TAG = "BuildParamProvider";

	private final SystemManagers systemManagers;
	private final UserSettings userSettings;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public BuildParamProvider(SystemManagers systemManagers, UserSettings userSettings,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.userSettings = userSettings;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "buildparam", true);
	}

	/**
	 * For example, app id 42 gives buildparam-42. The two prefixes keep the two kinds of entry
	 * apart in the shared store.
	 */
	static String buildParamKey(String appId) {
		return "buildparam-" + appId;
	}

	static String appResKey(String appId) {
		return "appres-" + appId;
	}

	/**
	 * Stores under the parameters' own app id. A write failure is only logged: the parameters in
	 * memory stay valid, they are just not there for the next start.
	 */
	public void store(BuildParam buildParam) throws JsonFormaterException {
		// Serializing happens outside the try, so a JsonFormaterException reaches the caller and
		// nothing is written.
		String json = JsonWriter.writeValue(buildParam);
		try {
			// Concatenating with "" turns whatever getId returns into text. An id of 42 gives the
			// key buildparam-42, and a null id gives buildparam-null.
			storage.store(buildParamKey("" + buildParam.getId()), json);
		} catch (IOException e) {
			Log.d(TAG, "store build param failed: " + e.getMessage());
		}
	}

	/**
	 * Unlike store, the key comes from the caller's appId and not from the resource object.
	 */
	public void storeAppRes(String appId, AppResourceBvo appResourceBvo) throws JsonFormaterException {
		String json = JsonWriter.writeValue(appResourceBvo);
		try {
			storage.store(appResKey(appId), json);
		} catch (IOException e) {
			Log.d(TAG, "store app resource failed: " + e.getMessage());
		}
	}

	/**
	 * appId picks both the server request and the storage key, so entries for different apps never
	 * overwrite each other.
	 */
	public BuildParam load(ExcuteType type, final String appId) throws DataParserException,
			NetworkUnusableException, IOException, HttpException {
		return new ContentProviderTemplateMethod<BuildParam>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getBuildParam(appId);
			}

			@Override
			protected BuildParam parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toBuildParam(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(buildParamKey(appId), content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(buildParamKey(appId));
			}

			@Override
			protected String getFileType() {
				return buildParamKey(appId);
			}
		}.execute(type);
	}

	public AppResourceBvo loadAppResource(ExcuteType type, final String appId)
			throws DataParserException, NetworkUnusableException, IOException, HttpException {
		return new ContentProviderTemplateMethod<AppResourceBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// The server call takes no appId; only the storage key depends on it. The reply is
				// therefore filed under whichever appId the caller passed.
				return zhiyueService.getAppRes();
			}

			@Override
			protected AppResourceBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toAppRes(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(appResKey(appId), content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(appResKey(appId));
			}

			@Override
			protected String getFileType() {
				return appResKey(appId);
			}
		}.execute(type);
	}
}
