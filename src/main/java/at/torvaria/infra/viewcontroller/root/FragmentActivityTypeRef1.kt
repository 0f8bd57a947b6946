package at.torvaria.infra.viewcontroller.root

import androidx.fragment.app.FragmentActivity

import com.github.salomonbrys.kodein.TypeReference

/**
 * Required by Kodein DI
 */
internal class FragmentActivityTypeRef1 : TypeReference<FragmentActivity>()
