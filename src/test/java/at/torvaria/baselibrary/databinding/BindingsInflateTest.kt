/*
 * Inflates each of the library's generated view bindings under the app theme. A binding fails when
 * its layout lacks a view it looks up, so the inflations alone are the check. It then builds an
 * ActivityIndicatorFrameLayout and counts the child views it adds for itself.
 */
package at.torvaria.baselibrary.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import at.torvaria.baselibrary.view.indicator.ActivityIndicatorFrameLayout
import at.torvaria.infra.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {

    /**
     * Inflation runs under R.style.AppTheme, so theme attributes the layouts refer to resolve
     * against that theme rather than a bare application context.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    @Test
    fun everyLayoutHoldsTheViewsItsBindingLooksUp() {
        // This binding's inflate takes a parent; a throwaway FrameLayout serves as that parent.
        CustomviewBinding.inflate(inflater, FrameLayout(context))
        FormattedTextBoxRowBinding.inflate(inflater)
        ResourceMetadataGroupCardBinding.inflate(inflater)
        TextFieldMetadataRowBinding.inflate(inflater)
        ViewIndicatorActivityindicatorErrorStateBinding.inflate(inflater)
        ViewIndicatorActivityindicatorInfoStateBinding.inflate(inflater)
        ViewIndicatorActivityindicatorLoadingStateBinding.inflate(inflater)
        // The indicator stacks its error, info and loading views, the loading view last.
        assertEquals(3, ActivityIndicatorFrameLayout(context).childCount)
    }
}
