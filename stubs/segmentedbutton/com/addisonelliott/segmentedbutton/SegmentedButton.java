/*
 * Stand-in for SegmentedButton of the SegmentedButton library (com.addisonelliott:SegmentedButton),
 * because the Maven registry does not serve that library. A text button inside a
 * SegmentedButtonGroup, filled with the theme's primary colour while it is the selected one.
 */
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class SegmentedButton extends AppCompatTextView {

    private final int accentColor;

    public SegmentedButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Only the standard text view attributes take effect; the library's own XML attributes,
        // such as its colours, are not read.
        super(context, attrs);
        TypedValue value = new TypedValue();
        accentColor = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                ? value.data : Color.DKGRAY;
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? accentColor : Color.TRANSPARENT);
        setTextColor(selected ? Color.WHITE : accentColor);
    }
}
