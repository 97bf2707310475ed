package com.app.qvastores

import com.google.firebase.messaging.RemoteMessage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Start, no test: as Firebase would, delivers one message with the data given by
// -Dtitulo_notif, -Dmensaje_notif and -Durl, then taps each notification shown.
@RunWith(RobolectricTestRunner::class)
class EnviarMensaje {
    @Test
    fun enviar() {
        // Only properties that are set go into the data, so an unset one is left out rather than
        // sent empty.
        val data = listOf("titulo_notif", "mensaje_notif", "url").mapNotNull { k -> System.getProperty(k)?.let { k to it } }
        servicio().onMessageReceived(RemoteMessage(data.toMap()))
        val mostradas = shadowOf(notificationManager).allNotifications
        if (mostradas.isEmpty()) println("No notification was shown")
        for (n in mostradas) {
            println("Notification (title, text): ${n.texto()}")
            // Each tap must start WebActivity, which then loads that intent's url.
            println("WebActivity loaded: " + Robolectric.buildActivity(WebActivity::class.java, n.abrir()).setup().get().urlCargada())
        }
    }
}
