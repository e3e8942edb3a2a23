import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

/**
 * The attribute table of a layer, read over JDBC: its column names, its rows as strings, the key
 * column that joins a row to the layer's GIDs and the selection mode used by Table.select.
 */
class RelationTable
{
	String tableName;
	String columns[];
	Vector rows = new Vector();
	int key = -1;
	boolean replace = true;

	/** Reads the column names and every row of table; false when it can't be read. */
	public boolean readTable(Connection conn, String table)
	{
		try {
			Statement stmt = conn.createStatement();
			ResultSet rset = stmt.executeQuery("SELECT * FROM " +
				stmt.enquoteIdentifier(table, false));
			ResultSetMetaData meta = rset.getMetaData();
			columns = new String[meta.getColumnCount()];
			for (int i = 0; i < columns.length; i++)
				columns[i] = meta.getColumnName(i + 1);
			rows.removeAllElements();
			while (rset.next()) {
				String row[] = new String[columns.length];
				for (int i = 0; i < columns.length; i++)
					row[i] = rset.getString(i + 1);
				rows.addElement(row);
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** The index of the column named name, ignoring case; -1 when there is none. */
	public int attributeIndex(String name)
	{
		for (int i = 0; columns != null && i < columns.length; i++)
			if (columns[i].equalsIgnoreCase(name)) return i;
		return -1;
	}

	public void setKey(int index)
	{
		key = index;
	}

	/** true: the next select replaces the selection; false: it adds to it. */
	public void setMode(boolean mode)
	{
		replace = mode;
	}

	public void setTableName(String name)
	{
		tableName = name;
	}

	public String getTableName()
	{
		return tableName;
	}
}
