/*
 * Reads and writes an "Operation" table and a "Vehicle" type table in an SQLCipher database.
 * Nested objects such as queue info, rating and the di list are stored as Gson JSON, and most
 * flags are stored as the strings "true" and "false". Writes to Operation either update every row
 * with no WHERE clause, or update first and insert only when nothing matched, so the first save
 * creates the row. Most per-vehicle flag lookups take the selected V_TYPE from Operation and match
 * it against Vehicle.ty, so they depend on saveVehicle or saveOperation having stored a vehicle.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class OperationDao {

    /**
     * Shared instance. The class keeps no fields, so every method works only through the database
     * handle it is passed.
     */
    public static final OperationDao INSTANCE = new OperationDao();

    /**
     * Update New Queue Info To Operation Status
     */
    public final void saveQueueInfo(SQLiteDatabase db, QueueInfo queueInfo) {
        ContentValues values = new ContentValues();
        values.put("queueInfo", new Gson().toJson(queueInfo));

        // update with a null WHERE clause touches every Operation row and returns 0 only when the
        // table is empty. In that case the insert creates a row that holds just this column.
        if (db.update("Operation", values, null, null) == 0) {
            db.insert("Operation", null, values);
        }
    }

    /**
     * Set Operation Rating and Times
     */
    public final void updateRating(SQLiteDatabase db, int stars) {
        // getOperation returns null on an empty table, and a row without stored rating JSON gives
        // a null rating. In both cases nothing is written.
        Operation operation = getOperation(db);

        Operation.Rating rating = operation != null ? operation.getRating() : null;

        if (rating != null) {
            // Stars and count accumulate. For example, stored stars 12 and times 3, called with
            // stars 5, become stars 17 and times 4.
            rating.setStars(rating.getStars() + stars);
            rating.setTimes(rating.getTimes() + 1);

            ContentValues values = new ContentValues();
            values.put("rating", new Gson().toJson(rating));

            if (db.update("Operation", values, null, null) == 0) {
                db.insert("Operation", null, values);
            }
        }
    }

    /**
     * Update Operation Status
     */
    public final void updateStatus(SQLiteDatabase db, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        // This write has no insert fallback, so on an empty table the status is not stored.
        db.update("Operation", values, null, null);
    }

    /**
     * Save Operation Status
     */
    public final void saveOperation(SQLiteDatabase db, Operation operation) {
        ContentValues values = new ContentValues();
        values.put("queueInfo", new Gson().toJson(operation.getQueueInfo()));
        values.put("queueId", operation.getQueueId());
        // joined_queue is derived from queueId, not read from the operation. A null or empty id
        // gives "false"; any other id gives "true".
        values.put("joined_queue", operation.getQueueId() == null || operation.getQueueId().length() == 0 ? "false" : "true");
        values.put("DISLIKED", operation.getDisLiked());
        values.put("TIME_ZONE", operation.getTimezone());
        values.put("LIKED", operation.getLiked());
        values.put("STATUS", operation.getStatus());

        // The EVP fields are written only when non-empty. An empty value therefore leaves the
        // previously stored column unchanged on update, instead of clearing it.
        if (!(operation.getEvpExpiryDate() == null || operation.getEvpExpiryDate().length() == 0)) {
            values.put("evpExpiryDate", operation.getEvpExpiryDate());
        }

        if (!(operation.getEvpNumber() == null || operation.getEvpNumber().length() == 0)) {
            values.put("evpNumber", operation.getEvpNumber());
        }

        // As with the EVP fields, a null rating, vehicle or shift leaves the earlier stored
        // columns as they were.
        if (operation.getRating() != null) {
            values.put("rating", new Gson().toJson(operation.getRating()));
        }

        if (operation.getVehicle() != null) {
            putVehicle(operation.getVehicle(), values);
        }

        if (operation.getShift() != null) {
            Shift s = operation.getShift();
            values.put("s_shiftId", s.getShiftId());
            values.put("s_name", s.getName());
            // s_full is stored as integer 1 or 0, unlike the string flags elsewhere; getShift
            // reads it back as != 0.
            values.put("s_full", s.getFull() ? 1 : 0);
            values.put("s_Mon", s.getMon());
            values.put("s_Tue", s.getTue());
            values.put("s_Wed", s.getWed());
            values.put("s_Thu", s.getThu());
            values.put("s_Fri", s.getFri());
            values.put("s_Sat", s.getSat());
            values.put("s_Sun", s.getSun());
        }

        List<Book> currentBook = operation.getCurrentBook();
        if (currentBook != null && !currentBook.isEmpty()) {
            ArrayList<Book> filterList = new ArrayList<Book>();

            for (Book book : currentBook) {
                // Bookings with a null, empty or "0" id are dropped. With ids "12", "0" and "",
                // only "12" is passed to BookDao.
                if (!(book.getBookId() == null || book.getBookId().length() == 0) && !"0".equals(book.getBookId())) {
                    filterList.add(book);
                }
            }

            for (Book book : filterList) {
                // Bookings and trips go through their own DAOs before the Operation row is
                // written. No transaction is opened here.
                BookDao.INSTANCE.saveBooking(db, book);
            }

        }

        List<Trip> tripsList = operation.getCurrentTrip();
        if (tripsList != null && !tripsList.isEmpty()) {
            TripDao.INSTANCE.saveAll(db, tripsList);
        }

        if (db.update("Operation", values, null, null) == 0) {
            db.insert("Operation", null, values);
        }
    }

    /**
     * Set Selected Vehicle
     */
    public final void saveVehicle(SQLiteDatabase db, Vehicle vehicle) {
        ContentValues values = new ContentValues();
        // putVehicle fills only the V_ columns, so the update leaves all other Operation columns
        // untouched.
        putVehicle(vehicle, values);

        if (db.update("Operation", values, null, null) == 0) {
            db.insert("Operation", null, values);
        }
    }

    /**
     * Save Vehicle Types
     */
    public final void saveVehicleTypes(SQLiteDatabase db, List<VehicleType> vehicleTypeList) {
        // The where clause "1" matches every row, so the Vehicle table is replaced wholesale. A
        // null or empty list leaves it empty.
        db.delete("Vehicle", "1", null);
        if (vehicleTypeList != null && !vehicleTypeList.isEmpty()) {
            for (VehicleType vt : vehicleTypeList) {
                ContentValues values = new ContentValues();
                values.put("ty", vt.getTy());
                // di is a JSON list of type names. isInIntercityList parses it back with
                // StringListTypeToken.
                values.put("di", new Gson().toJson(vt.getDi()));
                values.put("travelMode", vt.getTravelMode());
                values.put("maxPassengers", vt.getMaxPassengers());
                values.put("hideDesRV", vt.getHideDesRV() ? "true" : "false");
                // getCh is stored under carHailing, getEb and getEa under the eta columns, and
                // getHpm under hidePaymentMethod. The per-type readers below query those column
                // names.
                values.put("carHailing", vt.getCh() ? "true" : "false");
                values.put("hideDesOD", vt.getHideDesOD() ? "true" : "false");
                values.put("marketplace", vt.getMarketplace() ? "true" : "false");
                values.put("intercity", vt.getIntercity() ? "true" : "false");
                values.put("etaBeforeAccept", vt.getEb() ? "true" : "false");
                values.put("etaAfterAccept", vt.getEa() ? "true" : "false");
                values.put("hp", vt.getHp() ? "true" : "false");
                values.put("hidePaymentMethod", vt.getHpm() ? "true" : "false");

                db.insert("Vehicle", null, values);
            }
        }

        String selected_v_type = null;
        // After the refresh, check that the selected V_TYPE still exists. If no Vehicle row has
        // that ty, V_TYPE is set to "", and the selected-type lookups then return false or null.
        Cursor cursor = db.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            selected_v_type = cursor.getString(0);
        }
        cursor.close();

        if (!(selected_v_type == null || selected_v_type.length() == 0)) {
            cursor = db.rawQuery("select * from Vehicle where ty= ?", new String[]{selected_v_type});
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("V_TYPE", "");
                db.update("Operation", values, null, null);
            }
            cursor.close();
        }
    }

    /**
     * Returns false when there is no Operation row, when V_TYPE is null or empty, or when the type
     * has no Vehicle row.
     */
    public final boolean isCarHailingEnabled(SQLiteDatabase db) {
        boolean is_car_hailing = false;
        String selected_v_type = null;

        Cursor cursor = db.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            selected_v_type = cursor.getString(0);
        }
        cursor.close();

        if (!(selected_v_type == null || selected_v_type.length() == 0)) {
            cursor = db.rawQuery("select carHailing from Vehicle where ty= ?", new String[]{selected_v_type});
            if (cursor.moveToFirst()) {
                is_car_hailing = "true".equals(cursor.getString(0));
            }
            cursor.close();
        }

        return is_car_hailing;
    }

    /**
     * Adds the vehicle columns to the passed values and returns the same object. V_HW_METER is
     * stored as "true"/"false", and getVehicle compares against "true".
     */
    public final ContentValues putVehicle(Vehicle vehicle, ContentValues values) {
        values.put("V_VEHICLE_ID", vehicle.getVehicleId());
        values.put("V_TYPE", vehicle.getVehicleType());
        values.put("V_PLATE_NUMBER", vehicle.getPlateNumber());
        values.put("V_VEHICLE_NUMBER", vehicle.getVhcId());
        values.put("V_HW_METER", vehicle.isHwMetered() ? "true" : "false");
        return values;
    }

    public final String[] getEvpNumberAndExpiry(SQLiteDatabase db) {
        // Returns {null, null} when Operation is empty. When a row exists, each null or empty
        // column becomes "", for example a stored number with a NULL expiry gives {number, ""}.
        String[] data = new String[2];
        Cursor cursor = db.rawQuery("select evpNumber,evpExpiryDate FROM Operation", null);
        if (cursor.moveToFirst()) {
            if (cursor.getString(0) == null || cursor.getString(0).length() == 0) {
                data[0] = "";
            } else {
                data[0] = cursor.getString(0);
            }

            if (cursor.getString(1) == null || cursor.getString(1).length() == 0) {
                data[1] = "";
            } else {
                data[1] = cursor.getString(1);
            }
        }

        cursor.close();
        return data;
    }

    public final int getMaxPassengers(SQLiteDatabase db, String vehicleType) {
        // Both a null type and a type with no Vehicle row give 0.
        if (vehicleType == null) return 0;

        Cursor cursor = db.rawQuery("select maxPassengers from Vehicle where ty= ?", new String[]{vehicleType});
        int maxPassengers = 0;
        if (cursor.moveToFirst()) {
            maxPassengers = cursor.getInt(0);
        }

        cursor.close();
        return maxPassengers;
    }

    /**
     * Only timezone, like and dislike counts, status and rating are filled. Other Operation fields
     * stay at their defaults, and an empty table gives null.
     */
    public final Operation getOperation(SQLiteDatabase db) {
        Operation operation = null;

        Cursor cursor = db.rawQuery("SELECT * FROM Operation", null);
        if (cursor.moveToFirst()) {
            operation = new Operation();
            operation.setTimezone(cursor.getString(cursor.getColumnIndex("TIME_ZONE")));
            operation.setLiked(cursor.getInt(cursor.getColumnIndex("LIKED")));
            operation.setDisLiked(cursor.getInt(cursor.getColumnIndex("DISLIKED")));
            operation.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
            String row = cursor.getString(cursor.getColumnIndex("rating"));
            // A NULL rating column leaves the rating unset. updateRating then sees null and writes
            // nothing.
            if (row != null) {
                operation.setRating(new Gson().fromJson(row, Operation.Rating.class));
            }
        }
        cursor.close();
        return operation;
    }

    /**
     * Returns "" when the table is empty, but null when a row exists with a NULL queueId.
     */
    public final String getQueueId(SQLiteDatabase db) {
        String queueId = null;
        Cursor cursor = db.rawQuery("SELECT queueId FROM Operation", null);
        if (cursor.moveToFirst()) {
            queueId = cursor.getString(0);
            cursor.close();
            return queueId;
        }
        cursor.close();
        return "";
    }

    /**
     * The queue name saveQueue stores in the position column.
     */
    public final String getQueueName(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT position FROM Operation", null);
        // null both for an empty table and for a row whose position column is NULL.
        String queueName = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return queueName;
    }

    public final QueueInfo getQueueInfo(SQLiteDatabase db) {
        QueueInfo queueInfo = null;
        Cursor cursor = db.rawQuery("SELECT queueInfo FROM Operation", null);
        if (cursor.moveToFirst()) {
            // For a NULL queueInfo column, Gson.fromJson receives null and returns null, so the
            // caller gets null either way.
            queueInfo = new Gson().fromJson(cursor.getString(0), QueueInfo.class);
        }
        cursor.close();
        return queueInfo;
    }

    public final Shift getShift(SQLiteDatabase db) {
        Shift shift = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Operation", null);
        if (cursor.moveToFirst()) {
            // Whenever a row exists, a Shift object is returned, even if no shift was ever saved;
            // its fields then reflect whatever the s_ columns hold.
            shift = new Shift();
            shift.setShiftId(cursor.getString(cursor.getColumnIndex("s_shiftId")));
            shift.setName(cursor.getString(cursor.getColumnIndex("s_name")));
            shift.setFull(cursor.getInt(cursor.getColumnIndex("s_full")) != 0);
            shift.setMon(cursor.getString(cursor.getColumnIndex("s_Mon")));
            shift.setTue(cursor.getString(cursor.getColumnIndex("s_Tue")));
            shift.setWed(cursor.getString(cursor.getColumnIndex("s_Wed")));
            shift.setThu(cursor.getString(cursor.getColumnIndex("s_Thu")));
            shift.setFri(cursor.getString(cursor.getColumnIndex("s_Fri")));
            shift.setSat(cursor.getString(cursor.getColumnIndex("s_Sat")));
            shift.setSun(cursor.getString(cursor.getColumnIndex("s_Sun")));
        }

        cursor.close();
        return shift;
    }

    public final int getStatus(SQLiteDatabase db) {
        int status;

        Cursor cursor = db.rawQuery("SELECT STATUS FROM Operation", null);
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex("STATUS"));
            cursor.close();

        } else {
            cursor.close();
            // On an empty table, 2 is returned as the status instead of a stored value.
            status = 2;
        }
        return status;
    }

    public final Vehicle getVehicle(SQLiteDatabase db) {
        Vehicle vehicle = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Operation", null);
        if (cursor.moveToFirst()) {
            // Like getShift, a Vehicle object is returned for any existing row. V_HW_METER is true
            // only for the exact string "true".
            vehicle = new Vehicle();
            vehicle.setVehicleId(cursor.getString(cursor.getColumnIndex("V_VEHICLE_ID")));
            vehicle.setVehicleType(cursor.getString(cursor.getColumnIndex("V_TYPE")));
            vehicle.setPlateNumber(cursor.getString(cursor.getColumnIndex("V_PLATE_NUMBER")));
            vehicle.setVhcId(cursor.getString(cursor.getColumnIndex("V_VEHICLE_NUMBER")));
            vehicle.setHwMetered("true".equals(cursor.getString(cursor.getColumnIndex("V_HW_METER"))));
        }
        cursor.close();
        return vehicle;
    }

    /**
     * This and the next three readers look up one column for the given type. A null type, a
     * missing type and any value other than "true" all give false.
     */
    public final boolean isEtaAfterAccept(SQLiteDatabase db, String vehicleType) {
        if (vehicleType == null) return false;

        boolean is_ea = false;
        Cursor cursor = db.rawQuery("select etaAfterAccept from Vehicle where ty= ?", new String[]{vehicleType});
        if (cursor.moveToFirst()) {
            is_ea = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return is_ea;
    }

    public final boolean isEtaBeforeAccept(SQLiteDatabase db, String vehicleType) {
        if (vehicleType == null) return false;

        boolean is_eb = false;
        Cursor cursor = db.rawQuery("select etaBeforeAccept from Vehicle where ty= ?", new String[]{vehicleType});
        if (cursor.moveToFirst()) {
            is_eb = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return is_eb;
    }

    public final boolean isHideDesOD(SQLiteDatabase db, String vehicleType) {
        if (vehicleType == null) return false;

        boolean is_hide_des_od = false;
        Cursor cursor = db.rawQuery("select hideDesOD from Vehicle where ty= ?", new String[]{vehicleType});
        if (cursor.moveToFirst()) {
            is_hide_des_od = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return is_hide_des_od;
    }

    public final boolean isHideDesRV(SQLiteDatabase db, String vehicleType) {
        if (vehicleType == null) return false;

        boolean is_hide_des_rv = false;
        Cursor cursor = db.rawQuery("select hideDesRV from Vehicle where ty= ?", new String[]{vehicleType});
        if (cursor.moveToFirst()) {
            is_hide_des_rv = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return is_hide_des_rv;
    }

    /**
     * Uses the selected V_TYPE, not a parameter. It gives false when none is selected or the type
     * is missing.
     */
    public final boolean isHidePaymentMethod(SQLiteDatabase db) {
        boolean isHidePaymentMethod = false;

        String selected_v_type = null;

        Cursor cursor = db.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            selected_v_type = cursor.getString(0);
        }
        cursor.close();

        if (!(selected_v_type == null || selected_v_type.length() == 0)) {

            cursor = db.rawQuery("select hidePaymentMethod from Vehicle where ty= ?", new String[]{selected_v_type});
            if (cursor.moveToFirst()) {
                isHidePaymentMethod = "true".equals(cursor.getString(0));
            }
            cursor.close();

        }
        return isHidePaymentMethod;
    }

    public final boolean isHp(SQLiteDatabase db) {
        boolean is_hp = false;

        String selected_v_type = null;

        Cursor cursor = db.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            selected_v_type = cursor.getString(0);
        }
        cursor.close();

        // Only null stops the lookup here. An empty V_TYPE is still queried and gives false unless
        // a Vehicle row has an empty ty.
        if (selected_v_type == null) return false;

        cursor = db.rawQuery("select hp from Vehicle where ty=?", new String[]{selected_v_type});
        if (cursor.moveToFirst()) {
            is_hp = "true".equals(cursor.getString(0));
        }
        cursor.close();

        return is_hp;
    }

    /**
     * Matches only the type's own intercity flag. isInIntercityList checks for null before calling
     * this and also scans the di lists.
     */
    public final boolean isIntercity(SQLiteDatabase database, String vehicleType) {

        Cursor cursor = database.rawQuery("select intercity from Vehicle where ty= ?", new String[]{vehicleType});
        boolean isIntercity = false;
        if (cursor.moveToFirst()) {
            isIntercity = "true".equals(cursor.getString(0));
        }
        cursor.close();

        return isIntercity;
    }

    /**
     * True if the type is intercity itself or listed in the "di" of an intercity type
     */
    public final boolean isInIntercityList(SQLiteDatabase db, String vehicleType) {
        if (vehicleType == null) return false;
        boolean isIntercity = isIntercity(db, vehicleType);

        if (!isIntercity) {

            // Scans the di list of every intercity type. Example: A is intercity with di ["B","C"]
            // and C is not intercity, so isIntercity("C") is false, A's list contains "C", and the
            // result is true.
            Cursor cursor = db.rawQuery("select di from Vehicle where intercity = ?", new String[]{"true"});
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                // The loop keeps reading after a match. It stops only when the cursor passes the
                // last row, and then the result is returned.
                while (true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    // Gson builds an ArrayList for the List type in the token, which the
                    // assignment relies on.
                    ArrayList<String> list = new Gson().fromJson(cursor.getString(0), new StringListTypeToken().getType());
                    if (list.contains(vehicleType)) {
                        isIntercity = true;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return isIntercity;
    }

    public final boolean isJoinedQueue(SQLiteDatabase db) {
        boolean isJoinedQueue = false;

        Cursor cursor = db.rawQuery("SELECT joined_queue FROM Operation", null);
        if (cursor.moveToFirst()) {
            isJoinedQueue = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isJoinedQueue;
    }

    public final void setJoinedQueue(SQLiteDatabase db, boolean isJoinedQueue) {
        ContentValues values = new ContentValues();
        values.put("joined_queue", isJoinedQueue ? "true" : "false");
        // Like updateStatus, this has no insert fallback, so nothing is stored on an empty table.
        db.update("Operation", values, null, null);
    }

    /**
     * Returns null when no type is selected, when the selected type has no Vehicle row, or when
     * its travelMode is NULL.
     */
    public final String getTravelMode(SQLiteDatabase db) {
        String selected_v_type = null;
        Cursor cursor = db.rawQuery("SELECT V_TYPE FROM Operation", null);
        if (cursor.moveToFirst()) {
            selected_v_type = cursor.getString(0);
        }
        cursor.close();

        if (!(selected_v_type == null || selected_v_type.length() == 0)) {
            cursor = db.rawQuery("select travelMode from Vehicle where ty= ?", new String[]{selected_v_type});
            String travelMode = null;

            if (cursor.moveToFirst()) {
                travelMode = cursor.getString(0);
            }
            cursor.close();

            return travelMode;
        }

        return null;
    }

    /**
     * Update Like / Dislike of Operation
     */
    public final void updateLikeDislike(SQLiteDatabase db, boolean isLike) {
        if (isLike) {
            // Increments in a single SQL statement on every Operation row, with no
            // read-modify-write; an empty table is left unchanged.
            db.execSQL("UPDATE Operation SET LIKED = LIKED +1 ");
        } else {
            db.execSQL("UPDATE Operation SET DISLIKED = DISLIKED +1 ");
        }
    }

    public final void saveQueue(SQLiteDatabase db, boolean joinedQueue, String queueId, String position) {
        ContentValues values = new ContentValues();
        // The position column holds the queue name that getQueueName returns.
        values.put("position", position);
        values.put("queueId", queueId);
        // joined_queue follows queueId with the same rule as saveOperation: null or empty gives
        // "false".
        values.put("joined_queue", queueId == null || queueId.length() == 0 ? "false" : "true");

        if (db.update("Operation", values, null, null) == 0) {
            db.insert("Operation", null, values);
        }
    }
}
