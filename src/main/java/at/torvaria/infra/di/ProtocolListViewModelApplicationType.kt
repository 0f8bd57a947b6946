/*
 * Named TypeReference subclass that carries the Application type for Kodein lookups.
 */
package at.torvaria.infra.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolListViewModelApplicationType : TypeReference<Application>()
