/*
 * Captures the Application type as a generic reference for Kodein.
 */
package at.torvaria.infra.di

import android.app.Application

import com.github.salomonbrys.kodein.TypeReference

internal class TaskListViewModelApplicationType : TypeReference<Application>()
