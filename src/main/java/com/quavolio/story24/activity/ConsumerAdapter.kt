/*
 * Adapts a Kotlin lambda into an RxJava Consumer, forwarding each value.
 */
package com.quavolio.story24.activity

import io.reactivex.functions.Consumer

class ConsumerAdapter<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function.invoke(t)
    }
}
