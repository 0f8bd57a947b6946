/*
 * A FrameLayout that lays loading, error and info screens over the views it wraps, or shows none
 * of them once the state is done. The constructor inflates the three layouts, adds them as
 * children and gives them one shared match-parent params object with margins read from XML
 * attributes. The public isLoading, isDone, isError and isInfo calls go through switchStateMode,
 * which sets the screens' visibility, and then notify the optional stateListener. setUpErrorView
 * and setUpInfoView store button closures. A button click passes its closure an ErrorManager or
 * InfoManager, whose methods either change that screen in place or forward to the outer state
 * calls.
 */
package at.torvaria.baselibrary.view.indicator

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes

import at.torvaria.baselibrary.R
import at.torvaria.baselibrary.databinding.ViewIndicatorActivityindicatorErrorStateBinding
import at.torvaria.baselibrary.databinding.ViewIndicatorActivityindicatorInfoStateBinding
import at.torvaria.baselibrary.databinding.ViewIndicatorActivityindicatorLoadingStateBinding

/**
 *
 * Use this in your XMLs within the following way:
 *
 * ```
 *  <at.torvaria.baselibrary.view.indicator.ActivityIndicatorFrameLayout
 *      android:id="@+id/activityIndicatorFrameLayout"
 *      android:layout_width="match_parent"
 *      android:layout_height="match_parent">
 *      <PUT_OTHER_VIEWS_HERE />
 *  </at.torvaria.baselibrary.view.indicator.ActivityIndicatorFrameLayout>
 * ```
 *
 *
 *
 * You can now call the following functions
 *  - isLoading()
 *  - isDone()
 *  - isError()
 *  - isInfo()
 *
 * Code Example:
 * ```
 * override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
 *     super.onViewCreated(view, savedInstanceState)
 *
 *     // set up info view with button and click listener
 *     activityIndicatorFrameLayout?.setUpInfoView(
 *        InfoConfig.WithInfoButton(
 *              title = "DISMISS"
 *      ) { infoMngr ->
 *          infoMngr.isDone()
 *      })
 *
 *     // set up error view with error button and click listener and progress color
 *     activityIndicatorFrameLayout?.setUpErrorView(
 *        ErrorConfig.WithErrorButton(
 *              title = "RETRY"
 *      ) { errorMngr ->
 *          errorMngr.isLoading()
 *      },
 *      ErrorConfig.WithProgress(
 *          color = Color.YELLOW
 *      )
 *     )
 *
 *     // starting state of the view is {@link StateMode.LOADING}
 *     // set progress color
 *     activityIndicatorFrameLayout?.setLoadingView(
 *          LoadingConfig.WithProgress(
 *              color = Color.WHITE
 *      ))
 *
 *     // set up a state listener to handle state switches
 *     activityIndicatorFrameLayout.stateListener = object : OnStateListener {
 *       override fun onStateDone() {
 *          button2.isEnabled = true
 *       }
 *
 *       override fun onStateError() {
 *          button2.isEnabled = false
 *       }
 *
 *       override fun onStateLoading() {
 *          button2.isEnabled = false
 *       }
 *     }
 *
 *     ...
 *
 *     yourViewModel/Presenter?.makeNetworkCall
 *      .subscribe({ success ->
 *          activityIndicatorFrameLayout?.isDone()
 *      }, { fail ->
 *          activityIndicatorFrameLayout?.isInfo(R.string.no_api)
 *      })
 *
 *
 * ```
 *
 */
class ActivityIndicatorFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Written by switchStateMode on each transition. The init block never calls switchStateMode,
     * so at first the visibilities come from the inflated layouts.
     */
    private var _state: StateMode = StateMode.LOADING
    /**
     * Each manager is created once, so every click of its button passes the same instance to the
     * closure.
     */
    private val errorManager = ErrorManager()
    private val infoManager = InfoManager()
    /**
     * Set by setUpErrorView and setUpInfoView; while null, a click on the matching button does
     * nothing.
     */
    private var errorButtonIsClicked: ((ErrorManager) -> Unit)? = null
    private var infoButtonIsClicked: ((InfoManager) -> Unit)? = null
    /**
     * Called after a public state method has switched visibilities; null means no callbacks are
     * made.
     */
    var stateListener: OnStateListener? = null

    /**
     * These are assigned in init before any other member can run, so later reads never hit an
     * uninitialised lateinit.
     */
    private lateinit var errorViewBinding: ViewIndicatorActivityindicatorErrorStateBinding
    private lateinit var infoViewBinding: ViewIndicatorActivityindicatorInfoStateBinding
    private lateinit var loadingViewBinding: ViewIndicatorActivityindicatorLoadingStateBinding

    init {
        ViewIndicatorActivityindicatorErrorStateBinding.inflate(
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        )

        // Inflated with this frame as parent but attachToParent false, so the root gets
        // FrameLayout params and is added explicitly on the next line.
        this.errorViewBinding =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let {
                ViewIndicatorActivityindicatorErrorStateBinding.inflate(it, this, false)
            }
        this.addView(errorViewBinding.root)
        // The error screen starts with its icon showing; only ErrorManager.isLoading shows this
        // spinner.
        errorViewBinding.progressBarError.visibility = View.GONE
        // The field is read at click time, so a closure set later by setUpErrorView takes effect
        // without registering the listener again.
        errorViewBinding.buttonError.setOnClickListener {
            this.errorButtonIsClicked?.invoke(errorManager)
        }
        this.infoViewBinding =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let {
                ViewIndicatorActivityindicatorInfoStateBinding.inflate(it, this, false)
            }
        this.addView(infoViewBinding.root)
        infoViewBinding.progressBarInfo.visibility = View.GONE
        infoViewBinding.buttonInfo.setOnClickListener {
            this.infoButtonIsClicked?.invoke(infoManager)
        }

        this.loadingViewBinding =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let {
                ViewIndicatorActivityindicatorLoadingStateBinding.inflate(it, this, false)
            }
        // Reads the custom margin attributes from the XML tag; if one is absent, its getter below
        // returns the default 0.
        val t = context.theme.obtainStyledAttributes(
            attrs, R.styleable.ActivityIndicatorFrameLayout, 0, 0
        )

        // One params object serves all three screens, so the overlays fill the frame with the same
        // insets.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val marginLeft = t.getDimensionPixelSize(R.styleable.ActivityIndicatorFrameLayout_activityIndicatorFrameLayout_marginLeft, 0);
        // Only positive values are applied, so 0 or a negative value leaves the margin at 0. For
        // example, 16dp on a density-2.0 screen gives 32 px.
        if (marginLeft > 0) {
            layoutParams.leftMargin = marginLeft
        }
        val marginTop = t.getDimensionPixelSize(R.styleable.ActivityIndicatorFrameLayout_activityIndicatorFrameLayout_marginTop, 0);
        if (marginTop > 0) {
            layoutParams.topMargin = marginTop
        }
        val marginRight = t.getDimensionPixelSize(R.styleable.ActivityIndicatorFrameLayout_activityIndicatorFrameLayout_marginRight, 0);
        if (marginRight > 0) {
            layoutParams.rightMargin = marginRight
        }
        val marginBottom = t.getDimensionPixelSize(R.styleable.ActivityIndicatorFrameLayout_activityIndicatorFrameLayout_marginBottom, 0);
        if (marginBottom > 0) {
            layoutParams.bottomMargin = marginBottom
        }

        // The same instance is assigned to all three views, so changing its margins later changes
        // them on every screen.
        this.loadingViewBinding.linearLayoutLoadingRoot.layoutParams = layoutParams
        this.errorViewBinding.linearLayoutErrorRoot.layoutParams = layoutParams
        this.infoViewBinding.linearLayoutErrorRoot.layoutParams = layoutParams
        // Being added last, the loading screen is drawn above the error and info screens.
        this.addView(loadingViewBinding.root)
    }

    /**
     * Options for setLoadingView; WithProgress is the only variant.
     */
    sealed class LoadingConfig {
        data class WithProgress(var color: Int) : LoadingConfig()
    }

    /**
     * Options are applied in order, so with several WithProgress entries the last colour wins, and
     * an empty call changes nothing. SRC_IN keeps the drawable's shape and alpha but paints it in
     * the given colour.
     */
    fun setLoadingView(vararg configuration: LoadingConfig) {
        configuration.forEach { config ->
            when (config) {
                is LoadingConfig.WithProgress -> {
                    loadingViewBinding.progressBarLoading.indeterminateDrawable.setColorFilter(
                        config.color, PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }
    }

    /**
     * Each value maps to one branch of switchStateMode; DONE hides every overlay so the wrapped
     * views show.
     */
    enum class StateMode {
        LOADING, ERROR, INFO, DONE
    }

    /**
     * Options for setUpErrorView: a tint for the error spinner, and a button title with its click
     * closure.
     */
    sealed class ErrorConfig {
        data class WithProgress(var color: Int) : ErrorConfig()
        data class WithErrorButton(
            var title: String,
            var closure: ((ErrorManager) -> Unit)? = null
        ) : ErrorConfig()
    }

    /**
     * Options are applied in order, so a later WithErrorButton replaces both the title and the
     * closure of an earlier one. A null closure leaves the button without an action.
     */
    fun setUpErrorView(vararg configuration: ErrorConfig) {
        configuration.forEach { config ->
            when (config) {
                is ErrorConfig.WithErrorButton -> {
                    config.run {
                        // Inside run, closure and title resolve to the config's properties, while
                        // the label targets the frame's own field.
                        this@ActivityIndicatorFrameLayout.errorButtonIsClicked = closure
                        errorViewBinding.buttonError.text = title
                    }
                }
                is ErrorConfig.WithProgress -> {
                    errorViewBinding.progressBarError.indeterminateDrawable.setColorFilter(
                        config.color, PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }
    }

    sealed class InfoConfig {
        data class WithInfoButton(
            var title: String,
            var closure: ((InfoManager) -> Unit)? = null
        ) : InfoConfig()

    }

    /**
     * Works like setUpErrorView: the last WithInfoButton wins, and a null closure removes the
     * click action.
     */
    fun setUpInfoView(vararg configuration: InfoConfig) {
        configuration.forEach { config ->
            when (config) {
                is InfoConfig.WithInfoButton -> {
                    config.run {
                        this@ActivityIndicatorFrameLayout.infoButtonIsClicked = closure
                        infoViewBinding.buttonInfo.text = title
                    }
                }
            }
        }
    }

    /**
     * Resolves the resource id and passes the String? to the private overload, where a null id
     * yields the default loading text.
     */
    fun isLoading(@StringRes messageId: Int? = null) {
        isLoading(messageId?.let {
            context.getString(
                it
            )
        })
    }

    private fun isLoading(message: String? = null) {
        // switching to LOADING clears the texts, so the message is set afterwards
        switchStateMode(StateMode.LOADING)
        // isLoading(null) shows R.string.loading, while passing an id shows that resource's string
        // instead.
        loadingViewBinding.textViewLoading.text = message ?: context.getString(R.string.loading)
        // The listener runs after the text is set, so it sees the final message.
        stateListener?.onStateLoading()
    }

    /**
     * The DONE branch clears no text, so the error and info messages remain until the next LOADING
     * switch or message call.
     */
    fun isDone() {
        switchStateMode(StateMode.DONE)
        stateListener?.onStateDone()
    }

    fun isError(@StringRes messageId: Int? = null) {
        isError(messageId?.let {
            context.getString(
                it
            )
        })
    }

    /**
     * Unlike isLoading, the listener fires before the text is set, and a null message empties the
     * error text rather than using a default.
     */
    private fun isError(message: String? = null) {
        switchStateMode(StateMode.ERROR)
        stateListener?.onStateError()
        errorViewBinding.textViewError.text = message
    }

    /**
     * Resolves the id like isLoading does; a null id leaves the info text empty.
     */
    fun isInfo(@StringRes messageId: Int? = null) {
        isInfo(messageId?.let { context.getString(it) })
    }

    private fun isInfo(message: String? = null) {
        switchStateMode(StateMode.INFO)
        // Same order as isError: onStateInfo fires before the message is written.
        stateListener?.onStateInfo()
        infoViewBinding.textViewInfo.text = message
    }

    /**
     * Each branch records the mode and sets all three roots, so exactly one overlay is visible, or
     * none for DONE.
     */
    private fun switchStateMode(mode: StateMode) {
        when (mode) {
            StateMode.LOADING -> {
                _state = mode
                errorViewBinding.root.visibility = View.GONE
                infoViewBinding.root.visibility = View.GONE
                loadingViewBinding.root.visibility = View.VISIBLE
                // Only the LOADING branch clears texts; the private isLoading writes the loading
                // text right after.
                errorViewBinding.textViewError.text = null
                infoViewBinding.textViewInfo.text = null
                loadingViewBinding.textViewLoading.text = null

            }
            StateMode.ERROR -> {
                _state = mode
                errorViewBinding.root.visibility = View.VISIBLE
                // Clears a spinner left on by ErrorManager.isLoading, so each switch to ERROR
                // shows the icon.
                errorViewBinding.progressBarError.visibility = View.GONE
                errorViewBinding.imageViewErrorIcon.visibility = View.VISIBLE
                infoViewBinding.root.visibility = View.GONE
                loadingViewBinding.root.visibility = View.GONE
            }
            StateMode.INFO -> {
                _state = mode
                errorViewBinding.root.visibility = View.GONE
                infoViewBinding.root.visibility = View.VISIBLE
                // Same reset for a spinner left on by InfoManager.isLoading.
                infoViewBinding.progressBarInfo.visibility = View.GONE
                infoViewBinding.imageViewInfoIcon.visibility = View.VISIBLE
                loadingViewBinding.root.visibility = View.GONE
            }
            StateMode.DONE -> {
                _state = mode
                errorViewBinding.root.visibility = View.GONE
                infoViewBinding.root.visibility = View.GONE
                loadingViewBinding.root.visibility = View.GONE
            }
        }
    }

    /**
     * Callbacks made by the public state methods and by manager methods that forward to them;
     * in-place manager updates make none.
     */
    interface OnStateListener {
        fun onStateLoading()
        fun onStateDone()
        fun onStateError()
        /**
         * This method has an empty default body, so implementers only have to provide the other
         * three.
         */
        fun onStateInfo() {}
    }

    /**
     * Passed to the error button's closure. isError and isLoading only change the error screen,
     * while isInfo and isDone also leave it through the outer state methods.
     */
    inner class ErrorManager {
        fun isError(@StringRes messageId: Int? = null) {
            isError(messageId?.let { this@ActivityIndicatorFrameLayout.context.getString(it) })
        }

        /**
         * Updates the error screen in place, with no state switch and no listener call.
         */
        fun isError(message: String? = null) {
            errorViewBinding.progressBarError.visibility = View.GONE
            errorViewBinding.imageViewErrorIcon.visibility = View.VISIBLE
            errorViewBinding.textViewError.text = message
        }

        fun isInfo(@StringRes messageId: Int? = null) {
            isInfo(messageId?.let { this@ActivityIndicatorFrameLayout.context.getString(it) })
        }

        /**
         * Resets the spinner, then the outer isInfo switches to INFO and fires onStateInfo.
         */
        fun isInfo(message: String? = null) {
            errorViewBinding.progressBarError.visibility = View.GONE
            errorViewBinding.imageViewErrorIcon.visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.isInfo(message)
        }

        /**
         * Shows the spinner instead of the icon but keeps the ERROR state and fires no callback;
         * the loading screen stays hidden.
         */
        fun isLoading() {
            errorViewBinding.progressBarError.visibility = View.VISIBLE
            errorViewBinding.imageViewErrorIcon.visibility = View.GONE
        }

        fun isDone() {
            errorViewBinding.progressBarError.visibility = View.GONE
            errorViewBinding.imageViewErrorIcon.visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.isDone()
        }
    }

    /**
     * Mirrors ErrorManager for the info screen: isError and isDone go through the outer state
     * methods, while isInfo and isLoading only change the info screen.
     */
    inner class InfoManager {
        fun isError(@StringRes messageId: Int? = null) {
            isError(messageId?.let { this@ActivityIndicatorFrameLayout.context.getString(it) })
        }

        fun isError(message: String? = null) {
            infoViewBinding.progressBarInfo.visibility = View.GONE
            infoViewBinding.imageViewInfoIcon.visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.isError(message)
        }

        fun isInfo(@StringRes messageId: Int? = null) {
            isInfo(messageId?.let { this@ActivityIndicatorFrameLayout.context.getString(it) })
        }

        /**
         * Updates the text in place, so the state stays INFO and onStateInfo is not fired again.
         */
        fun isInfo(message: String? = null) {
            infoViewBinding.progressBarInfo.visibility = View.GONE
            infoViewBinding.imageViewInfoIcon.visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.infoViewBinding.textViewInfo.text = message
        }

        /**
         * Swaps the icon for the spinner without changing state or notifying the listener.
         */
        fun isLoading() {
            infoViewBinding.progressBarInfo.visibility = View.VISIBLE
            infoViewBinding.imageViewInfoIcon.visibility = View.GONE
        }

        fun isDone() {
            infoViewBinding.progressBarInfo.visibility = View.GONE
            infoViewBinding.imageViewInfoIcon.visibility = View.VISIBLE
            this@ActivityIndicatorFrameLayout.isDone()
        }
    }
}
