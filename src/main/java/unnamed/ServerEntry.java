package unnamed;

import org.json.JSONObject;

/**
 * A video server from the manifest's "servers" object. Its URLs are used as given: absolute, or
 * relative (sent to the manifest servers, or to the cloud function when ending in "Call").
 */
public class ServerEntry {
    public final String name;
    public final JSONObject json;

    public ServerEntry(String name, JSONObject json) {
        this.name = name;
        this.json = json;
    }

    public String getName() { return name; }
    public String getAddress() { return json.optString("address"); }
    public String getQualitiesUrl() { return json.optString("qualities_url"); }
    public String getDownloadUrl() { return json.optString("download_url"); }
}
