/*
 * A vertical compound view that inflates the customview layout into itself and shows a title and
 * subtitle taken from the customViewTitle and customViewSubtitle XML attributes. Both attributes
 * are required, and construction throws a RuntimeException when either is absent.
 */
package at.torvaria.baselibrary.view.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import at.torvaria.baselibrary.R

class CustomView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet
) : LinearLayout(context, attrs) {

  init {
    orientation = VERTICAL
    LayoutInflater.from(context).inflate(R.layout.customview, this, true)
    val typedArray =
      context.theme.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0)
    var title: String? = null
    var subtitle: String? = null

    try {
      title = typedArray.getString(R.styleable.CustomView_customViewTitle)
      subtitle = typedArray.getString(R.styleable.CustomView_customViewSubtitle)
    } finally {
      // The typed array is recycled even when reading fails; the values are checked only
      // afterwards.
      typedArray.recycle()
    }

    if (title == null) {
      throw RuntimeException("No title provided")
    }

    if (subtitle == null) {
      throw RuntimeException("No subtitle provided")
    }

    init(title, subtitle)
  }

  /**
   * This must run after inflation, because findViewById searches the children the layout just
   * added.
   */
  private fun init(title: String, subtitle: String) {
    var titleView = findViewById<TextView>(R.id.customview_textview_title)
    var subtitleView = findViewById<TextView>(R.id.customview_textview_subtitle)

    titleView.text = title
    subtitleView.text = subtitle
  }
}
