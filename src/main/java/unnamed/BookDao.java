/*
 * Stores ride bookings, their chat messages and the driver's location tracks in a SQLCipher
 * database. Every method that touches storage takes the open database from its caller. Bookings
 * are written through toContentValues and read back through cursorToBook, so the column names and
 * value encodings in those two methods must stay in step with each other and with the
 * single-column update methods. Trip queries select bookings by tripId and order them by pick-up
 * or drop-off order. finishTripIfNoBookings passes trip status changes to TripDao. Track rows keep
 * their two coordinates in swapped columns, and every reader swaps them back.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class BookDao {

    /**
     * Shared instance. The class declares no instance fields, so all state lives in the database
     * passed to each call.
     */
    public static final BookDao INSTANCE = new BookDao();

    /**
     * Read-only coordinate pair for one stored track row, tagged with the booking it belongs to.
     * getTrackPoints and getTrackPointsOtw build it after swapping the columns back, so longitude
     * and latitude here hold the real values.
     */
    public static final class TrackPoint {

        public final double longitude;
        public final double latitude;
        public final String bookId;

        public final String getBookId() {
            return this.bookId;
        }

        public final double getLongitude() {
            return this.longitude;
        }

        public final double getLatitude() {
            return this.latitude;
        }

        public TrackPoint(double longitude, double latitude, String bookId) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.bookId = bookId;
        }
    }

    /**
     * Counts bookings that are not started, not in status 1 and not yet attached to a trip. The
     * comparisons use !=, so a row whose isStartTrip or status is NULL fails the test in SQL and
     * is not counted.
     */
    public final int countPendingBookings(SQLiteDatabase db) {
        String selection = "isStartTrip!=? AND status!=? AND tripId IS NULL";
        Cursor cursor = db.query(
            "Book", null,
            selection,
            new String[]{"true", String.valueOf(1)},
            null, null, null
        );
        // The count comes from getCount on the full matching row set; all columns are fetched only
        // so they can be counted.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Writes the booking by bookId, trying an update first and inserting the same values only when
     * no row matched, so this path never creates a second row for one booking.
     * time_update_duration is stamped with milliseconds since boot on both paths. Returns true if
     * the update touched a row or the insert returned a positive row id; a failed insert returns
     * -1 and so gives false. On the update path, columns that toContentValues skips for absent
     * optional fields keep their stored values.
     */
    public final boolean upsertBooking(SQLiteDatabase db, Book booking) {
        ContentValues values = toContentValues(booking);
        values.put("time_update_duration", SystemClock.elapsedRealtime());
        int affected = db.update("Book", values, "bookId=?", new String[]{booking.getBookId()});
        if (affected == 0) {
            return db.insert("Book", null, values) > 0L;
        }
        return affected > 0;
    }

    /**
     * True when at least one started booking in status 4 or 5 has dispatchRideSharing stored as 0.
     * moveToFirst succeeds only if the cursor holds a row.
     */
    public final boolean hasActiveUnsharedBooking(SQLiteDatabase db) {
        Cursor cursor = db.query(
            "Book",
            null,
            "isStartTrip=? AND (status=? OR status=?) AND dispatchRideSharing=?",
            new String[]{"true", String.valueOf(4), String.valueOf(5), "0"},
            null,
            null,
            null
        );
        boolean active = cursor.moveToFirst();
        cursor.close();
        return active;
    }

    /**
     * Stores the time in the arrived column, which getArrivedTime reads back. An unknown bookId
     * updates nothing, and no row is created.
     */
    public final void updateArrivedTime(SQLiteDatabase db, String bookId, long arrivedTime) {
        ContentValues values = new ContentValues();
        values.put("arrived", arrivedTime);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Rewrites every column that toContentValues produces for an existing row. Unlike
     * upsertBooking, it never inserts and leaves time_update_duration unchanged.
     */
    public final void updateBook(SQLiteDatabase db, Book book) {
        ContentValues values = toContentValues(book);
        db.update("Book", values, "bookId=?", new String[]{book.getBookId()});
    }

    /**
     * Does nothing when the destination is null or has an empty address, so a cleared destination
     * never erases the stored columns. The geo array is read as [longitude, latitude], matching
     * how cursorToBook rebuilds it, and must hold at least two elements. The address details
     * column is written only when details exist, so older details stay if the new destination has
     * none.
     */
    public final void updateDestination(SQLiteDatabase db, String bookId, BookingLocation destination) {
        ContentValues values = new ContentValues();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            if (destination.getAddressDetails() != null) {
                values.put("d_address_detail", new Gson().toJson(destination.getAddressDetails()));
            }
            values.put("d_address", destination.getAddress());
            double[] geo = destination.getGeo();
            values.put("d_lng", geo[0]);
            double[] geo2 = destination.getGeo();
            values.put("d_lat", geo2[1]);
            values.put("d_zip_code", destination.getZipCode());
            db.update("Book", values, "bookId=?", new String[]{bookId});
        }
    }

    /**
     * Stored as the text "true" or "false" because cursorToBook compares the column with "true".
     * toContentValues never writes this column, so a full upsert leaves the flag as set here.
     */
    public final void updateDispatchImmediate(SQLiteDatabase db, String bookId, boolean dispatchImmediate) {
        ContentValues values = new ContentValues();
        values.put("isDispatchImmediate", dispatchImmediate ? "true" : "false");
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Serializes the list with BookingLocation.Companion.to. For a null list no column is put, so
     * the stored extra destinations are not cleared.
     */
    public final void updateExtraDestinations(SQLiteDatabase db, String bookId, List<BookingLocation> extraDestinations) {
        ContentValues values = new ContentValues();
        if (extraDestinations != null) {
            values.put("extraDestination", BookingLocation.Companion.to(extraDestinations));
        }
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Sets the status of one chat message, matched by messageID rather than by booking.
     */
    public final void updateMessageStatus(SQLiteDatabase db, String messageId, int messageStatus) {
        ContentValues values = new ContentValues();
        values.put("m_status", messageStatus);
        db.update("Message", values, "messageID=?", new String[]{messageId});
    }

    /**
     * A null note stores NULL and so clears the column.
     */
    public final void updateNote(SQLiteDatabase db, String bookId, String note) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * A null or empty list stores NULL, which clears the column, and cursorToBook then leaves the
     * photo list unset. isGoodImg selects goods_photo; otherwise recipient_photo is written. Both
     * hold a JSON array of strings that cursorToBook parses with GoodsPhotosTypeToken or
     * RecipientPhotosTypeToken.
     */
    public final void updatePhotos(SQLiteDatabase db, String bookId, boolean isGoodImg, List<String> images) {
        ContentValues values = new ContentValues();
        String json;
        if (images == null || images.isEmpty()) {
            json = null;
        } else {
            json = new Gson().toJson(images);
        }
        if (isGoodImg) {
            values.put("goods_photo", json);
        } else {
            values.put("recipient_photo", json);
        }
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Saves the task as Gson JSON in delivery_info. A null task puts nothing, so the stored task
     * is kept.
     */
    public final void updateDeliveryInfo(SQLiteDatabase db, String bookId, DeliveryTask deliveryTask) {
        ContentValues values = new ContentValues();
        if (deliveryTask != null) {
            values.put("delivery_info", new Gson().toJson(deliveryTask));
        }
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Overwrites additional_services with the JSON from BookService.Companion.toJsonList, which
     * cursorToBook parses back with parseList.
     */
    public final void updateServices(SQLiteDatabase db, String bookId, ArrayList<BookService> services) {
        ContentValues values = new ContentValues();
        values.put("additional_services", BookService.Companion.toJsonList(services));
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * A boolean put into ContentValues is stored as 1 or 0, which is why cursorToBook reads
     * shareTimeout with getInt and a greater-than-zero test.
     */
    public final void updateShareTimeout(SQLiteDatabase db, String bookId, boolean isShowShareLocation) {
        ContentValues values = new ContentValues();
        values.put("shareTimeout", isShowShareLocation);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Updates both sharing flags together. The shared position is written only when geo has at
     * least two elements, with geo taken as [longitude, latitude]; a null or shorter array leaves
     * the stored coordinates as they were.
     */
    public final void updateShareLocation(SQLiteDatabase db, String bookId, boolean isShowShareLocation,
                                          boolean isShare, double[] geo) {
        ContentValues values = new ContentValues();
        values.put("shareLocation", isShare);
        values.put("shareTimeout", isShowShareLocation);
        if (geo != null && geo.length > 1) {
            values.put("shareLocationLat", geo[1]);
            values.put("shareLocationLng", geo[0]);
        }
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Writes the status code without checking it. Other queries here treat status 1 specially; for
     * example, countPendingBookings and getUnassignedBookingsPage exclude it.
     */
    public final void updateStatus(SQLiteDatabase db, String bookId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Status becomes 17 only when isStartTrip is true; otherwise the stored status is kept.
     * arriving is written as "true" or "false" text to match cursorToBook. A null countdownNoShow
     * stores NULL in durationCountdownNoshow.
     */
    public final void updateArrivingState(SQLiteDatabase db, String bookId, boolean isStartTrip,
                                          Integer countdownNoShow, boolean isArriving) {
        ContentValues values = new ContentValues();
        if (isStartTrip) {
            values.put("status", 17);
        }
        values.put("arriving", String.valueOf(isArriving));
        values.put("durationCountdownNoshow", countdownNoShow);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Sets the status and records ignoreReason in the canceled column, both in a single update.
     */
    public final void updateStatusCanceled(SQLiteDatabase db, String bookId, int status, int ignoreReason) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("canceled", ignoreReason);
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Marks the booking as started with the text "true". countPendingBookings,
     * hasActiveUnsharedBooking, getActiveTripBookings and deleteFinishedBooks all compare against
     * this exact text.
     */
    public final void updateStatusStartTrip(SQLiteDatabase db, String bookId, int bookingStatus) {
        ContentValues values = new ContentValues();
        values.put("status", bookingStatus);
        values.put("isStartTrip", "true");
        db.update("Book", values, "bookId=?", new String[]{bookId});
    }

    /**
     * Applies one status to every booking that shares the trip, in a single statement.
     */
    public final void updateStatusByTrip(SQLiteDatabase db, String tripId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("Book", values, "tripId=?", new String[]{tripId});
    }

    /**
     * Delegates directly to upsertBooking, so it has the same insert-or-update rule and return
     * value.
     */
    public final boolean saveBooking(SQLiteDatabase db, Book booking) {
        return upsertBooking(db, booking);
    }

    /**
     * Sets tripId on each passed Book object before upserting it, so callers see the change in
     * their own list. Each booking is written by its own upsert, and this method opens no
     * transaction, so a failure partway leaves the earlier bookings already assigned. A null or
     * empty list does nothing.
     */
    public final void assignTripToBookings(SQLiteDatabase db, List<Book> books, String tripId) {
        if (books == null || books.isEmpty()) {
            return;
        }
        for (Book booking : books) {
            booking.setTripId(tripId);
            upsertBooking(db, booking);
        }
    }

    /**
     * Received messages are stored with isSender 0 and m_status 1. An existing row with this
     * messageID is overwritten; otherwise a row is inserted. Repeated delivery of the same message
     * therefore keeps a single row.
     */
    public final void upsertIncomingMessage(SQLiteDatabase db, ChatMessage model, String bookId) {
        ContentValues values = new ContentValues();
        values.put("messageID", model.getId());
        values.put("time", model.getTime());
        values.put("message", model.getMessage());
        values.put("isSender", 0);
        values.put("bookId", bookId);
        values.put("m_status", 1);
        int updated = db.update("Message", values, "messageID=?", new String[]{model.getId()});
        if (updated == 0) {
            db.insert("Message", null, values);
        }
    }

    /**
     * Sent messages use isSender 1 and m_status 0, the reverse of upsertIncomingMessage, and
     * follow the same update-then-insert rule by messageID.
     */
    public final void upsertOutgoingMessage(SQLiteDatabase db, ChatMessage model, String bookId) {
        ContentValues values = new ContentValues();
        values.put("messageID", model.getId());
        values.put("time", model.getTime());
        values.put("message", model.getMessage());
        values.put("isSender", 1);
        values.put("m_status", 0);
        values.put("bookId", bookId);
        int updated = db.update("Message", values, "messageID=?", new String[]{model.getId()});
        if (updated == 0) {
            db.insert("Message", null, values);
        }
    }

    /**
     * Deletes every message with m_status 1 across all bookings, then writes each given message by
     * update-then-insert on messageID. Rows with any other status survive the delete and are
     * overwritten only if the list carries the same id. If the list holds an id twice, the later
     * entry wins. The list itself must not be null, since it is iterated directly.
     */
    public final void replaceMessages(SQLiteDatabase db, List<ChatMessage> messages) {
        db.delete("Message", "m_status=?", new String[]{String.valueOf(1)});
        for (ChatMessage model : messages) {
            ContentValues values = new ContentValues();
            values.put("messageID", model.getId());
            values.put("time", model.getTime());
            values.put("message", model.getMessage());
            values.put("isSender", model.isSender() ? 1 : 0);
            values.put("m_status", model.getStatus());
            values.put("bookId", model.getBookId());
            int updated = db.update("Message", values, "messageID=?", new String[]{model.getId()});
            if (updated == 0) {
                db.insert("Message", null, values);
            }
        }
    }

    // The "Lon" column holds the latitude and the "Lat" column the longitude; readers follow the same layout.
    public final boolean insertLocationTrack(SQLiteDatabase db, Location location, String bookId) {
        // Skips the insert when any row, for any booking, already holds exactly this coordinate
        // pair. Returns true only when a row was written. The query arguments are bound in the
        // same swapped order as the insert, so the check compares like columns with like values.
        Cursor cursor = db.rawQuery(
            "SELECT COUNT(*)  FROM LocationTrack WHERE trackingLocationLon=? AND trackingLocationLat=?",
            new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())}
        );
        // COUNT(*) always yields one row, so moveToFirst succeeds and column 0 holds the count.
        cursor.moveToFirst();
        if (cursor.getInt(0) <= 0) {
            ContentValues values = new ContentValues();
            values.put("trackingLocationLon", location.getLatitude());
            values.put("trackingLocationLat", location.getLongitude());
            values.put("accuracy", location.getAccuracy());
            values.put("time", location.getTime());
            values.put("provider", location.getProvider());
            values.put("altitude", location.getAltitude());
            values.put("trackingBookId", bookId);
            db.insert("LocationTrack", null, values);
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Uses the same duplicate check and swapped layout as insertLocationTrack, but against
     * LocationTrackOTW. It stores only the coordinates and the booking id, with no accuracy, time,
     * provider or altitude.
     */
    public final boolean insertLocationTrackOtw(SQLiteDatabase db, Location location, String bookId) {
        Cursor cursor = db.rawQuery(
            "SELECT COUNT(*)  FROM LocationTrackOTW WHERE trackingLocationLonOTW=? AND trackingLocationLatOTW=?",
            new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())}
        );
        cursor.moveToFirst();
        if (cursor.getInt(0) <= 0) {
            ContentValues values = new ContentValues();
            values.put("trackingLocationLonOTW", location.getLatitude());
            values.put("trackingLocationLatOTW", location.getLongitude());
            values.put("trackingBookIdOTW", bookId);
            db.insert("LocationTrackOTW", null, values);
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Looks for bookings of the trip that are still in bookingStatus; the rows are only tested for
     * existence. When none remain, the trip moves to IN_TRANSIT if bookingStatus was 3 and to
     * COMPLETED for any other value, and the method returns true. For example, called with 3 when
     * no booking of the trip is still in 3, the trip becomes IN_TRANSIT. getTripBookingsByStatus
     * pairs status 3 with STARTED and status 4 with IN_TRANSIT.
     */
    public final boolean finishTripIfNoBookings(SQLiteDatabase db, String tripId, int bookingStatus) {
        boolean finished = false;
        Cursor cursor = db.rawQuery(
            "SELECT * FROM Book WHERE tripId =? AND status=? GROUP BY bookId ORDER BY pickUpTime",
            new Object[]{tripId, bookingStatus}
        );
        if (!cursor.moveToFirst()) {
            Trip.TripStatus tripStatus = bookingStatus != 3
                ? Trip.TripStatus.COMPLETED
                : Trip.TripStatus.IN_TRANSIT;
            TripDao.INSTANCE.updateStatus(db, tripId, tripStatus);
            finished = true;
        }
        cursor.close();
        return finished;
    }

    /**
     * The where clause "1" is true for every row, so the whole Book table is emptied.
     */
    public final void deleteAllBooks(SQLiteDatabase db) {
        db.delete("Book", "1", null);
    }

    /**
     * Removes bookings that are not started and are in neither status 0 nor status 1. Rows whose
     * isStartTrip or status is NULL never satisfy the != tests, so they are kept.
     */
    public final void deleteFinishedBooks(SQLiteDatabase db) {
        db.delete("Book", "isStartTrip!=? and status!=? and status!=?",
            new String[]{"true", String.valueOf(0), String.valueOf(1)});
    }

    public final void deleteBook(SQLiteDatabase db, String bookId) {
        db.delete("Book", "bookId=?", new String[]{bookId});
    }

    /**
     * Deletes every booking of the trip. No trip row is changed by this method.
     */
    public final void deleteBooksByTrip(SQLiteDatabase db, String tripId) {
        db.delete("Book", "tripId=?", new String[]{tripId});
    }

    /**
     * Returns 0 when no booking has this id; otherwise it returns the first matching row's arrived
     * value.
     */
    public final long getArrivedTime(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT arrived FROM Book WHERE bookId=?", new String[]{bookId});
        long arrivedTime = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        cursor.close();
        return arrivedTime;
    }

    /**
     * Loads every booking whose isStartTrip text is "true", with no trip filter and no ORDER BY
     * clause.
     */
    public final List<Book> getActiveTripBookings(SQLiteDatabase db) {
        ArrayList<Book> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM Book WHERE isStartTrip=?", new String[]{"true"});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(cursorToBook(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null for a null or empty id without querying, and null when no row matches. If
     * several rows share the id, only the first is read.
     */
    public final Book getBook(SQLiteDatabase db, String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        Book book = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Book WHERE bookId=?", new String[]{bookId});
        if (cursor.moveToFirst()) {
            book = cursorToBook(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * Maps a Book onto Book columns for both insert and update. Several optional fields are put
     * only when present: services, offer interval, instructions, delivery info, ETA fare, a
     * nonzero received time, passenger and luggage counts, credit info, extra destinations, zone
     * id and address details. On the update path their stored values therefore survive when the
     * Book lacks them. Flags use three encodings that cursorToBook mirrors: 1/0 integers, booleans
     * put directly, and the text "true"/"false". Geo arrays are always read as [longitude,
     * latitude].
     */
    public final ContentValues toContentValues(Book book) {
        ContentValues values = new ContentValues();
        values.put("bookId", book.getBookId());
        values.put("requestId", book.getRequestId());
        values.put("fleetId", book.getFleetId());
        values.put("psgFleetId", book.getPsgFleetId());
        values.put("pickUpTime", book.getPickUpTime());
        if (book.getServices() != null) {
            values.put("additional_services", BookService.Companion.toJsonList(book.getServices()));
        }
        values.put("service_active", book.isServiceActive() ? 1 : 0);
        values.put("note", book.getNote());
        values.put("promoValue", book.getPromoValue());
        if (!TextUtils.isEmpty(book.getOfferInterval())) {
            values.put("offerInterval", book.getOfferInterval());
        }
        values.put("psgName", book.getPsgLastName());
        values.put("first_name", book.getPsgFirstName());
        values.put("psgPhone", book.getPsgPhone());
        values.put("psgVoip", book.getVoipAccount());
        values.put("psgUserId", book.getPsgUserId());
        // The default avatar path writes nothing, so the stored psgAvatar stays as it was.
        if (!"images/avatar/avatarDefault.png".equals(book.getPsgAvatar())) {
            // the timestamp suffix makes every stored avatar URL unique
            String avatar = book.getPsgAvatar();
            // Any earlier suffix is cut off first so suffixes do not pile up. For example,
            // "a.png?&amp;100" becomes "a.png", then "?&amp;" and the current time in milliseconds
            // are appended.
            if (avatar != null && avatar.contains("?&amp;")) {
                avatar = avatar.substring(0, avatar.indexOf("?&amp;"));
            }
            values.put("psgAvatar", avatar + "?&amp;" + System.currentTimeMillis());
        }
        values.put("vehicleType", book.getVehicleType());
        values.put("status", book.getStatus());
        values.put("duration", book.getDuration());
        values.put("arrived", book.getArrived());
        values.put("bookFrom", book.getBookFrom());
        values.put("flightNumber", book.getFlightNumber());
        values.put("airline", book.getAirline());
        values.put("hourly", book.getHourly());
        values.put("packageRateName", book.getPackageRateName());
        values.put("currencyISO", book.getCurrencyISO());
        values.put("ident", book.getIdent());
        values.put("faFlightId", book.getFaFlightID());
        values.put("estimate", book.getEstimate());
        // isShowNavigate, shareLocation and shareTimeout are put as booleans, stored as 1 or 0,
        // and read back with getInt.
        values.put("isShowNavigate", book.isShowNavigate());
        values.put("shareLocation", book.isShareLocation());
        values.put("pickUpOrder", book.getPickUpOrder());
        values.put("dropOffOrder", book.getDropOffOrder());
        values.put("shareTimeout", book.isShareTimeout());
        // The shared position is written only when the booking carries a geo array; index 1 goes
        // to the Lat column and index 0 to the Lng column.
        if (book.getGeo() != null) {
            double[] geo2 = book.getGeo();
            values.put("shareLocationLat", geo2[1]);
            double[] geo3 = book.getGeo();
            values.put("shareLocationLng", geo3[0]);
        }
        values.put("latPickUp", book.getLat());
        values.put("lonPickUp", book.getLng());
        values.put("etaDistance", book.getDistance());
        values.put("type", book.getType());
        values.put("remainingAmount", book.getRemainingAmount());
        values.put("typeMode", book.getTypeMode());
        values.put("pricingType", book.getPricingType());
        values.put("tip", book.getTip());
        // These four flags are stored as text, so readers must compare them with "true" rather
        // than test a number.
        values.put("isStartTrip", String.valueOf(book.isStartTrip()));
        values.put("reservation", String.valueOf(book.isReservation()));
        values.put("isAssignedJob", String.valueOf(book.isAssignedJob()));
        values.put("arriving", String.valueOf(book.isArriving()));
        values.put("canceled", book.getCanceled());
        values.put("preMode", book.getPreMode());
        values.put("rank", book.getRank());
        values.put("paymentType", book.getPaymentType());
        // These two flags, like service_active and superHelper, are stored as integers 1 or 0.
        values.put("dispatchRideSharing", book.isDispatchRideSharing() ? 1 : 0);
        values.put("isShortTrip", book.getShortTrip() ? 1 : 0);
        values.put("basicFare", book.getFare());
        values.put("totalWithoutPromo", book.getTotalWithoutPromo());
        values.put("departuretime", book.getDepartureTime());
        values.put("arrivaltime", book.getArrivalTime());
        values.put("durationCountdownNoshow", book.getCountdownDuration());
        values.put("typeRate", book.getTypeRate());
        if (book.getInstructions() != null) {
            values.put("instructions", new Gson().toJson(book.getInstructions()));
        }
        values.put("promoCustomerType", book.getPromoCustomerType());
        values.put("superHelper", book.getSuperHelper() ? 1 : 0);
        if (book.getDeliveryInfo() != null) {
            values.put("delivery_info", new Gson().toJson(book.getDeliveryInfo()));
        }
        if (book.getEtaFare() != null) {
            values.put("etaFare", new Gson().toJson(book.getEtaFare()));
        }
        // A received time of 0 counts as unset and leaves the stored value in place.
        if (book.getReceivedTime() != 0L) {
            values.put("receivedTime", book.getReceivedTime());
        }
        if (book.getPaxNumber() != null) {
            values.put("paxNumber", book.getPaxNumber());
        }
        if (book.getLuggageNumber() != null) {
            values.put("luggageNumber", book.getLuggageNumber());
        }
        if (book.getCreditInfo() != null) {
            values.put("creditInfo", new Gson().toJson(book.getCreditInfo()));
        }
        if (book.getExtraDestination() != null) {
            values.put("extraDestination", BookingLocation.Companion.to(book.getExtraDestination()));
        }
        // Any exception while mapping the pickup, such as a geo array shorter than two elements,
        // abandons the remaining pickup columns. Columns already put are kept, and the rest of the
        // booking is still mapped.
        try {
            BookingLocation pickUp = book.getPickup();
            if (pickUp != null) {
                // p_address takes the result of AddressFormatter.format, whereas d_address below
                // takes the raw getAddress value.
                values.put("p_address", AddressFormatter.format(pickUp));
                values.put("p_timezone", pickUp.getTimezone());
                values.put("p_zip_code", pickUp.getZipCode());
                double[] geo = pickUp.getGeo();
                values.put("p_lng", geo[0]);
                double[] geo2 = pickUp.getGeo();
                values.put("p_lat", geo2[1]);
                if (!TextUtils.isEmpty(pickUp.getZoneId())) {
                    values.put("p_zone_id", pickUp.getZoneId());
                }
                if (pickUp.getAddressDetails() != null) {
                    values.put("p_address_detail", new Gson().toJson(pickUp.getAddressDetails()));
                }
            }
        } catch (Exception ignored) {
        }
        // A destination without an address writes no d_ columns at all. Here a bad geo array skips
        // only the two coordinates, keeping the address and zip code.
        BookingLocation dest = book.getDestination();
        if (dest != null && !TextUtils.isEmpty(dest.getAddress())) {
            if (dest.getAddressDetails() != null) {
                values.put("d_address_detail", new Gson().toJson(dest.getAddressDetails()));
            }
            values.put("d_address", dest.getAddress());
            values.put("d_zip_code", dest.getZipCode());
            try {
                double[] geo = dest.getGeo();
                values.put("d_lng", geo[0]);
                double[] geo2 = dest.getGeo();
                values.put("d_lat", geo2[1]);
            } catch (Exception ignored) {
            }
        }
        // tripId is always written, so a Book without a trip clears any stored tripId on update.
        values.put("tripId", book.getTripId());
        return values;
    }

    /**
     * Builds a Book from the cursor's current row by column name, so the query must select these
     * columns, as SELECT * does. Numbers and flags are read in the encodings toContentValues wrote
     * them in. JSON columns are parsed only when non-empty, so absent values leave the Book's
     * defaults. A pickup location is always attached; a destination is attached only when
     * d_address is non-empty.
     */
    public final Book cursorToBook(Cursor cursor) {
        Book book = new Book();
        book.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
        book.setRequestId(cursor.getString(cursor.getColumnIndex("requestId")));
        book.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
        book.setPsgFleetId(cursor.getString(cursor.getColumnIndex("psgFleetId")));
        book.setPickUpTime(cursor.getString(cursor.getColumnIndex("pickUpTime")));
        String servicesJson = cursor.getString(cursor.getColumnIndex("additional_services"));
        if (servicesJson != null) {
            book.setServices(BookService.Companion.parseList(servicesJson));
        }
        book.setServiceActive(cursor.getInt(cursor.getColumnIndex("service_active")) > 0);
        book.setNote(cursor.getString(cursor.getColumnIndex("note")));
        book.setPromoValue(cursor.getString(cursor.getColumnIndex("promoValue")));
        book.setOfferInterval(cursor.getString(cursor.getColumnIndex("offerInterval")));
        book.setPsgLastName(cursor.getString(cursor.getColumnIndex("psgName")));
        book.setPsgFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        book.setPsgPhone(cursor.getString(cursor.getColumnIndex("psgPhone")));
        book.setVoipAccount(cursor.getString(cursor.getColumnIndex("psgVoip")));
        book.setPsgUserId(cursor.getString(cursor.getColumnIndex("psgUserId")));
        book.setPsgAvatar(cursor.getString(cursor.getColumnIndex("psgAvatar")));
        book.setVehicleType(cursor.getString(cursor.getColumnIndex("vehicleType")));
        book.setBookFrom(cursor.getString(cursor.getColumnIndex("bookFrom")));
        book.setFlightNumber(cursor.getString(cursor.getColumnIndex("flightNumber")));
        book.setAirline(cursor.getString(cursor.getColumnIndex("airline")));
        book.setPackageRateName(cursor.getString(cursor.getColumnIndex("packageRateName")));
        book.setCurrencyISO(cursor.getString(cursor.getColumnIndex("currencyISO")));
        book.setIdent(cursor.getString(cursor.getColumnIndex("ident")));
        book.setFaFlightID(cursor.getString(cursor.getColumnIndex("faFlightId")));
        book.setPreMode(cursor.getString(cursor.getColumnIndex("preMode")));
        book.setExtraDestination(BookingLocation.Companion.getList(
            cursor.getString(cursor.getColumnIndex("extraDestination"))
        ));
        book.setHourly(cursor.getInt(cursor.getColumnIndex("hourly")));
        book.setType(cursor.getInt(cursor.getColumnIndex("type")));
        book.setRemainingAmount(cursor.getDouble(cursor.getColumnIndex("remainingAmount")));
        book.setTypeMode(cursor.getInt(cursor.getColumnIndex("typeMode")));
        book.setPricingType(cursor.getInt(cursor.getColumnIndex("pricingType")));
        book.setPickUpOrder(cursor.getInt(cursor.getColumnIndex("pickUpOrder")));
        book.setDropOffOrder(cursor.getInt(cursor.getColumnIndex("dropOffOrder")));
        book.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        book.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        book.setArrived(cursor.getLong(cursor.getColumnIndex("arrived")));
        book.setCanceled(cursor.getInt(cursor.getColumnIndex("canceled")));
        book.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
        book.setTypeRate(cursor.getInt(cursor.getColumnIndex("typeRate")));
        book.setPaymentType(cursor.getInt(cursor.getColumnIndex("paymentType")));
        book.setDispatchRideSharing(cursor.getInt(cursor.getColumnIndex("dispatchRideSharing")) > 0);
        book.setDepartureTime(cursor.getLong(cursor.getColumnIndex("departuretime")));
        book.setArrivalTime(cursor.getLong(cursor.getColumnIndex("arrivaltime")));
        book.setReceivedTime(cursor.getLong(cursor.getColumnIndex("receivedTime")));
        book.setCountdownDuration(cursor.getInt(cursor.getColumnIndex("durationCountdownNoshow")));
        book.setPromoCustomerType(cursor.getString(cursor.getColumnIndex("promoCustomerType")));
        // Passenger and luggage counts are read as text and parsed, so an empty or NULL column
        // becomes null rather than 0. Text that is not a number would make parseInt throw.
        String luggageString = cursor.getString(cursor.getColumnIndex("luggageNumber"));
        book.setLuggageNumber(TextUtils.isEmpty(luggageString) ? null
            : Integer.valueOf(Integer.parseInt(luggageString)));
        String paxNumberString = cursor.getString(cursor.getColumnIndex("paxNumber"));
        book.setPaxNumber(TextUtils.isEmpty(paxNumberString) ? null
            : Integer.valueOf(Integer.parseInt(paxNumberString)));
        book.setTip(cursor.getDouble(cursor.getColumnIndex("tip")));
        book.setFare(cursor.getDouble(cursor.getColumnIndex("basicFare")));
        book.setTotalWithoutPromo(cursor.getDouble(cursor.getColumnIndex("totalWithoutPromo")));
        book.setEstimate(cursor.getDouble(cursor.getColumnIndex("estimate")));
        book.setShowNavigate(cursor.getInt(cursor.getColumnIndex("isShowNavigate")) > 0);
        book.setShortTrip(cursor.getInt(cursor.getColumnIndex("isShortTrip")) > 0);
        book.setShareLocation(cursor.getInt(cursor.getColumnIndex("shareLocation")) > 0);
        book.setShareTimeout(cursor.getInt(cursor.getColumnIndex("shareTimeout")) > 0);
        book.setSuperHelper(cursor.getInt(cursor.getColumnIndex("superHelper")) > 0);
        String deliveryJson = cursor.getString(cursor.getColumnIndex("delivery_info"));
        if (!TextUtils.isEmpty(deliveryJson)) {
            book.setDeliveryInfo(new Gson().fromJson(deliveryJson, DeliveryTask.class));
        }
        String etaFareJson = cursor.getString(cursor.getColumnIndex("etaFare"));
        if (!TextUtils.isEmpty(etaFareJson)) {
            book.setEtaFare(new Gson().fromJson(etaFareJson, ETAFare.class));
        }
        String goodsPhotosJson = cursor.getString(cursor.getColumnIndex("goods_photo"));
        if (!TextUtils.isEmpty(goodsPhotosJson)) {
            // The type tokens carry the ArrayList<String> element type, which Gson needs to parse
            // the JSON array into strings.
            book.setGoodPhotos((ArrayList<String>) new Gson().fromJson(goodsPhotosJson,
                new GoodsPhotosTypeToken().getType()));
        }
        String recipientPhotosJson = cursor.getString(cursor.getColumnIndex("recipient_photo"));
        if (!TextUtils.isEmpty(recipientPhotosJson)) {
            book.setDeliveryPhotos((ArrayList<String>) new Gson().fromJson(recipientPhotosJson,
                new RecipientPhotosTypeToken().getType()));
        }
        String tripId = cursor.getString(cursor.getColumnIndex("tripId"));
        if (!TextUtils.isEmpty(tripId)) {
            book.setTripId(tripId);
        }
        book.setDistance(cursor.getDouble(cursor.getColumnIndex("etaDistance")));
        String instructionsJson = cursor.getString(cursor.getColumnIndex("instructions"));
        if (!TextUtils.isEmpty(instructionsJson)) {
            book.setInstructions(new Gson().fromJson(instructionsJson, BookingInstructions.class));
        }
        // The shared position is rebuilt as [longitude, latitude], the same order in which
        // toContentValues and updateShareLocation read geo.
        book.setGeo(new double[]{
            cursor.getDouble(cursor.getColumnIndex("shareLocationLng")),
            cursor.getDouble(cursor.getColumnIndex("shareLocationLat"))
        });
        book.setLat(cursor.getDouble(cursor.getColumnIndex("latPickUp")));
        book.setLng(cursor.getDouble(cursor.getColumnIndex("lonPickUp")));
        // Text flags are true only for the exact string "true"; NULL or any other text gives
        // false.
        book.setIsStartTrip("true".equals(cursor.getString(cursor.getColumnIndex("isStartTrip"))));
        book.setReservation("true".equals(cursor.getString(cursor.getColumnIndex("reservation"))));
        book.setAssignedJob("true".equals(cursor.getString(cursor.getColumnIndex("isAssignedJob"))));
        book.setArriving("true".equals(cursor.getString(cursor.getColumnIndex("arriving"))));
        // isDispatchImmediate is written only by updateDispatchImmediate.
        book.setDispatchImmediate("true".equals(cursor.getString(cursor.getColumnIndex("isDispatchImmediate"))));
        String creditInfoString = cursor.getString(cursor.getColumnIndex("creditInfo"));
        if (creditInfoString != null) {
            book.setCreditInfo(new Gson().fromJson(creditInfoString, CreditCard.class));
        }
        // The pickup object is built and attached even when its columns are NULL.
        BookingLocation location = new BookingLocation();
        String addressDetailString = cursor.getString(cursor.getColumnIndex("p_address_detail"));
        if (!TextUtils.isEmpty(addressDetailString)) {
            location.setAddressDetails(new Gson().fromJson(addressDetailString, BookingLocation.AddressDetail.class));
        }
        location.setAddress(cursor.getString(cursor.getColumnIndex("p_address")));
        location.setGeo(new double[]{
            cursor.getDouble(cursor.getColumnIndex("p_lng")),
            cursor.getDouble(cursor.getColumnIndex("p_lat"))
        });
        location.setZipCode(cursor.getString(cursor.getColumnIndex("p_zip_code")));
        location.setTimezone(cursor.getString(cursor.getColumnIndex("p_timezone")));
        String zoneId = cursor.getString(cursor.getColumnIndex("p_zone_id"));
        if (!TextUtils.isEmpty(zoneId)) {
            location.setZoneId(zoneId);
        }
        book.setPickup(location);
        // The destination exists only when d_address is non-empty, mirroring the guard in
        // toContentValues and updateDestination.
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("d_address")))) {
            BookingLocation des = new BookingLocation();
            des.setAddress(cursor.getString(cursor.getColumnIndex("d_address")));
            des.setGeo(new double[]{
                cursor.getDouble(cursor.getColumnIndex("d_lng")),
                cursor.getDouble(cursor.getColumnIndex("d_lat"))
            });
            des.setZipCode(cursor.getString(cursor.getColumnIndex("d_zip_code")));
            des.setDistanceTour(cursor.getDouble(cursor.getColumnIndex("distance")));
            String addressDetailsJson = cursor.getString(cursor.getColumnIndex("d_address_detail"));
            if (!TextUtils.isEmpty(addressDetailsJson)) {
                des.setAddressDetails(new Gson().fromJson(addressDetailsJson, BookingLocation.AddressDetail.class));
            }
            book.setDestination(des);
        }
        return book;
    }

    /**
     * STARTED orders the trip's bookings by pickUpOrder, and every other status orders them by
     * dropOffOrder. The column name is spliced into the SQL text and is always one of these two
     * literals. GROUP BY bookId keeps one row per booking id.
     */
    public final List<Book> getTripBookings(SQLiteDatabase db, String tripId, Trip.TripStatus tripStatus) {
        String column;
        switch (tripStatus) {
            case STARTED:
                column = "pickUpOrder";
                break;
            default:
                column = "dropOffOrder";
                break;
        }
        ArrayList<Book> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(
            "SELECT * FROM Book WHERE tripId =? GROUP BY bookId ORDER BY " + column,
            new String[]{tripId}
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Book book = cursorToBook(cursor);
                list.add(book);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Pages through bookings that are not in status 1 and not on a trip, ordered by pickUpTime.
     * SQLite reads "LIMIT a, b" as skip a rows, then take b. For example, offset 20 and limit 10
     * return the 21st to 30th matching rows.
     */
    public final List<Book> getUnassignedBookingsPage(SQLiteDatabase db, int offset, int limit) {
        ArrayList<Book> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(
            "SELECT * FROM Book WHERE status!=? AND tripId IS NULL GROUP BY bookId ORDER BY pickUpTime LIMIT "
                + offset + ", " + limit,
            new String[]{String.valueOf(1)}
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Book book = cursorToBook(cursor);
                list.add(book);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the trip's bookings ordered by pickUpTime, one row per bookId, with no status
     * filter.
     */
    public final List<Book> getTripBookingsByPickUp(SQLiteDatabase db, String tripId) {
        ArrayList<Book> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(
            "SELECT * FROM Book WHERE tripId =? GROUP BY bookId ORDER BY pickUpTime",
            new String[]{tripId}
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Book book = cursorToBook(cursor);
                list.add(book);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Maps the trip status to the booking status it lists. STARTED maps to 3, ordered by
     * pickUpOrder; IN_TRANSIT maps to 4 and any other value to 5, both ordered by dropOffOrder.
     * For example, an IN_TRANSIT trip returns its bookings in status 4 sorted by drop-off order.
     */
    public final List<Book> getTripBookingsByStatus(SQLiteDatabase db, String tripId, Trip.TripStatus tripStatus) {
        String orderColumn = "dropOffOrder";
        int status;
        switch (tripStatus) {
            case STARTED:
                status = 3;
                orderColumn = "pickUpOrder";
                break;
            case IN_TRANSIT:
                status = 4;
                break;
            default:
                status = 5;
                break;
        }
        ArrayList<Book> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(
            "SELECT * FROM Book WHERE tripId =? AND status=? GROUP BY bookId ORDER BY " + orderColumn,
            new Object[]{tripId, status}
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Book book = cursorToBook(cursor);
                list.add(book);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Takes the platform SQLite database class rather than the SQLCipher one used elsewhere here.
     * Reads every LocationTrack row for all bookings and swaps the Lat and Lon columns back when
     * building each TrackPoint.
     */
    public final ArrayList<TrackPoint> getTrackPoints(android.database.sqlite.SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM LocationTrack", null);
        ArrayList<TrackPoint> locations = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String bookId = cursor.getString(cursor.getColumnIndex("trackingBookId"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLat"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("trackingLocationLon"));
                TrackPoint location = new TrackPoint(longitude, latitude, bookId);
                locations.add(location);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return locations;
    }

    /**
     * Works like getTrackPoints but over LocationTrackOTW, again taking the platform database
     * type.
     */
    public final ArrayList<TrackPoint> getTrackPointsOtw(android.database.sqlite.SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM LocationTrackOTW", null);
        ArrayList<TrackPoint> locations = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String otwBookingId = cursor.getString(cursor.getColumnIndex("trackingBookIdOTW"));
                double otwLong = cursor.getDouble(cursor.getColumnIndex("trackingLocationLatOTW"));
                double otwLat = cursor.getDouble(cursor.getColumnIndex("trackingLocationLonOTW"));
                TrackPoint location = new TrackPoint(otwLong, otwLat, otwBookingId);
                locations.add(location);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return locations;
    }

    /**
     * Collects this booking's fixes plus any stored without a booking id, in cursor order, and
     * sums the distance between each consecutive pair. Location.distanceTo gives meters. A skipped
     * jump still keeps its point, which becomes the base for the next step, so steps of 100, 6000
     * and 200 meters sum to 300. points stays null when no row matches. An exception while reading
     * is printed, and the points and distance gathered so far are returned.
     */
    public final TrackSummary getTrackSummary(SQLiteDatabase db, String bookingId) {
        Cursor cursor = db.rawQuery(
            "SELECT * FROM LocationTrack where trackingBookId=? OR trackingBookId is null",
            new String[]{bookingId}
        );
        Location lastLocation = null;
        double distance = 0.0;
        ArrayList<Location> points = null;
        try {
            if (cursor.moveToFirst()) {
                points = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Location location = new Location("");
                    location.setLatitude(cursor.getDouble(cursor.getColumnIndex("trackingLocationLon")));
                    location.setLongitude(cursor.getDouble(cursor.getColumnIndex("trackingLocationLat")));
                    location.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                    location.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    location.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
                    location.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
                    if (lastLocation != null) {
                        float dis = lastLocation.distanceTo(location);
                        // jumps of 5 km or more between fixes are ignored
                        if (dis < 5000) {
                            distance += dis;
                        }
                    }
                    points.add(location);
                    cursor.moveToNext();
                    lastLocation = location;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        // TrackSummary receives the points, which may be null, and the summed distance; the
        // remaining arguments are fixed values.
        return new TrackSummary(points, distance, null, null, 12, null);
    }

    /**
     * Uses the same summation as getTrackSummary over LocationTrackOTW, but each Location carries
     * only coordinates, and this method catches no exceptions.
     */
    public final TrackSummary getTrackSummaryOtw(SQLiteDatabase db, String bookingId) {
        Cursor cursor = db.rawQuery(
            "SELECT * FROM LocationTrackOTW where trackingBookIdOTW=? OR trackingBookIdOTW is null",
            new String[]{bookingId}
        );
        Location lastLocation = null;
        double distance = 0.0;
        ArrayList<Location> points = null;
        if (cursor.moveToFirst()) {
            points = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                Location location = new Location("");
                double otwLong = cursor.getDouble(cursor.getColumnIndex("trackingLocationLonOTW"));
                location.setLatitude(otwLong);
                double otwLat = cursor.getDouble(cursor.getColumnIndex("trackingLocationLatOTW"));
                location.setLongitude(otwLat);
                if (lastLocation != null) {
                    float dis = lastLocation.distanceTo(location);
                    if (dis < 5000) {
                        distance += dis;
                    }
                }
                points.add(location);
                cursor.moveToNext();
                lastLocation = location;
            }
        }
        cursor.close();
        return new TrackSummary(points, distance, null, null, 12, null);
    }

    /**
     * Returns the booking's messages ordered by the time column, which is read back as a string. A
     * NULL messageID becomes an empty string. No matching rows gives an empty list.
     */
    public final ArrayList<ChatMessage> getMessages(SQLiteDatabase db, String bookId) {
        ArrayList<ChatMessage> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM Message WHERE bookId=? ORDER BY time", new String[]{bookId});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndex("messageID"));
                if (id == null) {
                    id = "";
                }
                list.add(new ChatMessage(
                    bookId,
                    id,
                    cursor.getInt(cursor.getColumnIndex("isSender")) > 0,
                    cursor.getString(cursor.getColumnIndex("message")),
                    cursor.getString(cursor.getColumnIndex("time")),
                    cursor.getInt(cursor.getColumnIndex("m_status"))
                ));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }
}
