/*
 * Turns a Gson JSON tree of autocomplete predictions into an AutocompleteResponse whose list holds
 * one LocationItem per prediction. The deserializer copies the optional status string. It then
 * builds one item per entry of the predictions array from place_id and description, attaches a
 * parsed result object when one is present, and sets a main text for point-of-interest entries
 * that carry structured formatting. Exceptions raised while parsing are printed rather than
 * thrown, and the partly filled response is returned, so callers can receive an object whose list
 * is still null.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class AutocompleteResponse extends StatusResponse {
    /**
     * Stays null unless deserialization runs to the end without error; otherwise it holds one
     * entry per prediction, in array order.
     */
    public ArrayList<LocationItem> autocompleteList;

    public final ArrayList<LocationItem> getAutocompleteList() {
        return this.autocompleteList;
    }

    public final void setAutocompleteList(ArrayList<LocationItem> arrayList) {
        this.autocompleteList = arrayList;
    }

    public AutocompleteResponse() {
    }

    /**
     * Only the argument checks can throw out of deserialize; every later failure is caught inside
     * the try block.
     */
    public static final class AutocompleteDeserializer implements JsonDeserializer<AutocompleteResponse> {
        @Override
        public AutocompleteResponse deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // These checks run before the try block, so a null argument is thrown to the caller
            // instead of being swallowed like parsing errors.
            Intrinsics.checkNotNullParameter(jsonElement, "json");
            Intrinsics.checkNotNullParameter(type, "typeOfT");
            Intrinsics.checkNotNullParameter(jsonDeserializationContext, "context");
            AutocompleteResponse autocompleteResponse = new AutocompleteResponse();
            try {
                // A top-level element that is not an object makes getAsJsonObject throw, which
                // ends in the catch with an empty response.
                JsonObject asJsonObject = jsonElement.getAsJsonObject();
                // Status is optional; when it is absent, setStatus is never called.
                if (asJsonObject.has("status")) {
                    JsonElement statusElement = asJsonObject.get("status");
                    Intrinsics.checkNotNullExpressionValue(statusElement, "jsonObject.get(\"status\")");
                    autocompleteResponse.setStatus(statusElement.getAsString());
                }
                // If predictions is missing this yields null, and the loop below then throws, so
                // the response comes back with no list at all.
                JsonArray asJsonArray = asJsonObject.getAsJsonArray("predictions");
                ArrayList<LocationItem> arrayList = new ArrayList<>();
                for (JsonElement predictionElement : asJsonArray) {
                    Intrinsics.checkNotNullExpressionValue(predictionElement, "jsonElement");
                    JsonObject predictionObject = predictionElement.getAsJsonObject();
                    Intrinsics.checkNotNullExpressionValue(predictionObject, "jsonElement.asJsonObject");
                    String placeId;
                    // A missing place_id becomes an empty string rather than null, so every item
                    // gets a non-null id.
                    if (predictionObject.has("place_id")) {
                        JsonElement placeIdElement = predictionObject.get("place_id");
                        Intrinsics.checkNotNullExpressionValue(placeIdElement, "predictionsJSObject.get(\"place_id\")");
                        placeId = placeIdElement.getAsString();
                    } else {
                        placeId = "";
                    }
                    Intrinsics.checkNotNullExpressionValue(placeId, "placeId");
                    // Description is required: if it is absent, the null check throws and aborts
                    // the whole parse through the catch, not just this entry.
                    JsonElement descriptionElement = predictionObject.get("description");
                    Intrinsics.checkNotNullExpressionValue(descriptionElement, "predictionsJSObject.get(\"description\")");
                    String description = descriptionElement.getAsString();
                    Intrinsics.checkNotNullExpressionValue(description, "predictionsJSObject.get(\"description\").asString");
                    LocationItem locationItem = new LocationItem(placeId, description);
                    JsonObject resultObject;
                    // Only a present result object is handed to SearchResponse.Companion.parse;
                    // otherwise the item keeps no result.
                    if (predictionObject.has("result")) {
                        resultObject = predictionObject.getAsJsonObject("result");
                    } else {
                        resultObject = null;
                    }
                    if (resultObject != null) {
                        locationItem.setResult(SearchResponse.Companion.parse(resultObject));
                    }
                    // The item is added before its types are read, and setMainText below changes
                    // this same object, so the listed entry still receives its main text.
                    arrayList.add(locationItem);
                    JsonArray typesArray = null;
                    if (predictionObject.has("types")) {
                        typesArray = predictionObject.getAsJsonArray("types");
                    }
                    if (typesArray != null) {
                        // Every type is scanned. For example, types ["establishment",
                        // "point_of_interest"] skip the first entry and set the main text on the
                        // second; a repeated point_of_interest just sets the same text again.
                        for (JsonElement typeElement : typesArray) {
                            Intrinsics.checkNotNullExpressionValue(typeElement, "addressComponentType");
                            String typeName = typeElement.getAsString();
                            // Only points of interest carry a structured main text
                            if (!"point_of_interest".equals(typeName)
                                    || !predictionObject.has("structured_formatting")) {
                                continue;
                            }
                            JsonObject formattingObject = predictionObject.getAsJsonObject("structured_formatting");
                            String mainText;
                            // main_text takes priority over secondary_text; when neither exists,
                            // the main text is set to an empty string.
                            if (formattingObject.has("main_text")) {
                                JsonElement textElement = formattingObject.get("main_text");
                                Intrinsics.checkNotNullExpressionValue(textElement, "formattingObject.get(\"main_text\")");
                                mainText = textElement.getAsString();
                                Intrinsics.checkNotNullExpressionValue(mainText, "formattingObject.get(\"main_text\").asString");
                            } else if (formattingObject.has("secondary_text")) {
                                JsonElement textElement = formattingObject.get("secondary_text");
                                Intrinsics.checkNotNullExpressionValue(textElement, "formattingObject.get(\"secondary_text\")");
                                mainText = textElement.getAsString();
                                Intrinsics.checkNotNullExpressionValue(mainText, "formattingObject.get(\"secondary_text\").asString");
                            } else {
                                mainText = "";
                            }
                            locationItem.setMainText(mainText);
                        }
                    }
                }
                autocompleteResponse.setAutocompleteList(arrayList);
                return autocompleteResponse;
            } catch (Exception e) {
                // The error is only printed. The caller gets the same response object, with status
                // possibly set but the list still unset.
                e.printStackTrace();
                return autocompleteResponse;
            }
        }
    }
}
