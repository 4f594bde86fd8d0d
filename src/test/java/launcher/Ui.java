package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on a screen the host shows: finds a view by its text or id, taps it, types into it. */
public class Ui {

	final AppHost host;

	public Ui(AppHost host) {
		this.host = host;
	}

	/** The shown view on the top screen (or the dialog or pop-up window over it) whose text is the given one; null if none. */
	public View text(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = null;
		PopupWindow w = Shadows.shadowOf(AppHost.app()).getLatestPopupWindow();
		// The latest pop-up counts only while its content belongs to the top activity; the pop-up
		// is searched first, then the dialog, then the screen, and the first match wins.
		if (w != null && w.isShowing() && w.getContentView() != null && owner(w.getContentView().getContext()) == host.top())
			v = find(w.getContentView(), text);
		if (v == null && d != null && d.isShowing() && d.getWindow() != null)
			v = find(d.getWindow().getDecorView(), text);
		Activity a = host.top();
		if (v == null && a != null)
			v = find(a.getWindow().getDecorView(), text);
		return v;
	}

	/** The activity a view's context belongs to. */
	static Activity owner(Context c) {
		// Unwraps wrappers down to the activity; gives null when the chain holds no activity.
		while (!(c instanceof Activity) && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	static View find(View v, String text) {
		if (!v.isShown())
			return null;
		// The text must match exactly after trimming; the search is depth first and hidden
		// subtrees are skipped.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The view with this id on the top screen. */
	@SuppressWarnings("unchecked")
	public <T extends View> T id(int id) {
		// Null when no view has the id; the cast to T is unchecked, so a view of another type
		// fails only where it is used.
		return (T) host.top().findViewById(id);
	}

	/**
	 * Taps the shown view with this text, or the nearest clickable parent of it, as a user would; a row of a
	 * list (AdapterView) whose views don't take the click goes to the list's item click.
	 */
	public void tap(String text) throws Exception {
		View v = text(text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + host.top() + ": " + host.texts());
		// Climbs to the first clickable ancestor; on reaching a list, the row goes to the list's
		// item click at its position instead.
		while (!v.isClickable() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				host.settle(30000);
				return;
			}
			v = (View) v.getParent();
		}
		host.tap(v);
	}

	public void tap(int id) throws Exception {
		View v = id(id);
		if (v == null)
			throw new AssertionError("no view " + id + " on " + host.top());
		host.tap(v);
	}

	/** Types into the edit field with this id. */
	public void type(int id, String text) {
		EditText e = id(id);
		e.requestFocus();
		// Sets the text without settling the app.
		e.setText(text);
	}
}
