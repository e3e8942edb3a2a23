package briraFen;

/**  <p>Simple linked list of <cite>Ring</cite> instances.</p>

  @see Ring
*/
public class RingList extends ObjectList
{
	 /**Adds a Ring object to the list.*/
	 public void Add(Ring oElement)
	 {
		 // Every element enters through Add(Ring), so the casts below hold unless the inherited
		 // add(Object) is used.
		 super.add(oElement);
	 }
	 /**Returns the first ring in the list.*/
	 public Ring First()
	 {
		 return (Ring) super.first();
	 }
	 /**Returns the next ring in the list.*/
	 public Ring Next()
	 {
		 return (Ring) super.next();		 
	 }
	 /**Clears the list.*/
	 public void Clear()
	 {
		 super.clear();
	 }
	 /**Returns current ring in the list.*/
	 public Ring Item()
	 {
		 return (Ring) super.item();
	 }
	 /**Returns the ring indexed position 'i' in the list.
	 */
	 public Ring GetItem(int i)
	 {
		 return (Ring)super.getItem(i);
	 }

	 /**Returns number of rings in the list.
	 */
	 public int Size()
	 {
		 return super.size();
	 }

}
