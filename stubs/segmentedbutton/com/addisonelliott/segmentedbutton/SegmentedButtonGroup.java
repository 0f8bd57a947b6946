/*
 * Stand-in for SegmentedButtonGroup of the SegmentedButton library (com.addisonelliott:SegmentedButton),
 * because the Maven registry does not serve that library. Only what the app uses: a horizontal row
 * of SegmentedButtons of which one is selected; a tap selects that button and tells the listener
 * its position. Positions count every child button, hidden ones too, as the callers map them.
 */
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private int position = 0;
    @Nullable
    private OnPositionChangedListener onPositionChangedListener;

    public SegmentedButtonGroup(@NonNull Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The library's own XML attributes, such as a start position or a border, are not read, so
        // the selection always starts at index 0.
        setOrientation(HORIZONTAL);
    }

    public void setOnPositionChangedListener(@Nullable OnPositionChangedListener listener) {
        onPositionChangedListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof SegmentedButton)) return;
        child.setOnClickListener(this::select);
        child.setSelected(indexOfChild(child) == position);
    }

    private void select(View button) {
        int index = indexOfChild(button);
        if (index == position) return;
        position = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (onPositionChangedListener != null) onPositionChangedListener.onPositionChanged(index);
    }
}
