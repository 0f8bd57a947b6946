/*
 * Wires the app's object graph for Kodein as three modules: shared utilities and HTTP clients,
 * app-wide services, and view models. Each `instance()` call is resolved by the parameter type
 * Kotlin infers at that position, plus the tag when one is given, so the number and order of calls
 * must match the constructor. Bindings are resolved lazily on retrieval, so their order inside a
 * module does not matter. Singletons live as long as the container, while the activity-scoped
 * bindings need an Activity context.
 */
package at.torvaria.infra.di

import android.content.Context
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.android.androidActivityScope
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.scoped
import com.github.salomonbrys.kodein.scopedSingleton
import com.github.salomonbrys.kodein.singleton

/**
 * Holds the Gson interceptors and the OkHttp clients built from them.
 */
val utilsModule = Kodein.Module {
    bind<LocationTracker>() with singleton { LocationTracker(instance()) }

    // Every interceptor shares the type GsonBuilderInterceptor, so the string tag is the only
    // thing that tells them apart, and a lookup with a misspelled tag fails at retrieval rather
    // than at compile time.
    bind<GsonBuilderInterceptor>("resourceGsonBuilder") with singleton { ResourceGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("initialResourceGsonBuilder") with singleton { InitialResourceGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("protocolTaskGsonBuilder") with singleton { ProtocolTaskGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("protocolTaskInformationGsonBuilder") with singleton { ProtocolTaskInformationGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("taskUploadGsonBuilder") with singleton { TaskUploadGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("albumUploadGsonBuilder") with singleton { AlbumUploadGsonBuilderInterceptor() }
    bind<GsonBuilderInterceptor>("onlyRoadblockGsonBuilder") with singleton { OnlyRoadblockGsonBuilderInterceptor() }

    // Each client is built once from the interceptor with the given tag, for example
    // "resourceClient" uses the "resourceGsonBuilder" interceptor; renaming the tag on only one
    // side makes retrieving the client throw.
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

// region Services
val serviceObjectModule = Kodein.Module {

    // Repositories are bound without tags, so each of these types is found by its type alone.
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


    // From here on, each interface is bound to one implementation that is built on first retrieval
    // and reused afterward; callers depend on the interface, so swapping an implementation only
    // changes its line here.
    bind<IConnection>() with singleton { Connection(instance()) }
    // The second argument is looked up with the tag "resource", matched together with the type the
    // constructor expects at that position.
    bind<ICodec>() with singleton { Codec(instance(), instance(tag = "resource")) }
    bind<IPublicKeyManager>("resource") with singleton { PublicKeyManager() }
    bind<ISyncServiceEndpoint>() with singleton { SyncServiceEndpoint(instance()) }
    bind<INetLogger>() with singleton { NetLogger(instance()) }
    bind<INodeManager>() with singleton { NodeManager(instance()) }
    bind<IStatusStore>() with singleton { StatusStore() }
    bind<INodeJobRunner>() with singleton { NodeJobRunner(instance(), instance(), instance(), instance(), instance()) }
    bind<IInstallationNodeJobBuilder>() with singleton { InstallationNodeJobBuilder() }
    bind<IAuthenticationService>() with singleton { AuthenticationService(instance(), instance(), instance(), instance()) }
    bind<IUploader>() with singleton { Uploader(instance(), instance(), instance(), instance(), instance(), instance()) }
    bind<ICodeExecutor>() with singleton { CodeExecutor(instance(), instance()) }
    bind<IHttpDataInterface>() with singleton { HttpDataInterface(instance(), instance()) }
    bind<IPublicKeyProvider>() with singleton { PublicKeyProvider(instance()) }
    bind<IPublicKeyDataInterface>() with singleton { FilePublicKeyDataInterface(instance()) }
    // The "baseDir" lookup is matched by type and tag together, like the other tagged lookups in
    // this file.
    bind<IIdentityService>() with singleton { IdentityService(instance(tag = "baseDir")) }
    bind<IInstallationProgressObservable>() with singleton { InstallationProgressObservable(instance(), instance(), instance()) }
    bind<IMarkerService>() with singleton { MarkerService(instance()) }
    bind<IMessageReceiver>() with singleton { MessageReceiver(instance(), instance(), instance(), instance()) }
    bind<IEndpointProvider>() with singleton { EndpointProvider(instance()) }
    bind<IMessageSender>() with singleton { MessageSender(instance()) }
    bind<IJobExecutor>() with singleton { JobExecutor(instance(), instance(), instance()) }
    bind<INodeHttpService>() with singleton { NodeHttpService(instance()) }
    bind<IPersistentState>() with singleton { PersistentState(instance()) }
    // Each of the eight dependencies is resolved by its constructor parameter type; a dependency
    // cycle among these singletons makes Kodein throw on first retrieval instead of recursing.
    bind<INetworkWorker>() with singleton { NetworkWorker(instance(), instance(), instance(), instance(), instance(), instance(), instance(), instance()) }
    bind<ISerialnumberProvider>() with singleton { SerialnumberProvider(instance()) }
    bind<IAndroidIdProvider>() with singleton { AndroidIdProvider(instance()) }
    bind<IEndpointPersister>() with singleton { EndpointPersister(instance()) }
    bind<IJobInteractor>() with singleton { JobInteractor(instance(), instance(), instance(), instance(), instance(), instance(), instance()) }

    // Activity-scoped singletons: there is one instance per Activity, built from the Context
    // tagged "activity". UI work therefore runs against that Activity. Retrieving these outside an
    // Activity scope fails.
    bind<INotificationClient>() with scopedSingleton(androidActivityScope)
                                                             { NotificationClient<Context>(instance<Context>("activity")) }
    bind<IPermissionService>() with scopedSingleton(androidActivityScope)
                                       { PermissionService(instance<Context>("activity")) }
    bind<IDialogService>() with scopedSingleton(androidActivityScope)
                                                        { DialogService(instance<Context>("activity")) }
}
// endregion Services

// region ViewModels
val viewModelObjectModule = Kodein.Module {

    // These are provider bindings, unlike the scopedSingleton services above, so the block runs
    // again on each retrieval. A caller that needs one shared view model must keep its own
    // reference.
    bind<ViewModelHome>() with scoped(androidActivityScope)
            .provider { ViewModelHome(instance(), instance(), instance(), instance(), instance(), instance(), instance(), instance()) }

    bind<ViewModelRegisterUser>() with scoped(androidActivityScope)
            .provider { ViewModelRegisterUser(instance(), instance(), instance(), instance(), instance(), instance()) }

    bind<ViewModelLoginUser>() with scoped(androidActivityScope)
            .provider { ViewModelLoginUser(instance(), instance(), instance()) }

    bind<ViewModelContextActions>() with scoped(androidActivityScope)
            .provider { ViewModelContextActions(instance(), instance(), instance(), instance(), instance(), instance()) }

    bind<ViewModelEditor>() with scoped(androidActivityScope)
            .provider { ViewModelEditor(instance(), instance()) }

    // Like the other view models, its constructor arguments come from the service and utility
    // modules, so all three modules must be imported into the same container.
    bind<ViewModelSettings>() with scoped(androidActivityScope)
            .provider { ViewModelSettings(instance()) }

    bind<ViewModelInfo>() with scoped(androidActivityScope)
            .provider { ViewModelInfo(instance(), instance()) }

    bind<ViewModelInstallToFolder>() with scoped(androidActivityScope)
            .provider { ViewModelInstallToFolder(instance(), instance(), instance()) }
}
// endregion ViewModels
