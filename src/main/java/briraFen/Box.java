package briraFen;

/**  
  
  <p>Representation of a Bounding Box as a 
  pair of Lower Left and Upper Right coordinates.</p>

  <p>N.B. All of the <cite>Box</cite> class assumes 2D use.</p>
*/
public class Box
{
	/**
	 * Corners are stored as given, and nothing keeps Blleft below and left of Bupright, though the
	 * methods below assume it. LowerLeft() and UpperRight() return these objects themselves, so
	 * changing them changes the box.
	 */
	WPoint Blleft;//Lower left corner of the box
	WPoint Bupright;//Upper right corner of the box
    //********* Constructor **************

	/**Default public constructor.*/		 
    	public Box()
    	{
		Blleft = new WPoint();
		Bupright = new WPoint();
	}
    /**Constructs a box from its lower left and upper right coordinates.*/
	
	public Box(double dblLowerLeftX, double dblLowerLeftY, double dblUpperRightX, double dblUpperRightY)
    {
		Blleft = new WPoint(dblLowerLeftX,dblLowerLeftY);
		Bupright = new WPoint(dblUpperRightX,dblUpperRightY);
	}
    //*********  Define  ******************
    /**Sets the lower left and upper right coordinates of the box.*/
    public void Define(double dblLowerLeftX, double dblLowerLeftY, double dblUpperRightX, double dblUpperRightY)
    {
		 Blleft.Define(dblLowerLeftX, dblLowerLeftY);
		 Bupright.Define(dblUpperRightX, dblUpperRightY);
    }

    //********* LowerLeftX and Y, UpperRightX and Y Definitions **************
    
    /**Returns lower left x coordinate.*/
    public double LowerLeftX(){return Blleft.GetX();}
    /**Returns lower left y coordinate.*/
    public double LowerLeftY(){return Blleft.GetY();}
    /**Returns upper right x coordinate.*/
    public double UpperRightX(){return Bupright.GetX();}
    /**Returns up right y coordinate.*/
    public double UpperRightY(){return Bupright.GetY();}
    /**Sets lower left x coordinate.*/
    public void LowerLeftX(double newLLX){Blleft.SetX(newLLX);}
    /**Sets lower left y coordinate.*/
    public void LowerLeftY(double newLLY){Blleft.SetY(newLLY);}
    /**Sets upper right x coordinate.*/
    public void UpperRightX(double newURX){Bupright.SetX(newURX);}
    /**Sets upper right y coordinate.*/
    public void UpperRightY(double newURY){Bupright.SetY(newURY);}
    /**Returns lower left coordinate.*/
    public WPoint LowerLeft(){return Blleft;}
    /**Returns upper right coordinate.*/
    public WPoint UpperRight(){return Bupright;}
    //********* Width and Height of Bounding Box **************
    /**Returns the Width() of the box.*/
    public double Width()
	{
		return Bupright.GetX()-Blleft.GetX();
	}
    /**Returns the Height() of the box.*/
	public double Height()
	{
		return Bupright.GetY()-Blleft.GetY();
	}
    /**Returns the Area() of the box.*/
    public double Area()
    {
        return Width()*Height();
    }
    /**Returns <strong>true</strong> if the
       box intersects this box.
     */
	public boolean Intersects(Box oBound)
	{
		// The overlap runs from the larger lower left to the smaller upper right. Touching edges
		// count: (0,0,2,2) and (2,1,3,3) give LL (2,1) and UR (2,2), so they intersect.
		WPoint LL = Blleft.Max(oBound.LowerLeft());
		WPoint UR = Bupright.Min(oBound.UpperRight());
		if(LL.GetX() <= UR.GetX() && LL.GetY() <= UR.GetY())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    /**Returns intersection box.*/
	public Box Intersection(Box oBound)
	{
		WPoint LL = Blleft.Max(oBound.LowerLeft());
		WPoint UR = Bupright.Min(oBound.UpperRight());
		// return null if no intersection
		if(LL.GetX() <= UR.GetX() && LL.GetY() <= UR.GetY())
			{
				// For the boxes above this is the zero-width box (2,1,2,2). null means no overlap
				// at all.
				Box Intersect = new Box();
				Intersect.Define(LL.GetX(), LL.GetY(), UR.GetX(), UR.GetY());
				return Intersect;
			}
		else
			{
				return null;
			}
	}
 	//********* Contains or intersection of 2 boxes **************
    	/**Returns <strong>true</strong> if the 
       box contains the point.
    	 */
	public boolean Contains(WPoint oPoint)
	{
		if(Blleft.GetX() <= oPoint.GetX() && Blleft.GetY() <= oPoint.GetY() &&
			oPoint.GetX() <= Bupright.GetX() && oPoint.GetY() <= Bupright.GetY())
		{
			return true;
		}
		return false;
	}
	/**Returns <strong>true</strong> if the 
       box contains the box.
    	 */
	public boolean Contains(Box oBound)
	{
		// Checking both corners is enough when the corners are ordered.
		if(Contains(oBound.LowerLeft()) && Contains(oBound.UpperRight()) )
			{
			return true;
			}
	return false;
	}
	//********* Union  of 2 boxes **************
	/**Adjusts this box to the union of the 
	   two boxes.
	 */
	public void Union(Box oBound)
	{
		// Min and Max return new points, so oBound is read in full before this box is overwritten,
		// even when oBound is this box.
		WPoint LL = Blleft.Min(oBound.LowerLeft());
		WPoint UR = Bupright.Max(oBound.UpperRight());
		Blleft.Define(LL.GetX(), LL.GetY());
		Bupright.Define(UR.GetX(), UR.GetY());
		LL = null;
		UR = null;
	}
	//********* Copy one box to another **************
	/**Copies box coordinates.*/
	public void Copy(Box oBound)
	{
		// Copies values only; afterwards the two boxes share no points.
		Blleft.Define(oBound.LowerLeftX(), oBound.LowerLeftY());
		Bupright.Define(oBound.UpperRightX(), oBound.UpperRightY());
	}
}
