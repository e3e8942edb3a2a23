/*
 * An AWT dialog that lists the layers in the parent Visualizer's workspace, shows the index
 * parameters of one chosen layer, and creates, removes or samples layers. The constructor builds
 * the controls, fills the list from the workspace, selects the first row and fills the parameter
 * fields through updateInfo. Selection events in handleEvent and action keep curindex in step with
 * the list, and Remove and Sample act on the layer at curindex. After a create, remove or sample
 * succeeds, the workspace and this list are both changed and father.UpdateLayerList is called so
 * the main window matches. Progress and error text goes to dtext and derror, which stay null and
 * silently drop messages until setTextArea sets them.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;

import briraFen.sdoErrorWindow;
import briraFen.sdoLayer;
import briraFen.sdoTextArea;
import briraFen.sdoWorkspace;

/**
 * Closing the window or pressing Close disposes the dialog and calls father.setNullLayerDialog, so
 * the Visualizer can drop its reference to it.
 */
class layerDialog extends Dialog {
	Button IDOK;
	Button IDCANCEL;
	Button IDREMOVE;
	Button IDSAMPLE;

	Label IDC_STATIC1;
	TextField RATIO_EDIT;
	List LAYER_LIST;
	Label ID_LAYER;
	Label IDC_STATIC5;
	TextField LAYER_EDIT;
	Label IDC_STATIC2;
	TextField SCHEMA_EDIT;
	Label ID_INFO;
	TextField TILES_EDIT;
	Label IDC_STATIC3;
	TextField NOORD_EDIT;
	Label IDC_STATIC4;
	TextField LEVEL_EDIT;
	Label IDC_STATIC6;
	TextField XMIN_EDIT;
	Label IDC_STATIC7;
	TextField XMAX_EDIT;
	Label IDC_STATIC8;
	TextField YMIN_EDIT;
	Label IDC_STATIC9;
	TextField YMAX_EDIT;
	Label IDC_STATIC10;
	TextField XTOL_EDIT;
	Label IDC_STATIC11;
	TextField YTOL_EDIT;

	sdoTextArea dtext;
	sdoErrorWindow derror;

	/**
	 * Set by casting the constructor's Frame, so passing a Frame that is not a Visualizer throws
	 * ClassCastException during construction.
	 */
	Visualizer father;

	DialogLayout dLayout;
	/**
	 * curindex is the list row whose layer fills the parameter fields, with -1 meaning none;
	 * initialized makes createControls run only once.
	 */
	int curindex=-1; boolean initialized=false;

