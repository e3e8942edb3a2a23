package briraFen;

/**  <p>Simple linked list of <cite>Box</cite> instances.</p>
*/
public class BoxList extends ObjectList {
	/**Default constructor.*/
	public BoxList()
	  {
		super();
	  }
	//**********************************
	/**Adds a <cite>Box</cite> to a <cite>BoxList</cite>.*/
	public void Add(Box oItem)
	{
		// Every element enters through Add(Box), so the casts below hold unless the inherited
		// add(Object) is used.
		super.add(oItem);
	}
	//**********************************
	/**Returns first <cite>Box</cite> item in the list.*/
	public Box First()
	{
		return (Box) super.first();
	}
	//**********************************
	/**Returns next <cite>Box</cite> in the list.*/
	public Box Next()
	{
		return (Box) super.next();
	}
	/**Clear list.*/
	public void Clear()
	{
		super.clear();
	}
	/**Returns current item in the list.*/
	public Box Item()
	{
		return (Box) super.item();
	}
	//**********************************
	/**Returns item indexed position 'i' in the list.*/
	public Box GetItem(int i)
	{
		// Moves the shared cursor to item i, so a following Next() continues from there.
		return (Box) super.getItem(i);
	}
	/**Returns size - number of items in the list.*/
	public int Size()
	{
		return super.size();
	}
}
