/*
 * Declares a Kodein module that maps each DAO, API service, repository and view model type to the
 * object that creates it, so any container built with this module can hand them out. Persistence,
 * network and repository types are bound as singletons: each is built on first lookup and then
 * shared. View models are bound as factories, which run their provider again on every lookup with
 * the argument passed in. Providers resolve their own dependencies from the same container, so a
 * binding works only when every type its provider asks for is bound here or in another module
 * added alongside.
 */
package at.torvaria.infra.di

import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionDao
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionPositionDao
import at.torvaria.infra.dao.model.protocol.ProtocolDao
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.roadblock.RoadblockDao
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.repository.CommentRepository
import at.torvaria.infra.repository.RoadblockUploadRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.api.AuthenticationApiService
import at.torvaria.infra.repository.api.LoginAuthenticationApiService
import at.torvaria.infra.repository.api.ProtocolUploadApi
import at.torvaria.infra.repository.api.ResourceApiService
import at.torvaria.infra.repository.api.TaskmanagementApiService
import at.torvaria.infra.repository.api.TrackmanagementApiService
import at.torvaria.infra.view.search.SearchViewModel
import at.torvaria.infra.view.util.IconManager
import at.torvaria.infra.viewcontroller.dashboard.home.DashboardHomeViewModel
import at.torvaria.infra.viewcontroller.login.PushNotificationViewModel
import at.torvaria.infra.viewcontroller.map.MapViewModel
import at.torvaria.infra.viewcontroller.profile.PartnerCompanyProfileViewModel
import at.torvaria.infra.viewcontroller.profile.ProfileViewModel
import at.torvaria.infra.viewcontroller.protocol.ProtocolListResultViewModel
import at.torvaria.infra.viewcontroller.protocol.ProtocolListViewModel
import at.torvaria.infra.viewcontroller.protocol.ProtocolMapViewModel
import at.torvaria.infra.viewcontroller.protocol.ProtocolSignViewModel
import at.torvaria.infra.viewcontroller.protocol.ProtocolViewModel
import at.torvaria.infra.viewcontroller.roadblock.RoadblockViewModel
import at.torvaria.infra.viewcontroller.root.RootViewModel
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectViewModel
import at.torvaria.infra.viewcontroller.setting.DeveloperOptionsViewModel
import at.torvaria.infra.viewcontroller.task.TaskListViewModel
import at.torvaria.infra.viewcontroller.task.TaskViewModel
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.singleton
import com.google.gson.Gson

/**
 * Binds the provider objects of this package: DAOs, API services, repositories and the view
 * models, which the screens retrieve per activity (`with(activity).instance()`).
 */
internal val appModule = Kodein.Module {
    // Each DAO is one shared instance per container, so every repository and view model that asks
    // for the same DAO type gets the same object.
    bind<ConfigurationDao>() with singleton(ConfigurationDaoBinding)
    bind<ServiceObjectDao>() with singleton(ServiceObjectDaoBinding)
    bind<CacheInfoDao>() with singleton(CacheInfoDaoBinding)
    bind<ContwiseTaskDao>() with singleton(ContwiseTaskDaoBinding)
    bind<ProtocolDao>() with singleton(ProtocolDaoBinding)
    bind<ProtocolCollectionDao>() with singleton(ProtocolCollectionDaoBinding)
    bind<ProtocolCollectionPositionDao>() with singleton(ProtocolCollectionPositionDaoBinding)
    bind<RoadblockDao>() with singleton(RoadblockDaoBinding)
    // The tag is part of the binding key: only lookups that pass "resource" receive this Gson, and
    // an untagged Gson lookup does not match it.
    bind<Gson>("resource") with singleton(ResourceGsonBinding)

    // The API services are built once, so whatever client and base path their providers resolve
    // are read at first lookup and then kept for the life of the container.
    bind<AuthenticationApiService>() with singleton(AuthenticationApiServiceBinding)
    bind<LoginAuthenticationApiService>() with singleton(LoginAuthenticationApiServiceBinding)
    bind<ResourceApiService>() with singleton(ResourceApiServiceBinding)
    bind<TaskmanagementApiService>() with singleton(TaskmanagementApiServiceBinding)
    bind<TrackmanagementApiService>() with singleton(TrackmanagementApiServiceBinding)
    bind<ProtocolUploadApi>() with singleton(ProtocolUploadApiBinding)

    // Repositories are shared singletons, so any state a repository keeps is seen by every view
    // model that uses it.
    bind<TaskmanagementRepository>() with singleton(TaskmanagementRepositoryProvider)
    bind<RoadblockUploadRepository>() with singleton(RoadblockUploadRepositoryBinding)
    bind<CommentRepository>() with singleton(CommentRepositoryBinding)
    bind<IconManager>() with singleton(IconManagerBinding)

    // View models use factory rather than singleton: each lookup runs the provider anew with the
    // given argument, and the container caches nothing. Two lookups therefore never return the
    // same instance.
    bind<RootViewModel>() with factory(RootViewModelBinding)
    bind<PushNotificationViewModel>() with factory(PushNotificationViewModelBinding)
    // The suffixes Binding, Provider and Factory appear on both kinds of binding. Whether an
    // object is shared or created per lookup is decided by the singleton or factory call, not by
    // the object's name.
    bind<MapViewModel>() with factory(MapViewModelProvider)
    bind<DashboardHomeViewModel>() with factory(DashboardHomeViewModelBinding)
    bind<ProfileViewModel>() with factory(ProfileViewModelBinding)
    bind<PartnerCompanyProfileViewModel>() with factory(PartnerCompanyProfileViewModelBinding)
    bind<DeveloperOptionsViewModel>() with factory(DeveloperOptionsViewModelBinding)
    bind<ProtocolViewModel>() with factory(ProtocolViewModelProvider)
    bind<ProtocolListViewModel>() with factory(ProtocolListViewModelProvider)
    bind<ProtocolListResultViewModel>() with factory(ProtocolListResultViewModelProvider)
    bind<ProtocolSignViewModel>() with factory(ProtocolSignViewModelFactory)
    bind<ProtocolMapViewModel>() with factory(ProtocolMapViewModelFactory)
    bind<RoadblockViewModel>() with factory(RoadblockViewModelFactory)
    bind<SearchViewModel>() with factory(SearchViewModelFactory)
    bind<ServiceObjectViewModel>() with factory(ServiceObjectViewModelBinding)
    bind<TaskListViewModel>() with factory(TaskListViewModelFactory)
    bind<TaskViewModel>() with factory(TaskViewModelFactory)
}