	//---------------------------------------------------------------------
	boolean createControls()
	{
		// A second call returns false without adding controls again.
		if(initialized == true) { return false; }

		dLayout=new DialogLayout(this,244,236);
		setLayout(dLayout);
		// addNotify creates the native peer first, so insets() returns the real border sizes that
		// are added to the layout's size in the resize below.
		addNotify();
		Dimension size = dLayout.getDialogSize();
		Insets insets = insets();
		resize(insets.left + size.width
				+ insets.right,insets.top + size.height + insets.bottom);

		// Create the IDOK button
		IDOK = new Button("Create");
		IDOK.setBackground(Visualizer.DialogOk);
		add(IDOK);

		dLayout.setShape(IDOK, 28, 182, 38, 14);

		// Create the IDREMOVE button
		IDREMOVE = new Button("Remove");
		IDREMOVE.setBackground(Visualizer.DialogWarning);
		add(IDREMOVE);

		dLayout.setShape(IDREMOVE, 99, 182, 38, 14);

		// Create the IDCANCEL button
		IDCANCEL = new Button("Close");
		IDCANCEL.setBackground(Visualizer.DialogCancel);
		add(IDCANCEL);

		dLayout.setShape(IDCANCEL, 170, 182, 38, 14);
		
		// Create the IDSAMPLE button
		IDSAMPLE = new Button("Sample");
		IDSAMPLE.setBackground(Visualizer.DialogOption);
		add(IDSAMPLE);

		dLayout.setShape(IDSAMPLE, 28, 209, 38, 14);

		
		// A single-selection list asking for one visible row; its setShape call gives it its real
		// height.
		LAYER_LIST = new List(1,false);
		add(LAYER_LIST);

		dLayout.setShape(LAYER_LIST,10,16,95,126);

		// Create the IDC_STATIC1label
		IDC_STATIC1 = new Label("Ratio", Label.LEFT);
		add(IDC_STATIC1);

		dLayout.setShape(IDC_STATIC1, 92, 210, 22, 12);

		RATIO_EDIT = new TextField("");
		add(RATIO_EDIT);

		dLayout.setShape(RATIO_EDIT,116,208,40,16);

		// Create the IDC_STATIC5label
		IDC_STATIC5 = new Label("New Layer", Label.LEFT);
		add(IDC_STATIC5);

		dLayout.setShape(IDC_STATIC5, 20, 146, 42, 12);

		LAYER_EDIT = new TextField("");
		add(LAYER_EDIT);

		dLayout.setShape(LAYER_EDIT,10,158,95,16);

		// Create the ID_LAYERlabel
		ID_LAYER = new Label("Layers", Label.LEFT);
		add(ID_LAYER);

		dLayout.setShape(ID_LAYER, 20, 4, 22, 12);

		// Create the ID_INFOlabel
		ID_INFO = new Label("Index Method", Label.LEFT);
		add(ID_INFO);

		dLayout.setShape(ID_INFO, 129, 10, 44, 12);

		SCHEMA_EDIT = new TextField("");
		add(SCHEMA_EDIT);

		dLayout.setShape(SCHEMA_EDIT,176,9,54,16);

		// Create the IDC_STATIC2label
		IDC_STATIC2 = new Label("Ordinates", Label.LEFT);
		add(IDC_STATIC2);

		dLayout.setShape(IDC_STATIC2, 129, 27, 44, 12);

		NOORD_EDIT = new TextField("");
		add(NOORD_EDIT);

		dLayout.setShape(NOORD_EDIT,176,25,54,16);

		// Create the IDC_STATIC4label
		IDC_STATIC4 = new Label("Level", Label.LEFT);
		add(IDC_STATIC4);

		dLayout.setShape(IDC_STATIC4, 129, 43, 37, 12);

		LEVEL_EDIT = new TextField("");
		add(LEVEL_EDIT);

		dLayout.setShape(LEVEL_EDIT,176,41,54,16);

		// Create the IDC_STATIC3label
		IDC_STATIC3 = new Label("NumTiles", Label.LEFT);
		add(IDC_STATIC3);

		dLayout.setShape(IDC_STATIC3, 129, 60, 30, 12);

		TILES_EDIT = new TextField("");
		add(TILES_EDIT);

		dLayout.setShape(TILES_EDIT,176,57,54,16);

		// Create the IDC_STATIC6label
		IDC_STATIC6 = new Label("Xmin", Label.LEFT);
		add(IDC_STATIC6);

		dLayout.setShape(IDC_STATIC6, 129, 75, 18, 12);

		XMIN_EDIT = new TextField("");
		add(XMIN_EDIT);

		dLayout.setShape(XMIN_EDIT,176,73,54,16);

		// Create the IDC_STATIC7label
		IDC_STATIC7 = new Label("Xmax", Label.LEFT);
		add(IDC_STATIC7);

		dLayout.setShape(IDC_STATIC7, 129, 90, 20, 12);

		XMAX_EDIT = new TextField("");
		add(XMAX_EDIT);

		dLayout.setShape(XMAX_EDIT,176,89,54,16);

		// Create the IDC_STATIC10label
		IDC_STATIC10 = new Label("Xtolerance", Label.LEFT);
		add(IDC_STATIC10);

		dLayout.setShape(IDC_STATIC10, 129, 106, 40, 12);

		XTOL_EDIT = new TextField("");
		add(XTOL_EDIT);

		dLayout.setShape(XTOL_EDIT,176,105,54,16);

		// Create the IDC_STATIC8label
		IDC_STATIC8 = new Label("Ymin", Label.LEFT);
		add(IDC_STATIC8);

		dLayout.setShape(IDC_STATIC8, 129, 122, 18, 12);

		YMIN_EDIT = new TextField("");
		add(YMIN_EDIT);

		dLayout.setShape(YMIN_EDIT,176,121,54,16);

		// Create the IDC_STATIC9label
		IDC_STATIC9 = new Label("Ymax", Label.LEFT);
		add(IDC_STATIC9);

		dLayout.setShape(IDC_STATIC9, 129, 138, 20, 12);

		YMAX_EDIT = new TextField("");
		add(YMAX_EDIT);

		dLayout.setShape(YMAX_EDIT,176,137,54,16);

		// Create the IDC_STATIC11label
		IDC_STATIC11 = new Label("Ytolerance", Label.LEFT);
		add(IDC_STATIC11);

		dLayout.setShape(IDC_STATIC11, 129, 154, 40, 12);

		YTOL_EDIT = new TextField("");
		add(YTOL_EDIT);

		dLayout.setShape(YTOL_EDIT,176,153,54,16);


		initialized = true;
		return true;
	}

