/*
 * Stores Trip objects in the Trip table of a SQLCipher database and rebuilds them from query rows.
 * The single INSTANCE holds no state, and every method takes the open database from the caller.
 * Writes go through toContentValues and reads through fromCursor, which also loads each trip's
 * bookings from BookDao, while upsert hands the trip's bookings to BookDao before writing the trip
 * row. Status is stored as the TripStatus ordinal, and the estimate and real-trip values as Gson
 * JSON text.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

public final class TripDao {
    public static final TripDao INSTANCE = new TripDao();

    public final void deleteById(SQLiteDatabase paramSQLiteDatabase, String paramString) {
        paramSQLiteDatabase.delete("Trip", "tripId=?", new String[] { paramString });
    }

    public final void deleteNonConfirmed(SQLiteDatabase paramSQLiteDatabase) {
        // The argument is bound as text, so the CAST turns it back into the integer ordinal held
        // in status; every row that is not CONFIRMED is removed.
        paramSQLiteDatabase.delete("Trip", "status != CAST(? AS INTEGER)", new String[] { String.valueOf(Trip.TripStatus.CONFIRMED.ordinal()) });
    }

    public final Trip fromCursor(Cursor paramCursor, SQLiteDatabase paramSQLiteDatabase) {
        Trip trip1 = new Trip();
        // Columns are looked up by name, so each column named here must be in the query result; a
        // missing one makes getColumnIndex return -1.
        trip1.setTripType(paramCursor.getString(paramCursor.getColumnIndex("tripType")));
        trip1.setRouteNumber(paramCursor.getInt(paramCursor.getColumnIndex("routeNumber")));
        trip1.setStatus2(paramCursor.getInt(paramCursor.getColumnIndex("status")));
        trip1.setTripId(paramCursor.getString(paramCursor.getColumnIndex("tripId")));
        trip1.setDriverId(paramCursor.getString(paramCursor.getColumnIndex("driverId")));
        trip1.setRoute(paramCursor.getString(paramCursor.getColumnIndex("route")));
        trip1.setStartTime(paramCursor.getString(paramCursor.getColumnIndex("startTime")));
        trip1.setPickUpTime(paramCursor.getString(paramCursor.getColumnIndex("pickupTime")));
        trip1.setSeats(paramCursor.getInt(paramCursor.getColumnIndex("seats")));
        trip1.setLuggage(paramCursor.getInt(paramCursor.getColumnIndex("luggage")));
        trip1.setBookedSeats(paramCursor.getInt(paramCursor.getColumnIndex("bookedSeats")));
        trip1.setRequiredSeats(paramCursor.getInt(paramCursor.getColumnIndex("requiredSeats")));
        trip1.setAvailableSeats(paramCursor.getInt(paramCursor.getColumnIndex("availableSeats")));
        trip1.setAvailableLuggage(paramCursor.getInt(paramCursor.getColumnIndex("availableLuggage")));
        trip1.setCurrencyISO(paramCursor.getString(paramCursor.getColumnIndex("currencyISO")));
        trip1.setRouteFromZoneName(paramCursor.getString(paramCursor.getColumnIndex("routeFromZoneName")));
        trip1.setRouteToZoneName(paramCursor.getString(paramCursor.getColumnIndex("routeToZoneName")));
        trip1.setRouteFromZoneId(paramCursor.getString(paramCursor.getColumnIndex("routeFromZoneId")));
        trip1.setRouteToZoneId(paramCursor.getString(paramCursor.getColumnIndex("routeToZoneId")));
        trip1.setTimezone(paramCursor.getString(paramCursor.getColumnIndex("timezone")));
        // A null or empty realTrip column leaves the field unset; otherwise the JSON is parsed as
        // Trip.Estimate, the same type used for estimate below.
        String realTripStr = paramCursor.getString(paramCursor.getColumnIndex("realTrip"));
        if (realTripStr != null) {
            boolean bool;
            if (realTripStr.length() == 0) {
                bool = true;
            } else {
                bool = false;
            }
            if (!bool)
                trip1.setRealTrip(new Gson().fromJson(realTripStr, Trip.Estimate.class));
        }
        realTripStr = paramCursor.getString(paramCursor.getColumnIndex("estimate"));
        if (realTripStr != null) {
            boolean bool;
            if (realTripStr.length() == 0) {
                bool = true;
            } else {
                bool = false;
            }
            if (!bool)
                trip1.setEstimate(new Gson().fromJson(realTripStr, Trip.Estimate.class));
        }
        // Bookings are fetched per trip through BookDao; a null trip id throws
        // NullPointerException here, and an empty list leaves bookings unset rather than empty.
        List<Book> bookingList = BookDao.INSTANCE.getTripBookingsByPickUp(paramSQLiteDatabase, Objects.requireNonNull(trip1.getTripId()));
        if (bookingList != null) {
            boolean bool;
            if (bookingList.isEmpty()) {
                bool = true;
            } else {
                bool = false;
            }
            if (!bool)
                trip1.setBookings(bookingList);
        }
        return trip1;
    }

    public final int count(SQLiteDatabase paramSQLiteDatabase) {
        // Loads every row only to count them; the cursor is closed before returning.
        Cursor cursor = paramSQLiteDatabase.rawQuery("SELECT * FROM Trip", null);
        int i = cursor.getCount();
        cursor.close();
        return i;
    }

    public final Trip findActive(SQLiteDatabase paramSQLiteDatabase) {
        // Active means any status other than CONFIRMED and NONE; only the first matching row is
        // returned, and with no ORDER BY, which row comes first is left to SQLite.
        Cursor cursor = paramSQLiteDatabase.rawQuery("SELECT * FROM Trip WHERE status!=? AND status!=?", new Integer[] {
                Integer.valueOf(Trip.TripStatus.CONFIRMED.ordinal()),
                Integer.valueOf(Trip.TripStatus.NONE.ordinal())
            });
        Trip trip1 = null;
        if (cursor.moveToFirst()) {
            trip1 = fromCursor(cursor, paramSQLiteDatabase);
        }
        cursor.close();
        return trip1;
    }

    public final Trip findById(SQLiteDatabase paramSQLiteDatabase, String paramString) {
        Trip trip1 = null;
        // Null or empty ids return null without querying.
        if (TextUtils.isEmpty(paramString))
            return null;
        Cursor cursor = paramSQLiteDatabase.rawQuery("SELECT * FROM Trip WHERE tripId=?", new String[] { paramString });
        if (cursor.moveToFirst()) {
            trip1 = fromCursor(cursor, paramSQLiteDatabase);
        }
        cursor.close();
        return trip1;
    }

    public final List<Trip> getPage(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        List<Trip> arrayList = new ArrayList<>();
        // SQLite reads LIMIT a, b as offset a then count b, so paramInt1 is the offset and
        // paramInt2 the page size: getPage(db, 20, 10) yields the 21st to 30th trips ordered by
        // startTime.
        Cursor cursor = paramSQLiteDatabase.rawQuery("SELECT * FROM Trip ORDER BY startTime LIMIT " + paramInt1 + ", " + paramInt2, null);
        // A false moveToFirst means no rows and gives an empty list; otherwise rows are converted
        // until the cursor passes the last one.
        if (cursor.moveToFirst())
            while (true) {
                if (!cursor.isAfterLast()) {
                    arrayList.add(fromCursor(cursor, paramSQLiteDatabase));
                    cursor.moveToNext();
                    continue;
                }
                break;
            }
        cursor.close();
        return arrayList;
    }

    public final boolean save(SQLiteDatabase paramSQLiteDatabase, Trip paramTrip) {
        return upsert(paramSQLiteDatabase, paramTrip);
    }

    /**
     * Null or empty lists do nothing; each trip is upserted on its own and the per-trip results
     * are dropped.
     */
    public final void saveAll(SQLiteDatabase paramSQLiteDatabase, List<Trip> paramList) {
        if (paramList == null)
            return;
        if (!paramList.isEmpty())
            for (Trip trip : paramList)
                upsert(paramSQLiteDatabase, trip);
    }

    public final boolean upsert(SQLiteDatabase paramSQLiteDatabase, Trip paramTrip) {
        boolean bool;
        Collection collection = paramTrip.getBookings();
        // Bookings are assigned to the trip id before the trip row is written, and only when the
        // list has entries.
        if (collection == null || collection.isEmpty()) {
            bool = true;
        } else {
            bool = false;
        }
        if (!bool)
            BookDao.INSTANCE.assignTripToBookings(paramSQLiteDatabase, paramTrip.getBookings(), paramTrip.getTripId());
        ContentValues contentValues = toContentValues(paramTrip);
        // Update first by tripId and insert only if no row matched. Example: a new trip updates 0
        // rows, then insert returns a row id above 0 and the result is true; an existing trip
        // updates 1 row and returns true without inserting.
        int i = paramSQLiteDatabase.update("Trip", contentValues, "tripId=?", new String[] { paramTrip.getTripId() });
        if (i == 0) {
            if (paramSQLiteDatabase.insert("Trip", null, contentValues) > 0L) {
                bool = true;
            } else {
                bool = false;
            }
            return bool;
        }
        if (i > 0) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }

    /**
     * Unlike upsert, a missing row is not inserted and bookings are left alone.
     */
    public final void update(SQLiteDatabase paramSQLiteDatabase, Trip paramTrip) {
        ContentValues contentValues = toContentValues(paramTrip);
        paramSQLiteDatabase.update("Trip", contentValues, "tripId=?", new String[] { paramTrip.getTripId() });
    }

    public final void updateStatus(SQLiteDatabase paramSQLiteDatabase, String paramString, Trip.TripStatus paramTripStatus) {
        ContentValues contentValues = new ContentValues();
        // Only the status column changes, stored as the ordinal, so reordering TripStatus would
        // change what stored values mean.
        contentValues.put("status", Integer.valueOf(paramTripStatus.ordinal()));
        paramSQLiteDatabase.update("Trip", contentValues, "tripId=?", new String[] { paramString });
    }

    public final ContentValues toContentValues(Trip paramTrip) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("tripType", paramTrip.getTripType());
        contentValues.put("routeNumber", paramTrip.getRouteNumber());
        // The status ordinal is read directly, so the trip must have a non-null status.
        contentValues.put("status", Integer.valueOf(paramTrip.getTripStatus().ordinal()));
        // The estimate and realTrip columns are put only when set; on an update the column then
        // keeps its old JSON, and on an insert it gets no value from here.
        if (paramTrip.getEstimate() != null)
            contentValues.put("estimate", new Gson().toJson(paramTrip.getEstimate()));
        if (paramTrip.getRealTrip() != null)
            contentValues.put("realTrip", new Gson().toJson(paramTrip.getRealTrip()));
        contentValues.put("tripId", paramTrip.getTripId());
        contentValues.put("route", paramTrip.getRoute());
        contentValues.put("startTime", paramTrip.getStartTime());
        contentValues.put("pickupTime", paramTrip.getPickUpTime());
        contentValues.put("seats", paramTrip.getSeats());
        contentValues.put("luggage", paramTrip.getLuggage());
        contentValues.put("bookedSeats", paramTrip.getBookedSeats());
        contentValues.put("requiredSeats", paramTrip.getRequiredSeats());
        contentValues.put("routeFromZoneId", paramTrip.getRouteFromZoneId());
        contentValues.put("routeFromZoneName", paramTrip.getRouteFromZoneName());
        contentValues.put("routeToZoneId", paramTrip.getRouteToZoneId());
        contentValues.put("routeToZoneName", paramTrip.getRouteToZoneName());
        contentValues.put("availableSeats", paramTrip.getAvailableSeats());
        contentValues.put("availableLuggage", paramTrip.getAvailableLuggage());
        contentValues.put("currencyISO", paramTrip.getCurrencyISO());
        contentValues.put("timezone", paramTrip.getTimezone());
        return contentValues;
    }
}
