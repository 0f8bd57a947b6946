/*
 * Lets a UI component start, bind to and get locations from BackgroundLocationService without
 * holding the service itself. A bind delivers a ServiceAdapter through mServiceConnection. Callers
 * that ask for it before the connection arrives are queued in ServiceCallback and each is served
 * once, in order. Location broadcasts arrive through the local broadcast manager in Receiver and
 * fan out to the listeners kept in ChangeReceiver. The owner must forward its lifecycle:
 * onStart/onStop register and unregister the receiver, onResume/onPause bind and unbind, and
 * onDestroy drops queued callbacks and listeners.
 */
package at.torvaria.infra.service.location

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.Location
import android.os.IBinder

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.concurrent.CopyOnWriteArrayList

class BackgroundLocationServiceConnector(val context: Context, val activityLaunchClass: String, @DrawableRes val activityIcon: Int, @StringRes val activityName: Int) {

    private val serviceCallback = ServiceCallback()
    private val receiver = Receiver()
    private val changeReceiver = ChangeReceiver()

    private val onServiceReadyCallbackList = arrayListOf<OnServiceReadyCallback>()
    var mService: ServiceAdapter? = null
    private var mBound = false
    private var isRegisterReceiver = false
    val requestLocationUpdates = MutableLiveData<Boolean>()

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast holds only for an in-process bind, where the service returns its own
            // LocalBinder.
            val binder = service as BackgroundLocationService.LocalBinder
            mService = ServiceAdapter(binder.service)
            // mService is assigned first because every queued callback is handed mService!!.
            serviceCallback.onServiceReady()
            // mBound becomes true only here, so unbindService does nothing until a connection has
            // actually arrived.
            mBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // After a disconnect, getServiceAsync queues callers again until a reconnect delivers
            // a new adapter.
            mService = null
            mBound = false
        }
    }

    /**
     * If the service is already connected, the callback runs synchronously inside this call.
     * Otherwise it waits for the next onServiceConnected.
     */
    fun getServiceAsync(callback: OnServiceReadyCallback) {
        val service = mService
        if (service == null) {
            serviceCallback.addOnServiceReadyCallback(callback)
        } else {
            callback.onServiceReady(service)
        }
    }

    fun isServiceRunning() : Boolean {
        return isServiceRunning(BackgroundLocationService::class.java)
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        // Scans every running service and matches on the fully qualified class name.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        for (service in manager!!.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun bindOrStartService(): Boolean {
        // Starting before binding makes it a started service, so it keeps running after unbind. A
        // service that is already running is only bound. If the start fails, nothing is bound and
        // the method returns false.
        return if (isServiceRunning()) {
            bindService()
        } else {
            if (startService()) {
                bindService()
            } else {
                false
            }
        }
    }

    //region Life Cycle
    private fun registerReceiver() {
        // The flag makes repeated onStart calls register only once, and makes onStop unregister
        // only what was registered.
        if (isRegisterReceiver.not()) {
            val filter = IntentFilter()
            filter.addAction(BackgroundLocationService.ACTION_LOCATION_UPDATE)
            LocalBroadcastManager.getInstance(context.applicationContext).registerReceiver(receiver, filter)
            isRegisterReceiver = true
        }
    }

    private fun unregisterReceiver() {
        if (isRegisterReceiver) {
            LocalBroadcastManager.getInstance(context.applicationContext).unregisterReceiver(receiver)
            isRegisterReceiver = false
        }
    }


    fun bindServiceIfExist() {
        // Unlike bindOrStartService, this never starts the service, so resuming does not launch
        // tracking by itself.
        if (isServiceRunning()) {
            bindService()
        }
    }

    private fun startService(): Boolean {
        val intent = Intent(context, BackgroundLocationService::class.java)
        // The same three extras go out with start and bind: the launch activity class name, the
        // icon resource id and the resolved app name.
        intent.putExtra(BackgroundLocationService.EXTRA_ACTIVITY_CLASS , activityLaunchClass)
        intent.putExtra(BackgroundLocationService.EXTRA_APP_ICON , activityIcon)
        intent.putExtra(BackgroundLocationService.EXTRA_APP_NAME , context.getString(activityName))
        // startService returns the started component's name, or null when no such service exists.
        return context.startService(intent) != null
    }

    private fun bindService(): Boolean {
        val intent = Intent(context, BackgroundLocationService::class.java)
        intent.putExtra(BackgroundLocationService.EXTRA_ACTIVITY_CLASS , activityLaunchClass)
        intent.putExtra(BackgroundLocationService.EXTRA_APP_ICON , activityIcon)
        intent.putExtra(BackgroundLocationService.EXTRA_APP_NAME , context.getString(activityName))
        // BIND_AUTO_CREATE creates the service if needed. A true result only means the bind was
        // requested, because the adapter arrives later via mServiceConnection.
        return context.applicationContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    fun unbindService() {
        if (mBound) {
            // Unbinding uses the application context, the same context that did the bind.
            context.applicationContext.unbindService(mServiceConnection)
            mBound = false
        }
    }
    fun onResume() {
        bindServiceIfExist()
    }

    fun onPause() {
        unbindService()
    }

    fun onStop() {
        unregisterReceiver()
    }

    fun onStart() {
        registerReceiver()
    }

    fun onDestroy() {
        // onDestroy neither unbinds nor unregisters, so it relies on onPause and onStop having run
        // first.
        serviceCallback.clear()
        changeReceiver.clear()
    }

    //endregion

    //region Receiver

    private fun receivedNewLocation(location: Location?) {
        // A null location is passed on to listeners unchanged.
        changeReceiver.onUpdateLocation(location)
    }

    fun addOnUpdateLocationListener(listener: OnLocationUpdateListener) {
        changeReceiver.addOnUpdateLocationListener(listener)
    }

    fun removeOnUpdateLocationListener(listener: OnLocationUpdateListener) {
        changeReceiver.removeOnUpdateLocationListener(listener)
    }

    //endregion

    //region Location OnChangeListener

    private inner class ChangeReceiver {

        /**
         * A copy-on-write list lets a listener add or remove listeners during dispatch without a
         * ConcurrentModificationException. Each dispatch iterates over a snapshot.
         */
        private val onUpdateLocation = CopyOnWriteArrayList<OnLocationUpdateListener>()

        fun onUpdateLocation(location: Location?) {
            if (onUpdateLocation.isNotEmpty()) {
                for (listener in onUpdateLocation) {
                    listener.onLocationUpdateListener(location)
                }
            }
        }

        fun addOnUpdateLocationListener(listener: OnLocationUpdateListener) {
            onUpdateLocation.add(listener)
        }

        fun removeOnUpdateLocationListener(listener: OnLocationUpdateListener) {
            onUpdateLocation.remove(listener)
        }

        fun clear() {
            onUpdateLocation.clear()
        }
    }

    //endregion

    inner class ServiceAdapter(private val mService: BackgroundLocationService) {

        /**
         * Each method forwards to the service instance captured when the connection arrived.
         */
        fun getLastLocation() = mService.getLastLocation()

        fun requestLocationUpdates() {
            mService.requestLocationUpdates()
        }

        fun removeLocationUpdates() {
            mService.removeLocationUpdates()
        }

        fun isRequestLocationUpdates() = mService.isRequestLocationUpdates

        fun stopBufferingPositions(callBack: BackgroundLocationService.UploadLivePointCallback) {
            mService.stopBufferingPositions(callBack)
            // Buffering stops first and location updates are then switched off, which mirrors
            // startBufferingPositions.
            mService.removeLocationUpdates()
        }

        fun startBufferingPositions() {
            // Location updates are switched on before buffering begins.
            mService.requestLocationUpdates()
            mService.startBufferingPositions()
        }

        fun stopSelf() {
            // Location updates are removed before the service stops itself.
            mService.removeLocationUpdates()
            mService.stopSelf()
        }

        fun setOnNewLocationListener(listener: BackgroundLocationService.NewLocationListener) {
            mService.setNewLocationListener(listener)
        }

        fun removeNewLocationListener() {
            mService.removeNewLocationListener()
        }
    }

    interface OnServiceReadyCallback {
        fun onServiceReady(service: ServiceAdapter)
    }

    private inner class ServiceCallback {
        private val onServiceReadyCallbackList = arrayListOf<OnServiceReadyCallback>()
        internal fun addOnServiceReadyCallback(callback: OnServiceReadyCallback) {
            onServiceReadyCallbackList.add(callback)
        }
        internal fun onServiceReady() {
            // Each callback is removed right after it runs, so a registration fires at most once.
            // If a callback throws, it and the later ones stay queued.
            if (onServiceReadyCallbackList.size > 0) {
                val iterator = onServiceReadyCallbackList.iterator()
                while (iterator.hasNext()) {
                    val listener = iterator.next()
                    // This is non-null here because onServiceConnected assigns mService just
                    // before calling onServiceReady.
                    listener.onServiceReady(mService!!)
                    iterator.remove()
                }
            }
        }
        fun clear() {
            onServiceReadyCallbackList.clear()
        }
    }


    interface OnLocationUpdateListener {
        fun onLocationUpdateListener(location: Location?)
    }

    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or any other action is ignored.
            if (intent != null) {
                val action = intent.action
                if (action != null && action == BackgroundLocationService.ACTION_LOCATION_UPDATE) {
                    // A broadcast without a location extra still notifies the listeners, with a
                    // null location.
                    if (intent.hasExtra(BackgroundLocationService.EXTRA_LOCATION)) {
                        val location = intent.getParcelableExtra<Location>(BackgroundLocationService.EXTRA_LOCATION)
                        receivedNewLocation(location)
                    } else {
                        receivedNewLocation(null)
                    }
                }

            }
        }
    }

}
