/*
 * Tracks the device position with the fused location provider and hands each fix to an optional
 * listener, to in-process broadcast receivers and to a status notification. Clients bind through
 * LocalBinder and call requestLocationUpdates, removeLocationUpdates and the buffering methods
 * directly. When the last client unbinds while updates are active, the service promotes itself to
 * a foreground service with its notification, and a later bind or rebind demotes it again. The
 * icon and activity class that the notification needs come from the first onBind or onStartCommand
 * intent, so one of those must run before any notification is built.
 */
package at.torvaria.infra.service.location

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.TrackCash
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.text.DateFormat
import java.util.Date

class BackgroundLocationService : LifecycleService() {

    /**
     * stopBufferingPositions reports through this callback and calls onComplete once it has handed
     * over the last fix.
     */
    interface UploadLivePointCallback {
        fun onComplete()
        fun onFailure(trackCash: TrackCash)
    }

    private val mBinder: IBinder = LocalBinder()
    private lateinit var mLocationCallback: LocationCallback
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    private lateinit var mLocationRequest: LocationRequest
    private lateinit var mServiceHandler: Handler
    private lateinit var mNotificationManager: NotificationManager

    /**
     * Set in onConfigurationChanged and cleared on bind and rebind, so an unbind caused by
     * activity recreation does not promote the service to foreground.
     */
    private var mChangingConfiguration: Boolean = false
    /**
     * Seeded asynchronously by requestLastLocation and replaced by every onNewLocation; the
     * notification text and getLastLocation read it.
     */
    private var mLocation: Location? = null
    /**
     * Guards requestLocationUpdates against registering the callback twice, and onUnbind checks it
     * to decide whether to go foreground.
     */
    var isRequestLocationUpdates = false
        private set

    /**
     * Once true, later intents no longer overwrite the icon, name and activity class.
     */
    var isInit = false

    private var isInStopProcess = false

