package co.taltevio.weltalia.configurables

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import co.taltevio.weltalia.R

class NotificationConfigurable: Configurable {
    /**
     * Creates the location and default channels. Below API 26 this does nothing.
     */
    override fun configure(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var channelId = context.getString(R.string.location_channel_id)
            var name = "Location"
            var importance = NotificationManager.IMPORTANCE_DEFAULT
            var mChannel = NotificationChannel(channelId, name, importance)
            mChannel.description = "Display Location tracking notification."

            channelId = context.getString(R.string.default_channel_id)
            name = "Default"
            // The default channel reuses the same importance and gets no description.
            val defaultChannel = NotificationChannel(channelId, name, importance)
            // If the manager is null, both channels are skipped without any error.
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            // Register the channels with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager?.createNotificationChannel(mChannel)
            notificationManager?.createNotificationChannel(defaultChannel)
        }
    }
}
