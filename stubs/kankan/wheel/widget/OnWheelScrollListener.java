// Replacement for the kankan wheel picker's scroll listener (kankan.wheel.widget.OnWheelScrollListener).
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
