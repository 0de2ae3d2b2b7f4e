/*
 * Posts a single notification whose small icon, accent colour and sound come from optional names
 * resolved at runtime. Each falls back to an app default when it is null or cannot be resolved.
 * Title and text become two lines of an inbox style. On API 26 and above the builder is tied to
 * the default channel id and no sound is set on it. Below 26 the resolved sound is set directly on
 * the builder.
 */
package co.taltevio.weltalia.utils

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import co.taltevio.weltalia.R
import co.taltevio.weltalia.helpers.ResourceHelper

fun showSimpleNotification(context: Context, notificationId: Int, title: String, text: String, sound: String?, iconName: String?, colorName: String?) {
    val uri = getSoundUri(context, sound)
    val style = getNotificationStyle(title, text)
    val primaryColor = ContextCompat.getColor(context, R.color.primary)

    // A null icon name gives ic_notification, and a null or unparseable colour gives
    // R.color.primary.
    val builder = getNotificationBuilder(context)
        .setSmallIcon(iconName?.toIconInt() ?: R.drawable.ic_notification)
        .setColor(colorName?.toColorInt(primaryColor) ?: primaryColor)
        .setStyle(style)

    if (Build.VERSION.SDK_INT < 26)
        builder.setSound(uri)

    with(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
        // Posting again with the same notificationId replaces the earlier notification.
        this.notify(notificationId, builder.build())
    }
}

private fun getNotificationBuilder(context: Context) =
    if (Build.VERSION.SDK_INT >= 26) NotificationCompat.Builder(context, context.resources.getString(R.string.default_channel_id))
    else NotificationCompat.Builder(context)

private fun getNotificationStyle(title: String, text: String): NotificationCompat.Style =
    NotificationCompat.InboxStyle().also { style ->
        style.addLine(title)
        style.addLine(text)
    }

/**
 * For example, "#FF0000" parses, while "notacolor" makes Color.parseColor throw and yields
 * defaultColor.
 */
private fun String.toColorInt(defaultColor: Int): Int = try {
    Color.parseColor(this)
} catch (ex: IllegalArgumentException) {
    defaultColor
}

// Falls back to the system notification sound when the raw resource can't be resolved.
private fun getSoundUri(context: Context, sound: String?): Uri {
    val resourceId = ResourceHelper.getResourceId(sound, "raw")

    return try {
        val uri = Uri.parse("android.resource://${context.applicationContext.packageName}/$resourceId")

        // A resource id of 0 means the name was not found.
        if (resourceId == 0)
            Settings.System.DEFAULT_NOTIFICATION_URI
        else
            uri
    } catch (ex: Exception) {
        Settings.System.DEFAULT_NOTIFICATION_URI
    }
}

private fun String.toIconInt(): Int {
    // The name is prefixed, so "alert" looks up the drawable "ic_alert".
    val iconRes = ResourceHelper.getResourceId("ic_$this", "drawable")

    return if (iconRes == 0) R.drawable.ic_notification
    else iconRes
}
