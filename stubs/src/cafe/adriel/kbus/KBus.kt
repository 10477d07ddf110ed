/*
 * Stand-in for the KBus event bus library (cafe.adriel.kbus), which the registry does not serve.
 * A small working bus with the members the app calls: subscribe, unsubscribe, post. Events are
 * matched by type (the subscribed class or a subclass of it) and delivered on the main thread.
 */
package cafe.adriel.kbus

import android.os.Handler
import android.os.Looper

object KBus {

    @PublishedApi
    internal class Subscription(val subscriber: Any, val type: Class<*>, val callback: (Any) -> Unit)

    private val subscriptions = mutableListOf<Subscription>()

    /** Calls [callback] on the main thread with each later event that is a [T]. */
    inline fun <reified T : Any> subscribe(subscriber: Any, noinline callback: (T) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        add(Subscription(subscriber, T::class.java, callback as (Any) -> Unit))
    }

    @PublishedApi
    internal fun add(subscription: Subscription) {
        synchronized(subscriptions) { subscriptions.add(subscription) }
    }

    /** Drops every subscription of [subscriber]; events already posted are no longer delivered to it. */
    fun unsubscribe(subscriber: Any) {
        synchronized(subscriptions) { subscriptions.removeAll { it.subscriber === subscriber } }
    }

    /**
     * Delivers [event] on the main thread to the subscriptions of its type that exist now and are
     * still there when it is delivered.
     */
    fun post(event: Any) {
        val targets = synchronized(subscriptions) { subscriptions.filter { it.type.isInstance(event) } }
        if (targets.isEmpty()) return
        Handler(Looper.getMainLooper()).post {
            targets.forEach { target ->
                val current = synchronized(subscriptions) { subscriptions.any { it === target } }
                if (current) target.callback(event)
            }
        }
    }
}
