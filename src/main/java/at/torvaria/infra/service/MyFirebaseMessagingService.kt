/*
 * Turns an incoming push message into a system notification. Tapping the notification opens an
 * activity registered for a custom intent action, and that activity receives the message's title,
 * body, link and deeplink value as extras. sendNotification builds the intent, createNotification
 * wraps it in a one-shot pending intent and builds the notification, and notify creates the
 * notification channel on Android O and later before posting. The subclass also supplies the push
 * worker singleton and an isPushnotificationActive flag, which it reads from the configuration
 * DAO.
 */
package at.torvaria.infra.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import at.torvaria.contwisepushlibrary.dao.AustriaConfSharedPreferenceDao
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.contwisepushlibrary.service.AustriaFirebaseMessagingService
import at.torvaria.infra.R

import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.LazyKodeinAware
import com.github.salomonbrys.kodein.android.appKodein

class MyFirebaseMessagingService : AustriaFirebaseMessagingService(), LazyKodeinAware {

    /**
     * The Kodein injector is resolved lazily from the application's container, so nothing is
     * looked up until first use.
     */
    override val kodein = LazyKodein(appKodein)

    override val firebasePushNotificationWorker = FirebasePushNotificationWorker.singleton()

    private val confSharedPreferenceDao = AustriaConfSharedPreferenceDao.singleton()

    /**
     * The getter reads the DAO on every access, so a changed setting takes effect without
     * recreating the service.
     */
    override val isPushnotificationActive: Boolean
        get() = confSharedPreferenceDao.isPushnotificationActive

    override fun sendNotification(messageBody: String, messageTitle: String, link: String?, payload: Map<String, String>) {
        val intent = Intent("contwisemaps-5db77.onClickAction")
        intent.putExtra("title", messageTitle)
        intent.putExtra("body", messageBody)
        intent.putExtra("link", link)
        // Only the deeplink entry of the payload is forwarded. If the payload has no such key, the
        // extra is null.
        intent.putExtra(DEEPLINK_KEY, payload[DEEPLINK_KEY])
        // If the target activity is already in the task, the activities above it are cleared and
        // it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notify(createNotification(messageTitle, messageBody, intent))
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    private fun notify(notification: Notification) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not reset the user's settings for it, so doing this for each message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                this.getString(
                    R.string.default_notification_channel_id
                ), "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT
            )
            manager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new push replace the notification still on screen instead of
        // stacking beside it.
        manager.notify(0, notification)
    }

    private fun createNotification(
        title: String,
        body: String,
        actionIntent: Intent
    ): Notification {

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire once;
        // FLAG_UPDATE_CURRENT gives a pending intent still shown this message's extras, and
        // FLAG_IMMUTABLE keeps them from being altered by whoever sends it.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // This is the same channel id that notify creates, so on O and later the notification
        // lands in that channel.
        val channelId =  getString(R.string.default_notification_channel_id)
        // On O and later the channel's settings decide the sound. This call only has effect on
        // older versions.
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)
        return notificationBuilder.build()
    }


    companion object {

        const val Task_ID_KEY = "taskId"

        /**
         * The same key reads the payload entry and names the intent extra, so the receiving
         * activity looks up the value under this name.
         */
        const val DEEPLINK_KEY = "deeplink"
    }
}
