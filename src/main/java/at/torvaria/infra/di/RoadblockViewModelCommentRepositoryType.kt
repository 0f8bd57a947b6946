/*
 * Captures the CommentRepository type as a generic reference for Kodein.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.CommentRepository

import com.github.salomonbrys.kodein.TypeReference

internal class RoadblockViewModelCommentRepositoryType : TypeReference<CommentRepository>()
