package com.liulishuo.block.uicontrol.widget.wheel;

/**
 * Stand-in for the android-wheel WheelView, which no registry serves: only the adapter interface
 * that NumericWheelAdapter implements. Nothing in the app shows a wheel.
 */
public class WheelView {

    public interface WheelAdapter {
        int getItemsCount();

        String getItem(int index);

        int getMaximumLength();
    }
}
