/*
 * Opens the device camera, decodes its preview frames with a zbar ImageScanner and routes each
 * decoded code to the screen that handles it. onCreate reads the title, launch type and URL prefix
 * from the intent, claims the shared camera flag and binds a CameraPreview to previewCb and
 * autoFocusCB. On a hit, previewCb stops the preview and passes QR payloads through
 * QrScanActivityFactory.parseQrMeta, or sends other barcodes to the URL prefix. Handlers either
 * finish the screen or call restart(), which resumes scanning. The camera is released in onPause,
 * reopened in onResume, and the shared flag is cleared in onDestroy.
 */
package com.dormevio.zhiyue.android.view.activity.qrscan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponManageDetailVerifiedResultActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponManageDetailVerifyPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderCodeResultActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderDetailActivity;
import com.dormevio.zhiyue.android.view.activity.serviceprovider.ServiceOrderListActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrScanActivity extends ZhiyueActivity {

	/**
	 * Null whenever the camera is not open; onResume uses null to decide whether to reopen it.
	 */
	private Camera mCamera;
	/**
	 * Built again whenever the camera is reopened, because each preview is bound to one Camera
	 * object.
	 */
	private CameraPreview mPreview;
	/**
	 * Runs doAutoFocus one second after each focus attempt, which keeps the focus loop going.
	 */
	private Handler autoFocusHandler;

	private String title;
	/**
	 * Names the screen that launched this one; "key_from_order_list" and "key_from_order_detail"
	 * change the hint text and the result passed back.
	 */
	private String type;
	/**
	 * Prefix for payloads that are not URLs; empty means such codes are ignored and scanning
	 * resumes.
	 */
	private String urlBase;

	/**
	 * Request code for the service order result screen; a returned result code of the same value
	 * means the order was confirmed.
	 */
	public static final int REQUEST_CODE_QR_TO_QR_RESULT_CODE = 200;
	public static final int RESULT_CODE_QR_TO_QR_RESULT_CODE = 200;

	ImageScanner scanner;

	/**
	 * Set once a frame has decoded; restart() acts only while it is set, so a second restart call
	 * does nothing.
	 */
	private boolean barcodeScanned = false;
	/**
	 * Gates the autofocus loop: cleared when a frame decodes or the camera is released.
	 */
	private boolean previewing = true;
	/**
	 * Set before showing the coupon failure screen so that onResume resumes scanning.
	 */
	private boolean restartOnResume = false;

	/**
	 * Static, so it is shared by every instance: a second scan screen opened while one holds the
	 * camera closes at once.
	 */
	static boolean cameraInUse = false;
	/**
	 * True only in the instance that opened the camera, so only that one releases it and clears
	 * cameraInUse.
	 */
	boolean useCamera = false;

	static {
		// zbar's native iconv is optional: the zbar scanner used here decodes in Java, so a
		// missing library must not stop the class from initialising.
		try {
			System.loadLibrary("iconv");
		} catch (UnsatisfiedLinkError e) {
			// no native iconv: scanning does not need it
		}
	}

	public QrScanActivity() {
		super();
	}

	static final int PEEK_PICTURE_FLAG = 0x001;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrscan);

		// Locked to portrait, so the preview and the scan area keep one orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		title = QrScanActivityFactory.getTitle(getIntent());
		type = QrScanActivityFactory.getType(getIntent());
		if (StringUtils.isNotBlank(title)) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(title);
		}

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.album).setVisibility(View.GONE);

		urlBase = QrScanActivityFactory.getUrlBase(getIntent());
		// The URL prefix from the intent wins; the application's bar URL is used only when the
		// intent gives none.
		if (StringUtils.isBlank(urlBase)) {
			ZhiyueApplication application = (ZhiyueApplication) getApplication();
			urlBase = application.getBarUrl();
		}

		autoFocusHandler = new Handler();

		// An instance that finishes here leaves useCamera false, so its onDestroy does not clear
		// the other instance's flag.
		if (cameraInUse) {
			finish();
		} else {

			cameraInUse = true;
			mCamera = getCameraInstance();

			if (mCamera == null) {
				CuttDialog.createAlertDialog(this, getLayoutInflater(), getString(R.string.alert_camera_fail), "",
						getString(R.string.btn_close), false, false, new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});
				// The flag is released again, and useCamera stays false, so the lifecycle methods
				// leave the camera alone.
				cameraInUse = false;
			} else {
				useCamera = true;
				scanner = new ImageScanner();
				// Density 3 makes zbar scan every third line in each direction, trading small-code
				// detection for speed.
				scanner.setConfig(0, Config.X_DENSITY, 3);
				scanner.setConfig(0, Config.Y_DENSITY, 3);

				mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
				FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
				preview.addView(mPreview);
				TextView descView = (TextView) findViewById(R.id.desc);
				// The default hint is shown only when there is no URL prefix; the order-list hint
				// below overrides either text.
				if (StringUtils.isBlank(urlBase)) {
					descView.setText(R.string.qr_scan_desc);
				}
				if (StringUtils.equals("key_from_order_list", type)) {
					descView.setTextSize(14);
					descView.setText(R.string.qr_string);
				}

				new CameraCurtain(findViewById(R.id.body));
			}
		}
	}

	/**
	 * The decode path removed the preview callback and stopped the preview, so both are restored
	 * here before the focus loop starts again.
	 */
	private void restart() {
		if (barcodeScanned) {
			barcodeScanned = false;
			try {
				mCamera.setPreviewCallback(previewCb);
				mCamera.startPreview();
			} catch (Exception e) {
				// Failures to start the preview are only logged; the flags and the focus call
				// below still run.
				Log.d("DBG", "Error starting camera preview: " + e.getMessage());
			}
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	public void onPause() {
		super.onPause();
		// The camera is given up while another screen or app is in front; onResume opens it again.
		if (useCamera) {
			releaseCamera();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A camera released at pause is opened again, with a new preview bound to it.
		if (useCamera && mCamera == null) {
			mCamera = getCameraInstance();
			if (mCamera != null) {
				previewing = true;
				FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
				// The old preview is tied to the released camera, so it is swapped for one bound
				// to the new camera.
				preview.removeView(mPreview);
				mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
				preview.addView(mPreview);
			}
		}
		// Scanning resumes when the user comes back from the coupon failure screen.
		if (restartOnResume) {
			restartOnResume = false;
			if (mCamera != null) {
				restart();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing the static flag lets the next scan screen open the camera.
		if (useCamera) {
			releaseCamera();
			cameraInUse = false;
			useCamera = false;
		}
	}

	/**
	 * Returns null when Camera.open throws, for example when the camera is busy, so callers test
	 * for null instead of catching.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Cleared first so that a doAutoFocus already posted does not touch the camera being
			// released.
			previewing = false;
			try {
				mCamera.setPreviewCallback(null);
				mCamera.release();
			} catch (Exception e) {
			}
			// Nulling the field is what makes onResume open the camera again.
			mCamera = null;
		}
	}

	/**
	 * The outcome comes back through onActivityResult under REQUEST_CODE_QR_TO_QR_RESULT_CODE.
	 */
	private void processServiceOrder(String meta) {
		ServiceOrderCodeResultActivity.startForResult(this, REQUEST_CODE_QR_TO_QR_RESULT_CODE, meta);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_QR_TO_QR_RESULT_CODE:
			// A confirmed result is passed up as the result code of whichever order screen
			// launched this one. Any other result resumes scanning after one second.
			if (resultCode == RESULT_CODE_QR_TO_QR_RESULT_CODE) {
				// If type matches neither order screen, no result is set before finishing.
				if ("key_from_order_list".equals(type)) {
					setResult(ServiceOrderListActivity.RESULT_CODE_SERVICE_ORDER_QRLIST_TO_QR);
				} else if ("key_from_order_detail".equals(type)) {
					setResult(ServiceOrderDetailActivity.RESULT_CODE_SERVICE_ORDER_DETAIL_TO_QR);
				}
				finish();
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (mCamera != null) {
							restart();
						}
					}
				}, 1000);
			}

			break;

		default:
			break;
		}
	}

	private void processCoupon(String couponNum) {
		// A user with no shop who is also not a coupon verifier sees a notice, and scanning
		// resumes three seconds later.
		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();

		if (user != null && user.getShop() == User.USER_NOT_CREATED_SHOP
				&& user.getCoupon() == User.USER_NOT_VERIFY_COUPON) {
			notice(R.string.qr_scan_coupon_can_not_verify);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mCamera != null) {
						restart();
					}
				}
			}, 3000);

			return;
		}

		if (StringUtils.isNotBlank(couponNum)) {
			CouponAsyncTask task = new CouponAsyncTask(
					((ZhiyueApplication) getApplication()).getZhiyueModel());
			task.previewCoupon(couponNum, new CouponAsyncTask.CouponItemCallback() {
				@Override
				public void onBegin() {
					findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				}

				@Override
				public void handle(Exception e, CouponItemMeta message) {
					findViewById(R.id.header_progress).setVisibility(View.GONE);
					if (e == null && message != null) {
						// A non-zero result shows the failure screen and keeps this screen open;
						// restartOnResume makes scanning resume when the user comes back.
						if (message.getResult() != 0) {

							restartOnResume = true;
							CouponManageDetailVerifiedResultActivity.start(getActivity(), "", false,
									message.getMessage(), 0, 3);

						} else if (message.getStatus() == 2) {

							CouponManageDetailVerifiedResultActivity.start(getActivity(), "", false,
									message.getMessage(), message.getStatus(), 2);
							finish();

						} else {

							CouponManageDetailVerifyPreviewActivity.start(getActivity(), message, 3);
							finish();
						}
					} else {
						// A failed request or an empty reply shows the failure screen and closes
						// the scanner.
						CouponManageDetailVerifiedResultActivity.start(getActivity(), "", false, "", 0, 1);
						finish();
					}
				}

			});
		}
	}

	private void processOrder(String orderNum) {
		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();

		// Unlike coupons, an order is refused only for users with no shop.
		if (user != null && user.getShop() == User.USER_NOT_CREATED_SHOP) {
			notice(R.string.qr_scan_coupon_can_not_verify);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mCamera != null) {
						restart();
					}
				}
			}, 3000);

			return;
		}

		if (StringUtils.isNotBlank(orderNum)) {
			OrderAsyncTask task = new OrderAsyncTask(
					((ZhiyueApplication) getApplication()).getZhiyueModel());
			task.previewOrder(orderNum, new GenericAsyncTask.Callback<OrderOrderMeta>() {
				@Override
				public void onBegin() {
					findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				}

				@Override
				public void handle(Exception ex, OrderOrderMeta data, int totalPage) {
					findViewById(R.id.header_progress).setVisibility(View.GONE);
					// Only code 0 opens the order detail; otherwise the dialog shows the server
					// message, or an empty text when there is no reply.
					if (ex == null && data != null && data.getCode() == 0) {

						OrderPlacedDetailActivity.start(getActivity(), data.getOrderId(), "0");
						finish();

					} else {
						// One dialog callback resumes scanning and the other closes the screen.
						CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
								data != null ? data.getMessage() : "", null, getString(R.string.btn_ok),
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										restart();
									}
								}, new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										finish();
									}
								});
					}
				}
			});
		}
	}

	/**
	 * A new focus is scheduled after every attempt, whether or not it succeeded.
	 */
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing) {
				try {
					// A camera released after the runnable was posted makes this call throw, and
					// the exception is caught here.
					mCamera.autoFocus(autoFocusCB);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Frames that arrive after the static flag is cleared are skipped.
			if (cameraInUse) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();

				if (size != null) {
					// Y800 is a single luminance plane; the Android default preview format, NV21,
					// starts with that plane, so the frame bytes are passed as they are.
					Image barcode = new Image(size.width, size.height, "Y800");
					barcode.setData(data);

					int result = scanner.scanImage(barcode);

					// A non-zero result means zbar found symbols; the callback is detached and the
					// preview stopped before handling, so no later frame decodes while this result
					// is handled.
					if (result != 0) {
						previewing = false;
						mCamera.setPreviewCallback(null);
						mCamera.stopPreview();

						ZhiyueApplication application = (ZhiyueApplication) getApplication();
						boolean qrSupportApp = application.isQrSupportApp();

						SymbolSet syms = scanner.getResults();
						for (Symbol sym : syms) {
							barcodeScanned = true;

							// This local shadows the type field: it is the zbar symbol kind, not
							// the launching screen.
							int type = sym.getType();

							switch (type) {
							case Symbol.QRCODE: {
								QrScanActivityFactory.QrMeta qrMeta = QrScanActivityFactory
										.parseQrMeta(sym.getData(), qrSupportApp);

								switch (qrMeta.getType()) {
								// Plain URLs are confirmed in a dialog before they are opened.
								case NORMAL_URL:
									onGotUrl(qrMeta.getMeta());
									break;
								case ARTICLE:
									ArticleJumper jumper = new ArticleJumper(getActivity());
									jumper.gotoArticleAction(qrMeta.getMeta(), false, 1);
									finish();
									break;
								case APP:
									SquareSplashActivityFactory.start(getActivity(), qrMeta.getMeta());
									finish();
									break;
								case ORDER_SERVICE:
									processServiceOrder(qrMeta.getMeta());
									break;
								case COUPON:
									processCoupon(qrMeta.getMeta());
									break;
								case ORDER:
									processOrder(qrMeta.getMeta());
									break;
								case NOT_URL:
									// The payload is appended to the prefix: prefix "p/" and
									// payload "X" open "p/X" under the screen title.
									if (StringUtils.isNotBlank(urlBase)) {
										InternalBrowserFactory.start(getActivity(), urlBase + qrMeta.getMeta(), title);
										finish();
									} else {
										restart();
									}
									break;
								}

								break;
							}
							// Any symbol other than a QR code is treated like a non-URL payload.
							default:
								if (StringUtils.isNotBlank(urlBase)) {
									InternalBrowserFactory.start(getActivity(), urlBase + sym.getData(), title);
									finish();
								} else {
									restart();
								}
								break;
							}
						}
					}
				}
			}
		}
	};

	private String getAlertTitle(String url) {
		// Joins the label and the URL with a colon, as "label:url".
		return getString(R.string.qr_scan_url_open_in_browser) + ":" + url;
	}

	private void onGotUrl(final String url) {
		// Confirming opens the URL in the internal browser and closes the scanner; the other
		// button resumes scanning.
		CuttDialog.createConfirmDialog(getActivity(),
				(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE), getAlertTitle(url), "",
				"\u786e\u5b9a", new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View view) {
						InternalBrowserFactory.start(getActivity(), url, title);
						finish();
					}
				}, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View view) {
						restart();
					}
				});
	}
}
