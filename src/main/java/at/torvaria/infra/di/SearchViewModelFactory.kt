/*
 * Builds a SearchViewModel for an activity, resolving all eight of its remaining dependencies from
 * Kodein on every call.
 */
package at.torvaria.infra.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.view.search.SearchViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

internal object SearchViewModelFactory : Function2<Kodein, Activity, SearchViewModel> {
    /**
     * The cast throws for any activity that is not a FragmentActivity. Each of the eight
     * instance() calls infers its type from the matching positional create parameter, so
     * reordering them changes which binding is fetched.
     */
    override fun invoke(kodein: Kodein, activity: Activity): SearchViewModel {
        return SearchViewModel.create(
            activity as FragmentActivity,
            kodein.instance(),
            kodein.instance(),
            kodein.instance(),
            kodein.instance(),
            kodein.instance(),
            kodein.instance(),
            kodein.instance(),
            kodein.instance()
        )
    }
}
