/*
 * Supplies a Gson for a no-argument Kodein binding by delegating to GsonFactory with the RESOURCE
 * model. It ignores the binding receiver.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein
import com.google.gson.Gson

/**
 * Kodein Binding for generic Gson of resources
 */
internal object ResourceGsonBinding : (NoArgBindingKodein) -> Gson {
    override fun invoke(k: NoArgBindingKodein): Gson {
        return GsonFactory.create(GsonModel.RESOURCE)
    }
}
