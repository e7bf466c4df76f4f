/*
 * Turns one JSON configuration object into public fields, all filled in the constructor. The
 * constructor reads each key through the static helpers, so a missing key yields "", 0 or an empty
 * object instead of an error. It also stores itself as the static instance, copies the support
 * mail and both report URLs into PreferenceStore and AppState, and keeps the manifest URL only in
 * preferences. Entries under "servers" become ServerEntry values in a map keyed by their JSON key,
 * which getServer, getDefaultServer and getServerKeys then read. getInstance returns null until a
 * constructor has run, and each later construction replaces the earlier instance.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {

    /**
     * Points at the most recently constructed config; it is set before parsing starts, so if
     * parsing throws it refers to a partly filled object.
     */
    public static ServerConfig instance;
    /**
     * Not final, so code that reassigns it changes which key later constructions read for
     * serverDomain.
     */
    public static String SERVER_DOMAIN_KEY = "server_domain";

    public String serverDomain;
    public String accountStatusUrl;
    public String activateMembershipUrl;

    public String animeServiceUrl;
    public String episodeServiceUrl;
    public String addPurchaseUrl;
    public String episodeReportUrl;
    public String serverReportUrl;
    public String updatePackagesUrl;
    public String updateSinglePackageUrl;
    public String alternateAppUrl;
    public String signature;
    public String downloadFromCoinsUrl;
    public String[] manifestServers;
    public String buyCoinsUrl;
    public String buyCoinsMessage;
    public String buyCoinsTitle;
    public String updateTitle;
    public String updateMessage;
    public String updateUrl;
    /**
     * Like the other int fields, holds 0 when its key is absent and -1 when the value cannot be
     * read as a number, because getLongOrDefault returns those.
     */
    public int updateType;
    public String newPackageName;
    public int minimumPremiumDays;
    public String publicSupportMail;
    public String privateSupportMail;
    public String socialNetworkUrl;
    public String accountActivationUrl;
    public String accountActivationAppUrl;
    public String animeThumbnailBaseUrl;
    public String animeDataBaseUrl;
    public String tamperTitle;
    public String tamperMessage;
    public String animeListMd5;
    public String recentListMd5;
    public String trendingListMd5;
    public String animeListLocation;
    public String recentListLocation;
    public String trendingListLocation;
    /**
     * Stays false when the constructor stops before it reaches the allow_without_ads step.
     */
    public boolean allowWithoutAds = false;
    public int monthlyMembershipFees;
    /**
     * Raw map whose keys are the JSON keys as written under "servers" and whose values are
     * ServerEntry objects; getServer casts the values back to ServerEntry.
     */
    public HashMap servers = new HashMap<>();
    /**
     * Starts as an empty object, so it is not null even if the constructor stops before replacing
     * it.
     */
    public JSONObject databaseMap = new JSONObject();

    public ServerConfig(JSONObject json, Context c) {
        // Assigned first so that getInstance sees this object even when a later step throws.
        instance = this;
        // Every step shares one try block, so the first exception skips all steps after it; fields
        // already set keep their values and the rest keep their defaults.
        try {
            // The long is cast to int, which keeps only the low 32 bits for values outside the int
            // range.
            setMinimumPremiumDays((int) getLongOrDefault(json, "minimum_premium_days"));
            // This URL goes only to preferences and is kept in no field.
            PreferenceStore.putString(c, "axbits_url", getStringOrDefault(json, "axbits_manifest_url"));
            setServerDomain(getStringOrDefault(json, SERVER_DOMAIN_KEY));
            setAccountStatusUrl(getStringOrDefault(json, "account_status_url"));
            setUpdatePackagesUrl(getStringOrDefault(json, "update_packages_url"));
            setActivateMembershipUrl( getStringOrDefault(json, "activate_membership_url"));
            setAnimeServiceUrl(getStringOrDefault(json, "anime_service_url"));
            setEpisodeServiceUrl(getStringOrDefault(json, "episode_service_url"));
            setAlternateAppUrl(getStringOrDefault(json, "alternate_app_url"));
            setSignature(getStringOrDefault(json, "signature"));
            setDownloadFromCoinsUrl(getStringOrDefault(json, "download_from_coins_url"));
            // When the key is absent, manifestServers stays null; when its value is not an array,
            // getJSONArray throws and the outer catch ends the constructor.
            if (json.has("manifest_servers")) {
                JSONArray array = json.getJSONArray("manifest_servers");
                String[] manifestServers = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // getString throws for an element it cannot turn into a string, which also
                    // ends the constructor.
                    manifestServers[i] = array.getString(i);
                }
                setManifestServers(manifestServers);
            }
            setBuyCoinsUrl(getStringOrDefault(json, "buy_coins_url"));
            setBuyCoinsMessage(getStringOrDefault(json, "buy_coins_message"));
            setBuyCoinsTitle(getStringOrDefault(json, "buy_coins_title"));
            setUpdateType((int) getLongOrDefault(json, "update_type"));

            setUpdateTitle(getStringOrDefault(json, "update_title"));
            setUpdateMessage(getStringOrDefault(json, "update_message"));
            setUpdateUrl(getStringOrDefault(json, "update_url"));
            setNewPackageName(getStringOrDefault(json, "new_package_name"));
            setPublicSupportMail(getStringOrDefault(json, "public_support_mail"));
            // Copied right after being set so AppState holds the same value, which may be "" or
            // null as returned by getStringOrDefault.
            AppState.publicSupportMail = getPublicSupportMail();
            PreferenceStore.putString(c, "public_support_mail", getPublicSupportMail());
            setPrivateSupportMail(getStringOrDefault(json, "private_support_mail"));
            setSocialNetworkUrl(getStringOrDefault(json, "social_network_url"));
            setAccountActivationUrl(getStringOrDefault(json, "account_activation_url"));
            setAccountActivationAppUrl(getStringOrDefault(json, "account_activation_app_url"));
            setAnimeThumbnailBaseUrl(getStringOrDefault(json, "anime_thumbnail_base_url"));

            setAnimeDataBaseUrl(getStringOrDefault(json, "anime_data_base_url"));
            setTamperTitle(getStringOrDefault(json, "tamper_title"));
            setTamperMessage(getStringOrDefault(json, "tamper_message"));

            setAnimeListLocation(getStringOrDefault(json, "anime_list_location"));
            setAnimeListMd5(getStringOrDefault(json, "anime_list_md5"));

            setRecentListLocation(getStringOrDefault(json, "recent_list_location"));
            setRecentListMd5(getStringOrDefault(json, "recent_list_md5"));

            setTrendingListLocation(getStringOrDefault(json, "trending_list_location"));
            setTrendingListMd5(getStringOrDefault(json, "trending_list_md5"));

            // Falls back to an empty object, so a missing or non-object "servers" value simply
            // leaves the map empty.
            JSONObject serversJson = getJsonObjectOrEmpty(json, "servers");
            for (Iterator<String> it = serversJson.keys(); it.hasNext();) {
                String key = it.next();
                // A non-object entry is skipped.
                JSONObject serverJson = serversJson.optJSONObject(key);
                if (serverJson == null) continue;
                // The entry gets the key upper-cased with the default locale, but the map below is
                // keyed by the key as written, so lookups through getServer must use the original
                // case.
                ServerEntry serverEntry = new ServerEntry(key.toUpperCase(), serverJson);
                // Only servers with a non-empty address are kept
                if (serverEntry.getAddress() != null && serverEntry.getAddress().length() > 0)
                    servers.put(key, serverEntry);
            }

            setUpdateSinglePackageUrl(getStringOrDefault(json, "update_single_package_url"));
            setEpisodeReportUrl(getStringOrDefault(json, "episode_report_url"));

            // A missing or non-object value gives a new empty JSONObject here, replacing the
            // initial one.
            setDatabaseMap(getJsonObjectOrEmpty(json, "database_map"));
            setServerReportUrl(getStringOrDefault(json, "server_report_url"));
            setAddPurchaseUrl(getStringOrDefault(json, "add_purchase_url"));
            // A missing or non-boolean "allow_without_ads" reads as false.
            setAllowWithoutAds(json.optBoolean("allow_without_ads"));
            setMonthlyMembershipFees((int) getLongOrDefault(json, "monthly_membership_fees"));
            // Both report URLs are written to preferences first and read back in the checks below.
            PreferenceStore.putString(c, "episode_error", getEpisodeReportUrl());
            PreferenceStore.putString(c, "server_error", getServerReportUrl());
            // The stored value is read back instead of the field, and only a value longer than six
            // characters replaces AppState's URL, so the "" default for a missing key leaves
            // AppState unchanged.
            if(PreferenceStore.getString(c, "episode_error").length() > 6) {
                AppState.episodeErrorUrl = PreferenceStore.getString(c, "episode_error");
            }
            if(PreferenceStore.getString(c, "server_error").length() > 6) {
                AppState.serverErrorUrl = PreferenceStore.getString(c, "server_error");
            }
        } catch(Exception er) {
            // Errors are only printed; the constructor still returns normally and the object stays
            // registered as the instance.
            er.printStackTrace();
        }

    }

    /**
     * Returns the nested object for key, and a missing key or a value getJSONObject rejects gives
     * a new empty JSONObject, so callers can iterate the result without a null check.
     */
    public static JSONObject getJsonObjectOrEmpty(JSONObject json, String key) {
        JSONObject value = new JSONObject();
        if (json.has(key)) {
            try {
                value = json.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Has three outcomes: the number when it is readable, 0 when the key is absent, and -1 when
     * getLong throws; for example {"update_type":"x"} gives -1 and {} gives 0.
     */
    public static long getLongOrDefault(JSONObject json, String key) {
        long value = 0;
        if (json.has(key)) {
            try {
                value = json.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
                value = -1;
            }
        }
        return value;
    }

    /**
     * Unlike the number helper, the two fallbacks differ in kind: an absent key gives "", while a
     * failure in getString gives null, so callers of the string getters can receive either.
     */
    public static String getStringOrDefault(JSONObject json, String key) {
        String value = "";
        if (json.has(key)) {
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                value = null;
            }
        }
        return value;
    }

    /**
     * Returns null until a ServerConfig has been constructed.
     */
    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * Returns 0 when monthly_membership_fees was absent and -1 when it was unreadable.
     */
    public int getMonthlyMembershipFees() {
        return monthlyMembershipFees;
    }

    public void setTamperMessage(String tamperMessage) {
        this.tamperMessage = tamperMessage;
    }

    public String getNewPackageName() {
        return newPackageName;
    }

    public void setTamperTitle(String tamperTitle) {
        this.tamperTitle = tamperTitle;
    }

    public String getPrivateSupportMail() {
        return privateSupportMail;
    }

    public void setTrendingListLocation(String trendingListLocation) {
        this.trendingListLocation = trendingListLocation;
    }

    public String getPublicSupportMail() {
        return publicSupportMail;
    }

    public void setTrendingListMd5(String trendingListMd5) {
        this.trendingListMd5 = trendingListMd5;
    }

    public String getRecentListLocation() {
        return recentListLocation;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getRecentListMd5() {
        return recentListMd5;
    }

    public void setUpdatePackagesUrl(String updatePackagesUrl) {
        this.updatePackagesUrl = updatePackagesUrl;
    }

    public String getServerDomain() {
        return serverDomain;
    }

    public void setUpdateSinglePackageUrl(String updateSinglePackageUrl) {
        this.updateSinglePackageUrl = updateSinglePackageUrl;
    }

    public String getServerReportUrl() {
        return serverReportUrl;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getSignature() {
        return signature;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getSocialNetworkUrl() {
        return socialNetworkUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getTamperMessage() {
        return tamperMessage;
    }

    public String getTamperTitle() {
        return tamperTitle;
    }

    public String getTrendingListLocation() {
        return trendingListLocation;
    }

    public String getTrendingListMd5() {
        return trendingListMd5;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUpdatePackagesUrl() {
        return updatePackagesUrl;
    }

    public String getUpdateSinglePackageUrl() {
        return updateSinglePackageUrl;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isAllowWithoutAds() {
        return allowWithoutAds;
    }

    public void setAccountActivationAppUrl(String accountActivationAppUrl) {
        this.accountActivationAppUrl = accountActivationAppUrl;
    }

    public void setAccountActivationUrl(String accountActivationUrl) {
        this.accountActivationUrl = accountActivationUrl;
    }

    public void setAccountStatusUrl(String accountStatusUrl) {
        this.accountStatusUrl = accountStatusUrl;
    }

    public void setActivateMembershipUrl(String activateMembershipUrl) {
        this.activateMembershipUrl = activateMembershipUrl;
    }

    public void setAddPurchaseUrl(String addPurchaseUrl) {
        this.addPurchaseUrl = addPurchaseUrl;
    }

    public void setAllowWithoutAds(boolean allowWithoutAds) {
        this.allowWithoutAds = allowWithoutAds;
    }

    public void setAlternateAppUrl(String alternateAppUrl) {
        this.alternateAppUrl = alternateAppUrl;
    }

    /**
     * Looks up the server named by AppState.selectedServer, using getServer's fallback to some
     * entry when that name is null or unknown.
     */
    public ServerEntry getDefaultServer() {
        return getServer(AppState.selectedServer);
    }

    public void setAnimeDataBaseUrl(String animeDataBaseUrl) {
        this.animeDataBaseUrl = animeDataBaseUrl;
    }

    /**
     * A null or unknown name returns the first element of servers.values().toArray(), in HashMap
     * iteration order rather than insertion order, and only an empty map falls through to get and
     * returns null. For example, with keys "a" and "b", getServer("c") returns whichever entry the
     * map iterates first, while getServer("a") returns that exact entry.
     */
    public ServerEntry getServer(String server) {
        if((server == null || !servers.containsKey(server)) && servers.size() > 0) {
            return (ServerEntry) servers.values().toArray()[0];
        } else {
            return (ServerEntry) servers.get(server);
        }
    }

    public void setAnimeListLocation(String animeListLocation) {
        this.animeListLocation = animeListLocation;
    }

    /**
     * Copies the map's keys into a String array in the map's iteration order; an empty map gives
     * an empty array.
     */
    public String[] getServerKeys() {
        Object[] objects = servers.keySet().toArray();
        String[] strings = new String[objects.length];
        for(int i = 0 ; i < objects.length; i++)
            strings[i] = String.valueOf(objects[i]);
        return strings;
    }

    public void setAnimeListMd5(String animeListMd5) {
        this.animeListMd5 = animeListMd5;
    }

    public void setAnimeServiceUrl(String animeServiceUrl) {
        this.animeServiceUrl = animeServiceUrl;
    }

    public String getAccountActivationAppUrl() {
        return accountActivationAppUrl;
    }

    public void setAnimeThumbnailBaseUrl(String animeThumbnailBaseUrl) {
        this.animeThumbnailBaseUrl = animeThumbnailBaseUrl;
    }

    public String getAccountActivationUrl() {
        return accountActivationUrl;
    }

    public void setBuyCoinsMessage(String buyCoinsMessage) {
        this.buyCoinsMessage = buyCoinsMessage;
    }

    public String getAccountStatusUrl() {
        return accountStatusUrl;
    }

    public void setBuyCoinsTitle(String buyCoinsTitle) {
        this.buyCoinsTitle = buyCoinsTitle;
    }

    public String getActivateMembershipUrl() {
        return activateMembershipUrl;
    }

    public void setBuyCoinsUrl(String buyCoinsUrl) {
        this.buyCoinsUrl = buyCoinsUrl;
    }

    public String getAddPurchaseUrl() {
        return addPurchaseUrl;
    }

    public final void setDatabaseMap(JSONObject databaseMap) {
        this.databaseMap = databaseMap;
    }

    public String getAlternateAppUrl() {
        return alternateAppUrl;
    }

    public void setDownloadFromCoinsUrl(String downloadFromCoinsUrl) {
        this.downloadFromCoinsUrl = downloadFromCoinsUrl;
    }

    public String getAnimeDataBaseUrl() {
        return animeDataBaseUrl;
    }

    public void setEpisodeReportUrl(String episodeReportUrl) {
        this.episodeReportUrl = episodeReportUrl;
    }

    public String getAnimeListLocation() {
        return animeListLocation;
    }

    public void setEpisodeServiceUrl(String episodeServiceUrl) {
        this.episodeServiceUrl = episodeServiceUrl;
    }

    public String getAnimeListMd5() {
        return animeListMd5;
    }

    public void setManifestServers(String[] manifestServers) {
        this.manifestServers = manifestServers;
    }

    public String getAnimeServiceUrl() {
        return animeServiceUrl;
    }

    public void setMinimumPremiumDays(int minimumPremiumDays) {
        this.minimumPremiumDays = minimumPremiumDays;
    }

    public String getAnimeThumbnailBaseUrl() {
        return animeThumbnailBaseUrl;
    }

    public void setMonthlyMembershipFees(int monthlyMembershipFees) {
        this.monthlyMembershipFees = monthlyMembershipFees;
    }

    public String getBuyCoinsMessage() {
        return buyCoinsMessage;
    }

    public void setNewPackageName(String newPackageName) {
        this.newPackageName = newPackageName;
    }

    public String getBuyCoinsTitle() {
        return buyCoinsTitle;
    }

    public void setPrivateSupportMail(String privateSupportMail) {
        this.privateSupportMail = privateSupportMail;
    }

    public String getBuyCoinsUrl() {
        return buyCoinsUrl;
    }

    public void setPublicSupportMail(String publicSupportMail) {
        this.publicSupportMail = publicSupportMail;
    }

    public String getDownloadFromCoinsUrl() {
        return downloadFromCoinsUrl;
    }

    public void setRecentListLocation(String recentListLocation) {
        this.recentListLocation = recentListLocation;
    }

    public String getEpisodeReportUrl() {
        return episodeReportUrl;
    }

    public void setRecentListMd5(String recentListMd5) {
        this.recentListMd5 = recentListMd5;
    }

    public String getEpisodeServiceUrl() {
        return episodeServiceUrl;
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }

    public void setServerReportUrl(String serverReportUrl) {
        this.serverReportUrl = serverReportUrl;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show in this config; the result
     * is null when manifest_servers was absent.
     */
    public String[] getManifestServers() {
        return manifestServers;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Returns 0 when the key was absent and -1 when it was unreadable, as getLongOrDefault returns
     * those.
     */
    public int getMinimumPremiumDays() {
        return minimumPremiumDays;
    }

    public void setSocialNetworkUrl(String socialNetworkUrl) {
        this.socialNetworkUrl = socialNetworkUrl;
    }

}
