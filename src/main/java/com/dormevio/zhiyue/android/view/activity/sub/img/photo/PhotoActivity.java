/*
 * Lets the user tick images from one album and hands the selection back to the calling screen. The
 * selected and album lists arrive as ZhiyueBundle handles in the start intent and are passed to
 * PhotoDataController, and the selection goes back the same way in the result intent: RESULT_OK
 * when the screen finishes normally or through the back button, JUMP when the header's OK button
 * is pressed. The ShowPreviewCallback given to the controller calls buildFooter, which redraws the
 * footer strip of chosen images.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.sub.img.com.ImgListComponent;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends ZhiyueActivity {

	/**
	 * Selection limit used when the starting intent carries no needMax extra.
	 */
	private static final int DEFAULT_MAX_SIZE = 9;

	private static final String ALBUM_IMAGES = "albumImages";

	public static final String SELECTED_IMAGES = "selectedImage";

	private static final String NEEDMAX = "needMax";
	
	private static final String NEEDMINHEIGHT = "needMinHeight";
	private static final String NEEDMINWIDTH = "needMinWidth";

	private static final String ALBUM_NAME = "albumName";

	/**
	 * Result code set by toArticlePage, distinct from RESULT_OK, so the caller can tell the OK
	 * button from a plain close.
	 */
	public static final int JUMP = 100;

	// 相册中的全部图片
	private List<ImageDraftImpl> albumImages;

	// 传进来的已选图片
	private List<ImageDraftImpl> selectedImages;

	private PhotoDataController dataController;

	private PhotoHeaderController headerController;
	
	ImgListComponent imgListComponent;

	/**
	 * The lists do not travel in the intent: each is stored in ZhiyueBundle and only the returned
	 * long handle is put as an extra, which onCreate resolves with peek.
	 */
	public static void startForResult(Activity context, int needMax, int imgMinHeight, int imgMinWidth, List<ImageDraftImpl> image,
			int requestCode, ArrayList<ImageDraftImpl> allImgs,
			String albumName) {
		Intent intent = new Intent(context, PhotoActivity.class);
		long id = ZhiyueBundle.getInstance().put(image);
		intent.putExtra(SELECTED_IMAGES, id);
		intent.putExtra(NEEDMAX, needMax);
		intent.putExtra(NEEDMINHEIGHT, imgMinHeight);
		intent.putExtra(NEEDMINWIDTH, imgMinWidth);
		id = ZhiyueBundle.getInstance().put(allImgs);
		intent.putExtra(ALBUM_IMAGES, id);
		intent.putExtra(ALBUM_NAME, albumName);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);

		Intent intent = getIntent();
		// A missing extra yields handle 0.
		long id = intent.getLongExtra(SELECTED_IMAGES, 0);
		selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance()
				.peek(id);

		id = intent.getLongExtra(ALBUM_IMAGES, 0);
		albumImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance()
				.peek(id);

		ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();

		int imgMaxSize = intent.getIntExtra(NEEDMAX, DEFAULT_MAX_SIZE);
		int imgMinHeight = intent.getIntExtra(NEEDMINHEIGHT, 0);
		int imgMinWidth = intent.getIntExtra(NEEDMINWIDTH, 0);
		dataController = new PhotoDataController(this, imageFetcher,
				albumImages, selectedImages, imgMaxSize,
				new PhotoAdapter.ShowPreviewCallback() {

					@Override
					public void onShow(boolean add) {
						buildFooter();
					}
				}, imgMinHeight, imgMinWidth);

		PhotoHeaderController.Jumper jumper = createToArticlePage();
		headerController = new PhotoHeaderController(this,
				intent.getStringExtra(ALBUM_NAME), jumper);
		
		// The counter shows the selected count against the album size, for example 3 of 40, and is
		// hidden when nothing is selected.
		if (selectedImages != null&&selectedImages.size()>0) {
			((TextView) findViewById(R.id.count_seleted))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.count_seleted))
					.setText(String.format(getString(R.string.text_char_count_hint),""+selectedImages.size(),albumImages.size()));
		} else {
			((TextView) findViewById(R.id.count_seleted))
					.setVisibility(View.GONE);
		}
		
		// getMax falls back to 1 when needMax is absent, while imgMaxSize above falls back to 9;
		// here the value only sizes the strip's bitmap cache.
		int max = PhotoActivity.getMax(getIntent());
		
		// Built before the first buildFooter call, which needs it; it gets its own scoped fetcher,
		// separate from the one given to the controller.
		imgListComponent = new ImgListComponent(this,
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				max);
		buildFooter();
		
		findViewById(R.id.btn_preview_select_imgs).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The preview pager opens at position 0 over the current selection.
				PagerImagesDialog.createDialog(getActivity(), getLayoutInflater(), selectedImages,
						0, null);
				NBSEventTraceEngine.onClickEventExit();
			}

		});
		
	}

	/**
	 * Overriding finish routes every normal close, including the header's back button, through
	 * toAlbum so the selection is returned with it.
	 */
	@Override
	public void finish() {
		toAlbum();
	}

	private void toAlbum() {
		Intent intent = new Intent();
		long id = ZhiyueBundle.getInstance().put(selectedImages);
		intent.putExtra(SELECTED_IMAGES, id);
		setResult(Activity.RESULT_OK, intent);
		// super.finish is required here because this class's own finish would call toAlbum again.
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataController.recycle();
	}

	private void toArticlePage() {
		Intent intent = new Intent();
		long id = ZhiyueBundle.getInstance().put(selectedImages);
		intent.putExtra(SELECTED_IMAGES, id);
		// Same as toAlbum but with the JUMP result code; super.finish bypasses the toAlbum
		// override.
		setResult(JUMP, intent);
		super.finish();
	}

	private PhotoHeaderController.Jumper createToArticlePage() {
		return new PhotoHeaderController.Jumper() {
			@Override
			public void to() {
				PhotoActivity.this.toArticlePage();
			}
		};
	}
	
	private void buildFooter(){
		// With no selection the footer is hidden and its existing tiles are left in place.
		if(selectedImages==null||selectedImages.size()==0){
			imgListComponent.hide();
			return;
		}
		imgListComponent.show();
		// The tiles are rebuilt from the selection, so earlier ones are removed first.
		imgListComponent.deleteAll();
		
		// Tiles are added in selection order, so the strip numbering follows selectedImages.
		for(ImageDraftImpl selectImage:selectedImages){
			imgListComponent.addView(selectImage);
		}
	}
	
	public static int getMax(Intent intent) {
		return intent
				.getIntExtra(PhotoActivity.NEEDMAX, 1);
	}
}
