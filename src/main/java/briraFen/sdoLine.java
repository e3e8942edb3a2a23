/*
 * A line geometry with Gtype 2. It stores its vertices in a LineString that is created when the
 * first point is added, and keeps a bounding box that AddPoint widens. The bounds getters read
 * that box, and First, Next and GetItem walk the stored points.
 */
package briraFen;

public class sdoLine extends sdoGeometry {
   
   Box Lbox = new Box();
   LineString Lpoints = null;
   
   public sdoLine() {
      Lbox.Define(0.0, 0.0, 0.0, 0.0);
      Gid = 0;
      Gtype = 2;
      Gseq = 0;
   }
   
   /**
    * The first point sets a zero-size box; each later point only widens it. For example, adding
    * (1,5) and then (3,2) gives a box from (1,2) to (3,5).
    */
   public void AddPoint(double x, double y) {
      if(Lpoints == null)
      Lpoints = new LineString();
      
      WPoint p = new WPoint(x, y);
      Lpoints.Add(p);
      
      //initiate the boundbox for the first point
      if(Size() == 1) {
         Lbox.Define(x,y,x,y);
         return;
      }
      
      //check if the point increases the boundbox
      if(Lbox.LowerLeftX() > x) Lbox.LowerLeftX(x);
      if(Lbox.UpperRightX() < x) Lbox.UpperRightX(x);
      if(Lbox.LowerLeftY() > y) Lbox.LowerLeftY(y);
      if(Lbox.UpperRightY() < y) Lbox.UpperRightY(y);
   }
   
   public double LowerLeftX() {
      return Lbox.LowerLeftX();
   }
   
   public double LowerLeftY() {
      return Lbox.LowerLeftY();
   }
   
   public double UpperRightX() {
      return Lbox.UpperRightX();
   }
   
   public double UpperRightY() {
      return Lbox.UpperRightY();
   }
   
   public Box BoundingBox() {
      return Lbox;
   }
   
   public int Size() {
      if(Lpoints == null) return 0;
      else return Lpoints.Size();
   }
   
   public WPoint First() {
      if(Lpoints == null) return null;
      else return Lpoints.First();
   }
   
   public WPoint Next() {
      if(Lpoints == null) return null;
      else return Lpoints.Next();
   }
   
   /**
    * Only the points are removed; the bounding box keeps its last extent.
    */
   public void Clear() {
      if(Lpoints != null) Lpoints.Clear();
   }
   
   public WPoint GetItem(int position) {
      if(Lpoints == null) return null;
      else return Lpoints.GetItem(position);
   }
}
