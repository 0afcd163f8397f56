package com.ralvalix.driver.ui.main

import unnamed.ErrorConsumer

object NoOpErrorConsumer : ErrorConsumer<Throwable> {

    /**
     * Every throwable passed here is dropped without being logged or rethrown.
     */
    override fun accept(throwable: Throwable) {}
}
