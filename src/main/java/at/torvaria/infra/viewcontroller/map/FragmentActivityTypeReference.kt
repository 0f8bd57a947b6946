/*
 * Kodein type token capturing FragmentActivity for injection lookups.
 */
package at.torvaria.infra.viewcontroller.map

import androidx.fragment.app.FragmentActivity
import com.github.salomonbrys.kodein.TypeReference

internal class FragmentActivityTypeReference : TypeReference<FragmentActivity>()
