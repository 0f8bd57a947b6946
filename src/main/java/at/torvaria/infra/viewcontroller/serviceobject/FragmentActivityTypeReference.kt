/*
 * Kodein type token for FragmentActivity, the argument type used when injecting the view model.
 */
package at.torvaria.infra.viewcontroller.serviceobject

import androidx.fragment.app.FragmentActivity

import com.github.salomonbrys.kodein.TypeReference

internal class FragmentActivityTypeReference : TypeReference<FragmentActivity>()
