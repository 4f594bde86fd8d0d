// Replacement for the kankan wheel picker's text adapter (kankan.wheel.widget.adapters.AbstractWheelTextAdapter):
// each item is the given layout, whose text view (itemTextResource, or the layout itself when that is NO_RESOURCE)
// shows getItemText(index).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	/** No resource: the item layout itself is the text view. */
	protected static final int NO_RESOURCE = 0;

	protected final Context context;
	protected final LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	/** The text of item index. */
	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// The library builds a plain styled TextView when the layout is -1; this stub inflates
			// every layout as given.
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = null;
		if (itemTextResourceId == NO_RESOURCE) {
			if (convertView instanceof TextView) {
				textView = (TextView) convertView;
			}
		} else {
			textView = (TextView) convertView.findViewById(itemTextResourceId);
		}
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}
}
