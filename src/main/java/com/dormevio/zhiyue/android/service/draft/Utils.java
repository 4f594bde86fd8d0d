package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for storing drafts.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * The drafts as a JSON list; a null list is written as an empty one.
	 */
	public static String getJson(List<Draft> drafts) throws IOException {
		try {
			return JsonWriter.writeValue(drafts == null ? new ArrayList<Draft>(0) : drafts);
		} catch (JsonFormaterException e) {
			throw new IOException("drafts cannot be written", e);
		}
	}
}
