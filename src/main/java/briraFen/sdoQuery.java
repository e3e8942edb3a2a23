/*
 * Runs spatial queries over JDBC against a layer's geometry table (its base name plus "_sdogeom")
 * and index table ("_sdoindex"). Results come back as geometry lists, gid groupings, tile boxes or
 * relation strings. The three-argument constructor supplies the connection and table name, and the
 * setters add the schema flag, level info, the output areas and an optional in-memory cache. Every
 * row-to-geometry conversion goes through ExecuteQuery. Window queries first call a stored
 * procedure that stores the window under mdsys.SDOWJAVA and returns its gid, then join the index
 * table against that gid. When the cache is set, several queries answer from memory instead of the
 * database.
 */
package briraFen;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;

public class sdoQuery {
        /* Members */
	sdoLayer	parentLayer;
	/**
	 * Base table name; queries append "_sdogeom" or "_sdoindex" to it, and it is also passed as a
	 * quoted argument to sdo_geom.relate and sdo_geom.interact.
	 */
	String	SDOtablename;
        /**
         * True selects groupcode/maxcode index joins and the build_window procedures; false
         * selects exact sdo_code joins, the "_fixed" procedures and an explicit level taken from
         * SDOinfo.
         */
        boolean	hybridSchema;
	Connection	SDOconn;
	/**
	 * Read only through GetLevel, and only when hybridSchema is false, to fill the level argument
	 * of the window procedures.
	 */
	sdoInfo	SDOinfo;
	/**
	 * Geometry cache; while non-null, GetObject, the rectangle query and both GetAllObjects
	 * methods read it instead of querying the database.
	 */
	sdoGeometryList	SDOdata;
	/**
	 * Gid grouping built by GetAllObjects(); it is returned as is only while SDOdata is also
	 * non-null.
	 */
	sdoGIDList	SDOgids;
	sdoTextArea	SDOtext;
	sdoErrorWindow	SDOerror;
	/**
	 * Shared timestamps, overwritten by every timed step of every query method.
	 */
	Date	before, after;
	/**
	 * Duration of the last timed step in seconds, derived from millisecond timestamps.
	 */
	double	elapsed;
	/**
	 * Starts false, so the extra SelectedGIDs calls only run after setShowInfo(true).
	 */
	boolean showSelInfo;



	/* Default constructor */
	public sdoQuery() {
		// With the connection and table left null, every query method returns null without
		// touching a database.
		parentLayer = null;
		SDOtablename = null;
		SDOconn = null;
		SDOinfo = null;
		SDOdata = null;
		SDOgids = null;
		SDOtext = null;
                SDOerror = null;
		// Only this constructor sets hybridSchema to true; the three-argument constructor leaves
		// it at false.
		hybridSchema = true;
	}



	/* Real constructor */
	public sdoQuery(sdoLayer theLayer, Connection theConn, String tablename) {
		// The layer is kept by reference and is later asked for dimension bounds, tolerances,
		// extent, index presence and selectivity counts.
		parentLayer = theLayer;
                SDOconn = theConn;
		SDOtablename = new String();
                SDOtablename = tablename;
		SDOdata = null;
		// hybridSchema, SDOinfo and the output areas keep their defaults (false and null) until
		// the setters are called.
		SDOgids = null;
	}



	/* Set the text output area and the error output dialog */
	public void setTextArea(sdoTextArea theText, sdoErrorWindow theError) {
		// Either argument may be null; every write to these areas is guarded, so null just
		// suppresses that output.
		SDOtext = theText;
                SDOerror = theError;
	}



	/* Whether to show extra selectivity info */
        public void setShowInfo(boolean show) {
                showSelInfo = show;
        }



	/* Set the sdoInfo object */
	public void setSDOinfo(sdoInfo theInfo) {
		// Must be set before a window query or tile query runs with hybridSchema false, because
		// those calls read the level from it.
		SDOinfo = theInfo;
	}



	/* Set the type of schema (hybrid or normal) */
	public void setSDOschema(boolean hybridFlag) {
		hybridSchema = hybridFlag;
	}



	/* Get and set the cached data list */
	public void setSDOdata(sdoGeometryList theData) {
		// Replacing the cache switches GetObject and the rectangle query to filtering this list;
		// passing null sends them back to the database.
		SDOdata = theData;
	}
	public sdoGeometryList getSDOdata() {
		return SDOdata;  // WARNING: No copy is made!
	}



	/* Set the pointer GID list to use */
	public void setSDOgids(sdoGIDList theGIDs) {
		// A list set here is returned by GetAllObjects() only if SDOdata is non-null as well;
		// otherwise it is rebuilt.
		SDOgids = theGIDs;
	}
	public sdoGIDList getSDOgids() {
		return SDOgids;
	}



