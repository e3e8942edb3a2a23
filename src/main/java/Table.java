import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;

/**
 * Window showing the rows of a RelationTable, one line a row. The Visualizer selects the rows of
 * the GIDs picked on the map through select.
 */
class Table extends Frame
{
	RelationTable relations;
	Visualizer father;
	List rowList;

	Table(int width, int height, RelationTable rel, Visualizer parent)
	{
		super(rel.getTableName() + " Attributes");
		relations = rel;
		father = parent;
		setBackground(Visualizer.DialogBackground);
		setLayout(new BorderLayout());
		add("North", new Label(join(rel.columns)));
		rowList = new List(10, true);
		rowList.setBackground(Color.white);
		for (int i = 0; i < rel.rows.size(); i++)
			rowList.addItem(join((String[])rel.rows.elementAt(i)));
		add("Center", rowList);
		resize(width, height);
	}

	static String join(String values[])
	{
		String line = "";
		for (int i = 0; i < values.length; i++)
			line += (i == 0 ? "" : " | ") + values[i];
		return line;
	}

	public RelationTable getRelations()
	{
		return relations;
	}

	/** Selects the rows whose key equals keyValue, replacing or adding as the mode says. */
	public void select(String keyValue)
	{
		if (relations.replace)
			for (int i = 0; i < rowList.countItems(); i++) rowList.deselect(i);
		if (relations.key < 0) return;
		for (int i = 0; i < relations.rows.size(); i++)
			if (keyValue.equals(((String[])relations.rows.elementAt(i))[relations.key]))
				rowList.select(i);
	}

	public boolean handleEvent(Event evt)
	{
		if (evt.id == Event.WINDOW_DESTROY)
		{
			dispose();
			father.setNullTable();
			return true;
		}
		return super.handleEvent(evt);
	}
}
