/*
 * Turns a place-lookup JSON response into a SearchResponse with Gson. Deserializer copies the
 * optional status, then takes the detail object from "result", or else from the first element of
 * "results". It hands that object to the shared SearchDetailParser, which builds a BookingLocation
 * from coordinates, address components, the formatted address and a composite city key. Any
 * exception is printed and swallowed, so callers get a response whose status or detail may be
 * unset.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class SearchResponse extends BaseResponse2 {
    public static final SearchDetailParser Companion = new SearchDetailParser();
    /**
     * Stays null when no detail object is found or parsing fails.
     */
    public BookingLocation searchDetail;

    public final BookingLocation getSearchDetail() {
        return this.searchDetail;
    }

    public final void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public static final class Deserializer implements JsonDeserializer<SearchResponse> {
        @Override
        public SearchResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            SearchResponse searchResponse = new SearchResponse();

            try {
                JsonObject jsonObject = json.getAsJsonObject();
                JsonElement statusElement;
                // status is optional, and it is set before any detail parsing, so it survives a
                // later failure.
                if (jsonObject.has("status")) {
                    statusElement = jsonObject.get("status");
                    String status = statusElement.getAsString();
                    searchResponse.setStatus(status);
                }

                // Returns null when "result" is absent, which triggers the fallback below.
                JsonObject searchDetailObject = jsonObject.getAsJsonObject("result");
                if (searchDetailObject == null) {
                    // fall back to the first entry of "results"
                    JsonObject responseObject = json.getAsJsonObject();
                    // If "results" is also absent, this is null and the size call throws into the
                    // catch, so no detail is set.
                    JsonArray results = responseObject.getAsJsonArray("results");

                    // An empty array leaves the detail object null, so parse throws and
                    // searchDetail stays unset.
                    if (results.size() > 0) {
                        statusElement = results.get(0);
                        searchDetailObject = statusElement.getAsJsonObject();
                    }
                }

                BookingLocation searchDetail = Companion.parse(searchDetailObject);
                searchResponse.setSearchDetail(searchDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return searchResponse;
        }
    }

    public static final class SearchDetailParser {
        public SearchDetailParser() {
        }

        /**
         * Each lookup expects its member to be present, so a missing geometry, location,
         * address_components or formatted_address throws, which the deserializer catches.
         */
        public final BookingLocation parse(JsonObject searchDetailObject) {
            BookingLocation searchDetail = new BookingLocation();
            BookingLocation.AddressDetail addressDetails = new BookingLocation.AddressDetail();
            JsonObject geo = searchDetailObject.getAsJsonObject("geometry")
                    .getAsJsonObject("location");
            double longitude = geo.get("lng").getAsDouble();
            double latitude = geo.get("lat").getAsDouble();
            // Stored in longitude, latitude order: lat 52.5 with lng 13.4 gives {13.4, 52.5}.
            double[] location = new double[]{longitude, latitude};
            searchDetail.setGeo(location);
            // Filled by the component loop for the stripped address and the city key, and each
            // stays null when its component type is absent.
            String countryName = null;
            String cityName = null;
            String locality = null;
            JsonArray addressComponents = searchDetailObject.getAsJsonArray("address_components");

            // A component can list several types and each matching type is applied; when several
            // components share a type, the last one wins.
            for (JsonElement arrayElement : addressComponents) {
                JsonObject addressComponent = arrayElement.getAsJsonObject();
                JsonArray addressComponentTypes = addressComponent.getAsJsonArray("types");

                for (JsonElement addressComponentType : addressComponentTypes) {
                    String type = addressComponentType.getAsString();
                    if (type == null) {
                        continue;
                    }

                    String value;
                    // Types not named below fall to default and are ignored.
                    switch (type) {
                        case "route":
                            String routeName = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setRoute(routeName);
                            break;
                        case "room":
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setRoom(value);
                            break;
                        case "country":
                            String country = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setCountry(country);
                            // The address detail keeps the long country name, while the location
                            // itself gets the short name.
                            country = arrayElement.getAsJsonObject().get("short_name").getAsString();
                            searchDetail.setCountry(country);
                            countryName = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "postal_code":
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setPostalCode(value);
                            // The postal code goes both into the address detail and onto the
                            // location's zip code, which feeds the city key.
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            searchDetail.setZipCode(value);
                            break;
                        case "point_of_interest":
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setPointOfInterest(value);
                            break;
                        case "political":
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setPolitical(value);
                            break;
                        // The first-level administrative area is used as the city name, stored on
                        // the address detail and kept for the city key.
                        case "administrative_area_level_1":
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setCityName(value);
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            cityName = value;
                            break;
                        case "street_number":
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setStreetNumber(value);
                            break;
                        case "floor":
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            addressDetails.setFloor(value);
                            break;
                        case "locality":
                            // Locality is kept only for the city key and is not stored on the
                            // address detail.
                            value = arrayElement.getAsJsonObject().get("long_name").getAsString();
                            locality = value;
                            break;
                        default:
                            break;
                    }
                }
            }

            // formatted_address is required: "Main St 1, Berlin, Germany" with country Germany
            // becomes "Main St 1, Berlin".
            String address = searchDetailObject.get("formatted_address").getAsString();
            if (!TextUtils.isEmpty(countryName)) {
                // strip the country name from the formatted address
                address = address.replace(", " + countryName, "");
            }

            searchDetail.setAddressDetails(addressDetails);
            searchDetail.setAddress(address);
            // vicinity is optional; the address variable is only reused as a temporary here, since
            // the stored address was already set.
            if (searchDetailObject.has("vicinity")) {
                address = searchDetailObject.get("vicinity").getAsString();
                searchDetail.setVicinity(address);
            }

            searchDetail.setCityName(cityName);
            // zip_locality_city_country
            StringBuilder cityKey = new StringBuilder();
            // Empty parts leave empty slots: zip 10115, locality Berlin, no admin area and country
            // Germany give "10115_Berlin__Germany".
            cityKey.append(TextUtils.isEmpty(searchDetail.getZipCode()) ? "" : searchDetail.getZipCode()).append("_");
            cityKey.append(TextUtils.isEmpty(locality) ? "" : locality).append("_");
            cityKey.append(TextUtils.isEmpty(cityName) ? "" : cityName).append("_");
            cityKey.append(TextUtils.isEmpty(countryName) ? "" : countryName);
            searchDetail.setCity(cityKey.toString());
            return searchDetail;
        }
    }
}
