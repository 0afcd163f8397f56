package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Answer of {API}/api/fleet/info: the return code (200 found, 304 unknown fleet) and the fleet's
 * sign-in settings.
 */
public final class FleetInfo implements java.io.Serializable {

    public int returnCode;

    public String msg;

    public String fleetId;

    public String name;

    public boolean isActive;

    public Boolean isPassword;

    public boolean isSmsVerifyDriver;

    public int regBy;

    public String country;

    public String countryCode;

    public boolean isShowSignUpLink;

    public UsagePolicy termAndPolicy;

    public String fleetToken;

    public String signUpModule;

    public String currentRev;

    public final int getReturnCode() {
        return this.returnCode;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final String getFleetId() {
        return this.fleetId;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    public final Boolean isPassword() {
        return this.isPassword;
    }

    public final boolean isSmsVerifyDriver() {
        return this.isSmsVerifyDriver;
    }

    public final int getRegBy() {
        return this.regBy;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final boolean isShowSignUpLink() {
        return this.isShowSignUpLink;
    }

    public final UsagePolicy getTermAndPolicy() {
        return this.termAndPolicy;
    }

    public final String getFleetToken() {
        return this.fleetToken;
    }

    public final String getSignUpModule() {
        return this.signUpModule;
    }

    public final String getCurrentRev() {
        return this.currentRev;
    }

    /**
     * Reads the fleet fields either at the top level or inside a "response" object next to the
     * return code.
     */
    public static final class Adapter implements JsonDeserializer<FleetInfo> {
        @Override
        public FleetInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement inner = object.get("response");
            if (inner != null && inner.isJsonObject()) {
                JsonObject merged = inner.getAsJsonObject().deepCopy();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    if (!"response".equals(entry.getKey()) && !merged.has(entry.getKey())) {
                        merged.add(entry.getKey(), entry.getValue());
                    }
                }
                object = merged;
            }
            return new Gson().fromJson(object, FleetInfo.class);
        }
    }
}
