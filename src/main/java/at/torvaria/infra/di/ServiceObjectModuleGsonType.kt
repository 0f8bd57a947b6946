/*
 * Captures the Gson type as a generic reference for Kodein.
 */
package at.torvaria.infra.di

import com.github.salomonbrys.kodein.TypeReference
import com.google.gson.Gson

internal class ServiceObjectModuleGsonType : TypeReference<Gson>()
