/*
 * Untyped view factory that lets creators of different view types be handled alike.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.View
import android.view.ViewGroup

interface BaseAdapterCreator {
    fun createView(parent: ViewGroup): View
}
