package at.torvaria.infra.viewcontroller.root

import at.torvaria.infra.dao.util.LoginHelper

import com.github.salomonbrys.kodein.TypeReference

/**
 * Required by Kodein DI
 */
internal class LoginHelperTypeRef : TypeReference<LoginHelper>()
