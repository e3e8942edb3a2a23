package briraFen;

/**  <p>Simple ordered set of <cite>WPoint</cite>
       objects in continuous order making up a
       ring of a polygon.</p>
*/
public class Ring extends WPointList
{
	/** Constructor method.*/
	public Ring()
	{super();}

}// End of Ring
