/*
 * A box as the API sends it: the inherited id plus an ean string.
 */
package taldelio.model;

public class Box extends ApiModel {

	public String ean;

}