	//---------------------------------------------------------------------
	layerDialog(Frame aFrame, String title, boolean modal)
	{
		super(aFrame, title, modal);

		father=(Visualizer) aFrame;
		setBackground(Visualizer.DialogBackground);
		createControls();
		setResizable(false);
		LAYER_LIST.setCursor(new Cursor(Cursor.HAND_CURSOR));
		LAYER_LIST.setForeground(Color.black);
		LAYER_LIST.setBackground(Color.white);
		sdoWorkspace theWS=father.WorkArea();
		LAYER_LIST.clear();
		// Rows are added in workspace iteration order, and updateInfo and the buttons look layers
		// up by row number through GetItem, so list rows must stay in the same order as the
		// workspace.
		for(sdoLayer theLayer=theWS.First(); theLayer != null; theLayer=theWS.Next())
		{
			LAYER_LIST.addItem(theLayer.GetTableName());
		}
		// With an empty workspace nothing is selected, curindex stays -1 and the fields stay
		// blank.
		if(LAYER_LIST.countItems() > 0)
		{
			LAYER_LIST.select(0);curindex=0;
			updateInfo(curindex);
		}

	}

	//---------------------------------------------------------------------
	public void paint(Graphics g)
	{
		// Draws two sunken or raised frames at fixed pixel coordinates, not through dLayout
		// shapes.
		g.draw3DRect(210, 32, 208, 313, true);
		g.draw3DRect(40, 380, 250, 44, false);
	}

	//---------------------------------------------------------------------
	public void setTextArea(sdoTextArea d, sdoErrorWindow r)
	{
		dtext=d;derror=r;
	}

	//---------------------------------------------------------------------
	public boolean handleEvent(Event e)
	{
		switch (e.id) {
		case Event.WINDOW_DESTROY:
			dispose();
			// Clears the Visualizer's reference after disposal, as the Close button does.
			father.setNullLayerDialog();
			return true;
		case Event.LIST_SELECT:
		{
			int newindex=LAYER_LIST.getSelectedIndex();
			// The fields are reloaded only when a different, valid row is chosen; choosing the row
			// already shown returns true without reloading.
			if(newindex != curindex && newindex != -1)
			{
				updateInfo(newindex);
				curindex=newindex;
				return false;
			}
			return true;
		}
		// Deselection is ignored and curindex keeps the last shown layer.
		case Event.LIST_DESELECT:
			return false;
		default:
			return super.handleEvent(e);
		}

	}

