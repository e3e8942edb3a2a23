package briraFen;

/** <p>Linked list of <cite>sdoGeometry</cite> objects.</p>
	
  @see sdoGIDList
  @see sdoGID
*/
public class sdoGeometryList extends ObjectList
{
	 /**Add a geometry object.*/
	 public void Add(sdoGeometry oItem)
	 {
		 // Every element enters through Add(sdoGeometry), so the casts below hold unless the
		 // inherited add(Object) is used.
		 super.add(oItem);
	 }
	 /**Returns the first object.*/
	 public sdoGeometry First()
	 {
		 return (sdoGeometry) super.first();
	 }
	 /**Returns the next object.*/
	 public sdoGeometry Next()
	 {
		 // Returns null at the end of the list.
		 return (sdoGeometry) super.next();		 
	 }
	 /**Clears the list.*/
	 public void Clear()
	 {
		 super.clear();
	 }
	 /**Returns the current object.*/
	 public sdoGeometry Item()
	 {
		 return (sdoGeometry) super.item();
	 }
	 /** Returns the indexed item.*/
	 public sdoGeometry GetItem(int i)
	 {
		 return (sdoGeometry)super.getItem(i);
	 }
	 /**Returns number of object in current collection.*/
	 public int Size()
	 {
		 return super.size();
	 }
}
