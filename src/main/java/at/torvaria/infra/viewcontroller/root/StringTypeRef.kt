package at.torvaria.infra.viewcontroller.root

import com.github.salomonbrys.kodein.TypeReference

/**
 * Required by Kodein DI
 */
internal class StringTypeRef : TypeReference<String>()
