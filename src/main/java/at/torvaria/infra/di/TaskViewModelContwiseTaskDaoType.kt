/*
 * Captures the ContwiseTaskDao type as a generic reference for Kodein.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.task.ContwiseTaskDao

import com.github.salomonbrys.kodein.TypeReference

internal class TaskViewModelContwiseTaskDaoType : TypeReference<ContwiseTaskDao>()
