/*
 * A notice that holds only its text, which NoticesRenderer shows in lists.
 */
package taldelio.model;

public class Notice {

	public String text;

}
