package briraFen;

/*
 * A simple linked list with a current position.
*/
public class ObjectList
{
	 Node         first;
	 Node         current;
	//*********** Constructor method ******************
	  public ObjectList()
	   {
		   first = null;
		   current = null;
	   }
	//********* Local variable *****
	  int countitems = 0;
	//*********** Local Methods ***********
	  public void add(Object object)
	  {
		  // Appends at the tail. The walk starts from current, not first, since current always
		  // points into the list. Afterwards current is the new item, so adding during iteration
		  // moves the cursor.
		  Node temp = new Node(object);
		  // Empty list, starting condition
		  if(first == null)
		  {
			  first = temp;
			  current = temp;
			  countitems++;
 		  }
		  else
		  {
			  // keep adding items to the end
			  while(current.next != null)
			  {
				   current = current.next;
			  }
			  current.next = temp;
			  current = temp;
			  countitems++;
		  }//end-if
	  }
	//**********************************
	  public void remove(Object object)
	  {
			  // Remove from an empty list
			  if(first == null) return;
			  // Check first item
			  if(first.value.equals(object))
			  {
				  // Removing the head also resets the cursor to the new head.
				  first = first.next;
				  current = first;
				  countitems--;
				  return;
			  }
			  // Check for 1 item in list??
			  if(first.next == null) return;
			  // Else go through all items in the list
			  current = first;
			  // Stops on the node before the first equal value or on the second-to-last node. Only
			  // the first equal item is removed.
			  while(!current.next.value.equals(object)
				  && current.next.next != null)
			  {
				  // move to the item before the match
				  current = current.next;
			  }
			  if(current.next.value.equals(object))
			  {
				   current.next = current.next.next;
				   countitems--;
			  }
	  }
	//**********************************
	  public void start()
	  // Start at head of list
	  {
		  current = first;
	  }
	//**********************************
	  public Object first()
	  {
		 // Return top of list
		 current = first;
		 if(countitems > 0) return current.value;
		 else return null;
	  }
	//**********************************
 	  public Object next()
	  {
		 // Returns null at the end and leaves current on the last node, so repeated calls keep
		 // returning null.
		 if(current.next == null) return null;
		 else
		 {
			 current = current.next;
			 return current.value;
		 }
	  }
	//**********************************
	  public void clear()
	  {
		 first = null;
		 current = null;
		 countitems = 0;
	  }
	//**********************************
	  public Object item()
	  {
		 // Return current position
		 if(current != null) return current.value;
		 else return null;
	  }
	//**********************************
	  public Object getItem(int index)
	  {
		 // Move to the indexed position and return it
		start();
		// Walks from the head and leaves the cursor on the returned item. An index outside
		// 0..size-1 returns null and leaves the cursor on the last item.
		for(int i=0; i<countitems; i++)
		{
			if(i == index) return current.value;
			if(current.next != null) current = current.next;
		}
		return null;
	  }
	//**********************************
	  public int size()
	  {
		 // Return number of items
	         return countitems;
	  }
}
