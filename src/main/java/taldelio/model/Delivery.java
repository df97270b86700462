/*
 * Delivery data with its boxes; boxes_behind counts the boxes after the first case-insensitive id
 * match, or returns 0 when no box matches.
 */
package taldelio.model;

public class Delivery extends ApiModel
{
	public String state;
	public Order order;
	public Box[] boxes;
	public Customer customer;

	public Integer boxes_behind(String box_id)
	{
		for(int i = 0; i < boxes.length; i++) {
			if(boxes[i].id.equalsIgnoreCase(box_id)) {
				return boxes.length - (i + 1);
			}
		}		
		return 0;
	}

}
