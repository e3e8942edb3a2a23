package briraFen;

/**  <p>Linked list of <cite>sdoGID</cite> geometry collections, each
 *       sharing a common "gid" identification.
 *       </p>
 *
 * @see sdoGID
 * @see sdoGeometryList
*/
public class sdoGIDList extends ObjectList
{
	 /** Add a gid collection.
	 */
	 public void Add(sdoGID oItem)
	 {
		 super.add(oItem);
	 }
	 /** Returns the first gid collection.
	 */
	 public sdoGID First()
	 {
		 return (sdoGID) super.first();
	 }
	 /** Returns the next gid collection.
	 */
	 public sdoGID Next()
	 {
		 return (sdoGID) super.next();		 
	 }
	 /** Clears the list.
	 */
	 public void Clear()
	 {
		 super.clear();
	 }
	 /** Returns the current gid collection.
	 */
	 public sdoGID Item()
	 {
		 return (sdoGID) super.item();
	 }
	 /** Returns the indexed gid collection.
	 */
	 public sdoGID GetItem(int i)
	 {
		 return (sdoGID)super.getItem(i);
	 }
	 /** Returns the number of gid collections.
	 */
	 public int Size()
	 {
		 return super.size();
	 }

	 /** Finds Point items.
	 */
	 public sdoGeometryList FindPoints(WPoint oFind, double dTolerance)
	 {
		 // Stays null when no collection finds a point, so callers get null, not an empty list.
		 // Each collection adds at most its nearest point.
		 sdoGeometryList oList = null;
		 sdoGeometry oGeom;
	 	 sdoGID oGID = First();
		 // This loop moves this list's cursor; FindPoint moves only the cursor inside each sdoGID.
		 while(oGID != null)
		 {
			 oGeom = oGID.FindPoint(oFind,dTolerance);
			 if(oGeom != null)
			 {
				 if(oList == null)
				 {
					 oList = new sdoGeometryList();
				 }
				 oList.Add(oGeom);
			 }
			 oGID = Next();
	 	 }//end while over elements
		 return oList;
	 }
	 /** Finds Polygon items.
	 */
	 public sdoGeometryList FindPolygons(WPoint oFind)
	 {
		 // Same contract as FindPoints: null when nothing is found, at most one polygon per
		 // collection.
		 sdoGeometryList oList = null;
		 sdoGeometry oGeom;
	 	 sdoGID oGID = First();
		 while(oGID != null)
		 {
			 oGeom = oGID.FindPolygon(oFind);
			 if(oGeom != null)
			 {
				 if(oList == null)
				 {
					 oList = new sdoGeometryList();
				 }
				 oList.Add(oGeom);
			 }
			 oGID = Next();
	 	 }//end while over elements
		 return oList;
	 }

}
