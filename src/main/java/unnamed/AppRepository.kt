package unnamed

/**
 * The local store as the notification handlers and VoIP helpers see it; DatabaseSource implements it.
 */
interface AppRepository {
    fun deleteTrip(tripId: String)
    fun findTripById(id: String): Trip?
    fun updateTrip(trip: Trip)
    val driverInfo: DriverProfile?
    fun findBookById(bookId: String): Book?
    fun updateBookStatus(bookId: String, status: Int)
    fun updateBookNote(bookId: String, note: String)
    fun updateBookProgress(bookId: String, progress: Int, total: Int)
    fun getBooksByTripStatus(tripId: String, status: Trip.TripStatus): List<Book>?
    fun saveMessage(model: ChatMessage, bookId: String)
    fun saveTrip(it: Trip)
    fun setStatus(status: Int)
    fun setWorkingFlag(consume: Boolean)
    fun clearCache()
    val rvsCount: Int
    fun setRvsEnabled(enabled: Boolean)
    val cachedValue: String?
    fun saveReceipt(receipt: Receipt)
    fun hasTripStatus(tripId: String, status: Int): Boolean
    val isReady: Boolean
    fun isBookPresent(bookId: String?): Boolean
    val isBackgroundAllowed: Boolean
    fun isBookValid(book: Book): Boolean
    fun saveBook(book: Book)
    val statusText: String
    fun removeBook(bookId: String)
    fun displayName(): String?
    val articlesCount: Int
    val allBooks: List<Book>
    fun updateQueueState(enabled: Boolean, queueId: String?, queueName: String?)
    val isCachingAllowed: Boolean
    fun saveDeviceInfo(deviceInfo: QueueInfo?)
    fun clearSession()
    /** The fleet's time zone id, the fallback zone for trip and booking times. */
    fun getTimezone(): String?
}
