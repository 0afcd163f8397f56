package com.ralvalix.driver.ui.main

import unnamed.ErrorConsumer

object BannerErrorConsumer : ErrorConsumer<Throwable> {

    /**
     * Timer errors end here silently, and no next banner is played.
     */
    override fun accept(throwable: Throwable) {}
}
