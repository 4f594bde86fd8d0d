/*
 * getContact and updateContact both go through run, whose update flag picks contactGet or
 * contactUpdate on the user manager. Every call starts its own task. onBegin runs before the work,
 * and handle gets the contact or the caught exception through a two-slot array.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * The contact (name, address, phone) a user puts under his posts: reading it and saving a new
 * one. A null callback is allowed when the caller only wants the contact kept ready.
 */
public class ContactTask {

	final ZhiyueModel zhiyueModel;

	public interface ContactCallback {
		void onBegin();

		void handle(Exception e, Contact contact);
	}

	public ContactTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getContact(ContactCallback callback) {
		// Reading passes three nulls, which the read path never uses.
		run(callback, null, null, null, false);
	}

	public void updateContact(String name, String address, String phone, ContactCallback callback) {
		run(callback, name, address, phone, true);
	}

	private void run(final ContactCallback callback, final String name, final String address, final String phone,
			final boolean update) {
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
					// name, address and phone go to contactUpdate unchanged. handle gets the
					// contact the manager returns, not the arguments.
					Contact contact = update ? zhiyueModel.getUserManager().contactUpdate(name, address, phone)
							: zhiyueModel.getUserManager().contactGet();
					return new Object[] { contact, null };
				} catch (Exception e) {
					return new Object[] { null, e };
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if (callback != null) {
					callback.handle((Exception) result[1], (Contact) result[0]);
				}
			}
		}.execute();
	}
}
