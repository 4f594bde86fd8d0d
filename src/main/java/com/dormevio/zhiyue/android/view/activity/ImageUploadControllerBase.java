/*
 * Keeps the list of image drafts a user has picked, together with a LinearLayout that holds one
 * view per draft, where child i is meant to show draft i. Drafts arrive from picker results
 * through PictureDialogController and onActivityResult, from saved lists through setImageInfos or
 * resetImageInfos, and from server image ids through addRemoteImage. Each draft is shown either as
 * a square thumbnail that opens a delete or review dialog, or as a taller preview with its own
 * delete button, chosen by the activity type. After each change to the selection, the abstract
 * checkMax runs and then the optional ImageChangeCallback gets the limit and the new count.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleIssueActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCommentInfoActivity;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 只是在向服务器发表列表项的时候用到 和 选择图片并显示在 LinearLayout里面
 *
 *
 */
public abstract class ImageUploadControllerBase {

    /**
     * Receives the image limit and the current number of selected drafts; the constructor reports
     * the starting count of zero, and each later change to the selection made in this class
     * reports again when a callback is set.
     */
    public interface ImageChangeCallback {
        public void onNewCount(int limit, int count);
    }

    /**
     * 上下文环境
     */
    protected ZhiyueActivity activity;
    /**
     * 选择的图片容器
     */
    protected LinearLayout imageList;

    /**
     * 每张选择的图片固定宽高（dp）
     */
    private static final int FIX_HEIGHT = 200;
    /**
     * Side length in pixels of the square thumbnails from inflateImageView and of the server image
     * requested in addRemoteImage; onSelectedImages also stores it as the width and height of each
     * accepted draft.
     */
    protected int FIXPX;

    /**
     * 图片加载过程
     */
    protected ZhiyueScopedImageFetcher imageFetcher;

    /**
     * Built in the constructor from the take and peek request flags; onActivityResult hands it
     * every activity result and gets back the drafts it produced.
     */
    protected PictureDialogController pictureDialogController;

    /**
     * 图片滚动列表的ITEM图片对象
     */
    ImageView imagItem;

    /**
     * Together with imagItem, holds the preview item most recently built by onGotImage: the root
     * view here and its select_img child there. They carry the view from the decode callback to
     * the rest of that method and are overwritten by every call.
     */
    View imagItemView;

    /**
     * 最大选择图片的张数
     */
    protected int imageCountLimit;

    /**
     * 用户已经选择过的图片
     */
    protected List<ImageDraftImpl> selectedImageInfos;

    /**
     * When true, each loaded bitmap goes through ImageResizer.getCroppedBitmap before it is shown.
     */
    protected Boolean isCycloImage;

    /**
     * May be null; every notification is guarded by a null check, and setCallback can replace it
     * at any time.
     */
    ImageChangeCallback callback;

    /**
     * Leaves all fields at their defaults, including a null draft list and no
     * PictureDialogController, so a subclass using it has to set them before calling the other
     * methods.
     */
    public ImageUploadControllerBase() {

    }

    public ImageUploadControllerBase(final ZhiyueActivity activity, final SystemManagers systemManagers,
            final ZhiyueScopedImageFetcher imageFetcher, final LinearLayout imageList, final int take_picture_flag,
            final int peek_picture_flag, final Boolean isCycloImage, final int FIXPX, final int imageCountLimit,
            final ImageChangeCallback callback) {
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.imageList = imageList;
        this.isCycloImage = isCycloImage;
        pictureDialogController = new PictureDialogController(activity, systemManagers, take_picture_flag,
                peek_picture_flag);
        // Starts with an empty list so size() and the view index arithmetic work before any drafts
        // are loaded.
        selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
        this.FIXPX = FIXPX;

        this.imageCountLimit = imageCountLimit;
        this.callback = callback;
        // Reports the initial state, a count of 0, so a listener learns the limit at once.
        if (this.callback != null)
            this.callback.onNewCount(imageCountLimit, selectedImageInfos.size());
    }

