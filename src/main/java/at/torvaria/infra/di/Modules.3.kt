package at.torvaria.infra.di

import android.app.Application

import at.torvaria.infra.R
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.repository.AppConfigurationRepository
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.ProtocolUploadRepository
import at.torvaria.infra.repository.RequestQueueCacheRepository
import at.torvaria.infra.repository.RequestQueueRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.SignatureRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.repository.api.AppConfigApiService
import at.torvaria.infra.repository.api.RoadblockUploadApi
import at.torvaria.infra.service.location.BackgroundLocationServiceConnector

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton

import okhttp3.OkHttpClient

/**
 * Bindings here are singletons, so each interceptor and each OkHttpClient is built once per
 * container and shared by every consumer that resolves it.
 */
val utilsModule = Kodein.Module {
    bind<LocationTracker>() with singleton { LocationTracker(instance()) }

    // The interceptors differ only by tag, so the tag string alone picks which one a client gets;
    // a tag that is mistyped or left unbound fails only when that client is first resolved.
    bind<GsonBuilderInterceptor>("resourceGsonBuilder") with singleton { ResourceGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("initialResourceGsonBuilder") with singleton { InitialResourceGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("protocolTaskGsonBuilder") with singleton { ProtocolTaskGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("protocolTaskInformationGsonBuilder") with singleton { ProtocolTaskInformationGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("taskUploadGsonBuilder") with singleton { TaskUploadGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("albumUploadGsonBuilder") with singleton { AlbumUploadGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("onlyRoadblockGsonBuilder") with singleton { OnlyRoadblockGsonBuilderInterceptor() }

    // Each client is paired with exactly one interceptor tag, so the JSON handling of one endpoint
    // family is kept apart from the others.
    bind<OkHttpClient>("resourceClient") with singleton {
        RetrofitUtil.okHttpClient(instance("resourceGsonBuilder"))
    }
    bind<OkHttpClient>("initialResourceClient") with singleton {
        RetrofitUtil.okHttpClient(instance("initialResourceGsonBuilder"))
    }
    bind<OkHttpClient>("taskUploadClient") with singleton {
        RetrofitUtil.okHttpClient(instance("taskUploadGsonBuilder"))
    }
    bind<OkHttpClient>("albumUploadClient") with singleton {
        RetrofitUtil.okHttpClient(instance("albumUploadGsonBuilder"))
    }
    bind<OkHttpClient>("roadblockClient") with singleton {
        RetrofitUtil.okHttpClient(instance("onlyRoadblockGsonBuilder"))
    }
}

val serviceObjectModule = Kodein.Module {
    // "uploadClient" and "basePath" are not bound in this module and must come from another module
    // added to the same container, or resolution fails at first use.
    bind<RoadblockUploadApi>() with singleton {
        RoadblockUploadApi.Factory.create(
            instance("uploadClient"),
            instance("basePath")
        )
    }

    // The untagged instance() resolves the untagged OkHttpClient binding, not any of the tagged
    // clients above.
    bind<AppConfigApiService>() with singleton {
        AppConfigApiService.Factory.create(
            instance(),
            instance("basePath")
        )
    }

    // The Gson for resources is created fresh here instead of being resolved, so the interceptor
    // bindings above do not affect it.
    bind<TrackmanagementRepository>() with singleton {
        TrackmanagementRepository(
            instance(),
            instance(),
            instance(),
            GsonFactory.create(GsonModel.RESOURCE),
            instance(),
            instance(),
            instance(),
            instance<Application>()
        )
    }

    bind<ProtocolUploadRepository>() with singleton {
        ProtocolUploadRepository(
            instance(),
            GsonFactory.create(GsonModel.RESOURCE),
            instance<Application>()
        )
    }

    bind<SignatureRepository>() with singleton {
        SignatureRepository(
            instance()
        )
    }

    bind<AppConfigurationRepository>() with singleton {
        AppConfigurationRepository(
            instance(),
            instance()
        )
    }

    bind<UserRepository>() with singleton {
        UserRepository(
            instance()
        )
    }

    bind<RoadblockRepository>() with singleton {
        RoadblockRepository(
            instance(),
            instance(),
            instance()
        )
    }

    bind<RequestQueueRepository>() with singleton {
        RequestQueueRepository(
            instance()
        )
    }

    bind<RequestQueueCacheRepository>() with singleton {
        RequestQueueCacheRepository(
            instance()
        )
    }

    bind<ProtocolRepository>() with singleton {
        ProtocolRepository(
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance<Application>()
        )
    }

    // The activity is named by its fully qualified class name string, so renaming or moving that
    // class is not caught at compile time and has to be changed here by hand.
    bind<BackgroundLocationServiceConnector>() with singleton {
        val application = instance<Application>()
        BackgroundLocationServiceConnector(
            application = application,
            connectionActivityFullQualifiedClassName = "at.torvaria.infra.viewcontroller.root.RootActivity",
            trackingNotificationIconDrawableRessourceId = R.mipmap.ic_launcher,
            trackingNotificationMessageStringRessourceId = R.string.app_name
        )
    }

}
