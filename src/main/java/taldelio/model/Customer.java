/*
 * A customer's names and notices; fullName joins the two names with one space.
 */
package taldelio.model;

public class Customer {

	public String firstname;
	public String lastname;
	public Notice[] notices;

	public String fullName()
	{
		return firstname + " " + lastname;
	}

}