	//---------------------------------------------------------------------
	public boolean action(Event e, Object o)
	{
		if (e.target instanceof Button)
		{
			if (e.target == IDCANCEL)
			{
				dispose();
				father.setNullLayerDialog();
				return true;
			}
			else if (e.target == IDOK) {
				// The name is upper-cased, so "roads" is created as "ROADS"; an empty name is
				// reported to derror and nothing is created.
				String newlayer=LAYER_EDIT.getText().toUpperCase();
				if(newlayer == null || newlayer.length() == 0)
				{
					if(derror != null) derror.appendText("Invalid layer name.\n");
					return false;
				}
				if(dtext != null) dtext.appendText("Creating Layer: " + newlayer + " ...\n");
				sdoWorkspace theWS=father.WorkArea();
				Integer noord=null;
				Integer levl=null;
				Integer nmtl=null;
				Double mimx=null;
				Double mxmx=null;
				Double dxtl=null;
				Double mimy=null;
				Double mxmy=null;
				Double dytl=null;
				// If any field fails to parse as Integer or Double, the exception message is
				// reported and no layer is created. For a Fixed schema the tile count is not
				// parsed at all.
				try {
					noord=new Integer(NOORD_EDIT.getText());
					levl=new Integer(LEVEL_EDIT.getText());
					// the tile count only applies to hybrid indexes
					if(SCHEMA_EDIT.getText().equals("Hybrid"))
						nmtl=new Integer(TILES_EDIT.getText());
					else
					{
						nmtl=null;
						TILES_EDIT.setText("NULL");
					}
					mimx=new Double(XMIN_EDIT.getText());
					mxmx=new Double(XMAX_EDIT.getText());
					dxtl=new Double(XTOL_EDIT.getText());
					mimy=new Double(YMIN_EDIT.getText());
					mxmy=new Double(YMAX_EDIT.getText());
					dytl=new Double(YTOL_EDIT.getText());
				}
				catch (Exception ex)
				{
					if(derror != null)
						derror.appendText(ex.getMessage() + " is an invalid number.\n");
					noord=null;levl=null;nmtl=null;mimx=null;mxmx=null;dxtl=null;mimy=null;mxmy=null;dytl=null;
					return false;
				}
				// A fresh layer object is built for the new table; it is added to the workspace
				// only if creation succeeds.
				sdoLayer theLayer=new sdoLayer();
				theLayer.setTextArea(dtext,derror);
				boolean rststat=false;
				// The schema text must be exactly "Hybrid" or "Fixed", case included; any other
				// text gives a false result and "Invalid operation." Hybrid passes the tile count,
				// Fixed leaves it out.
				if(SCHEMA_EDIT.getText().equals("Hybrid"))
					rststat=theLayer.Create(theWS.GetConnection(),newlayer,noord,levl,nmtl,mimx,mxmx,dxtl,mimy,mxmy,dytl);
				else if(SCHEMA_EDIT.getText().equals("Fixed"))
					rststat=theLayer.CreateFixed(theWS.GetConnection(),newlayer,noord,levl,mimx,mxmx,dxtl,mimy,mxmy,dytl);
				else rststat=false;
				if(rststat)
				{
					if(dtext != null) dtext.appendText("Done.\n");
					theWS.AddLayer(theLayer);
					LAYER_LIST.addItem(theLayer.GetTableName());
					// Selecting the new row from code raises no LIST_SELECT event, so curindex and
					// the fields still show the earlier layer until the user picks the new row.
					LAYER_LIST.select(LAYER_LIST.countItems()-1);
					father.UpdateLayerList();
					theLayer.setTextArea(dtext,derror);
				}
				else
				{
					if(dtext != null) dtext.appendText("Invalid operation.\n"); theLayer=null;
				}
				noord=null;levl=null;nmtl=null;mimx=null;mxmx=null;dxtl=null;mimy=null;mxmy=null;dytl=null;
				return true;
			}
			else if(e.target == IDREMOVE)
			{
				sdoWorkspace theWS=father.WorkArea();
				// Remove acts on curindex, the layer whose parameters are shown, not on a fresh
				// read of the list selection. With an empty workspace curindex stays -1 and nothing
				// is removed.
				sdoLayer theLayer=theWS.GetItem(curindex);
				// Returns false when curindex is -1 or has no layer in the workspace.
				if(theLayer == null) return false;
				String msg="About to remove layer: " + theLayer.GetTableName() + "\nRemoved layer CANNOT be recovered!\n";
				// The dialog is disabled before father.getConfirmation asks the user, so it takes
				// no input while the question is open.
				this.enable(false);
				if(father.getConfirmation(msg))
				{
					if(dtext != null) dtext.appendText("Removing Layer: " + theLayer.GetTableName() + " ...\n");
					theLayer.setTextArea(dtext,derror);
					boolean rststat=theLayer.Remove(theWS.GetConnection());
					if(rststat)
					{
						if(dtext != null) dtext.appendText("Done.\n");
						theWS.RemoveLayer(theLayer);
						// The row is removed by its table name, not by position.
						LAYER_LIST.remove(theLayer.GetTableName());
						// The first row, if any is left, is selected and its layer shown; with
						// none left curindex is -1.
						LAYER_LIST.select(0); curindex=LAYER_LIST.getSelectedIndex(); updateInfo(curindex);
						father.UpdateLayerList();
						theLayer.setTextArea(dtext,derror);
					}
					else
					{
						if(dtext != null) dtext.appendText("Invalid operation.\n"); theLayer=null;
					}
				}
				else
				{
					if(dtext != null) dtext.appendText("Operation cancelled.\n");
				}
				return true;
			}
			else if(e.target == IDSAMPLE)
			{
				sdoWorkspace theWS=father.WorkArea();
				sdoLayer theLayer=theWS.GetItem(curindex);
				if(theLayer == null) return false;
				String olname=theLayer.GetTableName();
				// The ratio must parse as an integer of at least 1. Text that does not parse is
				// reported, and zero or a negative value gives "The sample ratio is invalid."
				int ssize=1;
				try {
					ssize=new Integer(RATIO_EDIT.getText()).intValue();
				}
				catch (Exception ex)
				{
					if(derror != null)
						derror.appendText(ex.getMessage() + " is an invalid number.\n");
					return false;
				}
				if(ssize < 1) {
					if(derror != null) derror.appendText("The sample ratio is invalid.\n");
					return false;
				}
				// The sample's table name is the source name plus "_SR" and the ratio, e.g. source
				// "ROADS" with ratio 10 gives "ROADS_SR10".
				String newlayer=new String(olname + "_SR" + ssize);
				if(dtext != null) dtext.appendText("Sampling Layer: " + olname + " to layer: " + newlayer + " ...\n");
				sdoLayer ref=new sdoLayer();
				ref.setTextArea(dtext,derror);
				// Sample reads from the layer at curindex and writes the new table through the
				// workspace connection. ref joins the workspace and list only if this returns
				// true.
				boolean rststat=ref.Sample(theWS.GetConnection(),olname,newlayer,ssize);
				if(rststat)
				{
					if(dtext != null) dtext.appendText("Done.\n");
					theWS.AddLayer(ref);
					LAYER_LIST.addItem(ref.GetTableName());
					// As with Create, the new row is selected but curindex is unchanged, so later
					// Remove or Sample still uses the earlier layer.
					LAYER_LIST.select(LAYER_LIST.countItems()-1);
					father.UpdateLayerList();
					ref.setTextArea(dtext,derror);
				}
				else
				{
					if(dtext != null) dtext.appendText("Invalid operation.\n"); ref=null;
				}
				return true;
			}
			else {
				// Any other button is reported as unknown and the event is left unhandled.
				if(derror != null) derror.appendText("Unknown request.\n");
				return false;
			}
		}
		else if(e.target instanceof List)
		{
			// An AWT List sends an action event on double-click, with o as the item's text. The
			// same rule as LIST_SELECT decides whether the fields are reloaded.
			if(dtext != null) dtext.appendText("Clicked on list " + o + "\n");
			int newindex=LAYER_LIST.getSelectedIndex();
			if(newindex != curindex && newindex != -1)
			{
				updateInfo(newindex);
				curindex=newindex;
				return true;
			}
			else return true;
		}
		else return false;
	}

