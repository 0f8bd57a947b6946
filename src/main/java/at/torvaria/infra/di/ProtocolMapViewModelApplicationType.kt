/*
 * Captures the Application type as a generic reference that Kodein can read at runtime.
 */
package at.torvaria.infra.di

import android.app.Application

import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolMapViewModelApplicationType : TypeReference<Application>()
