/*
 * Holds the login reply; only the token can be read back, while phone and serviceId have setters
 * only.
 */
package vn.beldano.fungoal.object;

/**
 * Reply of the login server. The token is kept as the session token.
 */
public class AuthServiceResult {
	private String token;
	private String phone;
	private int serviceId;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
}
