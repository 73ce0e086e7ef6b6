package app.core;

import com.liulishuo.block.uicontrol.widget.wheel.WheelView;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelView.WheelAdapter {

	/** The minimum value. */
	private int minValue;

	/** The maximum value */
	private int maxValue;

	/** The format string */
	private String format;

	public NumericWheelAdapter() {
		this(0, 9);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            The wheel min value
	 * @param maxValue
	 *            The wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            The wheel min value
	 * @param maxValue
	 *            The wheel max value
	 * @param format
	 *            The format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// Index 0 maps to minValue. With 5..9 there are 5 items, index 4 gives "9", and
		// out-of-range indexes give null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// The format receives the int, so "%02d" turns 7 into "07".
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are inclusive. If maxValue is below minValue, this is zero or negative.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Width of the widest value, plus one for a minus sign: -12..5 gives 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0)
			maxLen++;
		return maxLen;
	}
}
