package unnamed

/**
 * The address text shown and stored for a location. BookDao saves it as p_address and reads it back
 * into address, so it stays the location's own address; a location without one gives "".
 */
object AddressFormatter {
    @JvmStatic
    fun format(location: BookingLocation): String = location.address ?: ""
}
