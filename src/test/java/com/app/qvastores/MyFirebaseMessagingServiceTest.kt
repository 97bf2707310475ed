/*
 * Tests the app's Firebase messaging service under Robolectric by handing it messages and checking
 * the notifications it posts and where tapping them leads. Top-level helpers find the service
 * through the manifest, read a notification's title and text, tap it to get the intent that starts
 * WebActivity, and read the URL its WebView last loaded. recibir clears old notifications before
 * each delivery, so each returned list holds only that one message's result.
 */
package com.app.qvastores

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()
val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

// The service that Firebase finds by its action in the manifest, as Android creates it.
fun servicio() = Robolectric.setupService(Class.forName(app.packageManager.resolveService(
    Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)!!.serviceInfo.name) as Class<FirebaseMessagingService>)

fun Notification.texto() = extras.getCharSequence(Notification.EXTRA_TITLE) to extras.getCharSequence(Notification.EXTRA_TEXT)

// Taps the notification as Android does: its content intent starts WebActivity.
fun Notification.abrir(): Intent {
    contentIntent.send()
    // nextStartedActivity takes the intent that send() queued, and the check fails the test unless
    // that intent targets WebActivity.
    return shadowOf(app).nextStartedActivity.also { assertEquals(WebActivity::class.java.name, it.component?.className) }
}

/**
 * The WebView is the first child of the content frame because WebActivity passes it straight to
 * setContentView.
 */
fun WebActivity.urlCargada() = shadowOf(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView).lastLoadedUrl

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val service = servicio()

    private fun recibir(data: Map<String, String>, notification: RemoteMessage.Notification? = null): List<Notification> {
        // Without this, notifications left by earlier calls would break single() and isEmpty().
        notificationManager.cancelAll()
        service.onMessageReceived(RemoteMessage(data, notification))
        return shadowOf(notificationManager).allNotifications
    }

    @Test
    fun aMessageShowsANotificationThatOpensItsUrlInWebActivity() {
        val mensaje = mapOf("titulo_notif" to "Oferta", "mensaje_notif" to "Hoy", "url" to "https://example.com/a")
        val notificacion = recibir(mensaje).single()
        assertEquals("Oferta" to "Hoy", notificacion.texto())
        assertEquals("qvastores_notifications", notificacion.channelId)
        assertNotNull(notificationManager.getNotificationChannel(notificacion.channelId).sound)

        val web = Robolectric.buildActivity(WebActivity::class.java, notificacion.abrir()).setup()
        assertEquals("https://example.com/a", web.get().urlCargada())
        // Delivering to the live activity goes through onNewIntent, so the second URL must replace
        // the first.
        web.newIntent(recibir(mensaje + ("url" to "https://example.com/b")).single().abrir())
        assertEquals("https://example.com/b", web.get().urlCargada())
    }

    @Test
    fun preferencesAndPayloadsDecideWhatIsShown() {
        assertEquals("Aviso" to "Cuerpo", recibir(emptyMap(), RemoteMessage.Notification("Aviso", "Cuerpo")).single().texto())
        // A notification payload with no title is shown with "QvaStores" as its title.
        assertEquals("QvaStores" to "Cuerpo", recibir(emptyMap(), RemoteMessage.Notification(null, "Cuerpo")).single().texto())
        // A data message with a title but no mensaje_notif shows nothing.
        assertTrue(recibir(mapOf("titulo_notif" to "Oferta")).isEmpty())

        // commit writes synchronously, so the disabled flag is in place before the next message;
        // with it off, even a message with text shows nothing.
        app.getSharedPreferences("QvaPrefs", Context.MODE_PRIVATE).edit().putBoolean("app_notifications_enabled", false).commit()
        assertTrue(recibir(mapOf("mensaje_notif" to "Hola")).isEmpty())
    }
}
