package briraFen;

/**  <p>Simple linked list of <cite>WPoint</cite> instances.</p>

  @see WPoint
*/
public class WPointList extends ObjectList
{
	/**Package constructor.*/
     	WPointList()
	  {
		// Package-private, so only classes in this package, such as Ring and LineString, create
		// point lists.
		super();
	  }
	 /**Add a WPoint object to the collection of points that forms the vertex array.*/
	 public void Add(WPoint oElement)
	 {
		 super.add(oElement);
	 }
	 /**Returns first WPoint item.*/
	 public WPoint First()
	 {
		 return (WPoint) super.first();
	 }
	 /**Returns next WPoint item in list.*/
	 public WPoint Next()
	 {
		 return (WPoint) super.next();		 
	 }
	/**Clear the list.*/
	 public void Clear()
	 {
		 super.clear();
	 }
	 /**Returns current WPoint item in the list.*/
	 public WPoint Item()
	 {
		 return (WPoint) super.item();
	 }
	 /**Returns the WPoint indexed position 'i' in the list.
	 */
	 public WPoint GetItem(int i)
	 {
		 // Walks from the head and moves the cursor; null for an index outside 0..Size()-1.
		 return (WPoint)super.getItem(i);
	 }
	 /**Returns size of number of points in the list.
	 */
	 public int Size()
	 {
		 return super.size();
	 }
}
