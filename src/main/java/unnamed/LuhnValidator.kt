package unnamed

/** The Luhn (mod 10) checksum card numbers carry in their last digit. */
object LuhnValidator {
    fun validate(cardNumber: String): Boolean {
        if (cardNumber.isEmpty() || !cardNumber.all { it.isDigit() }) return false
        var sum = 0
        cardNumber.reversed().forEachIndexed { i, c ->
            var d = c - '0'
            if (i % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }
}
