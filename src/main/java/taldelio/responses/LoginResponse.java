/*
 * Login reply body: an errors string and the User with its key.
 */
package taldelio.responses;

import taldelio.model.User;

public class LoginResponse {

	public String errors;
	public User user;

}
