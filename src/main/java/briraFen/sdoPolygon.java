/*
 * Classifies a point against a closed polygon by casting a horizontal ray toward smaller x and
 * counting edge crossings, after a bounding-box rejection; vertices come from the inherited Size
 * and GetItem, with the last edge wrapping back to vertex 0.
 */
package briraFen;

/*
** Object for handling geometric operations on a POLYGON.
*/

public class sdoPolygon extends sdoLine {

    public sdoPolygon() {
	super();

	Lpoints = null;
	Lbox = new Box();
	Lbox.Define(0,0,0,0);
	Gid = 0;
	Gtype = 3;
	Gseq = 0;
    }

    // Determine point location with respect to polygon feature
    public int Location(WPoint p) {
	int inside = 1, outside = 2, onboundary = 3;
	double epsilon = 1.0e-14;

	Box ilb = BoundingBox();
	WPoint p1;
	double A,B,C;

	double px = p.GetX(), py = p.GetY();

	if (px > ilb.UpperRightX() || px < ilb.LowerLeftX() || py > ilb.UpperRightY() || py < ilb.LowerLeftY()) return outside;

	long size = Size();
	// Starts at 1, so an odd crossing count ends even and yields inside (1); outside is 2 and
	// boundary 3.
	int sum = 1;

	p1 = GetItem(0);
	for (long j = 1; j <= size; j++) {
	    WPoint p0 = p1;
	    p1 = GetItem((int)(j % size));
	    if ((py >= p0.GetY()) && (py > p1.GetY())) continue;
	    if ((py <= p0.GetY()) && (py < p1.GetY())) continue;
	    if ((px < p0.GetX()) && (px < p1.GetX())) continue;
	    // Vertex on the ray's row: the loop walks the horizontal run, advancing the outer j too,
	    // and counts one crossing only if the run's ends straddle the row.
	    if (p1.GetY() == py) {
		WPoint pz = p1;
		if (p0.GetY() == py) pz = p0;
		while ((p1.GetX() != p0.GetX()) || (p1.GetY() != p0.GetY())) {
		    if (p1.GetY() != py) break;
		    if (p1.GetX() >= px && px >= pz.GetX()) return onboundary;
		    if (p1.GetX() <= px && px <= pz.GetX()) return onboundary;
		    j++;
		    p1 = GetItem((int)(j % size));
		}
		if (p0.GetY() > py && p1.GetY() < py || p0.GetY() < py && p1.GetY() > py) {
		    if (pz.GetX() < px) {
			sum++;
		    }
		}
	    }
	    else {
		A = p1.GetY() - p0.GetY();
		B = p0.GetX() - p1.GetX();
		C = p1.GetX()*p0.GetY() - p0.GetX()*p1.GetY();
		if (B != 0.0 && !(Math.abs(B) < epsilon)) {
		    double w, w1;
		    w = A*px + B*py + C;
		    if (w == 0.0 || (Math.abs(w) < epsilon)) return onboundary;
		    w1 = A*((p0.GetX() > p1.GetX()) ? p1.GetX() : p0.GetX()) + B*py + C;
		    if (((w1 <= 0.0 || (Math.abs(w1) < epsilon)) && w > 0.0) || ((w1 >= 0.0 || (Math.abs(w1) < epsilon)) && w < 0.0)) sum++;
		    continue;
		}
		else {
		    // Square (0,0),(2,0),(2,2),(0,2) with point (1,1): only the closing edge (0,2)-(0,0)
		    // passes the skips, and because it is vertical and left of px, sum becomes 2, so the
		    // point is inside.
		    if (px > p0.GetX()) sum++;
		    else if (px == p0.GetX()) return onboundary;
		    continue;
		}
	    }
	}

	return ((sum % 2) == 0 ? inside : outside);
    }
}
