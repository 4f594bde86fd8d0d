// Replacement for the kankan wheel picker's adapter interface (kankan.wheel.widget.adapters.WheelViewAdapter).
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** The view for item index; cachedView is an earlier one to reuse, or null. */
	View getItem(int index, View cachedView, ViewGroup parent);

	/** The view shown past the ends of a non-cyclic wheel, or null for nothing. */
	View getEmptyItem(View cachedView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
