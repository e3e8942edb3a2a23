package briraFen;

/**  <p>Simple ordered set of <cite>WPoint</cite>
       objects in continuous order making up a
       linestring.</p>
*/
public class LineString extends WPointList
{
	/* Constructor method
	*/
	LineString()
	   {
		// Adds nothing of its own; all list behavior comes from WPointList.
		super();
	   }

}// End of LineString
