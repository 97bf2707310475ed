// Stand-in for Firebase's message: its data payload and optional notification payload.
package com.google.firebase.messaging

/**
 * This takes a map directly, while Firebase's RemoteMessage is built through
 * RemoteMessage.Builder.
 */
class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
