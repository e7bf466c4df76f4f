/*
 * Reads the last known location from the passive provider and gives its coordinates as text,
 * singly or as one JSON object. Each getter queries the location manager afresh, so getLocation
 * asks twice and its two coordinates can come from different fixes.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's last known location; "0" for both coordinates while none is known or allowed. */
public class DeviceInfo {
    /**
     * Created eagerly when the class loads; every caller shares it.
     */
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    private Location lastLocation() {
        try {
            // Any failure here, such as a SecurityException when the location permission is
            // missing, yields null, which the getters turn into "0".
            LocationManager manager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            // The passive provider only reports fixes that other providers or apps already
            // obtained, so this is null until one exists.
            return manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    public String getLatitude() {
        Location location = lastLocation();
        return location == null ? "0" : String.valueOf(location.getLatitude());
    }

    public String getLongitude() {
        Location location = lastLocation();
        return location == null ? "0" : String.valueOf(location.getLongitude());
    }

    /** {"LATITUDE": ..., "LONGITUDE": ...} with the coordinates as text. */
    public JSONObject getLocation() throws JSONException {
        return new JSONObject().put("LATITUDE", getLatitude()).put("LONGITUDE", getLongitude());
    }
}
