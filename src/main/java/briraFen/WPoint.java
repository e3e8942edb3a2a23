package briraFen;

/**  Representation of a simple position as a pair of 
  coordinates.<br>

  <p>N.B. All of the <cite>WPoint</cite> class 
  assumes 2D use!
  </p>
*/

public class WPoint
{
	double WPx;
	double WPy;
	
	//*********** Constructor Methods ***************
	//***********************************************************
	/**Default public constructor.*/		 
	public WPoint()
	{
		WPx = 0;
		WPy = 0;
	}
	//***********************************************************
	/**Public constructor.*/		 
	public WPoint(double dblX,double dblY)
	{
		WPx = dblX;
		WPy = dblY;
	}
	//***********************************************************
    /**Sets both coordinates of the point.*/
	public void Define(double dblX,double dblY)
	{
		WPx = dblX;
		WPy = dblY;
	}
	//*********** X and Y Position Methods ***********

	public double GetX()
	{return WPx;}
	//***********************************************************
	public void SetX(double dblX)
	{WPx = dblX;}
	//***********************************************************
	public double GetY()
	{return WPy;}
	//***********************************************************
	public void SetY(double dblY)
	{WPy = dblY;}
	//*********** Min and Max for 2 Points ***********
	public WPoint Min(WPoint op)
	{
		// Componentwise, so the result may match neither input: Min of (1,4) and (3,2) is (1,2). A
		// new point is returned and neither input changes.
		double newX = Math.min(WPx,op.GetX());
		double newY = Math.min(WPy,op.GetY());
		return new WPoint(newX,newY);
	}
	//***********************************************************
	public WPoint Max(WPoint op)
	{
		double newX = Math.max(WPx,op.GetX());
		double newY = Math.max(WPy,op.GetY());
		return new WPoint(newX,newY);
	}
	//***********************************************************
	public double Distance(WPoint oPosition)
	{
		// Euclidean distance: (0,0) to (3,4) gives 5.
		double xDist = WPx-oPosition.GetX();
		double yDist = WPy-oPosition.GetY();
		return Math.sqrt(xDist*xDist+yDist*yDist);
	}

}//end of WPoint class
