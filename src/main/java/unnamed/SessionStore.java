package unnamed;

/**
 * Process-wide holder for the user id and token. getInstance creates it on first use.
 */
public class SessionStore {

	public static SessionStore instance;
	public String userId;
	public String token;

	public static SessionStore getInstance() {
		if(instance == null)
			instance = new SessionStore();
		return instance;
	}

	public void setUserId(String id) {
		this.userId = id;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

}
