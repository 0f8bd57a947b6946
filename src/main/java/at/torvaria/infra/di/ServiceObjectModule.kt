/*
 * Declares a second Kodein module that binds the upload APIs, the remaining repositories and the
 * background location connector, all as singletons created on first lookup. Most constructor
 * arguments are untagged instance() calls whose types Kodein infers from the parameter they fill.
 * They resolve against whatever the combined container holds, including the DAOs and services
 * bound by the other module. Repositories built here that depend on each other therefore receive
 * the same shared instances.
 */
package at.torvaria.infra.di

import android.app.Application

import at.torvaria.infra.R
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.ProtocolUploadRepository
import at.torvaria.infra.repository.RoadblockRepository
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

    // Like TrackmanagementRepository, this calls GsonFactory directly instead of resolving the
    // tagged "resource" Gson binding.
    bind<ProtocolUploadRepository>() with singleton {
        ProtocolUploadRepository(
            instance(),
            GsonFactory.create(GsonModel.RESOURCE),
            instance<Application>()
        )
    }

    bind<UserRepository>() with singleton(UserRepositoryProvider)

    bind<RoadblockRepository>() with singleton(RoadblockRepositoryProvider)

    // The seven untagged lookups are inferred from the constructor parameters. In order they
    // resolve to ProtocolDao, ContwiseTaskDao, ProtocolCollectionDao,
    // ProtocolCollectionPositionDao, TrackmanagementRepository, UserRepository and
    // ProtocolUploadRepository, so reordering those parameters needs no change here.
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
        // Application is named explicitly because this val has no declared type to infer from; the
        // connector receives it as its context.
        val application = instance<Application>()
        BackgroundLocationServiceConnector(
            context = application,
            activityLaunchClass = "at.torvaria.infra.viewcontroller.root.RootActivity",
            activityIcon = R.mipmap.ic_launcher,
            activityName = R.string.app_name
        )
    }

}