    private var newLocationListener: NewLocationListener? = null
    /**
     * Built only by createNotification; onUnbind passes it to startForeground, so a bind or start
     * must have run before the last unbind.
     */
    private lateinit var notification: Notification
    private var appIcon: Int? = null
    private var appName: String? = ""
    private var baseUrl: String? = null
    private lateinit var activityClass: Class<*>
    data class ResultInfo(val cash: TrackCash) {}
    /**
     * Starts at 0, so the first fix received while in the foreground refreshes the notification at
     * once.
     */
    private var lastNotificationTime: Long = 0
    override fun onCreate() {
        super.onCreate()

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // Only the most recent location of a delivered batch is forwarded.
                onNewLocation(locationResult.lastLocation!!)
            }
        }

        // Must run before requestLocationUpdates, which passes mLocationRequest to the provider.
        createLocationRequest()
        // Gives the notification and startBufferingPositions a fix before the first live update
        // arrives.
        requestLastLocation()

        // onDestroy clears this handler's queue, but location callbacks are delivered on the
        // looper of whichever thread calls requestLocationUpdates.
        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        mServiceHandler = Handler(handlerThread.looper)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android O and later need the channel before any notification is posted, and
        // createNotification uses the same CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.app_name)
            val mChannel: NotificationChannel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    fun requestLocationUpdates() {
        try {
            if (!isRequestLocationUpdates) {
                mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest,
                    mLocationCallback, Looper.myLooper()
                )
                isRequestLocationUpdates = true
            }
        } catch (unlikely: SecurityException) {
            Log.e(TAG, "Lost location permission. Could not request updates. $unlikely")
        }
    }

    private fun requestLastLocation() {
        try {
            mFusedLocationClient.lastLocation
                .addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        mLocation = task.result
                    } else {
                        Log.w(TAG, "Failed to get location.")
                    }
                }
        } catch (unlikely: SecurityException) {
            Log.e(TAG, "Lost location permission.$unlikely")
        }
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        if (!isInit) {
            appIcon = intent.getIntExtra(EXTRA_APP_ICON, R.drawable.ic_play)
            appName = intent.getStringExtra(EXTRA_APP_NAME) ?: ""
            // Class.forName throws ClassNotFoundException when the extra names no loadable class.
            activityClass = Class.forName(intent.getStringExtra(EXTRA_ACTIVITY_CLASS)) as Class<*>
            isInit = true
        }
        // Listeners must accept null, because bind and rebind pass null instead of a fix.
        newLocationListener?.onNewLocation(null)
        Log.i(TAG, "in onBind()")
        stopForeground(true)
        mChangingConfiguration = false
        // Builds the notification now, so it exists if the client later unbinds and the service
        // goes foreground.
        createNotification()
        return mBinder
    }

    override fun onRebind(intent: Intent?) {
        Log.i(TAG, "in onRebind()")
        stopForeground(true)
        mChangingConfiguration = false
        newLocationListener?.onNewLocation(null)
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.i(TAG, "Last client unbound from service")
        // Returning true makes the system call onRebind, rather than onBind, when a client binds
        // again.
        if (!mChangingConfiguration && isRequestLocationUpdates) {
            Log.i(TAG, "Starting foreground service")
            // On Android 14 and later the location foreground-service type is passed explicitly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14 is UPSIDE_DOWN_CAKE
                startForeground(NOTIFICATION_ID, notification)
            } else {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            }
        }
        return true
    }

    override fun onDestroy() {
        // Stops location delivery before the service is torn down and drops any work still queued
        // on the handler thread.
        removeLocationUpdates()
        mServiceHandler.removeCallbacksAndMessages(null)
        Log.i(TAG, "onDestroy in service")
        super.onDestroy()
    }

    /**
     * The listener hears first, then the fix is stored and broadcast. With the last refresh at
     * t=0, a fix at 20000 ms leaves the notification unchanged, while one at 31000 ms rebuilds and
     * reposts it because 31000 > 0 + 30000.
     */
    private fun onNewLocation(location: Location) {
        if (!isInStopProcess) newLocationListener?.onNewLocation(location)
        mLocation = location
        broadcastLastLocation()
        // Queries ActivityManager on every fix, so the check runs at the full update rate.
        if (serviceIsRunningInForeground(this) && System.currentTimeMillis() > lastNotificationTime + NOTIFICATION_INTERVAL_IN_MILLISECONDS ) {
            lastNotificationTime = System.currentTimeMillis()
            createNotification()
            mNotificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * The interval is 0 ms and the fastest interval is 0 / 2 = 0 ms, so updates arrive as fast as
     * the provider yields them once the device has moved at least 3 m.
     */
    private fun createLocationRequest() {
        mLocationRequest = LocationRequest.create()
        mLocationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.smallestDisplacement = SMALLEST_DISPLACEMENT_IN_METERS
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process, keyed by
     * ACTION_LOCATION_UPDATE.
     */
    private fun broadcastLastLocation() {
        val intent = Intent(ACTION_LOCATION_UPDATE)
        intent.putExtra(EXTRA_LOCATION, mLocation)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Returns true if this service is currently running as a foreground service.
     */
    fun serviceIsRunningInForeground(context: Context): Boolean {
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            // Matches by the runtime class name of this instance, not by the intent that started
            // it.
            if (javaClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }
    /**
     * The notification's stop action sets both extras and takes the first branch, which stops
     * updates and removes the notification. Any other start initialises once and rebuilds it.
     * START_NOT_STICKY keeps the system from recreating the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent != null && intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false)) {
            val extraCloseService: Boolean = intent.getBooleanExtra(EXTRA_CLOSE_SERVICE, false)
            if (extraCloseService) {
                removeLocationUpdates()
                mNotificationManager.cancel(NOTIFICATION_ID)
            }
        } else {
            if (!isInit) {
                appIcon = intent?.getIntExtra(EXTRA_APP_ICON, R.drawable.ic_play)
                appName = intent?.getStringExtra(EXTRA_APP_NAME) ?: ""
                activityClass = Class.forName(intent?.getStringExtra(EXTRA_ACTIVITY_CLASS)) as Class<*>
                isInit = true
            }
            createNotification()
        }
        return START_NOT_STICKY
    }
    fun startBufferingPositions() {
        // Replays the stored fix through the normal path, so the listener, the broadcast and the
        // notification see it immediately; nothing happens if no fix is known.
        mLocation?.let { onNewLocation(it) }
    }

    fun stopBufferingPositions(callBack: UploadLivePointCallback) {
        isInStopProcess = true
        val lastPoint: Location? = mLocation
        isInStopProcess = false
        // The stored fix goes to the listener synchronously, and onComplete follows on the same
        // thread.
        lastPoint?.let { newLocationListener?.onNewLocation(it) }
        callBack.onComplete()
    }

    /**
     * Also reached from the notification's stop action and from onDestroy; clearing the flag keeps
     * onUnbind from promoting the service afterwards.
     */
    fun removeLocationUpdates() {
        Log.i(TAG, "Removing location updates")
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
            isRequestLocationUpdates = false
        } catch (unlikely: SecurityException) {
            Log.e(TAG, "Lost location permission. Could not remove updates. $unlikely")
        }
    }

    private fun getLocationText(location: Location?): String {
        // For example, latitude 48.2 and longitude 16.37 give "(48.2, 16.37)".
        return if (location == null) "Unknown location" else ("(" + location.latitude + ", " + location.longitude
                + ")")
    }

    /**
     * The title carries the time the notification was built, not the time of the fix.
     */
    fun getLocationTitle(context: Context): String {
        return context.getString(
            R.string.location_updated,
            DateFormat.getDateTimeInstance().format(Date())
        )
    }

    private fun createNotification() {
        val text = getLocationText(mLocation)
        // Tapping the first action opens the activity class read from the start or bind intent.
        val activityPendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, activityClass), PendingIntent.FLAG_IMMUTABLE
        )
        val intent = Intent(this, BackgroundLocationService::class.java)
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true)
        intent.putExtra(EXTRA_CLOSE_SERVICE, true)
        // FLAG_UPDATE_CURRENT rewrites the extras of an existing pending intent with request code
        // 0, and both extras route the tap to the stop branch of onStartCommand.
        val servicePendingIntent = PendingIntent.getService(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this)
            .addAction(R.drawable.mapbox_compass_icon, getString(R.string.launch_activity), activityPendingIntent)
            .addAction(0, "Stop tracking", servicePendingIntent)
            .setContentText(text)
            .setContentTitle(getLocationTitle(this))
            .setPriority(NotificationManager.IMPORTANCE_DEFAULT)
            .setSmallIcon(appIcon!!)
            .setTicker(text)
            .setWhen(System.currentTimeMillis())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId(CHANNEL_ID)
        }
        // Only stores the result; the caller decides whether to post it with notify or
        // startForeground.
        this.notification = notification.build()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i("onConfigurationChanged", "dddddddd")
        // Lets the unbind that follows a configuration change skip the foreground promotion.
        mChangingConfiguration = true
    }

    fun getLastLocation(): Location? {
        return mLocation
    }

    fun setNewLocationListener(listener: NewLocationListener) {
        this.newLocationListener = listener
    }

    fun removeNewLocationListener() {
        this.newLocationListener = null
    }

    interface NewLocationListener {
        fun onNewLocation(location: Location?)
    }

    /**
     * Class used for the client Binder.
     */
    inner class LocalBinder : Binder() {
        /**
         * Hands bound clients in the same process a direct reference to this service instance.
         */
        internal val service: BackgroundLocationService
            get() = this@BackgroundLocationService
    }

    /**
     * Intent extra and action keys share the PACKAGE_NAME prefix.
     */
    companion object {
        val TAG = "BackgroundLocationService"
        val PACKAGE_NAME = "at.torvaria.mapboxlibrary.service.locationservice"
        val EXTRA_LOCATION = "$PACKAGE_NAME.extraLocation"
        val EXTRA_ACTIVITY_CLASS = "$PACKAGE_NAME.activityClass"
        val EXTRA_APP_NAME = "$PACKAGE_NAME.appName"
        val EXTRA_BASE_URL = "$PACKAGE_NAME.baseUrl"
        val EXTRA_APP_ICON = "$PACKAGE_NAME.appIcon"
        val EXTRA_STARTED_FROM_NOTIFICATION = "$PACKAGE_NAME.startedFromNotification"
        val EXTRA_CLOSE_SERVICE = "$PACKAGE_NAME.closeService"
        val ACTION_LOCATION_UPDATE_STATUS = "$PACKAGE_NAME.locationUpdateStatus"
        val ACTION_LOCATION_UPDATE = "$PACKAGE_NAME.locationupdate"
        val MAX_TRACK = 5
        val MAX_LOCATION = 5000
        val CHANNEL_ID = "channel_01"
        /**
         * startForeground, notify and cancel all use this id, so they act on one shared
         * notification.
         */
        val NOTIFICATION_ID = 12345678
        private const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 0
        private const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2
        private const val SMALLEST_DISPLACEMENT_IN_METERS = 3f
        /**
         * At 30000 ms, the foreground notification is refreshed at most once every 30 seconds.
         */
        private const val NOTIFICATION_INTERVAL_IN_MILLISECONDS = 30000
    }
}
