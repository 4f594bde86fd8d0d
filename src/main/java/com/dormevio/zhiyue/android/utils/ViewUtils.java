/*
 * Static helpers for common Android view work: showing or hiding the soft keyboard, briefly
 * disabling a view against repeated taps, and text watchers that cap an EditText's length or group
 * phone digits. It also builds dial and SMS intents, badge text and a full-screen loading overlay,
 * measures lists and text, and caches child views in a view's tag. The class keeps no state of its
 * own beyond the pause constant. Whatever it stores lives on the views passed in, as watchers,
 * tags, layout params or posted runnables. Some methods return early on null input, while others,
 * such as the watcher helpers, setListViewHeightBasedOnChildren and obtainView, use their
 * arguments directly.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * 界面上的常用操作
 */
public class ViewUtils {

	/**
	 * 按钮按下后暂停响应的时间
	 */
	static final long PAUSE_MILLIS = 1000;

	/**
	 * 隐藏（hide为true）或弹出软键盘
	 */
	public static void hideSoftInputMode(View view, Context context, boolean hide) {
		if (view == null || context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The input method service can be unavailable, in which case nothing is shown or hidden.
		if (imm == null) {
			return;
		}
		if (hide) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			// The view takes focus first because the input method attaches to the focused view;
			// without focus the keyboard may not appear.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 暂时不响应点击，防止连续点击
	 */
	public static void setViewPause(final View view) {
		if (view == null) {
			return;
		}
		// The view is disabled at once and re-enabled by a runnable posted to its own queue after
		// PAUSE_MILLIS, so taps within that second are ignored.
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, PAUSE_MILLIS);
	}

	public static boolean inputNotEmpty(EditText editText) {
		// A null field gives false; otherwise StringUtils.isNotBlank decides what counts as
		// content.
		return editText != null && StringUtils.isNotBlank(editText.getText());
	}

	/**
	 * 输入时显示“已输入/上限”，超过上限的部分不接受
	 */
	public static void addTextCountUpdater(final EditText editText, final TextView countView, final int max,
			final Activity activity) {
		// Shows the count for any text already present, before the user types.
		countView.setText(String.format(activity.getString(R.string.text_char_count_hint), editText.length(), max));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Deleting past max fires afterTextChanged again on the shorter text, which passes
				// this check. For example, with max 140 a paste reaching 150 loses its last 10
				// chars and the count shows 140.
				if (s.length() > max) {
					s.delete(max, s.length());
				}
				countView.setText(String.format(activity.getString(R.string.text_char_count_hint), s.length(), max));
			}
		});
	}

	/**
	 * 超过上限时截断并提示
	 */
	public static void addTextCountUpdaterToast(final EditText editText, final int max, final String toast,
			final Activity activity) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > max) {
					s.delete(max, s.length());
					// The notice appears each time input is cut, not once.
					Notice.notice(activity, toast);
				}
			}
		});
	}

	/**
	 * 手机号输入时按 3-4-4 用空格分开
	 */
	public static void formatPhoneNum(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			// Guards against re-entry: replace below fires this watcher again, and without the
			// flag each rewrite would trigger another.
			boolean formatting = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (formatting) {
					return;
				}
				// Spaces are stripped and put back before digit index 3 and 7, so 13812345678
				// becomes 138 1234 5678 however the user spaced it.
				String digits = revertPhoneNum(s.toString());
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					if (i == 3 || i == 7) {
						sb.append(' ');
					}
					sb.append(digits.charAt(i));
				}
				String formatted = sb.toString();
				// Rewriting only on a difference leaves already formatted text alone.
				if (!formatted.equals(s.toString())) {
					formatting = true;
					s.replace(0, s.length(), formatted);
					formatting = false;
				}
			}
		});
	}

	/**
	 * 去掉手机号中的空格
	 */
	public static String revertPhoneNum(String phone) {
		return phone == null ? "" : phone.replace(" ", "");
	}

	/**
	 * 打开拨号界面，url形如“tel:号码”
	 */
	public static void callTelephone(Activity activity, String url) {
		startTelephone(activity, url);
	}

	public static void startTelephone(Activity activity, String url) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in. A device with no dialer
			// throws ActivityNotFoundException, which becomes a notice.
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Notice.notice(activity, "无法拨打电话");
		}
	}

	/**
	 * 打开短信界面，发给phone，内容为body
	 */
	public static void startMessage(Activity activity, String phone, String body) {
		// A null phone becomes an empty smsto: address; the text goes in the sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		intent.putExtra("sms_body", body);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Notice.notice(activity, "无法发送短信");
		}
	}

	/**
	 * 徽标上的数字，超过99显示“99+”
	 */
	public static String badgeNumberBuilder(int count) {
		// Zero and negative counts give an empty string; 42 gives 42 and 100 gives 99+.
		if (count <= 0) {
			return "";
		}
		return count > 99 ? "99+" : String.valueOf(count);
	}

	public static BadgeView makeBadge(Context context, View target, String text) {
		BadgeView badgeView = new BadgeView(context, target);
		badgeView.setText(text);
		return badgeView;
	}

	/**
	 * 在界面上盖一层“加载中”的提示，初始隐藏
	 */
	public static View getLoadingField(Activity activity, String text) {
		LinearLayout field = new LinearLayout(activity);
		field.setOrientation(LinearLayout.HORIZONTAL);
		field.setGravity(Gravity.CENTER);
		// Half-transparent black backdrop. Because the layout is clickable, it consumes touches so
		// views below can't be tapped while it shows.
		field.setBackgroundColor(0x88000000);
		field.setClickable(true);
		ProgressBar progressBar = new ProgressBar(activity);
		field.addView(progressBar);
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(0xffffffff);
		textView.setPadding(DensityUtil.dp2px(activity, 8), 0, 0, 0);
		field.addView(textView);
		// Starts hidden; callers show it by changing its visibility.
		field.setVisibility(View.GONE);
		// Added over the activity's content frame to cover every view; if there is no content
		// view, the overlay is returned unattached.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null) {
			content.addView(field, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return field;
	}

	/**
	 * 列表放在ScrollView中时，按所有项目的高度设置列表高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Once the list has a width, items are measured no wider than it, so wrapping text gets
		// its real height; before layout the width is unconstrained.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is built fresh with no convertView, so every item is inflated once per
			// call.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between items: 3 items of 100px with a 2px divider give 300 + 2*2 =
		// 304px. The list must already have layout params.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * 列表项中的子view，第一次查找后缓存在项目的tag里
	 */
	@SuppressWarnings("unchecked")
	public static View obtainView(View convertView, int id) {
		SparseArray<View> holder;
		Object tag = convertView.getTag();
		// The tag holds a SparseArray of child views keyed by id; any other tag value is replaced
		// by a new cache.
		if (tag instanceof SparseArray) {
			holder = (SparseArray<View>) tag;
		} else {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		// The first lookup of an id uses findViewById; later calls on the same item view reuse the
		// cached child.
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return child;
	}

	/**
	 * 释放TextView的文字和图标
	 */
	public static void recycleTextView(TextView textView) {
		if (textView == null) {
			return;
		}
		// Clearing text and compound drawables drops the TextView's references to them.
		textView.setText(null);
		textView.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 文字在textSize（像素）下不换行时的宽度
	 */
	public static float getDesiredWidthOfTextView(int textSize, String text) {
		if (text == null) {
			return 0;
		}
		// A fresh Paint with only the size set, so no TextView typeface or style is taken into
		// account.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	/**
	 * 截取标题使其宽度不超过room，截断时加省略号
	 */
	public static String getSplitedTitle(TextView textView, String title, float room) {
		if (title == null) {
			return "";
		}
		Paint paint = textView.getPaint();
		if (paint.measureText(title) <= room) {
			return title;
		}
		String ellipsis = "...";
		// Width left after reserving the ellipsis. With room 100 and an ellipsis of width 12,
		// breakText counts the leading chars that fit in 88. If the ellipsis alone exceeds room,
		// the width clamps to 0 and only ... is returned.
		float available = room - paint.measureText(ellipsis);
		int count = paint.breakText(title, true, Math.max(0, available), null);
		return title.substring(0, count) + ellipsis;
	}
}
