/*
 * Swallows each Throwable passed in, so a subscription error ends quietly.
 */
package com.ralvalix.driver.ui.main

import io.reactivex.functions.Consumer


object NoOpErrorHandler : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {}
}
