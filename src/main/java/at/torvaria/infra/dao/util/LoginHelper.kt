/*
 * Runs a full sign-in for the given credentials. First it wipes locally stored track, task and
 * user data, writes the credentials to the default shared preferences and optionally shows a
 * blocking progress dialog. Then, inside the caller's coroutine scope, it authenticates and loads
 * the app configuration step by step, and finally registers for push notifications and subscribes
 * to topics. Both context and the push notification view model must be assigned before login is
 * called. The closure runs only after the topic subscription reports an error or a success, never
 * on the early-return or exception paths.
 */
package at.torvaria.infra.dao.util

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import at.torvaria.baselibrary.anko.indeterminateProgressDialog
import at.torvaria.infra.R
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.login.PushNotificationViewModel
import at.torvaria.infra.viewcontroller.protocol.showAlert
import at.torvaria.library.core.logger.GSLogger
import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.strategy.NetworkMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Helper Class to keep track of the login process
 */
class LoginHelper(
    val userRepository: UserRepository,
    val trackmanagementRepository: TrackmanagementRepository,
    val taskmanagementRepository: TaskmanagementRepository
) {

    /**
     * Must be set through setPushNotificationViewModel before login, because login calls
     * clearGeofenceIsSet on it as its first step.
     */
    internal lateinit var pushNotificationViewModel: PushNotificationViewModel
    /**
     * Must be assigned before login; it supplies the preferences, the progress dialog, the string
     * resources and the alert host.
     */
    lateinit var context: Context

    /**
     * Reassigned from the context at the start of every login call, so it always follows the
     * current context.
     */
    private lateinit var prefs: SharedPreferences

    fun setPushNotificationViewModel(viewModel: PushNotificationViewModel) {
        pushNotificationViewModel = viewModel
    }

    /**
     * Login Method
     *
     * @param scope Coroutine Scope of the invoking method
     */
    fun login(username: String, password: String, jwt: String?, scope: CoroutineScope, showDialog: Boolean = true,
              fromReloadData: Boolean = false, closure: () -> Unit) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // delete local data
        pushNotificationViewModel.clearGeofenceIsSet()

        // Previous data is wiped before the new credentials are stored and before any network
        // call. A failed attempt therefore leaves no earlier user's data behind; fromReloadData is
        // passed through to the user deletion unchanged.
        trackmanagementRepository.deleteLocalData()
        taskmanagementRepository.deleteLocalTasks()
        userRepository.deleteLocalUser(fromReloadData)

        // store credentials
        prefs.edit().putString(UserRepository.PREF_KEY_USERNAME, username).apply()
        prefs.edit().putString(UserRepository.PREF_KEY_PASSWORD, password).apply()
        // The given jwt may be null, and putString with null removes the key. For non-OAuth logins
        // this value is overwritten further down.
        prefs.edit().putString(UserRepository.PREF_KEY_JWT, jwt).apply()

        // Stays null when showDialog is false; every later dialog call is null-safe, so those
        // steps are simply skipped.
        var prog: ProgressDialog? = null
        if (showDialog) {
            prog = context.indeterminateProgressDialog(R.string.loginDataIsBeingChecked)
            prog.setCancelable(false)
            prog.show()
        }
        // Launches the work and returns at once; callers learn the outcome only through closure.
        scope.launch {
            try {
                // retrieve selected layer setting
                val layerIdsString =
                    prefs.getStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1"))
                // With no stored selection the default set gives layerIds [-1]. An entry that is
                // not numeric throws NumberFormatException, which ends the sequence in the catch
                // below.
                val layerIds = layerIdsString?.map { it.toInt() } ?: listOf()

                //retrieve login-with setting
                val loginWith = prefs.getString(UserRepository.PREF_LOGIN_WITH, "")

                val oauthLoginArray = context.resources.getStringArray(R.array.oauthLogins)
                // A fresh JWT is requested with username and password only when the stored login
                // method is not listed in the oauthLogins array. For OAuth methods the jwt passed
                // into login is kept.
                if (!oauthLoginArray.contains(loginWith)) {
                    // store jwt token
                    val jwtResponse =
                        userRepository.authenticateJWT(username, password)
                            .async(this)
                            .await()
                    prefs.edit().putString(UserRepository.PREF_KEY_JWT, jwtResponse.data).apply()
                }

                val userResponse =
                    userRepository.authenticate(
                        username,
                        password,
                        NetworkMode.ForceUpdateFormNetwork()
                    ).async(this).await()

                // A missing user ends the sequence. With a dialog, the user sees the repository's
                // error message or the default invalid-credentials text, and the attempt is
                // logged. Without a dialog it returns silently.
                if (!userResponse.hasData()) {
                    if (showDialog) {
                        prog?.dismiss()
                        val alertTitle = context.getString(R.string.error)
                        val alertMessage = context.getString(
                            userResponse.errorMessage ?: R.string.invalidUsernameOrPassword
                        )
                        showAlert(alertTitle, alertMessage, context)
                        // Logging the event
                        GSLogger.singleton().event(
                            "Loginversuch fehlgeschlagen.",
                            properties = mutableMapOf("loginData" to "Benutzername: $username als $loginWith")
                        )
                    }
                    return@launch
                }
                // Updates the dialog text only when a dialog was created.
                prog?.setMessage(context.getString(R.string.loadingAppConfiguration))

                // Relies on the hasData check above having passed.
                val user = userResponse.data!!

                // Load AppMaster Page
                val appMasterResponse =
                    trackmanagementRepository.getAppMasterResource(user.mandatorId)
                        .async(this).await()

                // Only this response and the user response can end the sequence early. The loads
                // that follow are awaited one after another without their results being checked.
                if (!appMasterResponse.isSuccess) {
                    if (showDialog) {
                        prog?.dismiss()
                        val alertTitle = context.getString(R.string.error)
                        val alertMessage = context.getString(
                            appMasterResponse.errorMessage ?: R.string.errorWhenLoadingAppConfiguration
                        )
                        showAlert(
                            alertTitle,
                            alertMessage,
                            context
                        )
                    }
                    return@launch
                }

                // Load Status Collection
                val statusCollection =
                    userRepository.getStatusCollection().async(this).await()

                // Load Mandator Configuration
                val mandatorResponse =
                    trackmanagementRepository.getMandator(user.mandatorApiKey).async(this).await()

                // Load Pictograms
                val pictograms =
                    trackmanagementRepository.getPictograms(user.mandatorApiKey).async(this).await()

                // Icons and the signs bundle are awaited for their side effects; the results are
                // discarded.
                trackmanagementRepository.getIcons(user.mandatorApiKey).async(this).await()

                // Load mobile signs bundle
                trackmanagementRepository.getMobileSignsBundle().async(this).await()

                // if current user has member group defined, check member group settings
                if (user.currentMemberGroupId != null) {
                    // Falls back to "-1" when nothing is stored. Example: a stored "7" with none
                    // of the user's groups having id 7 leaves foundMemberGroup null, so
                    // currentMemberGroupId replaces it.
                    val selectedMemberGroup =
                        prefs.getString(
                            UserRepository.PREF_SELECTED_MEMBER_GROUP,
                            "-1"
                        )?.toInt()

                    val foundMemberGroup =
                        user.memberGroups?.find { m -> m.id == selectedMemberGroup }

                    if (foundMemberGroup == null) {
                        // A stored group that still exists among the user's groups is kept.
                        // Otherwise the user's current group becomes the selection.
                        prefs.edit().putString(
                            UserRepository.PREF_SELECTED_MEMBER_GROUP,
                            user.currentMemberGroupId.toString()
                        ).apply()
                    }
                } else {
                    // user does not have any defined member group, then select null
                    prefs.edit().putString(
                        UserRepository.PREF_SELECTED_MEMBER_GROUP,
                        null
                    ).apply()
                }

                // Load user servicePositions
                trackmanagementRepository
                    .getServicePositions(
                        NetworkMode.TryUpdateFromNetwork(),
                        user.mandatorApiKey,
                        layerIds
                    ).async(this).await()

                // Load tasks
                if (trackmanagementRepository.mandator.value?.data?.taskManagementEnabled == true) {
                    // Load tasks
                    taskmanagementRepository.getTasks(NetworkMode.TryUpdateFromNetwork(), user.mandatorId).async(this).await()
                }

                // mark login as successful
                prefs.edit().putBoolean(UserRepository.PREF_NEW_LOGIN, true).apply()

                // subscribe to topics
                val topicList = mutableListOf<String>()
                // The mandator name is always the first topic.
                topicList.add(user.mandatorName)

                // Re-read after the member group logic above may have rewritten it. When null was
                // stored, toInt is skipped and the result is null.
                val selectedMemberGroup =
                    prefs.getString(
                        UserRepository.PREF_SELECTED_MEMBER_GROUP,
                        "-1"
                    )?.toInt()

                // A null or stale selection matches no group, so only the mandator topic is
                // subscribed.
                val found = user.memberGroups?.find { m -> m.id == selectedMemberGroup }
                if (found != null) {
                    topicList.add(found.name)
                }

                // register push notifications for the user
                pushNotificationViewModel.register(user, found) {
                    // subscribe to topics once registration has finished
                    pushNotificationViewModel.subscribe(topicList) { res ->
                        when (res) {
                            is ResponseListener.Loading -> {
                                // Loading shows the dialog again; if showDialog was false, prog is
                                // null and nothing happens.
                                prog?.show()
                            }
                            is ResponseListener.Error -> {
                                // An error ends the flow the same way as a success: the dialog
                                // closes, every topic is marked via addReminderIsSet and closure
                                // runs. Callers therefore cannot tell the two outcomes apart.
                                prog?.dismiss()
                                for (topic in topicList) {
                                    pushNotificationViewModel.addReminderIsSet(topic)
                                }
                                closure()
                            }
                            is ResponseListener.Success -> {
                                if (res.response.data != null) {
                                    prog?.dismiss()
                                } else {
                                    prog?.dismiss()
                                }
                                for (topic in topicList) {
                                    pushNotificationViewModel.addReminderIsSet(topic)
                                }
                                closure()
                            }
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Any exception from the awaited calls or the number parsing ends the sequence
                // here after logging. On this path the dialog is not dismissed and closure is not
                // called.
                GSLogger.singleton().error(ex)
            }
        }
    }
}
