/*
 * Executor that discards every task it is given without running it.
 */
package com.quavolio.story24.activity

import java.util.concurrent.Executor

object NoOpExecutor : Executor {
    override fun execute(runnable: Runnable) {
    }
}
