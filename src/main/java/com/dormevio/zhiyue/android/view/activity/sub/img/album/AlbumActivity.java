/*
 * Album picker screen that shares its selected-image list with the caller through ZhiyueBundle ids
 * instead of intent extras. startForResult copies the caller's list, stores it in the bundle and
 * puts the id into the intent along with the limits. onCreate peeks at the list again and shares
 * it with the header, data controller and preview handlers. The photo screen reports back with a
 * new bundle id in onActivityResult, and the field is replaced with that list. Finishing through
 * the jumper stores the current list and returns its id with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.com.ImgListComponent;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.BaseImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends FrameActivityBase {

    private static final String NEEDMINWIDTH = "needMinWidth";
    private static final String NEEDMINHEIGHT = "needMinHeight";
    private static final String NEEDMAX = "needMax";
    public static final String IMAGES = "image";

    /**
     * Only the initial capacity of a new empty selection list.
     */
    private static final int NEED_SIZE = 9;
    /**
     * Request code passed to the data controller; photo-screen results come back to
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 2;

    private AlbumHeaderController headerController;
    private List<ImageDraftImpl> selectedImages;
    private ImgListComponent imgListComponent;
    private AlbumDataController dataController;

    /**
     * Tapping a footer thumbnail opens the pager dialog at that image's place in the selection.
     */
    private final ImgClicker clicker = new ImgClicker() {
        @Override
        public void click(View v) {

            BaseImgHolder item = (BaseImgHolder) v.getTag();

            PagerImagesDialog.createDialog(getActivity(), getLayoutInflater(), selectedImages,
                    findPos(item.getSrc()), null);
        }

        private int findPos(ImageDraftImpl cur) {
            // indexOf gives -1 when the image is missing, and that is clamped to 0. A match at
            // index 0 also stays 0.
            int pos = selectedImages.indexOf(cur);
            if (pos <= 0) {
                pos = 0;
            }
            return pos;
        }
    };
    /**
     * Reads the field when it runs, so it returns whichever list onActivityResult stored last.
     */
    private final AlbumHeaderController.Jumper jumper = new AlbumHeaderController.Jumper() {
        @Override
        public void to() {
            Intent intent = new Intent();
            long id = ZhiyueBundle.getInstance().put(selectedImages);
            intent.putExtra(IMAGES, id);
            setResult(RESULT_OK, intent);
            AlbumActivity.this.finish();
        }
    };

    public static void startForResult(Activity context, int needMax, List<ImageDraftImpl> image,
            int requestCode) {
        // Uses 0 for both minimum height and minimum width.
        startForResult(context, needMax, 0, 0, image, requestCode);
    }

    public static void startForResult(Activity context, int needMax, int imgMinHeight,
            int imgMinWidth, List<ImageDraftImpl> image, int requestCode) {
        Intent intent = new Intent(context, AlbumActivity.class);

        // The picker works on a copy, so the caller's list does not change until a result is
        // delivered; image must be non-null.
        List<ImageDraftImpl> newImages = new ArrayList<>(image);

        long id = ZhiyueBundle.getInstance().put(newImages);

        intent.putExtra(IMAGES, id);
        intent.putExtra(NEEDMAX, needMax);
        intent.putExtra(NEEDMINHEIGHT, imgMinHeight);
        intent.putExtra(NEEDMINWIDTH, imgMinWidth);
        context.startActivityForResult(intent, requestCode);
    }

    public static int getMax(Intent intent) {
        // The limit is 1 when the extra is missing.
        return intent.getIntExtra(NEEDMAX, 1);
    }

    public static int getMinHeight(Intent intent) {
        return intent.getIntExtra(NEEDMINHEIGHT, 0);
    }

    public static int getMinWidth(Intent intent) {
        return intent.getIntExtra(NEEDMINWIDTH, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);

        // Must run before the controllers are built, because it makes sure selectedImages is
        // non-null before they receive it.
        initData();

        /* 构建header */
        headerController = new AlbumHeaderController(this, selectedImages, jumper);
        int needMax = getMax(getIntent());

        int needMinHeight = getMinHeight(getIntent());
        int needMinWidth = getMinWidth(getIntent());

        dataController = new AlbumDataController(this, selectedImages, REQUEST_CODE, needMax,
                needMinHeight, needMinWidth);

        imgListComponent = new ImgListComponent(this,
                ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), needMax);
        imgListComponent.addClicker(clicker);

        buildFooter();

        findViewById(R.id.btn_preview_select_imgs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagerImagesDialog.createDialog(getActivity(), getLayoutInflater(), selectedImages,
                        0, null);
            }
        });

        // Shows the count label only when something is selected; buildFooter repeats this after
        // each photo-screen result.
        if (selectedImages != null && selectedImages.size() > 0) {
            ((TextView) this.findViewById(R.id.count_seleted)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.count_seleted)).setText(String.format(
                    getString(R.string.count_show), "" + selectedImages.size()));
        } else {
            ((TextView) this.findViewById(R.id.count_seleted)).setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            // The photo screen returns the list's bundle id under "selectedImage".
            long id = data.getLongExtra("selectedImage", 0);

            selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);

            // PhotoActivity.JUMP finishes this screen at once with the new list; any other result
            // only refreshes the footer.
            if (resultCode == PhotoActivity.JUMP) {
                jumper.to();
            } else {
                buildFooter();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the footer's images and stops the data controller's task before the activity is
        // torn down.
        imgListComponent.recycle();
        dataController.cancelTask();
        super.onDestroy();
    }

    /* 初始化数据,从intent中获取参数 */
    @SuppressWarnings("unchecked")
    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing id gives the default, and a null peek result is replaced below with an
            // empty list.
            long id = intent.getLongExtra(IMAGES, 0);
            selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
        }

        if (selectedImages == null) {
            selectedImages = new ArrayList<ImageDraftImpl>(NEED_SIZE);
        }
    }

    private void buildFooter() {
        // The footer strip is hidden when nothing is selected and shown otherwise.
        if (selectedImages == null || selectedImages.size() == 0) {
            imgListComponent.hide();
        } else {
            imgListComponent.show();
        }

        if (selectedImages != null && selectedImages.size() > 0) {
            ((TextView) this.findViewById(R.id.count_seleted)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.count_seleted)).setText(String.format(
                    getString(R.string.count_show), "" + selectedImages.size()));
        } else {
            ((TextView) this.findViewById(R.id.count_seleted)).setVisibility(View.GONE);
        }
    }
}
