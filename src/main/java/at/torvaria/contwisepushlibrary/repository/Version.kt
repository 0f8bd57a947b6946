/*
 * A version is compared against the number stored on the device, and run only marks that a
 * registration is needed; the actual registration happens elsewhere.
 */
package at.torvaria.contwisepushlibrary.repository

/**
 * Versions of the stored push state. When the app hands in a higher number than the one stored,
 * the device is registered with the push server again on the next sync.
 */
sealed class Version(val version: Int) {

    abstract fun run(oldVersion: Int, worker: FirebasePushNotificationWorker)

    class FirebasePushNotification(version: Int) : Version(version) {
        override fun run(oldVersion: Int, worker: FirebasePushNotificationWorker) {
            // For example, stored 1 with app 2 sets the flag. An equal or lower number leaves the
            // flag as it was and never clears it.
            if (oldVersion < version) worker.mustNewRegistration = true
        }
    }
}
