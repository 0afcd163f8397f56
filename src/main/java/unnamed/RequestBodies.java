/*
 * Assembles request payloads, either as org.json JSONObject bodies or as HashMap trees whose
 * nested criteria map sits beside top-level paging and fleet keys. Each builder first checks its
 * required parameters with Kotlin Intrinsics, then writes keys whose names sometimes differ from
 * the parameter names, so the key string is what the receiver sees. Builders that send a timezone
 * read the device default zone ID and pass it through urlEncode twice. withDataSuffix and
 * resolveClientId work on client IDs, and rethrow lets one builder pass a JSONException on
 * unchecked.
 */
package unnamed;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class RequestBodies {
    /**
     * Shared instance; the class has no fields, so every builder depends only on its arguments and
     * the device default timezone.
     */
    public static final RequestBodies INSTANCE = new RequestBodies();

    public final JSONObject buildDeviceTokenBody(String token) {
        // checkNotNullParameter throws at once on null, so no partial body is built for a missing
        // required argument.
        Intrinsics.checkNotNullParameter(token, "token");

        JSONObject tokenBody = new JSONObject();

        try {
            tokenBody.put("deviceToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tokenBody;
    }

    /**
     * Percent-encodes text with UTF-8, e.g. "America/New_York" becomes "America%2FNew_York". Every
     * JVM must support UTF-8, so the null return on UnsupportedEncodingException is not expected
     * in practice.
     */
    public final String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends "_d", e.g. "1111" gives "1111_d", the one value resolveClientId maps specially.
     * stringPlus concatenates like Java +, so a null ID gives "null_d".
     */
    public final String withDataSuffix(String clientID) {
        return Intrinsics.stringPlus(clientID, "_d");
    }

    /**
     * Paged query: fleetId, from and size at the top level, and a criteria map holding the date
     * range, referral code, timezone and currency. HashMaps keep no insertion order, so key order
     * in the result is not the put order.
     */
    public final HashMap<String, Object> buildFleetQuery(
            String fleetId,
            String code,
            String startDate,
            String endDate,
            int from,
            int size,
            String currencyIso
    ) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(startDate, "startDate");
        Intrinsics.checkNotNullParameter(endDate, "endDate");
        Intrinsics.checkNotNullParameter(currencyIso, "currencyIso");

        HashMap<String, Object> bodyJson = new HashMap();
        HashMap<String, Object> criteria = new HashMap();
        bodyJson.put("fleetId", fleetId);
        bodyJson.put("from", from);
        bodyJson.put("size", size);
        criteria.put("startDate", startDate);
        criteria.put("endDate", endDate);
        criteria.put("referralCode", code);

        // Worked example of the double encoding: "America/New_York" becomes "America%2FNew_York"
        // after the first pass and "America%252FNew_York" after the second, because the first
        // pass's % is itself encoded as %25.
        String timezone = TimeZone.getDefault().getID();
        String timeZoneEncode = null;

        timeZoneEncode = urlEncode(timezone);
        timeZoneEncode = urlEncode(timeZoneEncode);

        // A null encoding leaves the timezone key out instead of storing null.
        if (timeZoneEncode != null) {
            criteria.put("timezone", timeZoneEncode);
        }

        criteria.put("currencyISO", currencyIso);
        bodyJson.put("criteria", criteria);

        return bodyJson;
    }

    /**
     * Password-change body holding the old and new password under oldPw and newPw.
     */
    public final JSONObject buildChangePasswordBody(String oldPw, String newPw) {
        Intrinsics.checkNotNullParameter(oldPw, "oldPw");
        Intrinsics.checkNotNullParameter(newPw, "newPw");
        JSONObject body = new JSONObject();

        try {
            body.put("oldPw", oldPw);
            body.put("newPw", newPw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Paged transaction query for one driver: the driverId argument is filed in criteria under
     * userId, and the transactionType list is put in as given, beside the encoded timezone.
     */
    public final HashMap<String, Object> buildTransactionsQuery(
            int from,
            int size,
            String fleetId,
            String driverId,
            ArrayList<String> transactionType
    ) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(driverId, "driverId");
        Intrinsics.checkNotNullParameter(transactionType, "transactionType");

        HashMap<String, Object> bodyJson = new HashMap();
        HashMap<String, Object> criteria = new HashMap();
        try {
            // keeps the checked catch below legal
            if (false) {
                throw (JSONException) null;
            }
            criteria.put("userId", driverId);

            String timezone;
            String timeZoneEncode = null;

            timezone = TimeZone.getDefault().getID();
            timeZoneEncode = urlEncode(timezone);
            timeZoneEncode = urlEncode(timeZoneEncode);
            // Unlike buildFleetQuery, a null encoded timezone throws here instead of dropping the
            // key.
            Intrinsics.checkNotNull(timeZoneEncode);

            criteria.put("timezone", timeZoneEncode);
            criteria.put("transactionType", transactionType);
            bodyJson.put("from", from);
            bodyJson.put("size", size);
            bodyJson.put("criteria", criteria);
            bodyJson.put("fleetId", fleetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson;
    }

    /**
     * Query for one driver at a given time string; time, driverId, timezone and currency sit in
     * criteria, with only fleetId beside it and no paging fields.
     */
    public final HashMap<String, Object> buildDriverTimeQuery(
            String fleetId,
            String time,
            String driverId,
            String currencyIso
    ) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(driverId, "driverId");
        Intrinsics.checkNotNullParameter(currencyIso, "currencyIso");
        HashMap<String, Object> bodyJson = new HashMap();

        HashMap<String, Object> criteria = new HashMap();
        try {
            // keeps the checked catch below legal
            if (false) {
                throw (JSONException) null;
            }
            criteria.put("time", time);
            criteria.put("driverId", driverId);

            String timezone;
            String timeZoneEncode = null;

            timezone = TimeZone.getDefault().getID();
            timeZoneEncode = urlEncode(timezone);
            timeZoneEncode = urlEncode(timeZoneEncode);
            Intrinsics.checkNotNull(timeZoneEncode);

            criteria.put("timezone", timeZoneEncode);
            criteria.put("currencyISO", currencyIso);
            bodyJson.put("fleetId", fleetId);
            bodyJson.put("criteria", criteria);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson;
    }

    /**
     * Vehicle-type body; corporateId is optional and TextUtils.isEmpty skips it when it is null or
     * "".
     */
    public final JSONObject buildVehicleTypeBody(String fleetId, String vehicleType, String corporateId) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(vehicleType, "vehicleType");

        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("fleetId", fleetId);
            requestBody.put("vehicleType", vehicleType);

            if (!TextUtils.isEmpty(corporateId)) {
                requestBody.put("corporateId", corporateId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    /**
     * Latitude and longitude go in as separate numeric fields. org.json rejects NaN or infinite
     * doubles with JSONException; that is caught and printed, leaving queueId and any coordinate
     * put before the failure.
     */
    public final JSONObject buildQueueLocationBody(String queueId, double lat, double lon) {
        Intrinsics.checkNotNullParameter(queueId, "queueId");

        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("queueId", queueId);
            requestBody.put("lat", lat);
            requestBody.put("lon", lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }


    /**
     * Queue body with an optional geo array in [longitude, latitude] order, e.g. a fix at lat
     * 10.5, lon 106.7 gives [106.7, 10.5]. A null Location omits geo and keeps queueId.
     */
    public final JSONObject buildQueueGeoBody(String queueId, Location loc) {
        Intrinsics.checkNotNullParameter(queueId, "queueId");

        JSONObject requestBody = new JSONObject();

        try {
            if (loc != null) {
                JSONArray jsonArr = new JSONArray();
                jsonArr.put(loc.getLongitude());
                jsonArr.put(loc.getLatitude());
                requestBody.put("geo", jsonArr);
            }

            // queueId is written after geo, so a JSONException from a non-finite coordinate skips
            // it too and the object comes back empty.
            requestBody.put("queueId", queueId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    /**
     * Same shape as buildQueueLocationBody, keyed by fleetId instead of queueId, with the same NaN
     * handling.
     */
    public final JSONObject buildFleetLocationBody(String fleetId, double lat, double lon) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");

        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("fleetId", fleetId);
            requestBody.put("lat", lat);
            requestBody.put("lon", lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    /**
     * Paged payment query for one user; paymentType is stored as a number in criteria with the
     * date range, timezone and currency. A null encoded timezone just drops the key, as in
     * buildFleetQuery.
     */
    public final HashMap<String, Object> buildUserTransactionsQuery(
            String fleetId,
            String userId,
            String startDate,
            String endDate,
            int paymentType,
            int from,
            int size,
            String currencyIso
    ) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(startDate, "startDate");
        Intrinsics.checkNotNullParameter(endDate, "endDate");
        Intrinsics.checkNotNullParameter(currencyIso, "currencyIso");
        HashMap<String, Object> bodyJson = new HashMap();

        try {
            // keeps the checked catch below legal
            if (false) {
                throw (JSONException) null;
            }
            bodyJson.put("fleetId", fleetId);
            bodyJson.put("from", from);
            bodyJson.put("size", size);

            HashMap<String, Object> criteria = new HashMap();
            criteria.put("userId", userId);
            criteria.put("startDate", startDate);
            criteria.put("endDate", endDate);
            criteria.put("paymentType", paymentType);

            String timezone;
            String timeZoneEncode = null;

            timezone = TimeZone.getDefault().getID();
            timeZoneEncode = urlEncode(timezone);
            timeZoneEncode = urlEncode(timeZoneEncode);

            if (timeZoneEncode != null) {
                criteria.put("timezone", timeZoneEncode);
            }

            criteria.put("currencyISO", currencyIso);
            bodyJson.put("criteria", criteria);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson;
    }

    /**
     * Paged query where the userId argument is filed in criteria under driverId, with timezone and
     * currency beside it.
     */
    public final HashMap<String, Object> buildDriverCriteriaQuery(
            int from,
            String userId,
            String fleetId,
            int size,
            String currencyIso
    ) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(currencyIso, "currencyIso");

        HashMap<String, Object> bodyJson = new HashMap();
        HashMap<String, Object> criteria = new HashMap();
        bodyJson.put("fleetId", fleetId);
        bodyJson.put("from", from);
        bodyJson.put("size", size);

        criteria.put("driverId", userId);

        String timezone;
        String timeZoneEncode = null;

        timezone = TimeZone.getDefault().getID();
        timeZoneEncode = urlEncode(timezone);
        timeZoneEncode = urlEncode(timeZoneEncode);
        // A null encoding throws here, so every map this method returns carries a timezone.
        Intrinsics.checkNotNull(timeZoneEncode);

        criteria.put("timezone", timeZoneEncode);
        criteria.put("currencyISO", currencyIso);
        bodyJson.put("criteria", criteria);

        return bodyJson;
    }

    /**
     * Ints and booleans are always accepted by JSONObject.put, so for these fixed keys the catch
     * has nothing to handle.
     */
    public final JSONObject buildPagingBody(int limit, int skip, boolean intercity) {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("limit", limit);
            jsonBody.put("skip", skip);
            jsonBody.put("intercity", intercity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    /**
     * Statistics query for a driver over a date range; the statistics flag sits in criteria with
     * the encoded timezone and currency, fleetId sits at the top level, and there are no paging
     * fields.
     */
    public final HashMap<String, Object> buildStatisticsQuery(
            String fleetId,
            String startDate,
            String endDate,
            String driverId,
            String currencyIso,
            boolean statistics
    ) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(startDate, "startDate");
        Intrinsics.checkNotNullParameter(endDate, "endDate");
        Intrinsics.checkNotNullParameter(driverId, "driverId");
        Intrinsics.checkNotNullParameter(currencyIso, "currencyIso");

        HashMap<String, Object> bodyJson = new HashMap();

        HashMap<String, Object> criteria = new HashMap();
        try {
            // keeps the checked catch below legal
            if (false) {
                throw (JSONException) null;
            }
            criteria.put("startDate", startDate);
            criteria.put("endDate", endDate);
            criteria.put("driverId", driverId);
            criteria.put("statistics", statistics);

            String timezone;
            String timeZoneEncode = null;

            timezone = TimeZone.getDefault().getID();
            timeZoneEncode = urlEncode(timezone);
            timeZoneEncode = urlEncode(timeZoneEncode);
            Intrinsics.checkNotNull(timeZoneEncode);

            criteria.put("timezone", timeZoneEncode);
            criteria.put("currencyISO", currencyIso);
            bodyJson.put("fleetId", fleetId);
            bodyJson.put("criteria", criteria);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson;
    }

    /**
     * Paged query whose criteria holds only driverId and the encoded timezone, with no dates or
     * currency.
     */
    public final HashMap<String, Object> buildDriverTimezoneQuery(
            int from,
            int size,
            String fleetId,
            String driverId
    ) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(driverId, "driverId");

        HashMap<String, Object> bodyJson = new HashMap();

        HashMap<String, Object> criteria = new HashMap();
        try {
            // keeps the checked catch below legal
            if (false) {
                throw (JSONException) null;
            }
            criteria.put("driverId", driverId);

            String timezone;
            String timeZoneEncode = null;

            timezone = TimeZone.getDefault().getID();
            timeZoneEncode = urlEncode(timezone);
            timeZoneEncode = urlEncode(timeZoneEncode);
            Intrinsics.checkNotNull(timeZoneEncode);

            criteria.put("timezone", timeZoneEncode);
            bodyJson.put("from", from);
            bodyJson.put("size", size);
            bodyJson.put("criteria", criteria);
            bodyJson.put("fleetId", fleetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bodyJson;
    }

    /**
     * body is not null-checked; JSONObject.put with a null value removes the key, so a null
     * message leaves body out of the result.
     */
    public final JSONObject buildBookingMessageBody(
            String userId,
            String fleetId,
            String bookId,
            String phone,
            String body,
            String id,
            String appType
    ) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(phone, "phone");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(appType, "appType");

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("bookId", bookId);
            jsonBody.put("userId", userId);
            jsonBody.put("fleetId", fleetId);
            jsonBody.put("phone", phone);
            jsonBody.put("body", body);
            // appType is narrowed to two values: exactly "mDispatcher" passes through, and any
            // other string, including a different case, is sent as "passenger".
            jsonBody.put("appType", Intrinsics.areEqual(appType, "mDispatcher") ? "mDispatcher" : "passenger");
            jsonBody.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    /**
     * Booking email request; manual is always true and type is passed through unchanged.
     */
    public final JSONObject buildEmailBookBody(String email, String bookId, int type) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(bookId, "bookId");

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("type", type);
            jsonBody.put("email", email);
            jsonBody.put("manual", true);
            jsonBody.put("bookId", bookId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    /**
     * Report email body with the fixed type 5, the date range, the referral code, the encoded
     * timezone and the currency.
     */
    public final JSONObject buildReferralEmailBody(String code, String mail, String startDate, String endDate, String currencyIso) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(mail, "mail");
        Intrinsics.checkNotNullParameter(startDate, "startDate");
        Intrinsics.checkNotNullParameter(endDate, "endDate");
        Intrinsics.checkNotNullParameter(currencyIso, "currencyIso");

        JSONObject body = new JSONObject();

        try {
            body.put("type", 5);
            body.put("email", mail);
            body.put("startDate", startDate);
            body.put("endDate", endDate);
            body.put("referralCode", code);
            TimeZone tz = TimeZone.getDefault();

            body.put("timezone", urlEncode(urlEncode(tz.getID())));
            body.put("currencyISO", currencyIso);
        } catch (JSONException e) {
            // Unlike the other builders, a JSONException here reaches the caller through rethrow
            // instead of being printed; the throw keyword tells the compiler this branch ends.
            throw rethrow(e);
        }

        return body;
    }

    // type 3
    public final JSONObject buildPaymentEmailBody(String email, String startDate, String endDate, int paymentType, String iso) {
        // Payment report body with paymentType, the date range, the encoded timezone and the iso
        // currency; JSONException is only printed.
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(startDate, "startDate");
        Intrinsics.checkNotNullParameter(endDate, "endDate");
        Intrinsics.checkNotNullParameter(iso, "iso");

        JSONObject body = new JSONObject();

        try {
            body.put("type", 3);
            body.put("email", email);
            body.put("startDate", startDate);
            body.put("endDate", endDate);
            body.put("paymentType", paymentType);
            TimeZone tz = TimeZone.getDefault();

            body.put("timezone", urlEncode(urlEncode(tz.getID())));
            body.put("currencyISO", iso);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Puts the given string under dataObjEncode; no encoding happens here.
     */
    public final JSONObject buildDataEncodeBody(String dataEncode) {
        Intrinsics.checkNotNullParameter(dataEncode, "dataEncode");

        JSONObject body = new JSONObject();

        try {
            body.put("dataObjEncode", dataEncode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Pickup search map: vehicleType, zones and the time window are always set, serviceTypes and
     * additionalRequirements only when non-null (an empty list is still sent), and geo only with a
     * Location.
     */
    public final HashMap<String, Object> buildPickupRequestMap(
            String vehicleType,
            Location pickupLoc,
            List<String> zoneid,
            Pair<String, String> pickupTime,
            List<String> serviceTypes,
            List<String> additionalRequirements
    ) {
        Intrinsics.checkNotNullParameter(vehicleType, "vehicleType");
        Intrinsics.checkNotNullParameter(zoneid, "zoneid");
        Intrinsics.checkNotNullParameter(pickupTime, "pickupTime");

        HashMap<String, Object> requestPickup = new HashMap();

        if (serviceTypes != null) {
            requestPickup.put("serviceTypes", serviceTypes);
        }

        if (additionalRequirements != null) {
            requestPickup.put("additionalRequirements", additionalRequirements);
        }

        requestPickup.put("vehicleType", vehicleType);
        if (pickupLoc != null) {
            // Coordinates go in [longitude, latitude] order, the same as every other geo field in
            // this class.
            List latLon = CollectionsKt.arrayListOf(new Double[] {
                    pickupLoc.getLongitude(),
                    pickupLoc.getLatitude()});

            requestPickup.put("geo", latLon);
        }

        requestPickup.put("zones", zoneid);
        // HashMap accepts null values, so a pair holding null stores fromDate or toDate as null
        // rather than dropping it.
        requestPickup.put("fromDate", pickupTime.getFirst());
        requestPickup.put("toDate", pickupTime.getSecond());

        TimeZone tz = TimeZone.getDefault();
        String timezone = tz.getID();

        // Same double encoding as the query builders; the non-null check means timezone is always
        // present in the result.
        timezone = urlEncode(urlEncode(timezone));
        Intrinsics.checkNotNull(timezone);

        requestPickup.put("timezone", timezone);

        return requestPickup;
    }

    /**
     * Viewport query with the zoom level and a fixed type of passenger. Either corner may be null
     * and is then left out, so bbox is always present but can be an empty map.
     */
    public final HashMap<String, Object> buildBoundingBoxQuery(LatLng northWest, LatLng southEast, int zoomLevel) {
        HashMap<String, Object> requestJson = new HashMap();
        HashMap<String, Object> bboxParent = new HashMap();

        requestJson.put("zoom_level", zoomLevel);
        requestJson.put("type", "passenger");

        if (northWest != null) {
            // Each corner is [longitude, latitude], e.g. northWest at lat 11, lon 106 becomes
            // [106.0, 11.0].
            ArrayList<Double> northCoor = new ArrayList();
            northCoor.add(northWest.longitude);
            northCoor.add(northWest.latitude);
            bboxParent.put("northWest", northCoor);
        }

        if (southEast != null) {
            ArrayList<Double> southCoor = new ArrayList();
            southCoor.add(southEast.longitude);
            southCoor.add(southEast.latitude);
            bboxParent.put("southEast", southCoor);
        }

        requestJson.put("bbox", bboxParent);

        return requestJson;
    }

    /**
     * Paged bookings query for one user; typeBooking is optional.
     */
    public final HashMap<String, Object> buildBookingsQuery(int from, String userId, String fleetId, int size, String typeBooking) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");

        HashMap<String, Object> bodyJson = new HashMap();
        HashMap<String, Object> criteria = new HashMap();

        bodyJson.put("fleetId", fleetId);
        bodyJson.put("from", from);
        bodyJson.put("size", size);

        criteria.put("userId", userId);

        String timezone = TimeZone.getDefault().getID();
        String timeZoneEncode = urlEncode(timezone);
        timeZoneEncode = urlEncode(timeZoneEncode);
        Intrinsics.checkNotNull(timeZoneEncode);

        criteria.put("timezone", timeZoneEncode);

        // Nothing is done for null or ""; only the else branch adds the key.
        if (typeBooking == null || typeBooking.length() == 0) {
        } else {
            criteria.put("typeBooking", typeBooking);
        }

        bodyJson.put("criteria", criteria);

        return bodyJson;
    }

    /**
     * Vehicle search map with vehicleType and, when a Location is given, geo as [longitude,
     * latitude].
     */
    public final HashMap<String, Object> buildVehicleLocationQuery(String vehicleType, Location loc) {
        Intrinsics.checkNotNullParameter(vehicleType, "vehicleType");

        HashMap<String, Object> requestJson = new HashMap();

        requestJson.put("vehicleType", vehicleType);

        if (loc != null) {
            ArrayList<Double> locArr = new ArrayList();
            locArr.add(loc.getLongitude());
            locArr.add(loc.getLatitude());
            requestJson.put("geo", locArr);
        }

        return requestJson;
    }

    /**
     * Bank account map: parameters are renamed to their request keys (accNumber to bankNumber,
     * branchNumber to routingNumber, accName to accountName, zip to zipCode), while legalToken,
     * stripeFileId and stripeAdditionalFileId may be null.
     */
    public final HashMap<String, Object> buildBankAccountMap(
            String fleetId,
            String bankName,
            String accName,
            String branchNumber,
            String accNumber,
            String ssn,
            String document,
            String birthDay,
            String address,
            String zip,
            String city,
            String state,
            String checkNumber,
            String legalToken,
            String driverIc,
            String phone,
            String email,
            String stripeFileId,
            String stripeAdditionalFileId
    ) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(bankName, "bankName");
        Intrinsics.checkNotNullParameter(accName, "accName");
        Intrinsics.checkNotNullParameter(branchNumber, "branchNumber");
        Intrinsics.checkNotNullParameter(accNumber, "accNumber");
        Intrinsics.checkNotNullParameter(ssn, "ssn");
        Intrinsics.checkNotNullParameter(document, "document");
        Intrinsics.checkNotNullParameter(birthDay, "birthDay");
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(zip, "zip");
        Intrinsics.checkNotNullParameter(city, "city");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(checkNumber, "checkNumber");
        // A null driverIc is reported under the name NIRC, not under the parameter name.
        Intrinsics.checkNotNullParameter(driverIc, "NIRC");
        Intrinsics.checkNotNullParameter(phone, "phone");
        Intrinsics.checkNotNullParameter(email, "email");

        HashMap<String, Object> requestJson = new HashMap();
        try {
            // keeps the checked catch below legal
            if (false) {
                throw (JSONException) null;
            }
            requestJson.put("fleetId", fleetId);
            requestJson.put("bankName", bankName);

            // stripeAdditionalFileId is added only when it is non-empty.
            if (stripeAdditionalFileId == null || stripeAdditionalFileId.length() == 0) {
            } else {
                requestJson.put("stripeAdditionalFileId", stripeAdditionalFileId);
            }

            // Either-or choice: a non-empty stripeFileId is sent instead of verificationDocument,
            // otherwise the document string is sent; e.g. stripeFileId "" sends only
            // verificationDocument.
            if (stripeFileId == null || stripeFileId.length() == 0) {
                requestJson.put("verificationDocument", document);
            } else {
                requestJson.put("stripeFileId", stripeFileId);
            }

            requestJson.put("bankNumber", accNumber);
            requestJson.put("routingNumber", branchNumber);
            requestJson.put("accountName", accName);
            requestJson.put("birthDay", birthDay);
            requestJson.put("address", address);
            requestJson.put("city", city);
            requestJson.put("state", state);
            requestJson.put("zipCode", zip);
            requestJson.put("ssn", ssn);
            requestJson.put("checkNumber", checkNumber);
            // A null legalToken is sent as "", so the key is always present.
            requestJson.put("legalToken", legalToken != null ? legalToken : "");

            requestJson.put("driverIc", driverIc);
            requestJson.put("phone", phone);
            requestJson.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestJson;
    }

    /**
     * Only "1111_d", which withDataSuffix builds from "1111", maps to "1"; every other client ID
     * returns the fixed default string.
     */
    public final String resolveClientId(String clientID) {
        Intrinsics.checkNotNullParameter(clientID, "clientID");

        String str_for_id = "5bd2929e5598c96e7240ab76";
        switch (clientID) {
            case "1111_d":
                str_for_id = "1";
                break;
        }

        return str_for_id;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the original exception object is
        // thrown. At call sites T is inferred as RuntimeException, so no throws clause is needed.
        // The RuntimeException return type is never produced; it only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
