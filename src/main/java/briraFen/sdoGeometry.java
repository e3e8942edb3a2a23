package briraFen;

/**  Common base for the Oracle Spatial <cite>Geometry</cite> categories.
 */
public class sdoGeometry
{
	//*************** Local Class Variables *****************
	/**New default constructor.
	 */
	public sdoGeometry()
	{
	}
	/** Unique identifier.
	 */
	long Gid = 0;
	/** Geometry type.
	 */
	short Gtype = 0;
	/** Sequence.
	 */
	short Gseq = 0;
	//*************** Local Class Variables *****************
	/** Set the id for this geometry.
	 */
	public void SetId(long id)
	{
		Gid = id;
	}
	/** Get the id for this geometry.
	 */
	public long GetId()
	{
		return Gid;
	}
	/** Gets the geometry type.
	 */
	public short GetType()
	{
		// sdoGID casts by this value: 1 to sdoPoint, 2 to sdoLine, 3 to sdoPolygon. Nothing here
		// sets Gtype, so it is 0 by default.
		return Gtype;
	}
	/** Set the sequence.
	 */
	public void SetSequence(short geomseq)
	{
		Gseq = geomseq;
	}
	/** Get the sequence.
	 */
	public short GetSequence()
	{
		return Gseq;
	}
}
