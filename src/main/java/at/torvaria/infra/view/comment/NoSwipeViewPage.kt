/*
 * Both touch hooks return false, so the pager neither intercepts nor consumes touches, and they go
 * only to the views inside the current page.
 */
package at.torvaria.infra.view.comment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that ignores swipes: its pages change only when the code sets currentItem.
 */
class NoSwipeViewPage(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onTouchEvent(event: MotionEvent): Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false
}
