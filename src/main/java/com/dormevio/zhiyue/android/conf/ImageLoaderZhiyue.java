/*
 * Wraps one shared Universal Image Loader instance with placeholder option presets and display
 * helpers that work from an image id and a target size. initImageLoader must run before anything
 * else: it builds every option preset, configures and initializes the loader, and records the
 * screen metrics that the nested SizeModel turns into pixel sizes. Id-based helpers turn an image
 * id plus a width and height into a URL through ZhiyueUrl and pass it to the loader, using
 * defaultImageOptions when no options are given. URL-based helpers skip the id step, and the load
 * methods fetch a bitmap for a listener without binding it to a view.
 */
package com.dormevio.zhiyue.android.conf;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderZhiyue {

	/**
	 * Acts only as a handle: every display method works on the static loader and presets, so this
	 * instance just gives callers an object to call them on.
	 */
	private static final ImageLoaderZhiyue instance = new ImageLoaderZhiyue();
	/**
	 * Null until initImageLoader runs, and every display and load call goes through it.
	 */
	private static ImageLoader imageLoader = null;
	//默认图片配置-全
	private static DisplayImageOptions defaultImageOptions;
	//用户默认头像配置
	private static DisplayImageOptions defaultAvatarImageoptions;
	//头条图
	private static DisplayImageOptions headLineImageOptions;
	//分割菜单图
	private static DisplayImageOptions splitMenuImageOptions;
	//服务类型 主图配置
	private static DisplayImageOptions splitServiceTypeImageOptions;
	//用户主图
	private static DisplayImageOptions userAvatarImageOptions;
	//用户默认主图
	private static DisplayImageOptions userdefaultAvatarImageOptions;

	//缩略图
	private static DisplayImageOptions thumbnailImageOptions;
	//正方形
	private static DisplayImageOptions squareLoadingImageOptions;
	//服务头像
	private static DisplayImageOptions spServiceImageOptions;
	//裁剪图
	private static DisplayImageOptions clipSubIcoImageOptions;

	/**
	 * Stays 1 until initImageLoader reads the display density, and SizeModel multiplies its dp
	 * values by it.
	 */
	private static float density = 1;
	/**
	 * Set by initImageLoader; SizeModel reads its widthPixels for the screen-width size.
	 */
	private static DisplayMetrics dm;

	private ImageLoaderZhiyue() {
	}

	/**
	 * Must be called with a context before any other member is used, and before SizeModel is first
	 * touched, because that class reads density and dm when it initializes.
	 */
	public static void initImageLoader(Context context) {

		// Zero resource ids give this preset no drawable for loading, for an empty URI or for
		// failure.
		defaultImageOptions = initOptions(0, 0, 0);

		// Each other preset uses a single drawable for all three states: loading, empty URI and
		// failure.
		defaultAvatarImageoptions = initOptions(R.drawable.default_avatar_ios7, R.drawable.default_avatar_ios7,
				R.drawable.default_avatar_ios7);

		headLineImageOptions = initOptions(R.drawable.image_loading_headline,
				R.drawable.image_loading_headline, R.drawable.image_loading_headline);

		splitMenuImageOptions = initOptions(R.drawable.image_loading_splite_menu,
				R.drawable.image_loading_splite_menu, R.drawable.image_loading_splite_menu);

		splitServiceTypeImageOptions = initOptions(R.drawable.iv_service_type_default,
				R.drawable.iv_service_type_default, R.drawable.iv_service_type_default);

		userAvatarImageOptions = initOptions(R.drawable.image_loading_user_avatar,
				R.drawable.image_loading_user_avatar, R.drawable.image_loading_user_avatar);

		userdefaultAvatarImageOptions = initOptions(R.drawable.default_avatar_v1,
				R.drawable.default_avatar_v1, R.drawable.default_avatar_v1);

		thumbnailImageOptions = initOptions(R.drawable.image_loading_thumbnail,
				R.drawable.image_loading_thumbnail, R.drawable.image_loading_thumbnail);

		squareLoadingImageOptions = initOptions(R.drawable.image_loading_square,
				R.drawable.image_loading_square, R.drawable.image_loading_square);

		spServiceImageOptions = initOptions(R.drawable.default_avatar, R.drawable.default_avatar,
				R.drawable.default_avatar);

		clipSubIcoImageOptions = initOptions(R.drawable.clip_sub_ico, R.drawable.clip_sub_ico,
				R.drawable.clip_sub_ico);
		
		// ImageLoader.getInstance returns the library's process-wide singleton, so this
		// configuration is shared with any code that uses ImageLoader directly.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(initConfiguration(context));
		// Density is read here, and SizeModel picks it up only on first use; for example, a
		// density of 2 makes width60 equal to 120 pixels.
		dm = context.getResources().getDisplayMetrics();
		density = context.getResources().getDisplayMetrics().density;
	}

	public static ImageLoaderZhiyue getInstance() {
		return instance;
	}

	/**
	 * Decoded images in the memory cache are capped at the screen's width and height, loading
	 * threads run at NORM_PRIORITY - 2 (priority 3), and downloads use a 5 s connect timeout and a
	 * 30 s read timeout.
	 */
	private static ImageLoaderConfiguration initConfiguration(Context context) {
		// The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes and evicts the least frequently
		// used images first, the disk cache limit works out to 5 * 1024 * 1024 * 10 = 52,428,800
		// bytes, cache file names come from the MD5 of the URI, and debug logs are written.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(context.getResources().getDisplayMetrics().widthPixels,
						context.getResources().getDisplayMetrics().heightPixels)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(5 * 1024 * 1024 * 10)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		return config;
	}

	/**
	 * Every preset caches in memory and on disk; the three ids are the drawables shown while
	 * loading, for a null or empty URI, and on failure, and 0 means none.
	 */
	private static DisplayImageOptions initOptions(int imageResLoading, int imageEmpty,
			int OnFail) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(imageResLoading).showImageForEmptyUri(imageEmpty)
				.showImageOnFail(OnFail).cacheInMemory(true).cacheOnDisk(true).build();
		return options;
	}

	/**
	 * Each preset getter returns null until initImageLoader has run.
	 */
	public static DisplayImageOptions getUserdefaultAvatarImageOptions() {
		return userdefaultAvatarImageOptions;
	}

	public static DisplayImageOptions getSplitServiceTypeImageOptions() {
		return splitServiceTypeImageOptions;
	}

	public static DisplayImageOptions getDefaultImageOptions() {
		return defaultImageOptions;
	}

	public static DisplayImageOptions getHeadLineImageOptions() {
		return headLineImageOptions;
	}

	public static DisplayImageOptions getSplitMenuImageOptions() {
		return splitMenuImageOptions;
	}

	public static DisplayImageOptions getUserAvatarImageOptions() {
		return userAvatarImageOptions;
	}

	public static DisplayImageOptions getThumbnailImageOptions() {
		return thumbnailImageOptions;
	}

	public static DisplayImageOptions getSquareLoadingImageOptions() {
		return squareLoadingImageOptions;
	}

	public static DisplayImageOptions getDefaultAvatarImageoptions() {
		return defaultAvatarImageoptions;
	}

	public static DisplayImageOptions getSpServiceImageOptions() {
		return spServiceImageOptions;
	}

	public static DisplayImageOptions getClipSubIcoImageOptions() {
		return clipSubIcoImageOptions;
	}

	/**
	 * Pixel sizes are computed once, when this class is first used, from density and dm as they
	 * are then, so later changes to either are not seen; the dp-based fields scale by density
	 * (density 1.5 gives width90 = (int) 135.0 = 135), while width25 and height25 stay raw pixels.
	 */
	public static class SizeModel {
		////////////////////////////////////////////////////////[正方形]
		//90
		public static int width90 = (int) (90 * density);
		public static int height90 = (int) (90 * density);

		public static int width60 = (int) (60 * density);
		public static int height60 = (int) (60 * density);

		public static int width37 = (int) (37 * density);
		public static int height37 = (int) (37 * density);

		public static int width25 = 25;
		public static int height25 = 25;

		public static int width20dp = (int) (20 * density);
		public static int height20dp = (int) (20 * density);

		public static int width25dp = (int) (25 * density);
		public static int height25dp = (int) (25 * density);

		public static int width70dp = (int) (90 * density);
		public static int height70dp = (int) (90 * density);

		public static int width18dp = (int) (18 * density);
		/**
		 * This is the only non-square pair, 18 dp wide and 12 dp tall, and
		 * displayImagePortrait18to12Dp uses it.
		 */
		public static int height12dp = (int) (12 * density);
		// ////////////////////////////////////////////////////////[其他]
		public static int width158 = (int) (158 * density);
		public static int height158 = (int) (158 * density);
		//屏幕
		public static int widthScreen = dm.widthPixels;
		public static int height200dp = (int) (200 * density);

		public static int width94 = (int) (94 * density);
		public static int height94 = (int) (94 * density);

	}

	/**
	 * Overloads without options pass null, and the worker methods replace null with
	 * defaultImageOptions.
	 */
	public void displayImagePortrait60to60(ImageInfo imageInfo, ImageView imageView) {
		displayImagePortrait60to60(imageInfo, imageView, null);
	}

	/**
	 * 按60x60的目标尺寸显示图片
	 * 
	 * @param imageInfo
	 * @param imageView
	 * @param options
	 */
	public void displayImagePortrait60to60(ImageInfo imageInfo, ImageView imageView,
			DisplayImageOptions options) {
		// Unlike the id overloads, the ImageInfo overloads size the request from the image's own
		// width and height through displayImagePortraitSize.
		displayImagePortraitSize(imageInfo, imageView, SizeModel.width60, SizeModel.height60,
				options);
	}

	public void displayImagePortrait60to60(String imageId, ImageView imageView) {
		displayImagePortrait60to60(imageId, imageView, null);
	}

	public void displayImagePortrait60to60(String imageId, ImageView imageView,
			DisplayImageOptions options) {
		displayImageSize(imageView, imageId, SizeModel.width60, SizeModel.height60, null,
				options);
	}

	// ///////////////90
	public void displayImagePortrait90to90(String imageId, ImageView imageView,
			DisplayImageOptions options) {
		displayImageSize(imageView, imageId, SizeModel.width90, SizeModel.height90, null,
				options);
	}

	public void displayImagePortrait90to90(ImageInfo imageInfo, ImageView imageView,
			DisplayImageOptions options) {

		displayImagePortraitSize(imageInfo, imageView, SizeModel.width90, SizeModel.height90,
				options);
	}

	public void displayImagePortrait90to90(String imageId, ImageView imageView) {
		displayImagePortrait90to90(imageId, imageView, null);
	}

	// //////////////////////////////////////////////////////////////158
	public void displayImagePortrait158to158(ImageInfo imageInfo, ImageView imageView) {
		displayImagePortraitSize(imageInfo, imageView, SizeModel.width158, SizeModel.height158);
	}

	public void displayImagePortrait158to158(ImageInfo imageInfo, ImageView imageView,
			DisplayImageOptions options) {
		displayImagePortraitSize(imageInfo, imageView, SizeModel.width158, SizeModel.height158,
				options);
	}

	public void displayImageIdPortrait158to158(String imageId, ImageView imageView,
			DisplayImageOptions options) {
		displayImageSize(imageView, imageId, SizeModel.width158, SizeModel.height158, null,
				options);
	}

	// ////////////////////////////////////////////////////////////////当前基点
	public void displayImagePortraitSize(ImageInfo imageInfo, ImageView imageView, int width,
			int height) {
		displayImagePortraitSize(imageInfo, imageView, width, height, null);
	}

	/**
	 * Asks ImageUtils for a request size fitted to the target from the image's stored dimensions,
	 * builds the URL from the image id with or without that size, and shows the image with no
	 * listener.
	 */
	public void displayImagePortraitSize(ImageInfo imageInfo, ImageView imageView, int width,
			int height, DisplayImageOptions options) {
		// 按原图宽高计算适配目标尺寸的请求尺寸，两者皆为0时请求原图
		ImageUtils.ImageDrawInfo imageDrawInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(
				imageInfo.getWidth(), imageInfo.getHeight(), width, height);
		String url;
		if (imageDrawInfo.imageWidth == 0 && imageDrawInfo.imageHeight == 0) {
			url = ZhiyueUrl.genImageUrl0(imageInfo.getImageId());
		} else {
			url = ZhiyueUrl.genImageUrl0(imageInfo.getImageId(), imageDrawInfo.imageWidth,
					imageDrawInfo.imageHeight);
		}
		// Null options fall back to defaultImageOptions, which has no placeholders.
		imageLoader.displayImage(url, imageView, options != null ? options : defaultImageOptions);
	}

	// ///////////////////////////////////////////////////////////////////////////////[正方形]
	// /25
	public void displayImagePortrait25to25(String imageId, ImageView imageView,
			DisplayImageOptions options) {
		displayImageSize(imageView, imageId, SizeModel.width25, SizeModel.height25, null,
				options);
	}

	// //25Dp
	public void displayImagePortrait25to25Dp(String imageId, ImageView ivIcon,
			DisplayImageOptions options) {
		displayImageSize(ivIcon, imageId, SizeModel.width25dp, SizeModel.height25dp, null, options);
	}

	public void displayImagePortrait18to12Dp(String imageId, ImageView ivIcon,
			DisplayImageOptions options) {
		displayImageSize(ivIcon, imageId, SizeModel.width18dp, SizeModel.height12dp, null, options);
	}

	public void displayImagePortrait94to94(String imageId, ImageView ivIcon,
			DisplayImageOptions options) {
		displayImageSize(ivIcon, imageId, SizeModel.width94, SizeModel.height94, null, options);
	}

	// //70Dp
	public void displayImagePortrait70dpto70dp(String imageId, ImageView imgHead,
			DisplayImageOptions options) {
		displayImageSize(imgHead, imageId, SizeModel.width70dp, SizeModel.height70dp, null,
				options);
	}

	public void displayImagePortrait25to25(String imageId, ImageView imageView) {
		displayImagePortrait25to25(imageId, imageView, null);
	}

	public void displayImagePortrait25to25Dp(String imageId, ImageView imageView) {
		displayImagePortrait25to25Dp(imageId, imageView, null);
	}

	public void displayImagePortrait18to12Dp(String imageId, ImageView imageView) {
		displayImagePortrait18to12Dp(imageId, imageView, null);
	}

	public void displayImagePortrait94to94(String imageId, ImageView imageView) {
		displayImagePortrait94to94(imageId, imageView, null);
	}

	public void displayImagePortrait70dpto70dp(String imageId, ImageView imageView) {
		displayImagePortrait70dpto70dp(imageId, imageView, null);
	}

	public void displayImagePortrait37to37(String imageId, ImageView imageView) {
		displayImagePortrait37to37(imageId, imageView, null);
	}

	public void displayImagePortrait20dpto20dp(String imageId, ImageView imageView) {
		displayImagePortrait20dpto20dp(imageId, imageView, null);
	}

	// /37
	public void displayImagePortrait37to37(String imageId, ImageView imageView,
			DisplayImageOptions options) {
		displayImageSize(imageView, imageId, SizeModel.width37, SizeModel.height37, null,
				options);
	}

	// //20
	public void displayImagePortrait20dpto20dp(String imageId, ImageView imageView,
			DisplayImageOptions options) {
		displayImageSize(imageView, imageId, SizeModel.width20dp, SizeModel.height20dp, null,
				options);
	}

	// ////////////////////////////////////////////////////////////////////////////////////// 默认尺寸
	public void displayImageDefaultSize(String imageId, ImageView iv, DisplayImageOptions options) {
		// Passes 0 by 0 to ZhiyueUrl in place of a target size.
		displayImageSize(iv, imageId, 0, 0, null, options);
	}

	// ////////////////////////////////////////////////////////////////////////////////////// 默认尺寸
	public void displayImageDefaultSize(String imageId, ImageView iv,
			DisplayImageOptions options, ImageLoadingListener listener) {
		displayImageSize(iv, imageId, 0, 0, listener, options);
	}

	// ////////////////////////////////////////////////////////////////指定尺寸
	public void displayImageSize(ImageView imageView, String imageId, int width, int height) {
		displayImageSize(imageView, imageId, width, height, null);
	}

	public void displayImageSize(ImageView imageView, String imageId, int width, int height,
			ImageLoadingListener listener) {
		displayImageSize(imageView, imageId, width, height, listener, null);
	}

	/**
	 * Every id-based fixed-size helper ends here: the id and size become the URL, and the
	 * listener, if any, gets the loader's callbacks.
	 */
	public void displayImageSize(ImageView imageView, String imageId, int width, int height,
			ImageLoadingListener listener, DisplayImageOptions options) {
		String url = ZhiyueUrl.genImageUrl0(imageId, width, height);
		imageLoader.displayImage(url, imageView, options != null ? options : defaultImageOptions,
				listener);
	}

	// ///////////////////////////////////////////////////////带URL的显示
	public void displayImage(String url, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		// The URL overloads skip ZhiyueUrl and hand the given URL straight to the loader.
		imageLoader.displayImage(url, imageView, options != null ? options : defaultImageOptions,
				listener);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(url, imageView, options != null ? options : defaultImageOptions);
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, null);
	}

	/**
	 * 按屏幕宽度、200dp高度显示图片
	 * @param imageId
	 * @param imageView
	 */
	public void displayImageFullTo200(String imageId, ImageView imageView) {
		// Uses the screen width captured in SizeModel and 200 dp; for example, a screen 1080
		// pixels wide at density 3 gives a 1080 by 600 request.
		displayImageSize(imageView, imageId, SizeModel.widthScreen, SizeModel.height200dp);
	}

	/**
	 * 装载图片不显示
	 * @param url
	 * @param size
	 * @param options
	 * @param listener
	 */
	public void loadImage(String url, ImageSize size, DisplayImageOptions options,
			ImageLoadingListener listener) {
		// Options are passed through as given, without the defaultImageOptions fallback that the
		// display methods apply.
		imageLoader.loadImage(url, size, options, listener);
	}

	public void loadImageId(String imageId, ImageSize size, DisplayImageOptions options,
			ImageLoadingListener listener) {
		// The size is used twice: its width and height go into the image URL, and it is also the
		// target size the loader decodes to.
		String url = ZhiyueUrl.genImageUrl0(imageId, size.getWidth(), size.getHeight());
		imageLoader.loadImage(url, size, options, listener);
	}
}
