package com.elvera.com.orange.ui.wheelPicker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvera.com.orange.ui.wheelPicker.core.AbstractWheelPicker;

/**
 * Base of the wheels that lay their items along a straight line.
 */
public abstract class WheelCrossPicker extends AbstractWheelPicker {
    /**
     * Only passes the inflation arguments on to the wheel.
     */
    public WheelCrossPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
