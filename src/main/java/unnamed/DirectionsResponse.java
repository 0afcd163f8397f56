/*
 * Turns a directions JSON reply into a DirectionsResponse that holds only the shortest route: its
 * summed distance and duration, its overview polyline string and its bounding box.
 * DirectionsDeserializer does the parsing when registered with Gson, and the getters and setters
 * below carry its results. Any parse failure is caught, so callers always receive an object,
 * though it may be only partly filled.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class DirectionsResponse extends StatusResponse {
	public double distance;
	public LatLngBounds bounds;
	public long duration;
	public String overview_polyline;

	public static final class DirectionsDeserializer implements JsonDeserializer<DirectionsResponse> {
		@Override
		public DirectionsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {

			DirectionsResponse directionsResponse = new DirectionsResponse();

			try {
				JsonObject jsonObject = json.getAsJsonObject();
				if (jsonObject.has("status")) {
					directionsResponse.setStatus(jsonObject.get("status").getAsString());
				}

				JsonArray routes = jsonObject.getAsJsonArray("routes");

				// The maximum values stand for "no route yet", so the first route always wins the
				// first comparison. When routes is empty these values stay in the result, and
				// routes.get(0) then throws and is caught.
				double shortestDist = Double.MAX_VALUE;
				long shortestDuration = Long.MAX_VALUE;
				int shortestElement = 0;
				int routeElement = 0;
				for (JsonElement route : routes) {
					double routeDist = 0.0;
					long routeDuration = 0;
					JsonArray legs = route.getAsJsonObject().getAsJsonArray("legs");
					for (JsonElement leg : legs) {
						JsonObject legObj = leg.getAsJsonObject();
						routeDist += legObj.getAsJsonObject("distance").get("value").getAsDouble();
						// Each leg's duration is truncated to a whole long before it is added,
						// while distances are summed as doubles.
						routeDuration += (long) legObj.getAsJsonObject("duration").get("value").getAsDouble();
					}

					// The shorter total distance wins, and on equal distance the shorter duration
					// wins; on a full tie the strict comparisons keep the earlier route. Example:
					// route 0 has legs of 1000 and 500 with 300 s in total, and route 1 has 1500
					// with 280 s, so shortestElement becomes 1.
					if ((shortestDist > routeDist) || ((shortestDist == routeDist) && (shortestDuration > routeDuration))) {
						shortestDist = routeDist;
						shortestDuration = routeDuration;
						shortestElement = routeElement;
					}
					routeElement++;
				}

				directionsResponse.setDistance(shortestDist);
				directionsResponse.setDuration(shortestDuration);
				// The polyline and bounds come from the chosen route, picked by its saved index
				// rather than taken from the last route iterated.
				JsonObject shortestObject = routes.get(shortestElement).getAsJsonObject();
				directionsResponse.setOverview_polyline(
						shortestObject.getAsJsonObject("overview_polyline").get("points").getAsString());
				JsonObject boundsObject = shortestObject.getAsJsonObject("bounds");
				JsonObject northeastObject = boundsObject.getAsJsonObject("northeast");
				JsonObject southwestObject = boundsObject.getAsJsonObject("southwest");
				LatLng southwestPos = new LatLng(southwestObject.get("lat").getAsDouble(), southwestObject.get("lng").getAsDouble());
				LatLng northeastPos = new LatLng(northeastObject.get("lat").getAsDouble(), northeastObject.get("lng").getAsDouble());
				// LatLngBounds takes the southwest corner first, so both corners are read from
				// bounds and passed in that order.
				directionsResponse.setBounds(new LatLngBounds(southwestPos, northeastPos));
			} catch (Exception e) {
				// Errors are printed and swallowed. Fields set before the failure, such as status,
				// are kept, and the rest keep their defaults.
				e.printStackTrace();
			}

			return directionsResponse;
		}
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public double getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public String getOverview_polyline() {
		return overview_polyline;
	}

	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOverview_polyline(String overview_polyline) {
		this.overview_polyline = overview_polyline;
	}
}
