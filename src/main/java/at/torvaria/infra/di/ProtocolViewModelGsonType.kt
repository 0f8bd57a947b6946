/*
 * Named TypeReference subclass through which Kodein resolves a Gson by its type.
 */
package at.torvaria.infra.di

import com.github.salomonbrys.kodein.TypeReference
import com.google.gson.Gson

internal class ProtocolViewModelGsonType : TypeReference<Gson>()
