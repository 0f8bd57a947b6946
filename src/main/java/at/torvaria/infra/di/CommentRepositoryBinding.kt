/*
 * Creates a CommentRepository from a ConfigurationDao that Kodein's instance() resolves, so that
 * binding must be resolvable whenever this factory runs.
 */
package at.torvaria.infra.di

import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.repository.CommentRepository
import com.github.salomonbrys.kodein.instance

internal object CommentRepositoryBinding: NoArgSingleton<CommentRepository>({
    CommentRepository(
        instance<ConfigurationDao>()
    )
})
