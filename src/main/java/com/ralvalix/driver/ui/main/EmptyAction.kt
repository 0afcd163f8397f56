/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.ralvalix.driver.ui.main

object EmptyAction : () -> Unit {

    override fun invoke() {}
}
