@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package at.torvaria.infra.viewcontroller.root

import androidx.fragment.app.FragmentActivity

import com.github.salomonbrys.kodein.TypeReference

/**
 * Required by Kodein DI
 */
class FragmentActivityTypeRef2 : TypeReference<FragmentActivity>()
