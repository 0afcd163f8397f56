package unnamed

import android.app.Application
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

/** Job 23 (add a card to the credit wallet): the expiry field accepts MM/YY and MM/YYYY, and refuses past months. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpiryDateValidatorTest {
    private val now = Calendar.getInstance()
    private val yy = now[Calendar.YEAR] % 100

    @Test
    fun acceptsFutureAndCurrentMonth() {
        assertTrue(ExpiryDateValidator.isValidExpiry("12/%02d".format((yy + 1) % 100)))
        assertTrue(ExpiryDateValidator.isValidExpiry("%02d/%d".format(now[Calendar.MONTH] + 1, now[Calendar.YEAR])))
    }

    @Test
    fun refusesMalformedAndExpired() {
        assertFalse(ExpiryDateValidator.isValidExpiry("1225"))
        assertFalse(ExpiryDateValidator.isValidExpiry("12/"))
        assertFalse(ExpiryDateValidator.isValidExpiry("13/%02d".format(yy)))
        assertFalse(ExpiryDateValidator.isValidExpiry("-1/%02d".format(yy)))
        assertFalse(ExpiryDateValidator.isValidExpiry("12/123"))
        assertFalse(ExpiryDateValidator.isValidExpiry("01/%02d".format((yy + 79) % 100)))
    }
}
