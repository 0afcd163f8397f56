package unnamed;

import java.util.List;

/**
 * The repository's book, trip and settings operations as the screens see them; DataRepository
 * implements it.
 */
public interface BookDatabase {
    void clear();
    void refreshSession();
    boolean isVisible();
    boolean hasTripBook(String tripId, int status);
    boolean isEmpty();
    boolean isPremiumFeatureEnabled();
    boolean containsKey(String key);
    void setRetryCount(int retryCount);
    void setAutoSync(boolean autoSync);
    List<Book> getBooks();
    Trip getTrip(String id);
    String getAuthToken();
    String getToken();
    String getDeviceId();
    int getVersion();
    int getLimit();
    UsagePolicy getRoute();
    Book findBook(String bookId);
    void saveBook(Book book);
    void saveTrip(Trip trip);
    void removeBook(String bookId);
    List<Book> getBooksByStatus(String tripId, Trip.TripStatus status);
    void markTripCompleted(String tripId);
    boolean hasBook(Book book);
    void setBookRating(String bookId, int rating);
    void updateBookProgress(String bookId, int pos, int duration);
    void saveMessage(ChatMessage model, String bookId);
    void saveReceipt(Receipt receipt);
    void updateUser(boolean createUser, String number, String id);
    void addNote(String bookId, String note);
    void setPreferences(QueueInfo preferences);
    void setEnabled(boolean value);
    void onTripChanged(Trip trip);
}