    /**
     * Swapping the callback sends no notification; the new listener hears from the next change.
     */
    public void setCallback(final ImageChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * /重新加载显示图片
     */
    public void reload() {
        // Walks the drafts from last to first and inserts each thumbnail at index 0, so the views
        // end up in list order: for [A, B, C], C goes in first, then B before it, then A, giving
        // A, B, C. The backward walk also keeps the indices still to be visited valid when a draft
        // whose local file cannot be decoded is removed. Existing views are not cleared here.
        if (this.selectedImageInfos != null) {
            // 从后向前 把已经选择了的图片显示出来
            for (int i = this.selectedImageInfos.size() - 1; i >= 0; i--) {
                final ImageDraftImpl selectedImageInfo = this.selectedImageInfos.get(i);
                // A null draft or one with a blank path gets no view and stays in the list without
                // any notice.
                if (selectedImageInfo != null && StringUtils.isNotBlank(selectedImageInfo.getPath())) {
                    // 是否是本地图片
                    this.reloadLocalImage(selectedImageInfo, selectedImageInfo.isLocal());
                }
            }
        }
    }

    /**
     * 设置保存过的图片
     *
     * @param imageInfos
     *            选择过的图片集合
     */
    public void setImageInfos(final List<ImageDraftImpl> imageInfos) {
        // Adopts the caller's list itself, not a copy, so later changes made here show up in that
        // list. Unlike resetImageInfos it does not remove the current views first, so it suits a
        // container that is still empty.
        this.selectedImageInfos = imageInfos;
        if (this.selectedImageInfos == null) {
            this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
        }
        this.reload();
        this.checkMax();
        if (callback != null) {
            callback.onNewCount(imageCountLimit, selectedImageInfos.size());
        }
    }

    public void resetImageInfos(final List<ImageDraftImpl> imageInfos) {
        // Removes the old selection's views and drafts first, remote ones included because the
        // flag is false, so the views rebuilt by reload are not added next to stale ones.
        this.clearImages(false);
        this.selectedImageInfos = imageInfos;
        if (this.selectedImageInfos == null) {
            this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
        }
        this.reload();
        this.checkMax();
        if (callback != null) {
            callback.onNewCount(imageCountLimit, selectedImageInfos.size());
        }
    }

    /**
     *
     * @return 返回图片选择的集合
     */
    public List<ImageDraftImpl> getImageInfos() {
        // Returns the live list; callers that change it directly skip checkMax and the callback.
        return this.selectedImageInfos;
    }

    public boolean isEmpty() {
        // The | binds tighter than ||, so this reads as null OR (size is 0 | isEmpty()); the null
        // test comes first and short-circuits, and the result is true for a null or empty list.
        return selectedImageInfos == null || selectedImageInfos.size() == 0 | selectedImageInfos.isEmpty() ? true
                : false;
    }

    /**
     * 设置最大图片数量
     *
     * @param number
     */
    public void setMaxImageCount(final int number) {
        // Only stores the new limit: checkMax does not run and the callback is not told, so the
        // current selection is left as it is until the next change.
        this.imageCountLimit = number;
    }

    /**
     * 获取最大图片数量
     *
     * @return
     */
    public int getMaxImageCount() {
        return imageCountLimit;
    }

    /**
     *
     * @param selectedImageInfo
     *            图片信息
     * @param isLocal
     *            true：为获取本地图片 false:从网络获取图片
     */
    private void reloadLocalImage(final ImageDraftImpl selectedImageInfo, final boolean isLocal) {
        // Handles remote drafts as well, passing isLocal through; oldInsert is true so the view
        // goes to index 0, which the backward walk in reload relies on.
        if (selectedImageInfo != null) {
            this.onGotImageSuccess(selectedImageInfo, true, isLocal);
        } else {
            Notice.notice(activity, "选择图片失败");
        }
    }

    /**
     *
     * 只用于 从服务器获取修改帖子的图片的显示
     *
     * @param imageId
     */
    public void addRemoteImage(final String imageId) {
        // A blank id is ignored. The draft is built from the server id with local set to false,
        // and its view and list entry are both added at the index size() had before the add,
        // keeping view i matched to draft i. The count is reported before the image has loaded.
        if (!StringUtils.isBlank(imageId)) {
            final ImageDraftImpl imageDraft = new ImageDraftImpl(imageId, false);
            final ImageView imageView = inflateImageView();
            imageView.setTag(imageDraft);
            imageList.addView(imageView, selectedImageInfos.size());
            this.selectedImageInfos.add(imageDraft);
            this.checkMax();
            if (callback != null) {
                callback.onNewCount(imageCountLimit, selectedImageInfos.size());
            }

            // Asks the server for a FIXPX by FIXPX image, the same size as the square view.
            final String url = ZhiyueUrl.genImageUrl0(imageId, this.FIXPX, this.FIXPX);
            // The callback tags the view with the draft again; only when isCycloImage is set does
            // it put a bitmap on the view itself, the cropped one, recycling the fetched bitmap
            // when the crop returned a different object. Otherwise this callback leaves the image
            // alone.
            imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(final ImageWorker.ImageQuery query, final Bitmap bitmap) {
                    imageView.setTag(imageDraft);
                    if (isCycloImage) {
                        final Bitmap b = ImageResizer.getCroppedBitmap(bitmap);
                        if (b != null) {
                            if (b != bitmap)
                                bitmap.recycle();
                        } else
                            Notice.notice(activity, "图片转换失败,使用未转换图片");
                        imageView.setImageBitmap(b);
                    }
                }
            });

        }
    }

    /**
     * 加载图片显示的对象
     *
     * @return
     */
    private ImageView inflateImageView() {
        // Square FIXPX thumbnail with 8 pixel margins on the left and right; these margins are raw
        // pixels and are not scaled by density. CENTER_CROP fills the square and trims the longer
        // side. A tap opens showDeleteImageDialog, which reads the draft from the view's tag, so
        // callers must set that tag.
        android.widget.LinearLayout.LayoutParams decorLayoutParams = new android.widget.LinearLayout.LayoutParams(
                this.FIXPX, this.FIXPX);
        decorLayoutParams.setMargins(8, 0, 8, 0);

        final ImageView imageShow = new ImageView(activity);
        imageShow.setLayoutParams(decorLayoutParams);
        imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageShow.setFocusable(false);
        imageShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteImageDialog(v);
            }
        });
        return imageShow;
    }

    /**
     * 加载显示大图片的对象
     */
    private View inflateImage(final BitmapFactory.Options opts) {
        // Gives the preview a fixed height of 220 dp in pixels and a width that keeps the image's
        // ratio, width = h / outHeight * outWidth. With h = 440 and a 1000 by 800 image, width =
        // 440 / 800 * 1000 = 550. h is a float, so the division keeps its fraction before the
        // cast. It expects outHeight above zero.
        int width;
        int height;
        float h = DensityUtil.dp2px(activity, 220);
        width = (int) ((h / opts.outHeight) * opts.outWidth);
        height = (int) h;
        android.widget.RelativeLayout.LayoutParams decorLayoutParams = new android.widget.RelativeLayout.LayoutParams(
                width, height);
        // The margin is only on the right, spacing each preview from the next one.
        decorLayoutParams.setMargins(0, 0, 10, 0);

        final View imageView = View.inflate(activity, R.layout.select_img_pre_item, null);
        final ImageView imageShow = (ImageView) imageView.findViewById(R.id.select_img);
        imageShow.setLayoutParams(decorLayoutParams);
        imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageShow.setFocusable(false);
        imageShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The draft comes from the tag of the inflated root, which the caller sets, not
                // from the ImageView; findPos turns it into the index at which the pager opens
                // over the whole selection.
                ImageDraftImpl localImgInfo = (ImageDraftImpl) imageView.getTag();
                int pos = findPos(localImgInfo);

                PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), selectedImageInfos, pos, null);
            }
        });

        ImageView btnDelImg = (ImageView) imageView.findViewById(R.id.btn_del_img);
        btnDelImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pos of -1 means the draft is no longer in the list, so nothing is removed.
                // Otherwise the draft and the container child at the same index are removed
                // together, which relies on child i showing draft i; the child's images are
                // recycled before it is detached.
                ImageDraftImpl localImgInfo = (ImageDraftImpl) imageView.getTag();
                int pos = findPos(localImgInfo);
                if (pos == -1)
                    return;

                selectedImageInfos.remove(pos);

                ImageWorker.recycleImageViewChilds(imageList.getChildAt(pos));
                imageList.removeViewAt(pos);
                checkMax();
                if (callback != null)
                    callback.onNewCount(imageCountLimit, selectedImageInfos.size());
            }
        });
        return imageView;
    }

    /**
     * 把图片的显示添加到 图片选择 容器
     *
     * @param imageInfo
     *            图片信息
     */
    protected boolean onGotImageSuccess(final ImageDraftImpl imageInfo, final boolean oldInsert, final boolean isLocal) {
        // Builds a square thumbnail tagged with the draft. A local file is decoded right away with
        // a 200 by 200 request; a remote path is handed to the fetcher with the same request size
        // and filled in later.
        final ImageView imageShow = inflateImageView();
        imageShow.setTag(imageInfo);

        if (isLocal) {
            // When decoding fails, the draft with the same path is dropped from the list,
            // listeners are told, and false is returned before any view is added, so callers do
            // not add the draft.
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), 200, 200);
            if (bitmap == null) {
                Notice.notice(activity, "图片原始数据失效");
                int pos = findPos(imageInfo);
                if (pos != -1) {
                    selectedImageInfos.remove(pos);
                }
                this.checkMax();
                if (callback != null)
                    callback.onNewCount(imageCountLimit, selectedImageInfos.size());
                return false;

            } else {
                // Each step, rotation by the stored angle and then the optional crop, may give
                // back the same bitmap, a new one or null: a new one replaces the old, which is
                // recycled at once, while null keeps the previous bitmap and shows a notice.
                Bitmap b = ImageResizer.rotateBitmap(bitmap, imageInfo.getRotate());
                if (b != null) {
                    if (b != bitmap) {
                        bitmap.recycle();
                        bitmap = b;
                    }
                } else
                    Notice.notice(activity, "图片旋转失败,使用未旋转图片");

                // 是否是圆形图片
                if (isCycloImage) {
                    b = ImageResizer.getCroppedBitmap(bitmap);
                    if (b != null) {
                        if (b != bitmap) {
                            bitmap.recycle();
                            bitmap = b;
                        }
                    } else
                        Notice.notice(activity, "图片转换失败,使用未转换图片");
                }
                imageShow.setImageBitmap(bitmap);
            }
        } else {
            // Remote images load asynchronously, so the view is added below before the bitmap
            // arrives; a failed load later removes both the draft and its view from the
            // container.
            imageFetcher.loadImage(imageInfo.getPath(), 200, 200, imageShow, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
                    // On a failed load the draft is removed by equality and the view by reference
                    // rather than by index, so insertions or deletions made while loading do not
                    // shift what gets removed.
                    if (bitmap == null) {
                        int pos = findPos(imageInfo);
                        if (pos != -1) {
                            selectedImageInfos.remove(imageInfo);
                        }
                        imageList.removeView(imageShow);
                        checkMax();
                        if (callback != null)
                            callback.onNewCount(imageCountLimit, selectedImageInfos.size());

                    } else {
                        // 是否是圆形图片
                        if (isCycloImage) {
                            Bitmap b = ImageResizer.getCroppedBitmap(bitmap);
                            if (b != null) {
                                if (b != bitmap) {
                                    bitmap.recycle();
                                    bitmap = b;
                                }
                            } else
                                Notice.notice(activity, "图片转换失败,使用未转换图片");
                            imageShow.setImageBitmap(bitmap);
                        }
                    }
                    imageShow.setTag(imageInfo);
                }
            });
        }

        // With oldInsert false the view goes at selectedImageInfos.size(), the index the draft
        // takes once the caller adds it; true puts it at the front for reload. A remote draft
        // always returns true here even though its load may still fail later.
        if (!oldInsert)
            imageList.addView(imageShow, selectedImageInfos.size());
        else
            imageList.addView(imageShow, 0);

        return true;
    }

    /**
     * 把图片的显示添加到 图片选择 容器
     *
     * @param imageInfo
     *            图片信息
     */
    protected boolean onGotImage(final ImageDraftImpl imageInfo, final boolean oldInsert, final boolean isLocal) {
        // Same flow as onGotImageSuccess, but builds the preview item from inflateImage, with
        // tap-to-view and a delete button. For a local file the decoder passes the image bounds to
        // getHeightAndWidth, which builds the item and stores it in imagItemView and imagItem; the
        // rest of this method reads those fields.
        if (isLocal) {
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), 200, 200,
                    new ImageResizer.ScalingBitmapCallback() {

                        @Override
                        public void getHeightAndWidth(BitmapFactory.Options opts) {
                            imagItemView = inflateImage(opts);
                            imagItem = (ImageView) imagItemView.findViewById(R.id.select_img);
                            imagItemView.setTag(imageInfo);
                        }
                    });

            // On decode failure no view is added and false is returned, exactly as in
            // onGotImageSuccess.
            if (bitmap == null) {
                Notice.notice(activity, "图片原始数据失效");
                int pos = findPos(imageInfo);
                if (pos != -1) {
                    selectedImageInfos.remove(pos);
                }
                this.checkMax();
                if (callback != null)
                    callback.onNewCount(imageCountLimit, selectedImageInfos.size());
                return false;

            } else {
                Bitmap b = ImageResizer.rotateBitmap(bitmap, imageInfo.getRotate());
                if (b != null) {
                    if (b != bitmap) {
                        bitmap.recycle();
                        bitmap = b;
                    }
                } else
                    Notice.notice(activity, "图片旋转失败,使用未旋转图片");

                // 是否是圆形图片
                if (isCycloImage) {
                    b = ImageResizer.getCroppedBitmap(bitmap);
                    if (b != null) {
                        if (b != bitmap) {
                            bitmap.recycle();
                            bitmap = b;
                        }
                    } else
                        Notice.notice(activity, "图片转换失败,使用未转换图片");
                }
                // imagItem is the field filled in by the bounds callback above.
                imagItem.setImageBitmap(bitmap);
            }
        } else {
            // A remote draft has no file to read bounds from, so its stored width and height are
            // passed to inflateImage as the bounds.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.outWidth = imageInfo.getWidth();
            opts.outHeight = imageInfo.getHeight();
            imagItemView = inflateImage(opts);
            imagItem = (ImageView) imagItemView.findViewById(R.id.select_img);
            imagItemView.setTag(imageInfo);
            // Copies the fields into finals because the async callback must act on this item,
            // while the fields are overwritten by the next call to onGotImage.
            final View itemView = imagItemView;
            final ImageView item = imagItem;
            // Requests a height of 220 dp in pixels and a width of that height divided by the
            // stored height times the stored width, the same shape the preview was given.
            imageFetcher.loadImage(imageInfo.getPath(),
                    DensityUtil.dp2px(activity, 220) / imageInfo.getHeight() * imageInfo.getWidth(),
                    DensityUtil.dp2px(activity, 220),

                    item, new ImageWorker.ImageQuery.Callback() {
                        @Override
                        public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
                            // As in onGotImageSuccess, a failed load removes the draft and this
                            // item's root view from the container.
                            if (bitmap == null) {
                                int pos = findPos(imageInfo);
                                if (pos != -1) {
                                    selectedImageInfos.remove(imageInfo);
                                }
                                imageList.removeView(itemView);
                                checkMax();
                                if (callback != null)
                                    callback.onNewCount(imageCountLimit, selectedImageInfos.size());

                            } else {
                                // 是否是圆形图片
                                if (isCycloImage) {
                                    Bitmap b = ImageResizer.getCroppedBitmap(bitmap);
                                    if (b != null) {
                                        if (b != bitmap) {
                                            bitmap.recycle();
                                            bitmap = b;
                                        }
                                    } else
                                        Notice.notice(activity, "图片转换失败,使用未转换图片");
                                    item.setImageBitmap(bitmap);
                                }
                            }
                            itemView.setTag(imageInfo);
                        }
                    });
        }

        // The root item is added rather than the ImageView, so getChildAt(i) in the delete paths
        // returns the whole preview.
        if (!oldInsert)
            imageList.addView(imagItemView, selectedImageInfos.size());
        else
            imageList.addView(imagItemView, 0);

        return true;
    }

    /**
     * 图片点击显示对话框
     */
    private void showDeleteImageDialog(final View v) {
        // The item index passed to the click handler follows this array: 0 deletes, 1 opens the
        // pager, 2 cancels.
        final CharSequence[] items = { activity.getString(R.string.btn_delete),
                activity.getString(R.string.btn_review), activity.getString(R.string.btn_cancel) };

        CuttListDialog.createDialog(activity, activity.getLayoutInflater(), "操作图片", items,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                        case 0:
                            ImageDraftImpl localImgInfo = (ImageDraftImpl) v.getTag();
                            // Delete dismisses the dialog only when the draft was found; with pos
                            // of -1 nothing changes and the dialog stays open.
                            int pos = findPos(localImgInfo);
                            if (pos != -1) {
                                selectedImageInfos.remove(pos);

                                // 可以方便原始图片的进行回收
                                ImageWorker.recycleImageViewChilds(imageList.getChildAt(pos));
                                imageList.removeViewAt(pos);
                                checkMax();
                                if (callback != null)
                                    callback.onNewCount(imageCountLimit, selectedImageInfos.size());

                                dialog.dismiss();
                            }
                            break;
                        case 1:
                            ImageDraftImpl localImgInfo2 = (ImageDraftImpl) v.getTag();
                            // Review opens the pager over the whole selection at the tapped
                            // draft's index.
                            int pos2 = findPos(localImgInfo2);

                            PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), selectedImageInfos,
                                    pos2, null);

                            dialog.dismiss();
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                        }
                    }
                }).show();
    }

    /**
     * 删除所有已经选择的照片
     */
    public void clearImages(final boolean isOnlyClearLocal) {
        // count is read before anything is removed and used by both loops, so only children 0 to
        // count - 1 are looked at, each taken to be the view of draft i. Walking backwards keeps
        // lower indices valid during removal. With isOnlyClearLocal true and drafts [local A,
        // remote B, local C], views 2 and 0 go and view 1 stays, then drafts C and A go, leaving
        // [B].
        int count = selectedImageInfos.size();
        // 从后向前 移除已选择图片的显示
        for (int i = count - 1; i >= 0; i--) {

            final View v = imageList.getChildAt(i);
            // Children without a draft tag are left in place.
            if (v != null && v.getTag() != null) {
                if (v.getTag() instanceof ImageDraftImpl) {
                    ImageDraftImpl info = (ImageDraftImpl) v.getTag();
                    if (info.isLocal() || !isOnlyClearLocal) {
                        // 可以方便原始图片的进行回收
                        ImageWorker.recycleImageViewChilds(v);
                        imageList.removeViewAt(i);
                    }
                }
            }
        }

        for (int i = count - 1; i >= 0; i--) {
            // A null draft is removed whatever the flag says.
            if (selectedImageInfos.get(i) == null) {
                selectedImageInfos.remove(i);
            } else if (selectedImageInfos.get(i).isLocal() || !isOnlyClearLocal) {
                selectedImageInfos.remove(i);
            }
        }

        checkMax();
        if (callback != null) {
            callback.onNewCount(imageCountLimit, selectedImageInfos.size());
        }
    }

    /**
     * Passes every result to pictureDialogController; the list it returns, which may be null, goes
     * to onSelectedImages, which does nothing for null.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        List<ImageDraftImpl> result = pictureDialogController.onActivityResult(requestCode, resultCode, data);
        onSelectedImages(result);
    }

    /**
     * Drafts picked under the listed activity types get the preview item of onGotImage; all others
     * get the square thumbnail of onGotImageSuccess. The draft's size is set to FIXPX only after
     * its view is built, since a remote draft's stored width and height shape the preview, and the
     * draft is added last so its list index equals the index its view was given.
     */
    private void onSelectedImages(final List<ImageDraftImpl> result) {
        if (result != null) {
            for (final ImageDraftImpl selectedImageInfo : result) {
                if (selectedImageInfo != null) {
                    if (activity instanceof ArticleForumNewActivity || activity instanceof OrderCommentsActivity
                            || activity instanceof VipMessageCenterActivity
                            || activity instanceof VipMessageCommentInfoActivity
                            || activity instanceof CommentActivity
                            || activity instanceof ArticleIssueActivity
                            || activity instanceof ArticleForumActivity
                            || activity instanceof TougaoPreviewActivity) {

                        // The contains check, which uses ImageDraftImpl's equals, appears only in
                        // this branch; the other branch adds the draft without it.
                        if (this.onGotImage(selectedImageInfo, false, selectedImageInfo.isLocal())) {
                            selectedImageInfo.setWidth(FIXPX);
                            selectedImageInfo.setHeight(FIXPX);
                            // 有这个判断不会大量添加一模一样了
                            if (!selectedImageInfos.contains(selectedImageInfo))
                                selectedImageInfos.add(selectedImageInfo);
                            this.checkMax();
                            if (callback != null) {
                                callback.onNewCount(imageCountLimit, selectedImageInfos.size());
                            }
                        }
                    } else {
                        if (this.onGotImageSuccess(selectedImageInfo, false, selectedImageInfo.isLocal())) {
                            selectedImageInfo.setWidth(FIXPX);
                            selectedImageInfo.setHeight(FIXPX);
                            selectedImageInfos.add(selectedImageInfo);
                            this.checkMax();
                            if (callback != null) {
                                callback.onNewCount(imageCountLimit, selectedImageInfos.size());
                            }
                        }
                    }

                } else {
                    // A null draft in the result gets a notice and is skipped; the rest of the
                    // result is still processed.
                    Notice.notice(activity, "选择图片失败");
                }
            }
        }
    }

    /**
     * Linear search comparing paths with equals, returning the first matching index or -1, so two
     * drafts with the same path both resolve to the lower index. It needs a non-null draft with a
     * non-null path.
     */
    private int findPos(final ImageDraftImpl localImgInfo) {
        int i = 0;
        boolean isFind = false;
        for (; i < this.selectedImageInfos.size(); i++) {
            if (localImgInfo.getPath().equals(selectedImageInfos.get(i).getPath())) {
                isFind = true;
                break;
            }
        }
        if (isFind) {
            return i;
        }
        return -1;
    }

    /**
     * Supplied by subclasses and run after each change to the selection made here, always before
     * the callback is told; setMaxImageCount does not run it.
     */
    protected abstract void checkMax();

}
