package briraFen;

/** Information definition for the Oracle Spatial index metadata.
 */

public class sdoInfo
{
	//*************** Local Class Variables *****************
	/** Coordiante type.
	 */
	int Ioord = 0;
	/** Level.
	 */
	int Ilevel = 0;
	/** Number of tiles.
	 */
	int Itiles = 0;
	/** Get coordinate type.
	 */
	public int GetOordinates(){return Ioord;}
	/** Set coordinate type.
	 */
	public void SetOordinates(int number){Ioord = number;}
	/** Get level.
        */
	public int GetLevel(){return Ilevel;}
	/** Set level.
	 */
	public void SetLevel(int number){Ilevel = number;}
	/** Get number of tiles.
        */
	public int GetNumTiles(){return Itiles;}
	/** Set number of tiles.
	 */
	public void SetNumTiles(int number){Itiles = number;}

}
