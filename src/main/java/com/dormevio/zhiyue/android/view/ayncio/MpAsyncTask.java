/*
 * Each public method starts a one-shot background task around one model call, and onBegin runs on
 * the main thread before the work. Task carries the result and the exception in a two-slot array
 * and leaves delivery to a subclass's deliver. This lets one base serve both MpGroupCallback, for
 * group details, and the plain Callback, for ActionMessage results. MpActionTask supplies that
 * delivery for delete, apply and the push switch. Member paging has its own anonymous task because
 * MpMembersCallback is not a Callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Chat group actions off the main thread: the group's details and members, joining, leaving or
 * deleting a chat, and its push switch. Results reach the callbacks on the main thread.
 */
public class MpAsyncTask {

	final ZhiyueModel zhiyueModel;

	public interface Callback {
		void onBegin();

		void handle(Exception e, ActionMessage actionMessage);
	}

	/**
	 * Receives a group's details; the plain ActionMessage result is not used for groups, so
	 * its handler does nothing unless overridden.
	 */
	public static abstract class MpGroupCallback implements Callback {
		/**
		 * The empty body lets a subclass implement only the GroupMeta handler while still being
		 * accepted by Task, which calls onBegin through Callback.
		 */
		@Override
		public void handle(Exception e, ActionMessage actionMessage) {
		}

		public abstract void handle(Exception e, GroupMeta groupMeta);
	}

	public interface MpMembersCallback {
		void onBegin();

		void handle(Exception e, DiscoverUsers discoverUsers);
	}

	public MpAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadGroupMeta(final String groupId, final MpGroupCallback callback) {
		// Task stores the callback as a plain Callback; deliver casts it back, and the cast holds
		// because loadGroupMeta only accepts an MpGroupCallback.
		new Task<GroupMeta>(callback) {
			@Override
			GroupMeta query() throws Exception {
				return zhiyueModel.mpGroup(groupId);
			}

			@Override
			void deliver(Exception e, GroupMeta result) {
				if (callback != null) {
					((MpGroupCallback) callback).handle(e, result);
				}
			}
		}.execute();
	}

	/**
	 * Appends the next page of members to those shown (old); the callback gets null when there
	 * is no further page.
	 */
	public void loadMoreGroupMembers(final String groupId, final DiscoverUsers old, final MpMembersCallback callback) {
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onBegin();
				}
			}

			@Override
			protected Object[] doInBackground(Void... params) {
				try {
					// The shown page, old, is handed to the manager so it can continue from it.
					return new Object[] { zhiyueModel.getMpMembersManager().loadMore(groupId, old), null };
				} catch (Exception e) {
					return new Object[] { null, e };
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if (callback != null) {
					// A null DiscoverUsers with a null exception means there is no further page; a
					// null DiscoverUsers with an exception means the load failed.
					callback.handle((Exception) result[1], (DiscoverUsers) result[0]);
				}
			}
		}.execute();
	}

	public void delete(final String taskId, final String type, Callback callback) {
		new MpActionTask(callback) {
			@Override
			ActionMessage query() throws Exception {
				return zhiyueModel.mpDelete(taskId, type);
			}
		}.execute();
	}

	public void apply(final String groupId, Callback callback) {
		new MpActionTask(callback) {
			@Override
			ActionMessage query() throws Exception {
				return zhiyueModel.mpApply(groupId);
			}
		}.execute();
	}

	public void mpSetPush(final String taskId, final String on, Callback callback) {
		new MpActionTask(callback) {
			@Override
			ActionMessage query() throws Exception {
				return zhiyueModel.mpSetPushUrl(taskId, on);
			}
		}.execute();
	}

	/**
	 * Slot 0 holds the result and slot 1 the exception. deliver is called even when the callback
	 * is null, so every deliver has to check for null itself.
	 */
	abstract class Task<T> extends AsyncTask<Void, Void, Object[]> {
		final Callback callback;

		Task(Callback callback) {
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}

		@Override
		protected Object[] doInBackground(Void... params) {
			try {
				return new Object[] { query(), null };
			} catch (Exception e) {
				return new Object[] { null, e };
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			// Because of erasure this unchecked cast is not checked at runtime; a wrong type fails
			// only where the deliver override uses the value as T.
			deliver((Exception) result[1], (T) result[0]);
		}

		abstract T query() throws Exception;

		abstract void deliver(Exception e, T result);
	}

	/**
	 * Fixes T to ActionMessage and passes the result straight to Callback.handle, so subclasses
	 * supply only query.
	 */
	abstract class MpActionTask extends Task<ActionMessage> {
		MpActionTask(Callback callback) {
			super(callback);
		}

		@Override
		void deliver(Exception e, ActionMessage result) {
			if (callback != null) {
				callback.handle(e, result);
			}
		}
	}
}
