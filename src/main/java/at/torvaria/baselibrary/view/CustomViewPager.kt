/*
 * A ViewPager whose swiping can be switched off. While isScrollEnabled is false, both touch
 * handlers return false, so swipes neither turn pages nor get intercepted from child views.
 */
package at.torvaria.baselibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

        var isScrollEnabled = true

        override fun onTouchEvent(event: MotionEvent): Boolean {
            return if (isScrollEnabled) {
                super.onTouchEvent(event)
            } else false
        }

        override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
            return if (isScrollEnabled) {
                super.onInterceptTouchEvent(event)
            } else false
        }

        /**
         * This has the same effect as assigning isScrollEnabled directly.
         */
        fun setPagingEnabled(enabled: Boolean) {
            isScrollEnabled = enabled
        }
    }
