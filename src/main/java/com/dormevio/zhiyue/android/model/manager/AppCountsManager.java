/*
 * Keeps one user's notification counts (AppCounts), a map of clips flagged as modified and a
 * level-up flag, caching them in memory and saving each through UserSettings under the user's id,
 * the first two as JSON. reloadAppCounts fetches fresh counts from the API and hands them to
 * setNewAppCounts, which compares them with the previous counts to record changed clips and spot a
 * level increase before saving. When a different user id arrives, onUserChanged swaps all three
 * pieces of state to that user's stored values. A read-write lock guards the counts and clip map;
 * getAppCounts reads under the read lock and, if nothing is cached, releases it and loads under
 * the write lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.model.meta.personal.UserGradeShareMeta;
import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class AppCountsManager {

	final ZhiyueApi api;
	final UserSettings userSettings;

	/**
	 * The read lock is held while counts are serialized; the write lock is held while counts are
	 * replaced, the time map is edited or the clip map changes.
	 */
	ReentrantReadWriteLock rwAppCountLocker = new ReentrantReadWriteLock();
	String userId;
	AppCounts appCounts;
	/**
	 * Clip id to the value produced by AppCounts.clipModified; the constructor and onUserChanged
	 * replace a null result with an empty map, so it is never null.
	 */
	Map<String, String> modifiedClips;
	boolean isUserLevelUp = false;
	UserGradeShareMeta userGradeShareMeta;

	/**
	 * Loads the stored clip map and level-up flag for the current user but leaves appCounts null;
	 * getAppCounts or setNewAppCounts fill it in later.
	 */
	public AppCountsManager(ZhiyueApi api, UserSettings userSettings) {
		this.api = api;
		this.userSettings = userSettings;
		userId = userSettings.getUserId();
		modifiedClips = getStoredModifiedClips(userId);
		if (null == modifiedClips) {
			modifiedClips = new HashMap<String, String>();
		}
		isUserLevelUp = getStoredUserLevelUp(userId);
	}

	public void reset(String userId) {

		// Blank ids and the already active user are ignored, so stored state is reloaded only when
		// a different, non-blank user appears.
		if (StringUtils.isNotBlank(userId) && !userId.equals(this.userId))
			onUserChanged(userId);
	}

	private void onUserChanged(String userId) {

		// All fields are swapped under the write lock so readers never see one user's counts with
		// another user's clips; userId is assigned last.
		rwAppCountLocker.writeLock().lock();

		appCounts = getStoredAppCounts(userId);
		modifiedClips = getStoredModifiedClips(userId);
		if (null == modifiedClips) {
			modifiedClips = new HashMap<String, String>();
		}
		isUserLevelUp = getStoredUserLevelUp(userId);

		this.userId = userId;

		rwAppCountLocker.writeLock().unlock();
	}

	/* Abstract logic that manipulate the app counts */

	public void removeContriLabel(String userId) {

		// Zeroes the comment, reply and star counts of the contribution section and saves the
		// whole counts object.
		if (appCounts != null) {

			MyFeedback contrib = appCounts.getContrib();
			contrib.setComment(0);
			contrib.setReply(0);
			contrib.setStar(0);

			storeAppCounts(userId);
		}
	}

	public void removeUserCenterComment(String userId) {

		if (appCounts != null) {

			UserMessageCount user = appCounts.getUser();
			// Saves only when the count is positive, so clearing an already zero badge causes no
			// write; the next three methods follow the same pattern.
			if (user != null && user.getComments() > 0) {

				user.setComments(0);
				storeAppCounts(userId);
			}
		}
	}

	public void removeUserCenterService(String userId) {

		if (appCounts != null) {

			UserMessageCount user = appCounts.getUser();
			if (user != null && user.getMyService() > 0) {

				user.setMyService(0);
				storeAppCounts(userId);
			}
		}
	}
	public void removeUserCenterMessage(String userId) {

		if (appCounts != null) {

			UserMessageCount user = appCounts.getUser();
			if (user != null && user.getMessages() > 0) {

				user.setMessages(0);
				storeAppCounts(userId);
			}
		}
	}
	public void removeUserCenterMsg(String userId) {

		if (appCounts != null) {

			UserMessageCount user = appCounts.getUser();
			if (user != null && user.getMsg() > 0) {

				user.setMsg(0);
				storeAppCounts(userId);
			}
		}
	}

	/**
	 * Unlike the remove methods, this stores the given value whenever a user section exists, even
	 * if it is unchanged.
	 */
	public void setUserCenterShops(int newValue, String userId) {

		if (appCounts != null) {

			UserMessageCount user = appCounts.getUser();
			if (user != null) {

				user.setShops(newValue);
				storeAppCounts(userId);
			}
		}
	}

	public void setUserCenterOrders(int newValue, String userId) {

		if (appCounts != null) {

			UserMessageCount user = appCounts.getUser();
			if (user != null) {

				user.setOrders(newValue);
				storeAppCounts(userId);
			}
		}
	}

	public void removeTask(String userId, String taskId) {

		// A blank task id or missing counts do nothing; otherwise the task entry is dropped and
		// counts are saved.
		if (appCounts != null && StringUtils.isNotBlank(taskId)) {

			Map<String, Integer> taskMap = appCounts.getTasks();
			if (taskMap != null) {
				taskMap.remove(taskId);
				storeAppCounts(userId);
			}
		}
	}

	public void storeAppCounts(String userId) {

		try {

			// The read lock keeps a writer from replacing or editing the counts mid-serialization;
			// a formatting failure is only logged and the previously stored JSON stays.
			rwAppCountLocker.readLock().lock();
			String json = JsonWriter.writeValue(appCounts);
			userSettings.setAppCount(userId, json);

		} catch (JsonFormaterException e) {

			e.printStackTrace();

		} finally {

			rwAppCountLocker.readLock().unlock();
		}

	}

	public AppCounts reloadAppCounts(String userId) throws HttpException, DataParserException {

		// fetch counts newer than the last known chatting time
		long chattingTime = userSettings.getLastChattingTime();
		// The last chatting time is sent as a decimal string, e.g. 1500 becomes "1500";
		// setNewAppCounts later saves the time from the response's mp info for the next reload.
		AppCounts appCounts = api.getAppCounts(chattingTime + "");
		// A null response leaves cached and stored counts untouched, and the null is still
		// returned.
		if (appCounts != null)
			setNewAppCounts(userId, appCounts);

		return appCounts;
	}

	/* Modified Clips stuffes */

	public boolean isClipModified(String clipId) {
		return modifiedClips.containsKey(clipId);
	}

	public void clearModifiedClip(String userId, String clipId) {

		try {
			rwAppCountLocker.writeLock().lock();

			modifiedClips.remove(clipId);
			storeModifiedClips(userId);

		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	/**
	 * Returns 0 when there are no counts, no time map, no entry for the clip, or a value that does
	 * not parse; a missing entry makes parseLong throw, which is swallowed.
	 */
	public long getOldClipUpdateTime(String clipId) {
		long clipUpdateTime = 0;

		if (appCounts != null && appCounts.getTime() != null) {
			String time = appCounts.getTime().get(clipId);
			try {
				clipUpdateTime = Long.parseLong(time);
			} catch (Exception e) {
			}
		}

		return clipUpdateTime;
	}

	public void updateClipTime(String userId, String clipId, String time) {

		// The check uses !=, which compares String references, so a write happens unless the very
		// same String object is already mapped.
		if (appCounts != null && appCounts.getTime() != null && appCounts.getTime().get(clipId) != time) {
			try {
				rwAppCountLocker.writeLock().lock();

				appCounts.getTime().put(clipId, time);
				String json;
				try {

					json = JsonWriter.writeValue(appCounts);
					userSettings.setAppCount(userId, json);

				} catch (JsonFormaterException e) {

					e.printStackTrace();
				}
			} finally {
				rwAppCountLocker.writeLock().unlock();
			}
		}
	}

	public void resetNewAppCounts(final String userId, final AppCounts appCounts) {

		setNewAppCounts(userId, appCounts);

	}

	/**
	 * Order matters: switch user first (which loads that user's stored counts), then under the
	 * write lock pick a baseline, replace the counts, diff clips, check the level, save, and
	 * record the chatting time.
	 */
	private void setNewAppCounts(final String userId, final AppCounts appCounts) {

		if (!userId.equals(this.userId))
			onUserChanged(userId);

		try {
			rwAppCountLocker.writeLock().lock();

			AppCounts oldAppCounts;

			// With nothing in memory the stored copy serves as the baseline, so changes are still
			// detected after a fresh start.
			if (this.appCounts == null) {
				oldAppCounts = getStoredAppCounts(userId);
			} else {
				oldAppCounts = this.appCounts;
			}

			this.appCounts = appCounts;

			// Without any baseline, no clips are flagged and no level-up can be detected.
			if (oldAppCounts != null) {

				Map<String, String> newModifiedClip = this.appCounts.clipModified(oldAppCounts);
				if (newModifiedClip != null && newModifiedClip.size() > 0) {

					megerModifiedClip(userId, newModifiedClip, appCounts);

				}

				// user level increased: fetch the share info and mark the level-up
				if (null != appCounts.getUser() && null != oldAppCounts.getUser()
						&& oldAppCounts.getUser().getLevel() > 0
						&& appCounts.getUser().getLevel() > oldAppCounts.getUser().getLevel()) {
					// Only a rise from a known positive level triggers this, e.g. 3 to 4 does but
					// 0 to 4 does not; the flag is set in the background only after the share info
					// is fetched.
					new GenericAsyncTask<UserGradeShareMeta>() {
						@Override
						protected void query(GenericAsyncTask<UserGradeShareMeta>.Result result) throws Exception {
							userGradeShareMeta = api.getUserGradeShareInfo();
							setUserLevelUp(true);
						}

					}.setCallback(null).execute();
				}
			}

			String json;
			try {

				json = JsonWriter.writeValue(appCounts);
				userSettings.setAppCount(userId, json);

			} catch (JsonFormaterException e) {

				e.printStackTrace();
			}

			// Saving this time makes the next reloadAppCounts ask only for data newer than these
			// counts.
			AppCounts.ChattingInfo chattingInfo = this.appCounts.getMp();
			if (chattingInfo != null) {
				userSettings.setLastChattingTime(chattingInfo.getTime());
			}
		} finally {
			rwAppCountLocker.writeLock().unlock();
		}
	}

	public AppCounts getAppCounts(String userId) {
		// try the read lock first, load from storage under the write lock only if needed
		try {

			rwAppCountLocker.readLock().lock();

			if (appCounts != null)
				return appCounts;

		} finally {

			rwAppCountLocker.readLock().unlock();
		}

		try {

			rwAppCountLocker.writeLock().lock();

			// Checked again because another thread may have loaded the counts between releasing
			// the read lock and taking the write lock.
			if (appCounts == null)
				appCounts = getStoredAppCounts(userId);
			return appCounts;

		} finally {

			rwAppCountLocker.writeLock().unlock();
		}

	}

	/**
	 * New entries overwrite existing ones with the same key, then clips no longer in the counts
	 * are pruned before the map is saved.
	 */
	private void megerModifiedClip(String userId, Map<String, String> newModifiedClip, AppCounts appCounts) {

		Set<Entry<String, String>> entries = newModifiedClip.entrySet();
		for (Entry<String, String> entry : entries) {
			modifiedClips.put(entry.getKey(), entry.getValue());
		}

		filterModifiedList(appCounts);
		storeModifiedClips(userId);
	}

	/**
	 * Drops modified clips whose id is absent from the counts' time map, e.g. clips {a, b} with
	 * times {a, c} leave {a}; a null time map leaves the clips unchanged. It synchronizes on this
	 * object, not on the read-write lock.
	 */
	public synchronized void filterModifiedList(AppCounts appCounts) {
		Map<String, String> time = appCounts.getTime();

		if (null != time && null != modifiedClips) {
			Iterator<Entry<String, String>> iter = modifiedClips.entrySet().iterator();

			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String modifiedKey = entry.getKey();
				if (!time.containsKey(modifiedKey)) {
					iter.remove();
				}
			}
		}
	}

	private void storeModifiedClips(String userId) {

		// Wrapped so the JSON has a modifiedClips field that getStoredModifiedClips parses back
		// into ModifiedClips.
		ModifiedClips modifiedClips = new ModifiedClips();
		modifiedClips.modifiedClips = this.modifiedClips;

		String json;
		try {

			json = JsonWriter.writeValue(modifiedClips);
			userSettings.setModifiedClips(userId, json);

		} catch (JsonFormaterException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns null for blank storage, a parse failure or a null parse result; callers substitute
	 * an empty map.
	 */
	private Map<String, String> getStoredModifiedClips(String userId) {

		String modifiedClipsStr = userSettings.getModifiedClips(userId);
		if (StringUtils.isNotBlank(modifiedClipsStr)) {

			try {

				ModifiedClips modifiedClips = JsonParser.getValueEx(modifiedClipsStr, ModifiedClips.class);
				return modifiedClips != null ? modifiedClips.getModifiedClips() : null;

			} catch (DataParserException e) {

				e.printStackTrace();
			}
		}

		return null;
	}

	private void storeUserLevelUp(String userId) {
		userSettings.setUserLevelUp(userId, isUserLevelUp);
	}

	private boolean getStoredUserLevelUp(String userId) {
		return userSettings.getUserLevelUp(userId);
	}

	public boolean isUserLevelUp() {
		return isUserLevelUp;
	}

	/**
	 * Saved under the current userId, so a flag set by the background task belongs to whichever
	 * user is active when it finishes.
	 */
	public void setUserLevelUp(boolean isUserLevelUp) {
		this.isUserLevelUp = isUserLevelUp;
		storeUserLevelUp(userId);
	}

	/**
	 * Returns null when nothing is stored or the JSON fails to parse, which callers treat as no
	 * previous counts.
	 */
	private AppCounts getStoredAppCounts(String userId) {

		String appCountsStr = userSettings.getAppCount(userId);
		if (StringUtils.isNotBlank(appCountsStr)) {

			try {

				return JsonParser.getValueEx(appCountsStr, AppCounts.class);

			} catch (DataParserException e) {

				e.printStackTrace();
			}
		}

		return null;
	}

	public UserGradeShareMeta getUserGradeShareMeta() {
		return userGradeShareMeta;
	}

	public void setUserGradeShareMeta(UserGradeShareMeta userGradeShareMeta) {
		this.userGradeShareMeta = userGradeShareMeta;
	}

	/* utility classes */

	public static class ModifiedClips {

		/**
		 * Single field serialized and parsed as the JSON form of the modified-clip map.
		 */
		Map<String, String> modifiedClips;

		public Map<String, String> getModifiedClips() {
			return modifiedClips;
		}
	}
}
