/*
 * Named TypeReference subclass that lets Kodein resolve CommentRepository by its type.
 */
package at.torvaria.infra.di

import at.torvaria.infra.repository.CommentRepository
import com.github.salomonbrys.kodein.TypeReference

internal class ProtocolViewModelCommentRepositoryType : TypeReference<CommentRepository>()
