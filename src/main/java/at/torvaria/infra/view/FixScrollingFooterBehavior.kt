/*
 * A scrolling-view behavior that sets the child's bottom padding to the app bar's remaining scroll
 * range, recomputed on each dependency change.
 */
package at.torvaria.infra.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class FixScrollingFooterBehavior : AppBarLayout.ScrollingViewBehavior {

    private var appBarLayout: AppBarLayout? = null

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        if (appBarLayout == null) {
            // The first dependency is cached and assumed to be an AppBarLayout.
            appBarLayout = dependency as AppBarLayout
        }
        val result = super.onDependentViewChanged(parent, child, dependency)
        val paddingBottom: Int = calculateBottomPadding(appBarLayout!!)
        var changed = false
        // Re-layout happens only when the padding actually changes, not on every scroll step.
        if (paddingBottom != child.paddingBottom) {
            changed = true
            child.setPadding(
                child.paddingLeft,
                child.paddingTop,
                child.paddingRight,
                paddingBottom
            )
            child.requestLayout()
        }
        // True if either the superclass moved the child or the padding changed.
        return if (changed || result) true else false
    }

    private fun calculateBottomPadding(dependency: AppBarLayout): Int {
        // top runs from 0 down to -totalScrollRange. With range 200 and top -50 the padding is
        // 150, and fully collapsed it is 0.
        return dependency.totalScrollRange + dependency.top
    }
}
