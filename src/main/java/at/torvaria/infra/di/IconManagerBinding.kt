/*
 * Creates the IconManager from three Kodein-resolved dependencies: the Application, Mapbox's
 * IconFactory and the TrackmanagementRepository, so each must be bound before this factory runs.
 */
package at.torvaria.infra.di

import android.app.Application
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.view.util.IconManager
import com.github.salomonbrys.kodein.instance
import com.mapbox.mapboxsdk.annotations.IconFactory

internal object IconManagerBinding : NoArgSingleton<IconManager>({
    IconManager(
        instance<Application>(),
        instance<IconFactory>(),
        instance<TrackmanagementRepository>()
    )
})
