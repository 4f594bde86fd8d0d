package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The style sheet the article pages link to, kept as one local file. Startup refreshes it; when
 * it is missing it is fetched, and genLocalCssFile makes sure a page can always link to it.
 */
public class CssProvider {

	static final String CSS_FILE_NAME = "article.css";

	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public CssProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.zhiyueService = zhiyueService;
		// Persistent, so the sheet survives clearing the cache.
		this.storage = new ContentStorage(systemManagers, "css", true);
	}

	public void storeCss(String css) throws IOException {
		storage.store(CSS_FILE_NAME, css);
	}

	/**
	 * The path is returned even when no sheet is stored yet.
	 */
	public String getCssFileName() {
		return storage.getFile(CSS_FILE_NAME).getAbsolutePath();
	}

	public File queryCssFile() throws HttpException, IOException {
		File file = storage.getFile(CSS_FILE_NAME);
		// Any existing file is returned without fetching, including the empty placeholder. After
		// that, only storeCss replaces it.
		if (file.exists())
			return file;
		String content = zhiyueService.getCssContent();
		if (content != null) {
			try {
				VoCss css = zhiyueService.getMetaParser().toCss(content);
				if (css != null && css.getArticle() != null)
					storeCss(css.getArticle());
			} catch (DataParserException e) {
				// A parse failure throws here, before the placeholder is written.
				throw new IOException("css unreadable", e);
			}
		}
		// A null reply or one without an article still leaves an empty sheet in place.
		genLocalCssFile();
		return file;
	}

	/**
	 * Writes an empty style sheet when none is stored yet, so the pages' link never points to a
	 * missing file. A stored sheet is left as it is.
	 */
	public void genLocalCssFile() throws IOException {
		if (!storage.getFile(CSS_FILE_NAME).exists())
			storeCss("");
	}
}