	/* Execute a query and store the resulting geoms in a list */
	private sdoGeometryList ExecuteQuery(String sql, boolean fetchvertices, 
                   boolean addtocache) {
		// Rows must arrive ordered by gid then element sequence, read by position: column 1 gid, 2
		// element, 3 type, 5 onward x/y pairs. A change of gid or element starts a new geometry,
		// and following rows append vertices to it. With addtocache the list replaces SDOdata;
		// otherwise a fresh list is returned. Null comes back on no rows, an unsupported type or
		// any exception.
		sdoGeometryList qresult = null;
		Statement stmt = null;
		ResultSet rs = null;
                sdoGeometry qgeom;
                sdoPolygon poly = null;  // pointer
                sdoLine line = null;
		int numrows, numcols, colindex, numgids;
		long curgid;
                int curelem;
                short currtype;
		int rowgid, rowelem;
		double x, y;

                // Without a connection or table name there is nothing to query, so callers get
                // null just as for an empty result.
                if (SDOconn == null || SDOtablename == null)
			return null;
	
		try {
			stmt = SDOconn.createStatement();
			if (SDOtext != null)
				SDOtext.appendText("Executing query ... ");
			// The execute step and the fetch loop are timed separately; this pair covers only
			// executeQuery.
			before = new Date();
			rs = stmt.executeQuery(sql);
			after = new Date();
			// Millisecond difference converted to seconds, e.g. 1250 ms gives 1.25.
			elapsed = (after.getTime()-before.getTime())/1000.0;
			if (SDOtext != null)
				SDOtext.appendText(" "+elapsed+" sec.  ");
			if (SDOtext != null)
				SDOtext.appendText("Fetching records ... ");
			// The column count bounds the vertex loop, so wider tables yield more pairs per row.
			numcols = rs.getMetaData().getColumnCount();
			numrows = 0;
			numgids = 0;
			// Both trackers start at -1, so the first row opens a geometry unless its gid and
			// element are both -1.
			curgid = -1;
                        curelem = -1;
			// In cache mode the previous cache is dropped here, before any row is read, and stays
			// null if the query later fails.
			if (!addtocache)
				qresult = new sdoGeometryList();
			else
				SDOdata = new sdoGeometryList();
			before = new Date();
			while (rs.next()) {
				numrows++;
				rowgid = rs.getInt(1);
				rowelem = rs.getShort(2);
				currtype = rs.getShort(3);
				// Example: rows with (gid, element) (7,0), (7,0), (7,1), (8,0) produce three
				// geometries and count two gids.
				if (curgid != rowgid || curelem != rowelem) {
				 // numgids counts only gid changes; a new element under the same gid adds a
				 // geometry but not a gid.
				 if (curgid != rowgid)
				    numgids++;
				 curgid = rowgid;
                                 curelem = rowelem;
				 switch (currtype) {
				  // A point takes its coordinates from columns 5 and 6 of its first row; later
				  // rows of the same point add nothing.
				  case 1:  // Point
					qgeom = new sdoPoint();
					x = rs.getDouble(5);
					y = rs.getDouble(6);
                                        ((sdoPoint)qgeom).Define(x,y);
					break;
				  case 2:  // Line
					qgeom = new sdoLine();
					// The typed reference outlives this row, so rows that continue the same
					// element can append vertices to it.
					line = (sdoLine)qgeom;  // pointer
					break;
				  case 3:  // Polygon
					qgeom = new sdoPolygon();
					poly = (sdoPolygon)qgeom;  // pointer
					break;
				 // Any type code other than 1, 2 or 3 aborts the whole query, discarding what was
				 // collected and closing the statement.
				 default:  // Other (unsupported)
					qgeom = null;
					if (!addtocache)
						qresult = null;
					else
						SDOdata = null;
					rs.close(); stmt.close();
					return null;
				 }
                                 // The gid is stored as read; the element number is narrowed to
                                 // short.
                                 qgeom.SetId(rowgid);
                                 qgeom.SetSequence((short)rowelem);
				 if (!addtocache)
					qresult.Add(qgeom);
				 else
       				        SDOdata.Add(qgeom);
				}
				// Vertices are read for lines and polygons only, including on the row that created
				// the geometry.
				if (fetchvertices && (currtype == 2 || currtype == 3)) {
				 // Pairs start at column 5 and step by two while colindex is below the count, so
				 // 10 columns give (5,6), (7,8), (9,10); column 4 is never read.
				 for (colindex=5; colindex<numcols; colindex+=2) {
				  x = rs.getDouble(colindex);
				  // A null x ends the row, which lets rows carry fewer pairs than the table has
				  // columns.
				  if (rs.wasNull())
					break;  // no more points
				   y = rs.getDouble((colindex + 1));
                                   // The first pair of a row is added only while the geometry is
                                   // still empty. Example: row one (0,0),(1,0) and row two
                                   // (1,0),(2,0) give the points (0,0),(1,0),(2,0).
                                   if (colindex == 5) {  // First point
					 if (currtype == 3) {  // Polygon
					  if (poly.Size() == 0)
					   poly.AddPoint(x,y);
				     } else
					  if (line.Size() == 0)
					   line.AddPoint(x,y);
				   } else {
				     // Pairs after the first are always appended, whatever the geometry already
				     // holds.
				     if (currtype == 3)  // Polygon
					 poly.AddPoint(x,y);
  				     else
					 line.AddPoint(x,y);
				   }
				 }
				}  // fetchvertices
			} // END While
			// This pair of timestamps covers the fetch and conversion loop.
			after = new Date();
			elapsed = (after.getTime()-before.getTime())/1000.0;
			if (SDOtext != null)
				SDOtext.appendText(" "+elapsed+" sec.\n");
			rs.close();
			stmt.close();
		} catch (Exception e) {
			// Any failure, SQL or otherwise, is reported by its message text; the partial result
			// or cache is discarded.
			if (SDOerror != null)
				SDOerror.appendText(e.getMessage()+"\n");
			if (!addtocache)
				qresult = null;
			else
				SDOdata = null;
			// Close failures are reported but not rethrown, and the method still returns null.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				} catch (SQLException e2) {
				if (SDOerror != null)
					SDOerror.appendText("Couldn't close SQL statement!\n");
			}
			return null;
		}

