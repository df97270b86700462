package taldelio.model;

/**
 * Parent of every model the API sends with an id.
 */
public class ApiModel {

	public String id;

}
