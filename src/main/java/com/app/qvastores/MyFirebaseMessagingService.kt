package com.app.qvastores

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.random.Random

/**
 * Shows an incoming message as a notification that opens WebActivity with the message's URL.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // --- 1. Verificar preferencias del usuario ---
        val prefs = getSharedPreferences("QvaPrefs", Context.MODE_PRIVATE)
        // Por defecto, las notificaciones están ENABLED a menos que el usuario las haya desactivado
        val notificationsEnabled = prefs.getBoolean("app_notifications_enabled", true)
        
        // Reading a missing key as true means notifications show until the user turns them off.
        if (!notificationsEnabled) {
            return // El usuario desactivó las notificaciones, ignorar el mensaje
        }

        // --- 2. Extraer datos del mensaje ---
        // Prioridad: data payload; fallback: notification payload
        val tituloNotif = remoteMessage.data["titulo_notif"]
            ?: remoteMessage.notification?.title
            ?: "QvaStores"

        val mensajeNotif = remoteMessage.data["mensaje_notif"]
            ?: remoteMessage.notification?.body
            ?: ""

        val urlDestino = remoteMessage.data["url"]

        // An empty body, from the data payload, the notification payload or neither, shows no
        // notification at all.
        if (mensajeNotif.isNotEmpty()) {
            mostrarNotificacion(tituloNotif, mensajeNotif, urlDestino)
        }
    }

    private fun mostrarNotificacion(title: String, message: String, urlDestino: String?) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // --- 1. Configurar Canal de Notificaciones (Android 8+) ---
        val channelId = "qvastores_notifications"
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Promociones y Alertas",
                NotificationManager.IMPORTANCE_HIGH // Nivel alto
            ).apply {
                description = "Notificaciones importantes de QvaStores"
                enableLights(true)
                lightColor = Color.parseColor("#0971CE")
                enableVibration(true)
                // Patrón: [espera, vibra, espera, vibra]
                vibrationPattern = longArrayOf(0, 300, 150, 300)
            }
            notificationManager.createNotificationChannel(channel)
        }

        // --- 2. Construir el Intent de Apertura con la URL ---
        val intentAbrir = Intent(this, WebActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a running WebActivity at the top of the task, so
            // the new URL reaches it as a new intent.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Pasar la URL destino (puede ser null)
            putExtra("url", urlDestino)
        }

        // A random request code keeps each PendingIntent distinct, so its "url" extra is not
        // reused from an earlier notification's intent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            Random.nextInt(),
            intentAbrir,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // --- 3. Armar la notificación con alta prioridad ---
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setColor(Color.parseColor("#0971CE"))
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL) // Todo: sonido, luces y vibración
            .setContentIntent(pendingIntent)
            // BigTextStyle para mensajes largos que se expanden
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            // Botón de acción "Abrir"
            .addAction(R.mipmap.ic_launcher, "Abrir QvaStores", pendingIntent)

        // A random id gives each message its own notification, so a new one never replaces an
        // earlier one; two equal draws would replace.
        notificationManager.notify(Random.nextInt(), builder.build())
    }

    /**
     * Only calls the base class; the new token is not stored or sent anywhere.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
