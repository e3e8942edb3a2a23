package briraFen;

/**  <p>Collection of geometry objects that share a common
 *       "gid" identification, together with their combined
 *       bounding box.
 *       </p>
 *
 * N.B.If construction is from top level geometric collection Objects
 * the "gid" <em>must identify every underlying Object</em>.
 */
public class sdoGID
{
	long Gid;
	Box Gmbr;

	/**
	 * The box starts as the zero box, but the first Add replaces it rather than merging into it.
	 */
	public sdoGID()
	{
		Gmbr = new Box();
		Gmbr.Define(0.0,0.0,0.0,0.0);
		Gid = 0;
	}

	sdoGeometryList Ggeom = null;
	/** Returns the gid.
	 */
	public long GetId(){return Gid;}
	/** Returns the bounding box of all geometries on the list.
	 */
	public Box GetBox(){return Gmbr;}
	/** Adds a geometry with the same gid and grows the bounding box.
	 */
	public boolean Add(sdoGeometry oGeom)
	{
		// Create list on first add
		boolean bReturned = true;
		// The first geometry fixes the gid. A later one with a different gid is refused, and Add
		// returns false without changing anything.
		if(Ggeom == null)
		{
			Ggeom = new sdoGeometryList();
			Gid = oGeom.GetId();
		}
		else
		{
			// NO must check "gid"
			if(oGeom.GetId() != Gid)
				{
					bReturned = false;
					return bReturned;
				}
		}
		// Add the geometry to the list
		Ggeom.Add(oGeom);
		// Get bounding box of Object
		Box oBound = new Box();

		// Type 1 is cast to sdoPoint and gives a zero-size box at the point; 2 and 3 take the
		// line's or polygon's own box. Other types leave oBound at (0,0,0,0).
		switch(oGeom.GetType())
		{
		case 1:
			sdoPoint oPoint = (sdoPoint)oGeom;
			oBound.Define(oPoint.GetX(),oPoint.GetY(),oPoint.GetX(),oPoint.GetY());
			break;
		case 2:
			oBound.Copy(((sdoLine)oGeom).BoundingBox());
			break;
		case 3:
			oBound.Copy(((sdoPolygon)oGeom).BoundingBox());
			break;
		default:
			break;
		}//end switch
		// Copying on the first item keeps the constructor's zero box out: a first point at (5,5)
		// gives (5,5,5,5), not (0,0,5,5).
		if(Ggeom.Size() == 1) Gmbr.Copy(oBound);
		else Gmbr.Union(oBound);
		return bReturned;
	}
	/** Returns first Objects on the list
	 */
	public sdoGeometry First()
	{
		if(Ggeom == null) return null;
		else
			return Ggeom.First();
	}
	/** Returns next Objects on the list.
	 */
	public sdoGeometry Next()
	{
		if(Ggeom == null) return null;
		else
			return Ggeom.Next();		 
	}
	/** Clears the list.
	 */
	public void Clear()
	{
		// Empties the list but keeps Gid and the box, so the next Add must match the old gid and
		// then replaces the box.
		if(Ggeom == null) return;
		else
			Ggeom.Clear();
	}
	/** Returns current Object.
	 */
	public sdoGeometry Item()
	{
		if(Ggeom == null) return null;
		else
			return Ggeom.Item();
	}
	/** Returns indexed Object
	 */
	public sdoGeometry GetItem(int i)
	{
		if(Ggeom == null) return null;
		else
			return Ggeom.GetItem(i);
	}
	/** Returns number of objects currently on the list.
	 */
	public int Size()
	{
		if(Ggeom == null) return 0;
		else
			return Ggeom.Size();
	}
	/** Returns the total number of vertices of all geometries.
	 */
	public int NumberOfVertices()
	{
	    int NumVertices = 0;
		if(Ggeom == null) return 0;
		sdoGeometry oGeom = Ggeom.First();
		while(oGeom != null)
		{
			switch(oGeom.GetType())
			{
			// A point counts as one vertex; lines and polygons add their Size().
			case 1:
				NumVertices++;
				break;
			case 2:
				NumVertices += ((sdoLine)oGeom).Size();
				break;
			case 3:
				NumVertices += ((sdoPolygon)oGeom).Size();
				break;
			default:
				break;
			}//end switch
			oGeom = Ggeom.Next();
		}//end while oGeom
		return NumVertices;
	}
	/** Returns the summed area of the bounding boxes of all lines and
	 *  polygons, less the overlap of each pair of them.
	 */
	public double MbrsArea()
	{
	    // Only lines and polygons contribute. Two 2 by 2 boxes overlapping in a 1 by 1 square give
	    // 4 + 4 - 1 = 7.
	    double mbrsArea = 0;
		if(Ggeom == null) return 0;
		// sum the areas of all bounding boxes
		sdoGeometry oGeom = Ggeom.First();
		while(oGeom != null)
		{
			switch(oGeom.GetType())
			{
			case 2:
				mbrsArea += ((sdoLine)oGeom).BoundingBox().Area();
				break;
			case 3:
				mbrsArea += ((sdoPolygon)oGeom).BoundingBox().Area();
				break;
			default:
				break;
			}//end switch
			oGeom = Ggeom.Next();
		}//end while oGeom

		// iteration over pairs for overlap analysis
		int i = 0;
		sdoGeometry oGeomA = Ggeom.First();
		while(oGeomA != null)
		{
			Box AA = null;
			switch(oGeomA.GetType())
			{
			case 2:
				AA = ((sdoLine)oGeomA).BoundingBox();
				break;
			case 3:
				AA = ((sdoPolygon)oGeomA).BoundingBox();
				break;
			default:
				break;
			}//end switch
			if(AA != null)
			{
				// compare with every geometry after A
				sdoGeometry oGeomB = Next();
				while(oGeomB != null)
				{
					Box BB = null;

					switch(oGeomB.GetType())
					{
					case 2:
						BB = ((sdoLine)oGeomB).BoundingBox();
						break;
					case 3:
						BB = ((sdoPolygon)oGeomB).BoundingBox();
						break;
					default:
						break;
					}//end switch
					if(BB != null)
					{
						Box oOverlap = AA.Intersection(BB);
						if(oOverlap != null)
						{
							mbrsArea -= oOverlap.Area();
							oOverlap = null;
						}
					}
					oGeomB = Next();
				}//end while oGeomB
			}
			// move the list position back to A before stepping on
			GetItem(i);
			i++;
			oGeomA = Ggeom.Next();
		}//end while oGeomA
		return mbrsArea;
	}
	/** Returns best found point Object.
	 */
	public sdoGeometry FindPoint(WPoint oPoint, double dblTolerance)
	{
		// findPoint in geometry collection
		boolean bFirst = true;
		double shortestDist = 0;
		double pointDist     = 0;
		WPoint foundPoint = null;
		sdoGeometry returnGeom = null;
		//
		// find geoObject...
		if(Ggeom == null) return null;
		//
		// is xy in MBRs????
		if( (oPoint.GetX() < (Gmbr.LowerLeftX() - dblTolerance)) ||
			(oPoint.GetX() > (Gmbr.UpperRightX() + dblTolerance)) ||
			(oPoint.GetY() < (Gmbr.LowerLeftY() - dblTolerance)) ||
			(oPoint.GetY() > (Gmbr.UpperRightY() + dblTolerance)) ) return null;
		//
		sdoGeometry oGeom = Ggeom.First();

		// Points farther than dblTolerance outside Gmbr were already rejected. Only type 1
		// geometries are measured; the nearest within dblTolerance wins, and on equal distances
		// the first found is kept.
		while(oGeom != null)
		{
			switch(oGeom.GetType())
			{
			case 1:
				foundPoint = ((sdoPoint)oGeom).GetPoint();
				pointDist  = foundPoint.Distance(oPoint);
				if(pointDist <= dblTolerance)
				{
					// find the shortest distance
					if(bFirst)
					{
						shortestDist = pointDist;
						returnGeom = oGeom;
						bFirst = false;
					}
					else
					{
						if(pointDist < shortestDist)
						{
							shortestDist = pointDist;
							returnGeom = oGeom;
						}
					}
				}
				oGeom = Next();
				break;
			default:
				oGeom = Next();
				break;
			}// end switch
		}//end while oGeom
		// null when no point lies within dblTolerance.
		return returnGeom;
	}
	/** Returns best found area Object.
	 */
	public sdoGeometry FindPolygon(WPoint oPoint)
	{
		// findPolygon in geometry collection
		Box oBound      = null;
		Box oBoundMin   = null;
		double smallestArea = 0;
		double boundArea    = 0;
		sdoGeometry returnGeom = null;
		//
		if(Ggeom == null) return null;
		//
		// is xy in MBRs????
		if( (oPoint.GetX() < Gmbr.LowerLeftX()) ||
			(oPoint.GetX() > Gmbr.UpperRightX()) ||
			(oPoint.GetY() < Gmbr.LowerLeftY()) ||
			(oPoint.GetY() > Gmbr.UpperRightY()) ) return null;
		//
		// Count polygons containing the point and find the smallest
		//
		int PdCount = 0;
		int i = 0;
		int iSmall = -1;

		// No tolerance here: the point must lie inside Gmbr or on its edge. Among polygons whose
		// Location returns 1, the one with the smallest box area is kept; on equal areas the later
		// one wins.
		sdoGeometry oGeom = Ggeom.First();
		while(oGeom != null)
		{
			int type = oGeom.GetType();
			if(type == 3)
			{
				sdoPolygon oPoly = (sdoPolygon)oGeom;
				if(oPoly.Location(oPoint) == 1)
				{
					PdCount++;// only counting those that suit...
					oBound = oPoly.BoundingBox();
					boundArea = oBound.Area();
					//
					if(smallestArea == 0)
					{
						smallestArea = boundArea;
						iSmall = i;
						oBoundMin = oPoly.BoundingBox();
					}
					else
					{
						if(boundArea <= smallestArea)
						{
							smallestArea = boundArea;
							iSmall = i;
							oBoundMin = oPoly.BoundingBox();
						}
					}
				}
			}// end if
			i++;
			oGeom = Ggeom.Next();
		}//end while oGeom
		if(iSmall == -1) return null;// nothing to find!
		// With a single match no containment check is made.
		if(PdCount == 1)
		{
			return Ggeom.GetItem(iSmall);
		}
		// scan again and see if any boxes overlap
		i = 0;
		oGeom = Ggeom.First();
		while(oGeom != null)
		{
			// The chosen polygon's box always contains itself, so its own entry is skipped.
			if(i == iSmall)
			{
				// skip the minimum bounding box
			}
			else
			{
				switch(oGeom.GetType())
				{
				case 3:
					sdoPolygon oPoly = (sdoPolygon)oGeom;
					oBound = oPoly.BoundingBox();
					// Any other polygon box checked here that contains the chosen box makes the
					// search return null.
					if(oBound.Contains(oBoundMin))
					{
						return null;
					}
					break;
				default:
					break;
				}//end switch oGeom
			}//end if
			i++;
			oGeom = Ggeom.Next();
		}// end while oGeom
		return Ggeom.GetItem(iSmall);
	}
}
