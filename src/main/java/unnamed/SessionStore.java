package unnamed;

/**
 * Process-wide holder for the locale's country code and country name, which JsonEncoder sends
 * with every request. getInstance creates it on first use.
 */
public class SessionStore {

	public static SessionStore instance;
	public String countryName;
	public String countryCode;

	public static SessionStore getInstance() {
		if(instance == null)
			instance = new SessionStore();
		return instance;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

}