	//----------------------------------------------------------------------------
	void updateInfo(int layerindx)
	{
		// A negative index leaves the title and fields as they were, e.g. -1 after the last layer
		// is removed keeps that layer's values on screen.
		if(layerindx < 0){ return;}
		sdoWorkspace theWS=father.WorkArea();
		// Looks the layer up by list row, which relies on the list and workspace staying in the
		// same order.
		sdoLayer theLayer=theWS.GetItem(layerindx);
		if(theLayer == null) return;
		this.setTitle(theLayer.GetTableName() + " Layer Parameters");
		// Every field is first set to a placeholder and a wait cursor is shown while the values
		// are read from the layer.
		SCHEMA_EDIT.setText("......");
		NOORD_EDIT.setText("......");
		LEVEL_EDIT.setText("......");
		TILES_EDIT.setText("......");
		XMIN_EDIT.setText("......");
		XMAX_EDIT.setText("......");
		XTOL_EDIT.setText("......");
		YMIN_EDIT.setText("......");
		YMAX_EDIT.setText("......");
		YTOL_EDIT.setText("......");
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The same isHybridSchema test decides the tile count below, where "NULL" is shown for
		// Fixed layers, as Create does.
		if(theLayer.isHybridSchema()) SCHEMA_EDIT.setText("Hybrid");
		else SCHEMA_EDIT.setText("Fixed");
		NOORD_EDIT.setText(String.valueOf(theLayer.GetOordinates()));
		LEVEL_EDIT.setText(String.valueOf(theLayer.GetLevel()));
		if(theLayer.isHybridSchema()) TILES_EDIT.setText(String.valueOf(theLayer.GetNumTiles()));
		else TILES_EDIT.setText("NULL");
		// Dimension 1 fills the X fields and dimension 2 the Y fields, matching the labels.
		XMIN_EDIT.setText(String.valueOf(theLayer.DimensionLowerBound(1)));
		XMAX_EDIT.setText(String.valueOf(theLayer.DimensionUpperBound(1)));
		XTOL_EDIT.setText(String.valueOf(theLayer.DimensionTolerance(1)));
		YMIN_EDIT.setText(String.valueOf(theLayer.DimensionLowerBound(2)));
		YMAX_EDIT.setText(String.valueOf(theLayer.DimensionUpperBound(2)));
		YTOL_EDIT.setText(String.valueOf(theLayer.DimensionTolerance(2)));

		// Restores the normal cursor once all fields are filled.
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
}
