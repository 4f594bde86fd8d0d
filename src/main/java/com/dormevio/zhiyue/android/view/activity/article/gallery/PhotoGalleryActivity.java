/*
 * Shows the images of one article in a three-column grid and opens the full gallery at the tapped
 * image. When the activity is recreated, the article atom is restored from saved state as JSON;
 * otherwise it comes from the launching intent. If neither yields an atom, an error notice is
 * shown and no grid adapter is set. A tap flows from GalleryAdapter through createGoto into
 * startArticleGallary, which reuses the incoming intent to launch ArticleGallaryActivity.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class PhotoGalleryActivity extends Activity {
	private CardMetaAtom cardMetaAtom;
	private Intent intent;
	/**
	 * This key holds the JSON copy of the atom in saved state, and it also carries the numeric
	 * ZhiyueBundle id passed to the next screen.
	 */
	protected static final String BOUNDLE_ATOM = "atom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);

		intent = getIntent();

		makeAtom(savedInstanceState, intent);

		if (cardMetaAtom == null) {
			Notice.notice(this, R.string.error_article_data);

		} else {
			TextView titleView = (TextView) findViewById(R.id.header_title);
			titleView.setText(cardMetaAtom.getArticle().getTitle());
			initGrid();
			initBack();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// If serialization throws, the state is saved without the atom.
		try {
			String atom = JsonWriter.writeValue(cardMetaAtom);
			outState.putString(BOUNDLE_ATOM, atom);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}

		super.onSaveInstanceState(outState);
	}

	private void initGrid() {
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setNumColumns(3);
		grid.setAdapter(new GalleryAdapter(createAdapterContext()));
	}

	private void initBack() {
		View viewBack = findViewById(R.id.btn_back);
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Gathers the adapter's dependencies. Cell size comes from GalleryItemSizeCalculater for this
	 * activity, and the image list may be null, which the adapter treats as empty.
	 */
	private GalleryAdapter.AdapterContext createAdapterContext() {
		GalleryAdapter.AdapterContext adapterContext = new GalleryAdapter.AdapterContext();
		adapterContext.imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		adapterContext.inflater = getLayoutInflater();
		adapterContext.imageInfos = getImageInfosFromAtom();
		adapterContext.gotoArticleGallary = createGoto();
		adapterContext.itemSize = GalleryItemSizeCalculater.calculate(this);
		return adapterContext;
	}

	private GalleryAdapter.GotoArticleGallary createGoto() {
		return new GalleryAdapter.GotoArticleGallary() {

			@Override
			public void to(String imgId) {
				startArticleGallary(imgId);
			}

		};
	}

	/**
	 * Retargets the same intent that started this screen, so its original extras travel along with
	 * the new ones. The atom is not serialized here. It is placed in ZhiyueBundle, and only the
	 * returned long id goes under BOUNDLE_ATOM, overwriting the value that key held in the
	 * incoming intent.
	 */
	private void startArticleGallary(String imgId) {
		intent.setClass(this, ArticleGallaryActivity.class);
		intent.putExtra("imageInfoId", imgId);

		long atomId = ZhiyueBundle.getInstance().put(cardMetaAtom);
		intent.putExtra(BOUNDLE_ATOM, atomId);
		startActivity(intent);
	}

	/**
	 * Called only from initGrid, which onCreate reaches only after confirming the atom is
	 * non-null.
	 */
	private List<ImageInfo> getImageInfosFromAtom() {
		return cardMetaAtom.getArticle().getContent().getImageInfos();
	}

	/**
	 * Saved state takes priority over the intent. If the saved JSON cannot be parsed, the intent's
	 * atom is used instead, and the result may still be null.
	 */
	private void makeAtom(Bundle savedInstanceState, Intent intent) {

		if (null != savedInstanceState) {
			String atom = savedInstanceState.getString(BOUNDLE_ATOM);
			try {
				cardMetaAtom = JsonParser.getValue(
						JsonObjectMapper.getObjectMapper(), atom,
						CardMetaAtom.class);
			} catch (DataParserException e) {
				e.printStackTrace();
				cardMetaAtom = ArticleActivityFactory.getInputAtom(intent);
			}
		} else {
			cardMetaAtom = ArticleActivityFactory.getInputAtom(intent);
		}
	}
}
