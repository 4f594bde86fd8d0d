// Replacement for the kankan wheel picker's change listener (kankan.wheel.widget.OnWheelChangedListener).
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	/** The wheel's current item went from oldValue to newValue. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
