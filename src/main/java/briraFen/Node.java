package briraFen;

/*
 * Node of a simple linked list.
*/
public class Node {
	 Object   value;
	 Node         next;
	 //*********** Constructor method ******************
	  public Node(Object object)
	   {
		   // next starts null; ObjectList links nodes as it appends them.
		   value = object;
		   next = null;
	   }
	//*********************************************************
}
