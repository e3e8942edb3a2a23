package briraFen;

/** Dimension definition for the Oracle Spatial index metadata.
 */

public class sdoDimension
{
	//*************** Local Class Variables *****************
	/** Number of dimensions.
	 */
	int Dnumber = 0;
	/** Lower bound.
	 */
	double Dlowerbound = 0;
	/** Uper bound.
	 */
	double Dupperbound = 0;
	/** Tolerance.
	 */
	double Dtolerance = 0;
	/** Set number of dimensions.
	 */
	public void SetNumber(int number){Dnumber = number;}
	/** Get number of dimensions.
	 */
	public int GetNumber(){return Dnumber;}
	/** Set lower bound.
	 */
	public void SetLowerBound(double number){Dlowerbound = number;}
	/** Get lower bound.
        */
	public double GetLowerBound(){return Dlowerbound;}
	/** Set upper bound.
	 */
	public void SetUpperBound(double number){Dupperbound = number;}
	/** Get upper bound.
	 */
	public double GetUpperBound(){return Dupperbound;}
	/** Set tolerance.
	 */
	public void SetTolerance(double number){Dtolerance = number;}
	/** Get tolerance.
	 */
	public double GetTolerance(){return Dtolerance;}
}
