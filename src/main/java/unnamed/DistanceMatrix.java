/*
 * Builds a DistanceMatrix from a Gson JSON tree through the nested deserializer, which takes
 * effect once registered with Gson for this type. It accepts either a response with a "rows" array
 * of rows holding "elements", or one with a "data" object of ready-made values. For rows, distance
 * and duration come from the chosen row, while the totals add up every element of every row. Any
 * exception is printed and the partly filled object is returned, leaving unread fields at zero.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;

public final class DistanceMatrix extends StatusResponse {
    public double distance;
    public long duration;
    public double totalDistance;
    public long totalDuration;

    public static final class DistanceMatrixDeserializer implements JsonDeserializer<DistanceMatrix> {
        @Override
        public DistanceMatrix deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext) throws JsonParseException {
            DistanceMatrix distanceMatrix = new DistanceMatrix();
            try {
                JsonObject jsonObject = paramJsonElement.getAsJsonObject();
                // Copied first, so a failing element below can still replace it.
                if (jsonObject.has("status"))
                    distanceMatrix.setStatus(jsonObject.get("status").getAsString());
                if (jsonObject.has("rows")) {
                    JsonArray rows = jsonObject.getAsJsonArray("rows");
                    // Shortest row wins; equal distances are decided by the shorter duration
                    double minDistance = Double.MAX_VALUE;
                    // If rows is empty, these maxima are stored unchanged as distance and
                    // duration, with totals of zero.
                    long minDuration = Long.MAX_VALUE;
                    Iterator<JsonElement> rowIterator = rows.iterator();
                    double sumDistance = 0.0;
                    long sumDuration = 0L;
                    while (rowIterator.hasNext()) {
                        JsonElement row = rowIterator.next();
                        Iterator<JsonElement> elementIterator = row.getAsJsonObject().getAsJsonArray("elements").iterator();
                        double rowDistance = 0.0;
                        long rowDuration = 0L;
                        while (elementIterator.hasNext()) {
                            JsonObject eleObj = elementIterator.next().getAsJsonObject();
                            if (eleObj.has("status")) {
                                // The first element with a non-"OK" status stops parsing: its
                                // status is kept and all four numbers stay zero, even for rows
                                // already read.
                                if (!"OK".equals(eleObj.get("status").getAsString())) {
                                    distanceMatrix.setStatus(eleObj.get("status").getAsString());
                                    return distanceMatrix;
                                }
                            }
                            // Overwritten per element, so a row's distance and duration are those
                            // of its last element.
                            rowDistance = eleObj.getAsJsonObject("distance").get("value").getAsDouble();
                            rowDuration = eleObj.getAsJsonObject("duration").get("value").getAsLong();
                            sumDistance += eleObj.getAsJsonObject("distance").get("value").getAsDouble();
                            // The duration is read as a double and cast, dropping any fraction
                            // before it joins the total.
                            sumDuration += (long) eleObj.getAsJsonObject("duration").get("value").getAsDouble();
                        }
                        // Example: rows ending in (500, 60) and (500, 40) tie on distance, so the
                        // second wins on duration; a row at 400 would beat both.
                        if (minDistance > rowDistance || minDistance == rowDistance && minDuration > rowDuration) {
                            minDistance = rowDistance;
                            minDuration = rowDuration;
                        }
                    }
                    distanceMatrix.setDistance(minDistance);
                    distanceMatrix.setDuration(minDuration);
                    distanceMatrix.setTotalDistance(sumDistance);
                    distanceMatrix.setTotalDuration(sumDuration);
                } else {
                    // Without rows, the totals come from "distance" and "duration" and the single
                    // values from "distance1" and "duration1"; a missing key throws into the
                    // catch.
                    distanceMatrix.setTotalDistance(jsonObject.getAsJsonObject("data").get("distance").getAsDouble());
                    distanceMatrix.setDistance(jsonObject.getAsJsonObject("data").get("distance1").getAsDouble());
                    distanceMatrix.setTotalDuration(jsonObject.getAsJsonObject("data").get("duration").getAsLong());
                    distanceMatrix.setDuration(jsonObject.getAsJsonObject("data").get("duration1").getAsLong());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return distanceMatrix;
        }
    }

    public final double getDistance() {
        return this.distance;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final double getTotalDistance() {
        return this.totalDistance;
    }

    public final long getTotalDuration() {
        return this.totalDuration;
    }

    public final void setDistance(double paramDouble) {
        this.distance = paramDouble;
    }

    public final void setDuration(long paramLong) {
        this.duration = paramLong;
    }

    public final void setTotalDistance(double paramDouble) {
        this.totalDistance = paramDouble;
    }

    public final void setTotalDuration(long paramLong) {
        this.totalDuration = paramLong;
    }
}
