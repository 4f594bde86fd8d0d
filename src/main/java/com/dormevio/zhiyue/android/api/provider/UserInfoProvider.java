/*
 * Serves the signed-in user, other users and contacts by handing ContentProviderTemplateMethod
 * hooks that fetch through ZhiyueService, parse with its meta parser and store the reply text. The
 * signed-in user lives in its own "userme" ContentStorage under one key. Other users and contacts
 * share the "users" store, keyed per user id. Direct store methods write the same keys the read
 * hooks use, so a written object is what the next store read parses.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The signed-in user ("me"), other users' profiles and users' contacts. "Me" is kept with the
 * startup data, so the app knows who is signed in before the server answers; the api writes it
 * back after every change the server accepted.
 */
public class UserInfoProvider {

	static final String TAG = "UserInfoProvider";
	static final String USER_ME = "user_me";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage meStorage;
	private final ContentStorage userStorage;

	public UserInfoProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.meStorage = new ContentStorage(systemManagers, "userme", true);
		this.userStorage = new ContentStorage(systemManagers, "users", false);
	}

	/**
	 * userKey("7") gives "user-7" and contactKey("7") gives "contact-7", so a user and a contact
	 * can sit in the same store without colliding.
	 */
	static String userKey(String userId) {
		return "user-" + userId;
	}

	static String contactKey(String userId) {
		return "contact-" + userId;
	}

	/**
	 * A write failure is only logged; the user in memory is still right, and the next startup
	 * stores it again.
	 */
	public void storeUserInfo(String json) {
		try {
			meStorage.store(USER_ME, json);
		} catch (IOException e) {
			Log.d(TAG, "store user failed: " + e.getMessage());
		}
	}

	public void storeUserInfo(VoUserMe me) throws JsonFormaterException {
		// Serialization runs before the store call, so a JsonFormaterException reaches the caller,
		// while write errors are only logged by the String overload.
		storeUserInfo(JsonWriter.writeValue(me));
	}

	public VoUserMe getUserMe(ExcuteType type) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<VoUserMe>(systemManagers) {
			// The service parses the reply itself; the parsed user is kept beside its text.
			MetaWithContent<VoUserMe> fetched;

			@Override
			protected String getContentFromInternet() throws HttpException {
				try {
					// The service returns the parsed user together with its raw text. A parse
					// failure there is rethrown as HttpException, the only checked type this hook
					// may throw, keeping the cause.
					fetched = zhiyueService.userMeWithContent();
				} catch (DataParserException e) {
					throw new HttpException("user unreadable", e);
				}
				return fetched.getContent();
			}

			@Override
			protected VoUserMe parseContent(String content) throws DataParserException {
				// Here == compares references: only the very string the fetch returned reuses the
				// parsed user and skips a second parse. Any other string, such as text read from
				// the store, is parsed here.
				if (fetched != null && fetched.getContent() == content)
					return fetched.getMeta();
				return zhiyueService.getMetaParser().toUserMe(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// This is the same key storeUserInfo writes, so either path replaces the one
				// stored user.
				meStorage.store(USER_ME, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return meStorage.read(USER_ME);
			}

			@Override
			protected String getFileType() {
				return USER_ME;
			}
		}.execute(type);
	}

	public VoUserMe getUser(final String userId, ExcuteType type) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<VoUserMe>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userInfo(userId);
			}

			@Override
			protected VoUserMe parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toUserMe(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Each user id gets its own entry in the shared "users" store.
				userStorage.store(userKey(userId), content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userStorage.read(userKey(userId));
			}

			@Override
			protected String getFileType() {
				return userKey(userId);
			}
		}.execute(type);
	}

	public Contact getContact(final String userId, ExcuteType type) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		return new ContentProviderTemplateMethod<Contact>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.contactGetRaw();
			}

			@Override
			protected Contact parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toContact(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Keyed by the userId argument, the same key storeContact derives from the
				// contact's own user id.
				userStorage.store(contactKey(userId), content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userStorage.read(contactKey(userId));
			}

			@Override
			protected String getFileType() {
				return contactKey(userId);
			}
		}.execute(type);
	}

	public void storeContact(Contact contact) throws IOException, JsonFormaterException {
		// The key comes from the contact's getUserId, so a null id gives the key "contact-null". A
		// JsonWriter failure throws before anything is written.
		userStorage.store(contactKey(contact.getUserId()), JsonWriter.writeValue(contact));
	}
}
