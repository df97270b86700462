/*
 * A user as LoginResponse carries it, holding only the spree_api_key.
 */
package taldelio.model;

public class User {

	public String spree_api_key;

}
