/*
 * An AWT dialog that lists the workspace's layers, shows the index settings of the selected layer
 * and builds that layer's index. The constructor fills the list and calls updateInfo for the first
 * row. updateInfo reads the layer's counts into the fields and stores its GID count in numgids,
 * which the transaction controls and the Build Index check both rely on. action checks the typed
 * numbers, then calls PopulateIndex or PopulateIndexFixed depending on the layer's schema. It
 * times the call and writes results to the text and error windows set through setTextArea.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.util.Date;

import briraFen.sdoErrorWindow;
import briraFen.sdoLayer;
import briraFen.sdoTextArea;
import briraFen.sdoWorkspace;

class indexDialog extends Dialog {
	sdoTextArea dtext = null;
	sdoErrorWindow derror = null;
	Visualizer father;
	/**
	 * Row currently shown; -1 until a layer has been loaded, so a repeated selection of the same
	 * row can be skipped.
	 */
	int curindex = -1;
	/**
	 * GID count of the shown layer, set by updateInfo; it is the default transaction size and the
	 * upper limit accepted by Build Index.
	 */
	long numgids;
	/**
	 * Guards createControls so the controls are built only once.
	 */
	boolean initialized = false;
	DialogLayout dLayout;
	Button IDOK;
	Button IDCANCEL;
	List IDC_LIST1;
	Label LAYER_STATIC;
	Label INDEX_STATIC;
	TextField INDEX_EDIT;
	Label SCHEMA_STATIC;
	TextField SCHEMA_EDIT;	
	Label LEVEL_STATIC;
	TextField LEVEL_EDIT;
	Label TILES_STATIC;
	TextField TILES_EDIT;
	Label TRANS_STATIC;
	TextField TRANS_EDIT;
	Choice TRANS_STR;
	
	indexDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		// The parent must be a Visualizer, or this cast throws ClassCastException.
		father = (Visualizer)parent;
		setBackground(Visualizer.DialogBackground);
		createControls();
		setResizable(false);
		
		INDEX_EDIT.setEditable(false);
		SCHEMA_EDIT.setEditable(false);
		IDC_LIST1.setCursor(new Cursor(Cursor.HAND_CURSOR));
		IDC_LIST1.setForeground(Color.black);
		IDC_LIST1.setBackground(Color.white);
		TRANS_STR.addItem("Single Transaction");
		TRANS_STR.addItem("Multiple Transactions");
		TRANS_STR.select("Single Transaction");

		// Get the current layers
		sdoWorkspace wk = father.WorkArea();
		// The list is filled through the workspace's First/Next cursor. The first row is then
		// loaded by calling updateInfo directly, with curindex set to match.
		IDC_LIST1.clear();
		for (sdoLayer layer = wk.First(); layer != null; layer = wk.Next())
			IDC_LIST1.addItem(layer.GetTableName());
		if (IDC_LIST1.countItems() > 0) {
			IDC_LIST1.select(0);
			curindex = 0;
			updateInfo(0);
		}
	}
	
	boolean createControls() {
		if (initialized)
			return false;
		dLayout = new DialogLayout(this, 213, 152);
		setLayout(dLayout);
		// Creating the peer first makes insets() report real border sizes, so the window can be
		// sized as the layout size plus the borders.
		addNotify();
		Dimension size = dLayout.getDialogSize();
		Insets insets = insets();
		resize(insets.left + size.width + insets.right, insets.top + size.height
			+ insets.bottom);
		IDOK = new Button("Build Index");
		IDOK.setBackground(Visualizer.DialogOk);
		add(IDOK);
		dLayout.setShape(IDOK, 38, 128, 54, 14);
		IDCANCEL = new Button("Close");
		IDCANCEL.setBackground(Visualizer.DialogCancel);
		add(IDCANCEL);
		dLayout.setShape(IDCANCEL, 123, 128, 48, 14);
		IDC_LIST1 = new List(1, false);
		add(IDC_LIST1);
		dLayout.setShape(IDC_LIST1, 10, 17, 85, 101);
		LAYER_STATIC = new Label("Layers", Label.LEFT);
		add(LAYER_STATIC);
		dLayout.setShape(LAYER_STATIC, 18, 5, 22, 12);

		SCHEMA_STATIC = new Label("Method", Label.LEFT);
		add(SCHEMA_STATIC);
		dLayout.setShape(SCHEMA_STATIC, 110, 12, 44, 12);
		SCHEMA_EDIT = new TextField("");
		add(SCHEMA_EDIT);
		dLayout.setShape(SCHEMA_EDIT, 155, 10, 48, 16);

		INDEX_STATIC = new Label("Indexed GIDs", Label.LEFT);
		add(INDEX_STATIC);
		dLayout.setShape(INDEX_STATIC, 110, 28, 44, 12);
		INDEX_EDIT = new TextField("");
		add(INDEX_EDIT);
		dLayout.setShape(INDEX_EDIT, 155, 26, 48, 16);

		LEVEL_STATIC = new Label("Level", Label.LEFT);
		add(LEVEL_STATIC);
		dLayout.setShape(LEVEL_STATIC, 110, 44, 40, 12);
		LEVEL_EDIT = new TextField("");
		add(LEVEL_EDIT);
		dLayout.setShape(LEVEL_EDIT, 155, 42, 48, 16);

		TILES_STATIC = new Label("Num Tiles", Label.LEFT);
		add(TILES_STATIC);
		dLayout.setShape(TILES_STATIC, 110, 60, 33, 12);
		TILES_EDIT = new TextField("");
		add(TILES_EDIT);
		dLayout.setShape(TILES_EDIT, 155, 58, 48, 16);

		TRANS_STATIC = new Label("Transact Size", Label.LEFT);
		add(TRANS_STATIC);
		dLayout.setShape(TRANS_STATIC, 110, 102, 44, 12);
		TRANS_EDIT = new TextField("");
		add(TRANS_EDIT);
		dLayout.setShape(TRANS_EDIT, 155, 100, 48, 16);

		// The choice's two items are added by the constructor, and every handler that reads
		// getSelectedItem depends on them.
		TRANS_STR = new Choice();
		TRANS_STR.setBackground(Color.white);
		add(TRANS_STR);
		dLayout.setShape(TRANS_STR, 106, 84, 97, 16);
		initialized = true;
		return true;
	}

	public void setTextArea(sdoTextArea d, sdoErrorWindow e) {
		dtext = d;
		derror = e;
	}

	public boolean handleEvent(Event evt) {
		switch (evt.id) {
			// A focus event refreshes the transaction field when the choice gains focus, then breaks
			// and returns false instead of passing the event to the base class.
			case Event.GOT_FOCUS : 
			{
				if (evt.target == TRANS_STR) {
					if (TRANS_STR.getSelectedItem().equals("Single Transaction")) {
						TRANS_EDIT.setEditable(false);
						TRANS_EDIT.setText(String.valueOf(numgids));
					} else {
						TRANS_EDIT.setEditable(true);
						// Multiple transactions default to at most 3000 GIDs each: a layer of
						// 12000 GIDs shows 3000, while one of 800 shows 800.
						TRANS_EDIT.setText(String.valueOf(Math.min(numgids, 3000)));
					}
				}
			}
			break;
			case Event.WINDOW_DESTROY : 
			{
				// Closing the window does the same as the Close button: dispose, then have the
				// Visualizer drop its reference to this dialog.
				dispose();
				father.setNullIndexDialog();
				return true;
			}
			case Event.LIST_SELECT : 
			{
				int cur = IDC_LIST1.getSelectedIndex();
				// Selecting the same row again, or no row, reloads nothing and consumes the event.
				if (cur != curindex && cur != -1) {
					updateInfo(cur);
					curindex = cur;
				} else
					return true;
			}
			break;
			case Event.LIST_DESELECT : 
			break;
			default : 
				return super.handleEvent(evt);
		}
		return false;
	}

	public boolean action(Event evt, Object obj) {
		if (evt.target instanceof Choice) 
		{
			if(evt.target == TRANS_STR)
			{
				if (TRANS_STR.getSelectedItem().equals("Single Transaction")) 
				{
					TRANS_EDIT.setEditable(false);
					TRANS_EDIT.setText(String.valueOf(numgids));
				} 
				else 
				{
					TRANS_EDIT.setEditable(true);
					TRANS_EDIT.setText(String.valueOf(Math.min(numgids, 3000)));
				}
			}
		}
		else if (evt.target instanceof Button) 
		{
			if (evt.target == IDCANCEL) 
			{
				dispose();
				father.setNullIndexDialog();
				return true;
			} 
			else if (evt.target == IDOK) 
			{
				int idx = IDC_LIST1.getSelectedIndex();
				int level, tiles = 0;
				boolean sgtran = true;
				long tsize = 0L;
				if (TRANS_STR.getSelectedItem().equals("Single Transaction"))
					sgtran = true;
				else
					sgtran = false;
				try 
				{
					// Integer parsing makes non-numeric or out-of-int-range text throw, and the
					// catch below reports it. The size must lie between 1 and numgids.
					tsize = new Integer(TRANS_EDIT.getText()).intValue();
					if (tsize <= 0L || tsize > numgids) {
						if (derror != null)
							derror.appendText("Invalid number.\n");
						return false;
					}
					level = new Integer(LEVEL_EDIT.getText()).intValue();
					if (level <= 0) {
						if (derror != null)
							derror.appendText("Invalid number.\n");
						return false;
					}
					// Tiles are read only while the field is editable, which updateInfo allows
					// only for hybrid layers; otherwise tiles stays 0.
					if (TILES_EDIT.isEditable()) {
						tiles = new Integer(TILES_EDIT.getText()).intValue();
						if (tiles <= 0) {
							if (derror != null)
								derror.appendText("Invalid number.\n");
							return false;
						}
					}
				} catch (Exception e) {
					if (derror != null)
						derror.appendText(e.getMessage()
							+ " invalid number.\n");
					return false;
				}

				// Validation runs before this check, so with no row selected the click returns
				// true without indexing anything.
				if (idx > -1) 
				{
					sdoWorkspace wk = father.WorkArea();
					sdoLayer layer = wk.GetItem(idx);
					String user = wk.UserName();
					if (dtext != null)
						dtext.appendText("Performing Indexing ... ");
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					Date s = new Date();
					boolean done = false;
					// Only the hybrid path takes a tile count; the fixed path uses level and
					// transaction settings alone.
					if(layer.isHybridSchema())
					{
						done = layer.PopulateIndex(user, level, tiles, sgtran, tsize);
					}
					else
					{
						done = layer.PopulateIndexFixed(user, level, sgtran, tsize);
					}
						
					Date d = new Date();

					// Elapsed wall time in seconds; 2500 ms between the two dates prints 2.5.
					double diff =  (d.getTime()-s.getTime())/1000.0;
					if (dtext != null)
						dtext.appendText(" " + diff + " sec.\n");

					if (done) 
					{
						// numgids comes from the last updateInfo, while the tile count is queried
						// from the layer after indexing.
						if (dtext != null)
							dtext.appendText("Indexing done. " + numgids
								+ " GIDs tessellated with "
								+ layer.NumTiles("sdo_code", false)
								+ " tiles.\n");
					} 
					else 
					{
						if (dtext != null)
							dtext.appendText("Indexing failed.\n");
					}
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
				return true;
			} 
		}

		return false;
	}

	private void updateInfo(int idx) {
		if (idx < 0)
			return;
		sdoWorkspace wk = father.WorkArea();
		sdoLayer layer = wk.GetItem(idx);
		if (layer != null) {
			setTitle(layer.GetTableName() + " Index Parameters");
			// Placeholders and a wait cursor cover the slow queries that follow.
			INDEX_EDIT.setText("......");
			LEVEL_EDIT.setText("......");
			TRANS_EDIT.setText("......");
			TILES_EDIT.setText("......");
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			INDEX_EDIT.setText(String.valueOf(layer.NumIndexedGIDs(true)));
			LEVEL_EDIT.setText(String.valueOf(layer.GetLevel()));
			// Refreshed on every selection so the transaction limit matches the shown layer.
			numgids = layer.NumGIDs(true);
			if (TRANS_STR.getSelectedItem().equals("Single Transaction")) {
				TRANS_EDIT.setEditable(false);
				TRANS_EDIT.setText(String.valueOf(numgids));
			} else {
				TRANS_EDIT.setEditable(true);
				TRANS_EDIT.setText(String.valueOf(Math.min(numgids, 3000)));
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// The schema decides whether the tile field is editable, and action uses that to
			// decide whether to read tiles.
			if (layer.isHybridSchema())
			{
				SCHEMA_EDIT.setText("Hybrid");
				TILES_EDIT.setEditable(true);
				TILES_EDIT.setText(String.valueOf(layer.GetNumTiles()));
			}
			else
			{
				SCHEMA_EDIT.setText("Fixed");
				TILES_EDIT.setEditable(false);
				TILES_EDIT.setText("NULL");
			}

		}
	}

}
