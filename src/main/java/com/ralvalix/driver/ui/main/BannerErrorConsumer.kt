/*
 * Discards errors from the banner timer subscription without logging or rethrowing them.
 */
package com.ralvalix.driver.ui.main

import io.reactivex.functions.Consumer


object BannerErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {}
}