                if (SDOtext != null)
			SDOtext.appendText("Processed:  "+numgids+" GIDs in  "+
					   numrows+" rows\n");
                // An empty result set gives null rather than an empty list, and in cache mode it
                // leaves the cache null.
                if (numrows == 0) {
			if (!addtocache)
				qresult = null;
                        else
				SDOdata = null;
                        return qresult;  // null
                }
		if (!addtocache)
			return qresult;
                else
                        return SDOdata;
	}



	/* Get all the pointer objects */
        public sdoGIDList GetAllObjects() {
                sdoGIDList result;
		sdoGID newgid = null;
		sdoGeometryList qresult;
		sdoGeometry currobj;
		long curgid, objgid;
		String sql;

                // The stored grouping is reused only when both the cache and the grouping exist.
                // Otherwise the whole table is loaded with vertices into the cache (if not already
                // cached) and regrouped.
                if (SDOdata != null && SDOgids != null) {
                        result = SDOgids;  // WARNING: the returned list is not
                                           // a copy of the list in memory!
                } else {
                 if (SDOdata == null) {
                 sql = new String("SELECT * FROM "+SDOtablename+
                                  "_sdogeom ORDER BY sdo_gid, sdo_eseq");
                 // Cache mode makes the returned list the same object as SDOdata, so later calls
                 // can reuse it.
                 qresult = ExecuteQuery(sql, true, true);
                 } else
                 qresult = SDOdata;
                 if (qresult != null) {
                        SDOgids = new sdoGIDList();
                        curgid = (long)0;
                        currobj = qresult.First();
                        // Consecutive geometries with the same gid share one group, relying on the
                        // order by gid; gids 4, 4, 9 give groups of two and one.
                        while (currobj != null) {
                                objgid = currobj.GetId();
                                if (curgid != objgid) {
                                        curgid = currobj.GetId();
                                        newgid = new sdoGID();
                                        SDOgids.Add(newgid);
                                }
                                // Each geometry joins the group opened most recently, which is why
                                // the input must stay sorted by gid.
                                newgid.Add(currobj);
                                currobj = qresult.Next();
                        }
                        result = SDOgids;
                 } else
                        result = null;
                }
		return result;
	}



	/* Returns all available pointer objects */
	public sdoGeometryList GetAllObjects(boolean fetchvertices) {
		sdoGeometryList qresult = null;
		String sql;

		if (SDOconn == null || SDOtablename == null)
			return null;

                // A cached list is returned whatever fetchvertices asks for; a database load here
                // does not fill the cache.
                if (SDOdata != null) {
                        qresult = SDOdata;  // WARNING!! No copy is made!
                } else {
                 sql = new String("SELECT * FROM "+SDOtablename+
                                  "_sdogeom ORDER BY sdo_gid, sdo_eseq");
                 qresult = ExecuteQuery(sql,fetchvertices,false);
                }
		return qresult;
	}



	/* Returns a sdoGeometryList containing a single feature */
	public sdoGeometryList GetObject(long gid) {
                sdoGeometryList result, qresult;
                sdoGeometry currgeom;
                String sql;

                if (SDOconn == null || SDOtablename == null)
                        return null;

                // Always return vertices (true)
                // Don't add to cache (false)
                if (SDOdata != null) {
                        result = new sdoGeometryList();
                        currgeom = SDOdata.First();
                        while (currgeom != null) {
                                if (currgeom.GetId() == gid)
                                        result.Add(currgeom);
                                currgeom = SDOdata.Next();
                        }
                } else {
                // The gid goes into the SQL as a numeric literal, with elements ordered so
                // ExecuteQuery can append vertices in sequence.
                sql = new String("SELECT * FROM "+SDOtablename+"_sdogeom "+
                                 "WHERE sdo_gid = "+gid+" ORDER BY sdo_eseq");
                result = ExecuteQuery(sql,true,false);
                }
                return result;
	}



	/* Return a list of features that satisfy a spatial relation */
	public sdoGeometryList GetObjects(String tablename2, long gid, 
                                          String relation) {
		sdoGeometryList qresult = null;
		String query, subquery;

		if (SDOconn == null || SDOtablename == null)
			return null;
		// tablename2 is inserted into the SQL as is, so it must consist only of letters, digits,
		// '_', '$', '#' and '.'; anything else returns null.
		if (!isIdentifier(tablename2))
			return null;

                // Hybrid candidates share a groupcode, and one index entry's code lies inside the
                // other's code to maxcode range; non-hybrid candidates need equal sdo_code. Either
                // way sdo_geom.relate then keeps only gids whose result is not 'FALSE'.
                if (hybridSchema) {
                 subquery = new String("(SELECT sdo_gid gid1 "+
                 "FROM (SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+
                 "_sdoindex a, "+tablename2+"_sdoindex b "+
                 "WHERE b.sdo_gid = "+gid+" AND "+
                 "a.sdo_groupcode = b.sdo_groupcode AND "+
                 "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
                 "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) "+
                 "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid, "+
                 "'"+escapeLiteral(relation)+"','"+tablename2+"',"+gid+") <> 'FALSE') ");
                } else {
                 subquery = new String("(SELECT sdo_gid gid1 FROM "+
                 "(SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+"_sdoindex a, "+
                 tablename2+"_sdoindex b WHERE b.sdo_gid = "+gid+" AND "+
                 "a.sdo_code = b.sdo_code) WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid, "+
                 "'"+escapeLiteral(relation)+"','"+tablename2+"',"+gid+") <> 'FALSE') ");
                }

		// Geometry rows are joined to the qualifying gids and ordered by gid and element, as
		// ExecuteQuery requires.
		query = new String("SELECT * FROM "+SDOtablename+"_sdogeom, "+
			subquery+"WHERE sdo_gid = gid1 ORDER BY sdo_gid, sdo_eseq");
	
		if (SDOtext != null)
			SDOtext.appendText("Query is: <"+query+">\n");
		qresult = ExecuteQuery(query,true,false);

                // The ratio compares the layer's counts for stages 1 and 2; e.g. 40 and 10 give
                // 0.25.
                if (showSelInfo) {
                 long selGIDs1, selGIDs2;
                 float selectivity;

                 selGIDs1 = parentLayer.SelectedGIDs(tablename2, gid,relation,1);
                 selGIDs2 = parentLayer.SelectedGIDs(tablename2, gid,relation,2);
                 selectivity = (float)selGIDs2/selGIDs1;
                 if (SDOtext != null)
                 SDOtext.appendText("Selectivity info: (Primary: "+selGIDs1+
                 " GIDs, Secondary: "+selGIDs2+" GIDs);  Primary selectivity "+
                 "= "+selectivity+"\n");
		}
		return qresult;
	}




	/* Return all qualifying features in the selected rectangle */
	public sdoGeometryList GetObjects(double minX, double minY, double maxX, 
                                          double maxY, int filterType, boolean fetchvertices) {
		sdoGeometryList result, qresult;
		sdoGeometry currgeom;
		CallableStatement mdcstmt = null;
                Box qbox, layerbox;
		int grpcode;
		String query, sql, subquery;

		if (SDOconn == null || SDOtablename == null)
			return null;

		/* Check whether the selected box intersects the layer */
		qbox = new Box();
		// The query box is compared with the layer's dimension bounds, dimension 1 as x and
		// dimension 2 as y.
		qbox.Define(minX,minY,maxX,maxY);
                layerbox = new Box();
		layerbox.Define(parentLayer.DimensionLowerBound(1),
                                parentLayer.DimensionLowerBound(2),
                                parentLayer.DimensionUpperBound(1),
                                parentLayer.DimensionUpperBound(2));
		// A box outside the layer returns null without any database work.
		if (!qbox.Intersects(layerbox)) {
			qresult = null;
			layerbox = null;
			return qresult;
		}

                // From the cache filterType and fetchvertices are ignored. Points need to lie in
                // the box, and lines and polygons need only their bounding box to intersect it;
                // other type codes are skipped.
                if (SDOdata != null) {
                  // A box covering the whole layer returns the cache object itself instead of a
                  // filtered list.
                  if (qbox.Contains(layerbox)) {  // WARNING: result is not
                        result = SDOdata;         // a copy of data cache!!!
                  } else {
                  result = new sdoGeometryList();
                  currgeom = SDOdata.First();
                  while (currgeom != null) {
                        switch (currgeom.GetType()) {
                           case 1:  // sdoPoint
                                if (qbox.Contains(((sdoPoint)currgeom).
                                    GetPoint()))
                                    result.Add(currgeom);
                                break;
                           case 2:  // sdoLine
                                if (qbox.Intersects(((sdoLine)currgeom)
                                    .BoundingBox()))
                                    result.Add(currgeom);
                                break;
                           case 3:  // sdoPolygon
                                if (qbox.Intersects(((sdoPolygon)currgeom).
                                    BoundingBox()))
                                    result.Add(currgeom);
                                break;
                        }
                        currgeom = SDOdata.Next();
	          }
                  }
                  return result;
                }

		/* If the selected window contains the whole layer, return */
		/* all objects without building a query window             */
		if (qbox.Contains(layerbox)) {
			if (SDOtext != null)
				SDOtext.appendText("Input box contains the whole data.\n");
			qresult = GetAllObjects(fetchvertices);
			qbox = null;
			layerbox = null;
			return qresult;
		}
		qbox = null;
		layerbox = null;

		// filterType is checked only after the cache and whole-layer shortcuts, so an invalid
		// value can still succeed through them.
		if (filterType < 0 || filterType > 2)
			return null;

		try {
		 if (SDOtext != null)
		 	SDOtext.appendText("Building query window ... ");
                 before = new Date();
                 if (hybridSchema) {
		  // Procedure arguments: 1 schema, 2 window table name, 3 a fixed 3, 4 level, 5 to 14 five
		  // vertices tracing the rectangle clockwise and closing on (minX,minY), and 15 the output
		  // gid of the stored window.
		  mdcstmt = SDOconn.prepareCall("{call "+"mdsys."+
		   "build_window(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                 } else {
		  mdcstmt = SDOconn.prepareCall("{call "+"mdsys."+
		   "build_window_fixed(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                 }
		 mdcstmt.setString(1,"mdsys");
                 mdcstmt.setString(2,"SDOWJAVA");
		 mdcstmt.setInt(3,3);
                 // Hybrid passes SQL NULL for the level; the fixed variant needs SDOinfo set.
                 if (hybridSchema)
                  mdcstmt.setNull(4, Types.INTEGER);  // use default value
                 else
		  mdcstmt.setInt(4,SDOinfo.GetLevel());
		 mdcstmt.setDouble(5,minX);  // envelope clockwise
		 mdcstmt.setDouble(6,minY);
		 mdcstmt.setDouble(7,minX);
		 mdcstmt.setDouble(8,maxY);
		 mdcstmt.setDouble(9,maxX);
		 mdcstmt.setDouble(10,maxY);
		 mdcstmt.setDouble(11,maxX);
		 mdcstmt.setDouble(12,minY);
		 mdcstmt.setDouble(13,minX);
		 mdcstmt.setDouble(14,minY);
		 mdcstmt.registerOutParameter(15, Types.INTEGER);
		 mdcstmt.executeQuery();
		 // The returned value is used below as the window's sdo_gid in mdsys.SDOWJAVA_sdoindex.
		 grpcode = mdcstmt.getInt(15);
		 mdcstmt.close();
		 after = new Date();
		 elapsed = (after.getTime()-before.getTime())/1000.0;
		 if (SDOtext != null)
			SDOtext.appendText(" "+elapsed+" sec.\n");
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			try { if (mdcstmt != null) mdcstmt.close(); } catch (SQLException e2) {}
        		return null;
		}

		// Filter 0 in hybrid mode matches on groupcode alone; in non-hybrid mode it builds the
		// same equal-code join as filter 1.
		if (filterType == 0) {
                  if (hybridSchema) {
		   subquery = new String ("(SELECT DISTINCT a.sdo_gid AS gid1 "+
                   "FROM "+SDOtablename+"_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                   "WHERE b.sdo_gid = "+grpcode+" AND "+
		   "a.sdo_groupcode = b.sdo_groupcode) ");
		  } else {
		   subquery = new String ("(SELECT DISTINCT a.sdo_gid AS gid1 "+
                   "FROM "+SDOtablename+"_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                   "WHERE b.sdo_gid = "+grpcode+" AND "+
		   "a.sdo_code = b.sdo_code) ");
                  }
		} else if (filterType == 1) {
                  // Filter 1 adds the code-range overlap to the groupcode match, narrowing the
                  // candidate set.
                  if (hybridSchema) {
		   subquery = new String ("(SELECT DISTINCT a.sdo_gid AS gid1 "+
                   "FROM "+SDOtablename+"_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                   "WHERE b.sdo_gid = "+grpcode+" AND "+
		   "a.sdo_groupcode = b.sdo_groupcode AND "+
		   "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
		   "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) ");
		  } else {
		   subquery = new String ("(SELECT DISTINCT a.sdo_gid AS gid1 "+
                   "FROM "+SDOtablename+"_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                   "WHERE b.sdo_gid = "+grpcode+" AND "+
		   "a.sdo_code = b.sdo_code) ");
                  }
		} else {  /* filterType == 2 */
                  // Filter 2 runs the filter 1 candidates through sdo_geom.relate with ANYINTERACT
                  // against the stored window.
                  if (hybridSchema) {
		   subquery = new String("(SELECT sdo_gid AS gid1 "+
		   "FROM (SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+
                   "_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                   "WHERE b.sdo_gid = "+grpcode+" AND "+
                   "a.sdo_groupcode = b.sdo_groupcode AND "+
                   "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
                   "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) "+
                   "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid,"+
		   "'ANYINTERACT','mdsys.SDOWJAVA',"+grpcode+") <> 'FALSE') ");
		  } else {
		   subquery = new String("(SELECT sdo_gid AS gid1 "+
		   "FROM (SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+
                   "_sdoindex a, mdsys.SDOWJAVA_sdoindex b WHERE b.sdo_gid = "+grpcode+" AND "+
		   "a.sdo_code = b.sdo_code) WHERE sdo_geom.relate('"+SDOtablename+"'"+
		   ",sdo_gid,'ANYINTERACT','mdsys.SDOWJAVA',"+grpcode+") <> 'FALSE') ");
                  }
		}
		query = new String("SELECT * FROM "+SDOtablename+"_sdogeom, "+
			subquery+"WHERE sdo_gid = gid1");
		// Without vertices only rows with sdo_seq 0 are fetched and no ORDER BY is added; with
		// vertices rows are ordered for ExecuteQuery.
		if (!fetchvertices)
			sql = query+" AND sdo_seq = 0";
		else
			sql = query+" ORDER BY sdo_gid, sdo_eseq";
	
		if (SDOtext != null)
			SDOtext.appendText("Query is: <"+sql+">\n");
		qresult = ExecuteQuery(sql,fetchvertices,false);
                if (showSelInfo) {
                 long selGIDs1, selGIDs2;
                 float selectivity;

                 // Selectivity output exists only for filters 1 and 2; filter 0 prints nothing.
                 if (filterType == 1) {  // Only for filter (grpcode)
                 selGIDs1 = parentLayer.SelectedGIDs("mdsys.SDOWJAVA",
                            grpcode,"ANYINTERACT",0);
                 selGIDs2 = parentLayer.SelectedGIDs("mdsys.SDOWJAVA",
                            grpcode,"ANYINTERACT",1);
                 selectivity = (float)selGIDs2/selGIDs1;
                 if (SDOtext != null)
                 SDOtext.appendText("Selectivity info: (Groupcode: "+selGIDs1+
                 " GIDs, Primary: "+selGIDs2+" GIDs);  Groupcode selectivity "+
                 "= "+selectivity+"\n");
                 }
                 else if (filterType == 2) {  // Filter and secondary
                 selGIDs1 = parentLayer.SelectedGIDs("mdsys.SDOWJAVA",
                            grpcode,"ANYINTERACT",1);
                 selGIDs2 = parentLayer.SelectedGIDs("mdsys.SDOWJAVA",
                            grpcode,"ANYINTERACT",2);
                 selectivity = (float)selGIDs2/selGIDs1;
                 if (SDOtext != null)
                 SDOtext.appendText("Selectivity info: (Primary: "+selGIDs1+
                 " GIDs, Secondary: "+selGIDs2+" GIDs);  Primary selectivity "+
                 "= "+selectivity+"\n");
                 }
                }
		return qresult;
	}




	/* Return all qualifying features in the selected polygonal window */
        public sdoGeometryList GetObjects(WPointList wpoints, int filterType, 
                                          boolean fetchvertices) {
		sdoGeometryList qresult;
		CallableStatement mdcstmt = null;
		int grpcode, count;
		WPoint wpnt;
		String query, sql, subquery;

		if (SDOconn == null || SDOtablename == null)
			return null;

		// The window must have between 1 and 125 points, and only filters 1 and 2 are accepted
		// here.
		if (wpoints.Size() < 1 || wpoints.Size() > 125)
			return null;
		if (filterType < 1 || filterType > 2)
			return null;

		wpnt = wpoints.First();
		WPoint wpnt2 = wpoints.GetItem(wpoints.Size()-1);
		// The first and last points must be equal, so a triangle needs four points.
		if (wpnt.GetX() != wpnt2.GetX() || wpnt.GetY() != wpnt2.GetY())
			return null;  // MUST be closed!

		try {
		 if (SDOtext != null)
		 	SDOtext.appendText("Building query window ... ");
                 before = new Date();
                 if (hybridSchema) {
		  // The call gets five fixed placeholders plus two per point; five points give 15 in all.
		  sql = "{call mdsys.build_genericwindow(?,?,?,?,?";
                 } else {
		  sql = "{call mdsys.build_genericwindow_fixed(?,?,?,?,?";
                 }
		 for (count=0; count<wpoints.Size(); count++)
			sql = sql+",?,?";
		 sql = sql+")}";
		 mdcstmt = SDOconn.prepareCall(sql);
		 mdcstmt.setString(1,"mdsys");
                 mdcstmt.setString(2,"SDOWJAVA");
		 mdcstmt.setInt(3,3);
                 if (hybridSchema) {
                   mdcstmt.setNull(4,Types.INTEGER);  // use default value
                 } else {
		   mdcstmt.setInt(4,SDOinfo.GetLevel());
		 }
		 // Unlike the rectangle procedure, the output gid here is argument 5 and the coordinates
		 // follow from 6 onward.
		 mdcstmt.registerOutParameter(5,Types.INTEGER);
		 count = 6;
		 wpnt = wpoints.First();
		 while (wpnt != null) {
			// Coordinates are bound in list order as x then y, so point n lands at arguments 4+2n
			// and 5+2n.
			mdcstmt.setDouble(count,wpnt.GetX());
			count++;
			mdcstmt.setDouble(count,wpnt.GetY());
			count++;
			wpnt = wpoints.Next();
		 }
		 mdcstmt.executeQuery();
		 grpcode = mdcstmt.getInt(5);
		 mdcstmt.close();
		 after = new Date();
		 elapsed = (after.getTime()-before.getTime())/1000.0;
		 if (SDOtext != null)
			SDOtext.appendText(" "+elapsed+" sec.\n");
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			try { if (mdcstmt != null) mdcstmt.close(); } catch (SQLException e2) {}
        		return null;
		}

		// The subqueries match the rectangle query's filters 1 and 2 against the stored window.
		if (filterType == 1) {
                  if (hybridSchema) {
		   subquery = new String ("(SELECT DISTINCT a.sdo_gid AS gid1 "+
                   "FROM "+SDOtablename+"_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                   "WHERE b.sdo_gid = "+grpcode+" AND "+
		   "a.sdo_groupcode = b.sdo_groupcode AND "+
		   "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
		   "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) ");
		  } else {
		   subquery = new String ("(SELECT DISTINCT a.sdo_gid AS gid1 "+
                   "FROM "+SDOtablename+"_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                   "WHERE b.sdo_gid = "+grpcode+" AND "+
		   "a.sdo_code = b.sdo_code) ");
                  }
		} else {  /* filterType == 2 */
                  if (hybridSchema) {
		   subquery = new String("(SELECT sdo_gid AS gid1 "+
		   "FROM (SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+
		   "_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                   "WHERE b.sdo_gid = "+grpcode+" AND "+
                   "a.sdo_groupcode = b.sdo_groupcode AND "+
                   "(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "+
                   "b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) "+
                   "WHERE sdo_geom.relate('"+SDOtablename+"',sdo_gid,"+
		   "'ANYINTERACT','mdsys.SDOWJAVA',"+grpcode+") <> 'FALSE') ");
		  } else {
		   subquery = new String("(SELECT sdo_gid AS gid1 "+
		   "FROM (SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+
		   "_sdoindex a, mdsys.SDOWJAVA_sdoindex b WHERE b.sdo_gid = "+grpcode+" AND "+
		   "a.sdo_code = b.sdo_code) WHERE sdo_geom.relate('"+SDOtablename+"'"+
		   ",sdo_gid,'ANYINTERACT','mdsys.SDOWJAVA',"+grpcode+") <> 'FALSE') ");
                  }
		}
		query = new String("SELECT * FROM "+SDOtablename+"_sdogeom, "+
			subquery+"WHERE sdo_gid = gid1");
		// As in the rectangle query, leaving out vertices limits rows to sdo_seq 0 with no
		// ordering.
		if (!fetchvertices)
			sql = query+" AND sdo_seq = 0";
		else
			sql = query+" ORDER BY sdo_gid, sdo_eseq";
	
		if (SDOtext != null)
			SDOtext.appendText("Query is: <"+sql+">\n");
		qresult = ExecuteQuery(sql,fetchvertices,false);
                if (showSelInfo) {
                 long selGIDs1, selGIDs2;
                 float selectivity;

                 if (filterType == 1) {  // Only for filter (grpcode)
                 selGIDs1 = parentLayer.SelectedGIDs("mdsys.SDOWJAVA",
                            grpcode,"ANYINTERACT",0);
                 selGIDs2 = parentLayer.SelectedGIDs("mdsys.SDOWJAVA",
                            grpcode,"ANYINTERACT",1);
                 selectivity = (float)selGIDs2/selGIDs1;
                 if (SDOtext != null)
                 SDOtext.appendText("Selectivity info: (Groupcode: "+selGIDs1+
                 " GIDs, Primary: "+selGIDs2+" GIDs);  Groupcode selectivity "+
                 "= "+selectivity+"\n");
                 }
                 else if (filterType == 2) {  // Filter and secondary
                 selGIDs1 = parentLayer.SelectedGIDs("mdsys.SDOWJAVA",
                            grpcode,"ANYINTERACT",1);
                 selGIDs2 = parentLayer.SelectedGIDs("mdsys.SDOWJAVA",
                            grpcode,"ANYINTERACT",2);
                 selectivity = (float)selGIDs2/selGIDs1;
                 if (SDOtext != null)
                 SDOtext.appendText("Selectivity info: (Primary: "+selGIDs1+
                 " GIDs, Secondary: "+selGIDs2+" GIDs);  Primary selectivity "+
                 "= "+selectivity+"\n");
                 }
                }
		return qresult;
	}



	/* Point query (always returns null) */
    	public sdoGeometryList GetObjects(WPoint wpoint, double maxDist) {
		return null;
	}



	/* Double single quotes for use inside an SQL string literal */
	private static String escapeLiteral(String s) {
		// Doubling quotes keeps the text inside the quoted SQL literal, e.g. a'b becomes a''b;
		// null stays null.
		return s == null ? null : s.replace("'", "''");
	}



	/* Whether a (possibly schema-qualified) table name is a plain identifier */
	private static boolean isIdentifier(String name) {
		// A dot is allowed so schema-qualified names such as mdsys.SDOWJAVA pass, while a space or
		// quote fails.
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' &&
			    c != '#' && c != '.')
				return false;
		}
		return true;
	}



	/* Query for tiles that overlap or are included in a certain */
	/* selection area                                            */
	public BoxList GetTiles(double minX, double minY, double maxX, double maxY, String tiletype) {
		BoxList result;
		Statement stmt = null;
		ResultSet rs = null;
                Box qbox, layerbox;
		String query, subquery, sql;
		CallableStatement mdcstmt = null;
		int grpcode;
		double xmin, ymin, xmax, ymax;

		result = null;

		if (SDOconn == null || SDOtablename == null)
			return null;
                // Without a spatial index there are no tiles to read, so null is returned at once.
                if (!parentLayer.HasIndex())
                        return null;

		/* Check whether the selected box intersects the layer */
                qbox = new Box(minX,minY,maxX,maxY);
		// Here the layer box comes from Extent, not from the dimension bounds used by the object
		// queries, and a null extent returns null.
		layerbox = parentLayer.Extent();
		if (layerbox == null)
			return null;
		if (!qbox.Intersects(layerbox)) {
			layerbox = null;
                        return null;
                }
                // By default every tile in the index table is read; a box smaller than the layer
                // joins in only gids matching the stored window.
                query = new String(SDOtablename+"_sdoindex");
		if (!qbox.Contains(layerbox)) {
		 try {
		     if (SDOtext != null)
		 	SDOtext.appendText("Building query window ... ");
                     if (hybridSchema) {
			mdcstmt = SDOconn.prepareCall("{call "+"mdsys."+
			   "build_window(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                     } else {
			mdcstmt = SDOconn.prepareCall("{call "+"mdsys."+
			   "build_window_fixed(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                     }
		     mdcstmt.setString(1,"mdsys");
                     mdcstmt.setString(2,"SDOWJAVA");
		     mdcstmt.setInt(3,3);
                     if (hybridSchema)
                      mdcstmt.setNull(4, Types.INTEGER);  // use default value
                     else
		      mdcstmt.setInt(4,SDOinfo.GetLevel());
		     mdcstmt.setDouble(5,minX);  // envelope clockwise
		     mdcstmt.setDouble(6,minY);
		     mdcstmt.setDouble(7,minX);
		     mdcstmt.setDouble(8,maxY);
		     mdcstmt.setDouble(9,maxX);
		     mdcstmt.setDouble(10,maxY);
		     mdcstmt.setDouble(11,maxX);
		     mdcstmt.setDouble(12,minY);
		     mdcstmt.setDouble(13,minX);
		     mdcstmt.setDouble(14,minY);
		     mdcstmt.registerOutParameter(15, Types.INTEGER);
		     mdcstmt.executeQuery();
		     grpcode = mdcstmt.getInt(15);
		     mdcstmt.close();
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			try { if (mdcstmt != null) mdcstmt.close(); } catch (SQLException e2) {}
        		return null;
		}
                // The window join matches on groupcode (hybrid) or equal code, like filter 0 of
                // the rectangle query.
                if (hybridSchema) {
		 subquery = new String ("(SELECT DISTINCT a.sdo_gid AS gid1 "+
                 "FROM "+SDOtablename+"_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                 "WHERE b.sdo_gid = "+grpcode+" AND "+
		 "a.sdo_groupcode = b.sdo_groupcode) ");
                } else {
		 subquery = new String ("(SELECT DISTINCT a.sdo_gid AS gid1 "+
                 "FROM "+SDOtablename+"_sdoindex a, mdsys.SDOWJAVA_sdoindex b "+
                 "WHERE b.sdo_gid = "+grpcode+" AND "+
		 "a.sdo_code = b.sdo_code) ");
                }
		query += ", "+subquery+"WHERE sdo_gid = gid1";
		}

		// The dimension bounds are written into the SQL as numeric literals for each hhcellbndry
		// call.
		double xlow = parentLayer.DimensionLowerBound(1);
		double xupp = parentLayer.DimensionUpperBound(1);
		double ylow = parentLayer.DimensionLowerBound(2);
		double yupp = parentLayer.DimensionUpperBound(2);
                // "All" reads distinct tiles (sdo_code joined with sdo_meta in hybrid mode, the
                // sdo_tile column otherwise); "Group" works only in hybrid mode; any other type
                // returns null.
                if (tiletype.equals("All")) {
                 if (hybridSchema) {
                  sql = new String("SELECT hhcellbndry(sdo_tile, 1, "+xlow+
                  ", "+xupp+", hhlength(sdo_tile), 'MIN') AS min_x, "+
                  "hhcellbndry(sdo_tile, 1, "+xlow+", "+xupp+", "+
                  "hhlength(sdo_tile), 'MAX') AS max_x, "+
                  "hhcellbndry(sdo_tile, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_tile), 'MIN') AS min_y, "+
                  "hhcellbndry(sdo_tile, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_tile), 'MAX') AS max_y "+
                  "FROM (SELECT DISTINCT (sdo_code || sdo_meta) AS sdo_tile "+
                  "FROM "+query+")");
                 } else {
                  sql = new String("SELECT hhcellbndry(sdo_tile, 1, "+xlow+
                  ", "+xupp+", hhlength(sdo_tile), 'MIN') AS min_x, "+
                  "hhcellbndry(sdo_tile, 1, "+xlow+", "+xupp+", "+
                  "hhlength(sdo_tile), 'MAX') AS max_x, "+
                  "hhcellbndry(sdo_tile, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_tile), 'MIN') AS min_y, "+
                  "hhcellbndry(sdo_tile, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_tile), 'MAX') AS max_y "+
                  "FROM (SELECT DISTINCT sdo_tile "+
                  "FROM "+query+")");
                 }
                } else if (tiletype.equals("Group")) {
                  if (!hybridSchema)
                    return null;
                  sql = new String("SELECT hhcellbndry(sdo_groupcode, 1, "+
                  xlow+", "+xupp+", hhlength(sdo_groupcode), 'MIN') AS min_x, "+
                  "hhcellbndry(sdo_groupcode, 1, "+xlow+", "+xupp+", "+
                  "hhlength(sdo_groupcode), 'MAX') AS max_x, "+
                  "hhcellbndry(sdo_groupcode, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_groupcode), 'MIN') AS min_y, "+
                  "hhcellbndry(sdo_groupcode, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_groupcode), 'MAX') AS max_y "+
                  "FROM (SELECT DISTINCT sdo_groupcode "+
                  "FROM "+query+")");
                } else
                 return null;  // Unknown tile type

		if (SDOtext != null)
			SDOtext.appendText(sql+"\n");
		try {
			stmt = SDOconn.createStatement();
			rs = stmt.executeQuery(sql);
			// The columns come back as min_x, max_x, min_y, max_y and are reordered for Define's
			// xmin, ymin, xmax, ymax.
			while (rs.next()) {
				xmin = rs.getDouble(1);
				xmax = rs.getDouble(2);
				ymin = rs.getDouble(3);
				ymax = rs.getDouble(4);
				// The list is created on the first row, so a query with no rows returns null
				// rather than an empty list.
				if (result == null)
					result = new BoxList();
				Box newb = new Box();
				newb.Define(xmin,ymin,xmax,ymax);
				result.Add(newb);
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			result = null;
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				} catch (SQLException e2) {
				if (SDOerror != null)
                                        SDOerror.appendText("Couldn't close SQL statement!\n");
			}
			return null;
		}
		return result;
	}



	/* Query for the tiles of a single feature */
	public BoxList GetTiles(long gid, String tiletype) {
		BoxList result;
		Statement stmt = null;
		ResultSet rs = null;
		String query, sql;
		double xmin, ymin, xmax, ymax;

		result = null;

		if (SDOconn == null || SDOtablename == null)
			return null;
                if (!parentLayer.HasIndex())
                        return null;

                query = new String(SDOtablename+"_sdoindex");

		double xlow = parentLayer.DimensionLowerBound(1);
		double xupp = parentLayer.DimensionUpperBound(1);
		double ylow = parentLayer.DimensionLowerBound(2);
		double yupp = parentLayer.DimensionUpperBound(2);
                if (tiletype.equals("All")) {
                 if (hybridSchema) {
                  // Unlike the area query, there is no DISTINCT, so repeated tile values for the
                  // gid produce repeated boxes.
                  sql = new String("SELECT hhcellbndry(sdo_code || sdo_meta, "+
                  "1, "+xlow+", "+xupp+", hhlength(sdo_code || sdo_meta),"+
                  " 'MIN') AS min_x, hhcellbndry(sdo_code || sdo_meta, 1, "+
                  xlow+", "+xupp+", hhlength(sdo_code || sdo_meta), 'MAX') "+
                  "AS max_x, hhcellbndry(sdo_code || sdo_meta, 2, "+ylow+", "+
                  yupp+", hhlength(sdo_code || sdo_meta), 'MIN') AS min_y, "+
                  "hhcellbndry(sdo_code || sdo_meta, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_code || sdo_meta), 'MAX') AS max_y "+
                  "FROM "+query+" WHERE sdo_gid = "+gid);
                 } else {
                  sql = new String("SELECT hhcellbndry(sdo_tile, 1, "+xlow+
                  ", "+xupp+", hhlength(sdo_tile), 'MIN') AS min_x, "+
                  "hhcellbndry(sdo_tile, 1, "+xlow+", "+xupp+", "+
                  "hhlength(sdo_tile), 'MAX') AS max_x, "+
                  "hhcellbndry(sdo_tile, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_tile), 'MIN') AS min_y, "+
                  "hhcellbndry(sdo_tile, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_tile), 'MAX') AS max_y "+
                  "FROM "+query+" WHERE sdo_gid = "+gid);
                 }
                } else if (tiletype.equals("Group")) {
                  if (!hybridSchema)
                    return null;
                  sql = new String("SELECT hhcellbndry(sdo_groupcode, 1, "+
                  xlow+", "+xupp+", hhlength(sdo_groupcode), 'MIN') AS min_x, "+
                  "hhcellbndry(sdo_groupcode, 1, "+xlow+", "+xupp+", "+
                  "hhlength(sdo_groupcode), 'MAX') AS max_x, "+
                  "hhcellbndry(sdo_groupcode, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_groupcode), 'MIN') AS min_y, "+
                  "hhcellbndry(sdo_groupcode, 2, "+ylow+", "+yupp+", "+
                  "hhlength(sdo_groupcode), 'MAX') AS max_y "+
                  "FROM "+query+" WHERE sdo_gid = "+gid);
                } else
                 return null;  // Unknown tile type

		if (SDOtext != null)
			SDOtext.appendText(sql+"\n");
		try {
			stmt = SDOconn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				xmin = rs.getDouble(1);
				xmax = rs.getDouble(2);
				ymin = rs.getDouble(3);
				ymax = rs.getDouble(4);
				if (result == null)
					result = new BoxList();
				Box newb = new Box();
				newb.Define(xmin,ymin,xmax,ymax);
				result.Add(newb);
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			result = null;
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				} catch (SQLException e2) {
				if (SDOerror != null)
                                        SDOerror.appendText("Couldn't close SQL statement!\n");
			}
			return null;
		}
		return result;
	}



	/* Return the type of topological relation between 2 objects */
        public String GetRelation(long gid1, long gid2) {
                String result;
                Statement stmt = null;
		ResultSet rs = null;

                if (SDOconn == null || SDOtablename == null)
                        return null;

		result = new String();
		try {
			stmt = SDOconn.createStatement();
			// Both gids come from the same table; with no row returned the result stays an empty
			// string instead of null.
			rs = stmt.executeQuery("SELECT sdo_geom.relate('"+
                        SDOtablename+"',"+gid1+",'DETERMINE',"+gid2+") FROM dual");
			if (rs.next())
				result = rs.getString(1);
			rs.close();
			stmt.close();
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			result = null;
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				} catch (SQLException e2) {
				if (SDOerror != null)
                                        SDOerror.appendText("Couldn't close SQL statement!\n");
			}
			return null;
		}
                return result;
	}



	/* Get the type of interaction between 2 objects */
	public String Interact(long gid1, long gid2) {
                String result;
                Statement stmt = null;
		ResultSet rs = null;

                if (SDOconn == null || SDOtablename == null) {
                        return null;
		}
		result = new String();
		try {
			stmt = SDOconn.createStatement();
			// Like GetRelation, this returns the first column of the first row, or an empty string
			// if there is none.
			rs = stmt.executeQuery("SELECT sdo_geom.interact('"+SDOtablename+"',"+gid1+","+gid2+") FROM dual");
			if (rs.next())
				result = rs.getString(1);
			rs.close();
			stmt.close();
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			result = null;
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				} catch (SQLException e2) {
				if (SDOerror != null)
                                        SDOerror.appendText("Couldn't close SQL statement!\n");
			}
			return null;
		}
                return result;
	}



	/* Get the type of interaction between 2 objects */
	public String Interact(long gid1, String relation, long gid2) {
                String result;
                PreparedStatement stmt = null;
		ResultSet rs = null;

                if (SDOconn == null || SDOtablename == null || relation == null) {
                        return null;
		}
		result = new String();
		try {
			// The relation text is bound as a parameter rather than concatenated; null was
			// rejected above.
			stmt = SDOconn.prepareStatement("SELECT sdo_geom.interact('"+
                        SDOtablename+"',"+gid1+",?,"+gid2+") FROM dual");
			stmt.setString(1, relation);
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getString(1);
			rs.close();
			stmt.close();
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			result = null;
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				} catch (SQLException e2) {
				if (SDOerror != null)
                                        SDOerror.appendText("Couldn't close SQL statement!\n");
			}
			return null;
		}
                return result;
	}



	/* Get the type of interaction between an object and a point, */
	/* line or closed polygon given by its vertices               */
	public String Interact(long gid, WPointList wpoints, short geomType) {
                String result;
                Statement stmt = null;
		ResultSet rs = null;
		String query;
		WPoint tmpwpnt;

                if (SDOconn == null || SDOtablename == null)
                        return null;
                // The same 1 to 125 point limit as the polygon window query applies.
                if (wpoints.Size() < 1 || wpoints.Size() > 125)
                        return null;
		// geomType 1 needs exactly one point, 2 at least two, and 3 a closed ring; other values
		// pass unchecked.
		if (geomType == 1 && wpoints.Size() > 1)
			return null;
		if (geomType == 2 && wpoints.Size() < 2)
			return null;
		if (geomType == 3) {
			tmpwpnt = wpoints.First();
			WPoint wpnt2 = wpoints.GetItem(wpoints.Size()-1);
			if (tmpwpnt.GetX() != wpnt2.GetX() || tmpwpnt.GetY() != wpnt2.GetY())
				return null;  // MUST be closed!
		}

		result = new String();
		try {
			stmt = SDOconn.createStatement();
			// Arguments are table, gid, the x and y tolerances, geomType, the coordinate count,
			// then the coordinates. 3 points give a count of 6 followed by six numbers.
			query = "SELECT sdo_geom.interact('"+
                        SDOtablename+"',"+gid+","+parentLayer.DimensionTolerance(1)+","+
			parentLayer.DimensionTolerance(2)+","+geomType+","+(wpoints.Size()*2);
			// Coordinates are appended as literals in list order, x before y.
			tmpwpnt = wpoints.First();
			while (tmpwpnt != null) {
				query = query+","+tmpwpnt.GetX()+","+tmpwpnt.GetY();
				tmpwpnt = wpoints.Next();
			}
			// The closing parenthesis and FROM dual finish the single-row call built above.
			rs = stmt.executeQuery(query+") FROM dual");
			if (rs.next())
				result = rs.getString(1);
			rs.close();
			stmt.close();
		} catch (Exception e) {
			if (SDOerror != null)
                                SDOerror.appendText(e.getMessage()+"\n");
			result = null;
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				} catch (SQLException e2) {
				if (SDOerror != null)
                                        SDOerror.appendText("Couldn't close SQL statement!\n");
			}
			return null;
		}
		return result;
	}



}
