/*
 * Gathers statistics about one spatial layer by running SQL over JDBC against the tables named
 * after it with the _sdogeom and _sdoindex suffixes, plus one stored-procedure call for a tiling
 * level estimate. Callers supply a connection and layer name, then set the error window, schema
 * flag and parent layer through the setters before querying; GetHistogram reads parentLayer for
 * two of its types. Each query method returns 0 or null when the connection or table name is
 * unset, and on an exception it writes the message to the error window if one is set, closes what
 * it opened and returns 0 or null.
 */
package briraFen;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class sdoTune {

    sdoLayer parentLayer;
    String SDOtablename;
    /**
     * Chooses the index-table columns queries use: when set they read sdo_groupcode, sdo_code,
     * sdo_maxcode and sdo_meta; otherwise sdo_code and sdo_tile.
     */
    boolean hybridSchema;
    Connection SDOconn;
    sdoInfo SDOinfo;
    sdoGeometryList SDOdata;
    sdoGIDList SDOgids;
    sdoTextArea SDOtext;
    sdoErrorWindow SDOerror;

    public sdoTune() {
	super();
 
	parentLayer = null;
	SDOtablename = null;
	SDOconn = null;
	SDOinfo = null;
	SDOdata = null;
	SDOgids = null;
	SDOtext = null;
	SDOerror = null;
	hybridSchema = true;
    }

    /**
     * Leaves hybridSchema at Java's default false, unlike the no-argument constructor, so
     * setSDOschema must be called for the hybrid layout.
     */
    public sdoTune(sdoLayer dad, Connection c, String layer) {
	super();

	parentLayer = dad;
	SDOconn = c;
	SDOtablename = new String();
	SDOtablename = layer;
	SDOdata = null;
	SDOgids = null;
    }

    public void setTextArea(sdoTextArea ta, sdoErrorWindow e) {
 	SDOtext = ta;
	SDOerror = e;
    }

    public void setSDOinfo(sdoInfo rd) {
	SDOinfo = rd;
    }

    public void setSDOschema(boolean hybrid) {
	hybridSchema = hybrid;
    }

    public void setSDOdata(sdoGeometryList sdo) {
	SDOdata = sdo;
    }
    public sdoGeometryList getSDOdata() {
	return SDOdata;
    }

    public void setSDOgids(sdoGIDList gids) {
	SDOgids = gids;
    }
    public sdoGIDList getSDOgids() {
	return SDOgids;
    }

    // Estimate the Quadtree indexing level that keeps the tile count within maxtiles
    public int LevelEstimate(int maxtiles, String extent) {
	CallableStatement p = null;
	int estimate = 0;

	if (SDOconn == null || SDOtablename == null) return 0;

        try {
	    p = SDOconn.prepareCall("{call mdsys.level_of_estimate(?,?,?,?)}");
	    // Parameters 1 to 3 take the table name, tile limit and extent; the estimated level comes
	    // back through out parameter 4.
	    p.registerOutParameter(4,java.sql.Types.INTEGER);
	    p.setString(1,SDOtablename);
	    p.setInt(2,maxtiles);
	    p.setString(3,extent);
	    p.executeQuery();
	    estimate = p.getInt(4);
	    p.close();

	    return estimate;
	}
	catch (Exception e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    try { if (p != null) p.close(); } catch (SQLException e2) {}
	}

	return 0;
    }

    public double[] GetHistogram(String histogram_type, double max, int intervals) {
	String query1, sdox1, sdoy1, sdox2, sdoy2;
	Statement s = null;
	ResultSet r1 = null;
	double histogram[] = null;
	// Bin width; for max 100 and 10 intervals it is 10.0, so a row whose measure is 37 lands in
	// bin floor(37/10.0) = 3.
	double interval = max / intervals;
	int bin;

	if (SDOconn == null || SDOtablename == null) return histogram;

	// One slot more than intervals, but the read loop keeps only bins below intervals, so the
	// extra slot stays 0 and values at or beyond max are dropped.
	histogram = new double[intervals+1];
	for (int i = 0; i < intervals; i++) histogram[i] = 0;

	// The type string must match exactly; any other string falls through to the vertex-count
	// histogram.
	if (histogram_type.equals("#Tiles vs Tiling_level")) {
	    // Measures each index tile with hhlength over its code, built from sdo_code with sdo_meta
	    // appended in the hybrid layout and from sdo_tile otherwise.
	    if (hybridSchema) {
		query1 = "SELECT tilesize, count(tilesize) FROM ("
		    +"SELECT floor(hhlength(sdo_code || sdo_meta)/"+interval+") "
		    +"AS tilesize FROM "+SDOtablename+"_sdoindex) "
		    +"GROUP BY tilesize";
	    }
	    else {
		query1 = "SELECT tilesize, count(tilesize) FROM ("
		    +"SELECT floor(hhlength(sdo_tile)/"+interval+") "
		    +"AS tilesize FROM "+SDOtablename+"_sdoindex) "
		    +"GROUP BY tilesize";
	    }
	}
	else if (histogram_type.equals("#GIDs vs MBR_area")) {
	    // Null coordinate columns become 1E125 for minima and -1E125 for maxima so they never win
	    // least or greatest; the loop adds columns 2 up to GetOordinates()/2, and each gid's box
	    // area is what gets binned.
	    sdox1 = "nvl(sdo_x1, 1E125)";
	    sdoy1 = "nvl(sdo_y1, 1E125)";
	    sdox2 = "nvl(sdo_x1, -1E125)";
	    sdoy2 = "nvl(sdo_y1, -1E125)";
	    for (int i = 2; i <= parentLayer.GetOordinates()/2; i++) {
		sdox1 += ", nvl(sdo_x"+i+", 1E125)";
		sdoy1 += ", nvl(sdo_y"+i+", 1E125)";
		sdox2 += ", nvl(sdo_x"+i+", -1E125)";
		sdoy2 += ", nvl(sdo_y"+i+", -1E125)";
	    }
	    query1 = "SELECT MBR_index, count(MBR_index) FROM ("
		+"SELECT floor((xmax - xmin)*(ymax - ymin)/"+interval+") "
		+"AS MBR_index FROM ("
		+"SELECT min(least("+sdox1+")) AS xmin, "
		+"min(least("+sdoy1+")) AS ymin, "
		+"max(greatest("+sdox2+")) AS xmax, "
		+"max(greatest("+sdoy2+")) AS ymax "
		+"FROM "+SDOtablename+"_sdogeom GROUP BY sdo_gid)) "
		+"GROUP BY MBR_index";
	}
	else {
	    // Each null x column adds -1E125 to the sum, so dividing by -1E125 and rounding yields the
	    // null count when coordinates are far smaller; with three columns and sdo_x3 null, a row
	    // contributes 1.
	    sdox1 = "nvl(sdo_x1, -1E125)";
	    for (int i = 2; i <= parentLayer.GetOordinates()/2; i++) {
		sdox1 += " + nvl(sdo_x"+i+", -1E125)";
	    }
	    // iverts is (columns - 1) times the element's row count plus sign(3 - sdo_etype), that is
	    // plus 1 for etype 1 or 2 and nothing for 3; per gid, the sum minus nulls is binned.
	    query1 = "SELECT nverts, count(nverts) FROM ("
		+"SELECT floor(sum(iverts - nulls)/"+interval+") "
		+"AS nverts FROM "
		+"(SELECT sdo_gid, sdo_eseq, ("
		+(parentLayer.GetOordinates()/2)+" - 1) * count(sdo_seq) + "
		+"sign(3 - sdo_etype) AS iverts, "
		+"sum(round(("+sdox1+") / -1E125)) AS nulls "
		+"FROM "+SDOtablename+"_sdogeom "
		+"GROUP BY sdo_gid, sdo_eseq, sdo_etype) "
		+"GROUP BY sdo_gid) "
		+"GROUP BY nverts";
	}

	try {
	    s = SDOconn.createStatement();
	    r1 = s.executeQuery(query1);
	    while (r1.next()) {
		bin = r1.getInt(1);
		double n = r1.getDouble(2);
		// Bins at or above intervals are ignored; a negative bin throws, and the whole histogram
		// becomes null.
		if (bin < intervals) histogram[bin] += n;
	    }

	    r1.close();
	    s.close();
	}
	catch (Exception e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    try {
		if (r1 != null) r1.close();
		if (s != null) s.close();
	    }
	    catch (SQLException sql) {
		if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
	    }
	    histogram = null;
	}

	return histogram;
    }

    /**
     * Fills slots 0 to 3 with total distinct gids and gids having etype 1, 2 and 3 elements, and
     * slot 4 with gids mixing at least two of those types; the other slots stay 0, and either
     * query failing returns null.
     */
    public long[] MixInfo() {
	String query;
	Statement s = null;
	ResultSet r1 = null;
	long[] info = new long[32];

	if (SDOconn == null || SDOtablename == null) return null;

	query = "SELECT * FROM "
	    +"(SELECT count(DISTINCT sdo_gid) AS total FROM "
	    +SDOtablename+"_sdogeom), "
	    +"(SELECT count(DISTINCT sdo_gid) AS haspoint FROM "
	    +SDOtablename+"_sdogeom WHERE sdo_etype = 1), "
	    +"(SELECT count(DISTINCT sdo_gid) AS hasline FROM "
	    +SDOtablename+"_sdogeom WHERE sdo_etype = 2), "
	    +"(SELECT count(DISTINCT sdo_gid) AS haspoly FROM "
	    +SDOtablename+"_sdogeom WHERE sdo_etype = 3)";

	try {
	    s = SDOconn.createStatement();
	    r1 = s.executeQuery(query);
	    if (r1.next()) {
		info[0] = r1.getLong(1);
		info[1] = r1.getLong(2);
		info[2] = r1.getLong(3);
		info[3] = r1.getLong(4);
	    }

	    r1.close();
	    s.close();
	}
	catch (Exception e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    try {
		if (r1 != null) r1.close();
		if (s != null) s.close();
	    }
	    catch (SQLException sql) {
		if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
	    }
	    return null;
	}

	// Unions the pairwise intersections of gid sets by element type, so a gid counts once whether
	// it mixes two or all three types.
	query = "SELECT count(DISTINCT sdo_gid) AS complex FROM ("
	    +"(SELECT sdo_gid FROM "+SDOtablename+"_sdogeom "
	    +"WHERE sdo_etype = 1 intersect "
	    +"SELECT sdo_gid FROM "+SDOtablename+"_sdogeom "
	    +"WHERE sdo_etype = 2) union "
	    +"(SELECT sdo_gid FROM "+SDOtablename+"_sdogeom "
	    +"WHERE sdo_etype = 1 intersect "
	    +"SELECT sdo_gid FROM "+SDOtablename+"_sdogeom "
	    +"WHERE sdo_etype = 3) union "
	    +"(SELECT sdo_gid FROM "+SDOtablename+"_sdogeom "
	    +"WHERE sdo_etype = 2 intersect "
	    +"SELECT sdo_gid FROM "+SDOtablename+"_sdogeom "
	    +"WHERE sdo_etype = 3))";

	try {
	    s = SDOconn.createStatement();
	    r1 = s.executeQuery(query);
	    if (r1.next()) {
		info[4] = r1.getLong(1);
	    }
	    r1.close();
	    s.close();
	}
	catch (Exception e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    try {
		if (r1 != null) r1.close();
		if (s != null) s.close();
	    }
	    catch (SQLException sql) {
		if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
	    }
	    return null;
	}

	return info;
    }

    public long NumGIDs(boolean distinct) {
	String query1;
	Statement s = null;
	ResultSet r1 = null;
	long number = 0;

	if (SDOconn == null || SDOtablename == null) return number;

	// With distinct false every row counts, so a gid stored over several rows counts once per row;
	// a result of 0 can also mean a failure.
	if (distinct) {
	    query1 = "SELECT count(DISTINCT sdo_gid) FROM "+SDOtablename+"_sdogeom";
	}
	else {
	    query1 = "SELECT count(sdo_gid) FROM "+SDOtablename+"_sdogeom";
	}

	try {
	    s = SDOconn.createStatement();
	    r1 = s.executeQuery(query1);
	    if (r1.next()) number = r1.getLong(1);

	    r1.close();
	    s.close();
	}
	catch (Exception e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    try {
		if (r1 != null) r1.close();
		if (s != null) s.close();
	    }
	    catch (SQLException sql) {
		if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
	    }
	    number = 0;
	}

	return number;
    }

    public long NumIndexedGIDs(boolean distinct) {
	String query1;
	Statement s = null;
	ResultSet r1 = null;
	long number = 0;

	if (SDOconn == null || SDOtablename == null) return number;

	if (distinct) {
	    query1 = "SELECT count(DISTINCT sdo_gid) FROM "+SDOtablename+"_sdoindex";
	}
	else {
	    query1 = "SELECT count(sdo_gid) FROM "+SDOtablename+"_sdoindex";
	}

	try {
	    s = SDOconn.createStatement();
	    r1 = s.executeQuery(query1);
	    if (r1.next()) number = r1.getLong(1);

	    r1.close();
	    s.close();
	}
	catch (Exception e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    try {
		if (r1 != null) r1.close();
		if (s != null) s.close();
	    }
	    catch (SQLException sql) {
		if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
	    }
	    number = 0;
	}

	return number;
    }

    // Count the tiles of the index table, using the given column
    public long NumTiles(String column, boolean distinct) {
	String query1;
	Statement s = null;
	ResultSet r1 = null;
	long number = 0;

	if (SDOconn == null || SDOtablename == null) return number;

	if (distinct) {
	    // The column name goes straight into the SQL text, so it must name an index-table column.
	    query1 = "SELECT count(DISTINCT "+column+") FROM "+SDOtablename+"_sdoindex";
	}
	else {
	    query1 = "SELECT count("+column+") FROM "+SDOtablename+"_sdoindex";
	}

	try {
	    s = SDOconn.createStatement();
	    r1 = s.executeQuery(query1);
	    if (r1.next()) number = r1.getLong(1);

	    r1.close();
	    s.close();
	}
	catch (Exception e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    try {
		if (r1 != null) r1.close();
		if (s != null) s.close();
	    }
	    catch (SQLException sql) {
		if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
	    }
	    number = 0;
	}

	return number;
    }

    /**
     * Counts distinct gids of this layer whose index entries match those of gid2 in layer2; type
     * sets how strict the match is, and any type other than 0, 1 or 2 returns 0.
     */
    public long SelectedGIDs(String layer2, long gid2, String searchmask, int type) {
	String query;
	String index2;
	PreparedStatement s = null;
	ResultSet r1 = null;
	long number = 0;

	if (SDOconn == null || SDOtablename == null) return number;

	try {
	    index2 = indexTable(layer2);
	}
	catch (SQLException e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    return 0;
	}

	switch (type) {
	// Type 0 needs the hybrid layout and matches on sdo_groupcode alone; otherwise the method
	// returns 0.
	case 0: if (hybridSchema) {
		    query = "SELECT count(sdo_gid) FROM "
			+"(SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+"_sdoindex a, "
			+index2+" b WHERE b.sdo_gid = "+gid2+" AND "
			+"a.sdo_groupcode = b.sdo_groupcode)";
		}
		else return 0;
		break;
	case 1: if (hybridSchema) {
		    // Type 1 in the hybrid layout also requires overlapping code ranges, either row's
		    // sdo_code lying within the other's sdo_code to sdo_maxcode; without hybrid it
		    // requires equal sdo_code.
		    query = "SELECT count(sdo_gid) FROM "
			+"(SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+"_sdoindex a, "
			+index2+" b WHERE b.sdo_gid = "+gid2+" AND "
			+"a.sdo_groupcode = b.sdo_groupcode AND "
			+"(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "
			+"b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode))";
		}
		else {
		    query = "SELECT count(sdo_gid) FROM "
			+"(SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+"_sdoindex a, "
			+index2+" b WHERE b.sdo_gid = "+gid2+" AND "
			+"a.sdo_code = b.sdo_code)";
		}
		break;
	case 2: if (hybridSchema) {
		    // Type 2 keeps the type 1 candidates and filters them with sdo_geom.relate against
		    // gid2 under the search mask, dropping those reported 'FALSE'.
		    query = "SELECT count(sdo_gid) FROM "
			+"(SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+"_sdoindex a, "
			+index2+" b WHERE b.sdo_gid = "+gid2+" AND "
			+"a.sdo_groupcode = b.sdo_groupcode AND "
			+"(a.sdo_code BETWEEN b.sdo_code AND b.sdo_maxcode OR "
			+"b.sdo_code BETWEEN a.sdo_code AND a.sdo_maxcode)) "
			+"WHERE sdo_geom.relate(?,sdo_gid, "
			+"?,?,"+gid2+") <> 'FALSE'";
		}
		else {
		    query = "SELECT count(sdo_gid) FROM "
			+"(SELECT DISTINCT a.sdo_gid FROM "+SDOtablename+"_sdoindex a, "
			+index2+" b WHERE b.sdo_gid = "+gid2+" AND "
			+"a.sdo_code = b.sdo_code) WHERE sdo_geom.relate("
			+"?,sdo_gid, ?,?,"+gid2+") <> 'FALSE'";
		}
		break;
	default: return 0;
	}

	try {
	    s = SDOconn.prepareStatement(query);
	    // Only type 2 has placeholders, bound as this table name, search mask and layer2 to match
	    // the relate call's argument positions.
	    if (type == 2) {
		s.setString(1,SDOtablename);
		s.setString(2,searchmask);
		s.setString(3,layer2);
	    }
	    r1 = s.executeQuery();
	    if (r1.next()) number = r1.getLong(1);

	    r1.close();
	    s.close();
	}
	catch (Exception e) {
	    if (SDOerror != null) SDOerror.appendText(e.getMessage()+"\n");
	    try {
		if (r1 != null) r1.close();
		if (s != null) s.close();
	    }
	    catch (SQLException sql) {
		if (SDOerror != null) SDOerror.appendText("Couldn't close SQL statement!\n");
	    }
	    number = 0;
	}

	return number;
    }

    // Name of the index table of a layer, quoted where the database requires it
    private String indexTable(String layer) throws SQLException {
	Statement q = SDOconn.createStatement();
	try {
	    String[] parts = (layer+"_sdoindex").split("\\.", -1);
	    StringBuilder name = new StringBuilder();
	    for (int i = 0; i < parts.length; i++) {
		if (i > 0) name.append('.');
		name.append(q.enquoteIdentifier(parts[i], false));
	    }
	    return name.toString();
	}
	finally {
	    q.close();
	}
    }
}
