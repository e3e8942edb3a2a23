/*
 * Estimates indexing time for a layer chosen from the parent Visualizer's workspace. The
 * constructor lists every layer's table name, and updateInfo proposes a level range from the
 * layer's LevelEstimate; it runs again whenever another list item is selected. Estimate Time
 * validates the fields, creates a sampled copy of the layer, indexes it at each level from min to
 * max by step, and logs timings and histogram peaks to dtext. It then runs testWindowQuery against
 * the canvas query area and finally removes the sample layer. Output appears only after
 * setTextArea, because each write first checks dtext or derror for null.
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
import java.util.Date;

import briraFen.WPoint;
import briraFen.WPointList;
import briraFen.sdoCanvas;
import briraFen.sdoErrorWindow;
import briraFen.sdoLayer;
import briraFen.sdoTextArea;
import briraFen.sdoWorkspace;

class reportDialog extends Dialog
{
    sdoTextArea dtext;
    sdoErrorWindow derror;
    Visualizer father;
    /**
     * Index of the list item whose values are shown; it stays -1 until the constructor selects the
     * first layer, and LIST_SELECT compares against it to ignore reselecting the same item.
     */
    int curindex = -1;

    /**
     * Guards createControls so that a second call returns false instead of adding every control
     * again.
     */
    boolean initialized = false;
    DialogLayout dLayout;

    Button IDOK;
    Button IDCANCEL;
    List IDC_LIST1;
    Label LAYER_STATIC;
    Label MIN_STATIC;
    TextField MIN_EDIT;
    Label MAX_STATIC;
    TextField MAX_EDIT;
    Label STEP_STATIC;
    TextField STEP_EDIT;
    Label TILES_STATIC;
    TextField TILES_EDIT;
    Label SAMPLE_STATIC;
    TextField SAMPLE_EDIT;


    reportDialog(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);

        father = (Visualizer)parent;
        setBackground(Visualizer.DialogBackground);

        createControls();

        setResizable(false);
	IDC_LIST1.setCursor(new Cursor(Cursor.HAND_CURSOR));
        IDC_LIST1.setForeground(Color.black);
        IDC_LIST1.setBackground(Color.white);
        // Default sample size; action divides the layer's GID count by it to get the sampling
        // stride.
        SAMPLE_EDIT.setText("1000");

        sdoWorkspace workspace = father.WorkArea();
	sdoLayer layer;

        // List positions are later passed to workspace.GetItem, so the list is filled in the
        // workspace's own First/Next order.
        IDC_LIST1.clear();
	layer = workspace.First();
	while (layer != null) {
	    IDC_LIST1.addItem(layer.GetTableName());
	    layer = workspace.Next();
	}
	if(IDC_LIST1.countItems() > 0)
	{
	    IDC_LIST1.select(0);
	    curindex = 0;
	    updateInfo(curindex);
	}

    }


    public void paint(Graphics g)
    {
	// Draws a raised frame around the level/step/tiles/sample field group using fixed pixel
	// coordinates, independent of dLayout.
	g.draw3DRect(183, 33, 184, 96, true);
    }


    boolean createControls()
    {
        if(initialized)
            return false;
 	// addNotify creates the native peer so insets() reports real border sizes, which are added to
 	// the layout's dialog size before resizing.
 	dLayout = new DialogLayout(this, 212, 136);
	setLayout(dLayout);
	this.addNotify();
	Insets insets = insets();
	Dimension size = dLayout.getDialogSize();
	resize(insets.left + size.width + insets.right,
		       insets.top + size.height + insets.bottom);

        IDOK = new Button("Estimate Time");
        IDOK.setBackground(Visualizer.DialogOk);
	add(IDOK);
	dLayout.setShape(IDOK, 34, 112, 60, 14);
        IDCANCEL = new Button("Close");
        IDCANCEL.setBackground(Visualizer.DialogCancel);
	add(IDCANCEL);
	dLayout.setShape(IDCANCEL, 136, 112, 40, 14);

	IDC_LIST1 = new List(1, false);
	add(IDC_LIST1);
	dLayout.setShape(IDC_LIST1, 10, 17, 85, 85);
	LAYER_STATIC = new Label("Layers", Label.LEFT);
	add(LAYER_STATIC);
	dLayout.setShape(LAYER_STATIC, 18, 5, 22, 12);
	MIN_STATIC = new Label("Min Level:", Label.LEFT);
	add(MIN_STATIC);
	dLayout.setShape(MIN_STATIC, 113, 10, 40, 12);
	MIN_EDIT = new TextField("");
	add(MIN_EDIT);
	dLayout.setShape(MIN_EDIT, 154, 8, 50, 16);
	MAX_STATIC = new Label("Max Level:", Label.LEFT);
	add(MAX_STATIC);
	dLayout.setShape(MAX_STATIC, 113, 26, 40, 12);
	MAX_EDIT = new TextField("");
	add(MAX_EDIT);
	dLayout.setShape(MAX_EDIT, 154, 24, 50, 16);
	STEP_STATIC = new Label("Step:", Label.LEFT);
	add(STEP_STATIC);
	dLayout.setShape(STEP_STATIC, 113, 42, 40, 12);
	STEP_EDIT = new TextField("");
	add(STEP_EDIT);
	dLayout.setShape(STEP_EDIT, 154, 40, 50, 16);
	TILES_STATIC = new Label("Num Tiles:", Label.LEFT);
	add(TILES_STATIC);
	dLayout.setShape(TILES_STATIC, 113, 70, 40, 12);
	TILES_EDIT = new TextField("");
	add(TILES_EDIT);
	dLayout.setShape(TILES_EDIT, 154, 68, 50, 16);
	SAMPLE_STATIC = new Label("Sample Size:", Label.LEFT);
	add(SAMPLE_STATIC);
	dLayout.setShape(SAMPLE_STATIC, 113, 88, 40, 12);
	SAMPLE_EDIT = new TextField("");
	add(SAMPLE_EDIT);
	dLayout.setShape(SAMPLE_EDIT, 154, 86, 50, 16);
        initialized = true;
        return true;
    }

    public void setTextArea(sdoTextArea t, sdoErrorWindow e)
    {
        dtext = t;
        derror = e;
    }


    public boolean handleEvent(Event evt)
    {
	if (evt.id == Event.WINDOW_DESTROY)
	{
            dispose();
            father.setNullReportDialog();
            return true;
        }

        switch(evt.id)
        {

	case Event.LIST_SELECT:
	    {
		int select = IDC_LIST1.getSelectedIndex();
		// Reselecting the current item or having no selection consumes the event without
		// refreshing, so user edits are not overwritten and LevelEstimate is not rerun.
		if(select == curindex || select == -1)
		    return true;

		/* to display the new values */
		updateInfo(select);
		curindex = select;
	    }
	    break;

	case Event.LIST_DESELECT:
	    return false;

 	default:
            return super.handleEvent(evt);
        }

        // Reached only after a new selection was shown; returning false leaves the event
        // unconsumed.
        return false;
    }


    public boolean action(Event evt, Object arg)
    {
        /* Only button presses are handled here. */
        if (evt.target instanceof Button == false)
	    return false;

        /* Handle buttons here... */

	/* CANCEL button: Cancel button closes up the popup  */
        if (evt.target == IDCANCEL)
        {
	    dispose();
	    father.setNullReportDialog();
	    return true;
	}


        /* OK button: samples the chosen layer, indexes the sample at each
                   level in the given range and reports the timings. */
        else if ( evt.target == IDOK)
        {
            // With nothing selected the index is -1; a null layer from GetItem ends the action
            // with false.
            int index = IDC_LIST1.getSelectedIndex();
            sdoWorkspace workspace = father.WorkArea();
	    sdoLayer layer = workspace.GetItem(index);
	    if (layer == null) return false;
	    String layer_name = layer.GetTableName();

	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    // The layer's GID count sets the sampling stride computed after validation.
	    long num_gids = layer.NumGIDs(true);
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	    int i, inc, sr;			// inc: sample ratio
	    int min_level = 0;
	    int max_level = 0;
	    int step = 0;
	    int sample_size = 0;
	    int num_tiles = 0;

	    try	{
		// Fields are checked in order and the first bad one is logged and aborts: min > 0, max >=
		// min, step > 0, tiles > 0 only when its field is editable, sample > 0. Non-numeric text
		// throws NumberFormatException, which the catch below reports.
		min_level = new Integer(MIN_EDIT.getText()).intValue();
		if(min_level <= 0) {
		    if(derror != null) {
			derror.appendText("Min_level is an invalid number.\n");
		    }
		    return false;
		}
		max_level = new Integer(MAX_EDIT.getText()).intValue();
		if(max_level < min_level) {
		    if(derror != null) {
			derror.appendText("Max_level an is invalid number.\n");
		    }
		    return false;
		}
		step = new Integer(STEP_EDIT.getText()).intValue();
		if(step <= 0) {
		    if(derror != null) {
			derror.appendText("Step is an invalid number.\n");
		    }
		    return false;
		}
		if(TILES_EDIT.isEditable()) {
		    num_tiles = new Integer(TILES_EDIT.getText()).intValue();
		    if(num_tiles <= 0) {
			if(derror != null) {
			    derror.appendText("NumTiles is an invalid number.\n");
			}
			return false;
		    }
		}
		sample_size = new Integer(SAMPLE_EDIT.getText()).intValue();
		if(sample_size <= 0) {
		    if(derror != null) {
			derror.appendText("Sample_size is an invalid number.\n");
		    }
		    return false;
		}
	    } catch (NumberFormatException ex) {
		if(derror != null) {
		    derror.appendText(ex.getMessage() + " is an invalid number.\n");
		}
		return false;
	    }

	    // Check if layer is a sampling layer or not
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    // Sampling stride, e.g. 250000 GIDs / sample 1000 = 250; a layer with fewer GIDs than the
	    // sample size gives 0, clamped to 1.
	    inc = (int) (num_gids / sample_size);
	    if(inc < 1)
		inc = 1;

	    // A name such as ROADS_SR4 yields sr = 4 from the text after the first "_SR"; a suffix
	    // that is not a plain number, such as "2_SR3" from A_SR2_SR3, gives sr = 0 and the stride
	    // is left alone.
	    i = layer_name.indexOf("_SR");
	    if(i >= 0) {
		try {
		    String s = layer_name.substring(i + 3);
		    sr = new Integer(s).intValue();
		} catch (NumberFormatException ex) {
		    sr = 0;
		}
		if(sr > 0) {
		    if(dtext != null)
			dtext.appendText("Layer " + layer_name + " might be a " +
				"random sample of another layer. " +
				"Changing sample ratio ...\n");
		    // For a positive sr, inc is raised one at a time until workspace.MaxComDiv(inc, sr) is
		    // no more than 1.
		    while(workspace.MaxComDiv(inc, sr) > 1)
			inc++;
		}
	    }

	    // E.g. ROADS with stride 250 becomes ROADS_SR250, the same pattern the check above
	    // recognises if the sample is later estimated itself.
	    String sample_layer_name = new String(layer_name + "_SR" + inc);

	    if(dtext != null)
		dtext.appendText("Sampling Layer: " + layer_name + " to layer: " +
			sample_layer_name + " ...\n");

	    sdoLayer sample_layer;
	    sample_layer = new sdoLayer();
	    if (sample_layer.Sample(workspace.GetConnection(),
				layer_name, sample_layer_name, inc))
	    {
		// Only a successful Sample adds the layer and refreshes the parent's list; on failure
		// sample_layer becomes null and the whole level loop is skipped.
		workspace.AddLayer(sample_layer);
		father.UpdateLayerList();
		sample_layer.setTextArea(dtext, derror);
	    }
	    else
	    {
		if(dtext != null)
		    dtext.appendText("Invalid operation.\n");
		sample_layer = null;
	    }

	    if(sample_layer != null) {
		String user_name = workspace.UserName();
		// GID count of the sample, passed to every populate call below.
		long num_actual_gids = sample_layer.NumGIDs(true);
		boolean initial_populate = true;
		Date d;
		double t;

		// Levels run min, min+step, ... up to max; e.g. 5, 9, 2 gives 5, 7, 9.
		for(i = min_level; i <= max_level; i += step) {
		    if(dtext != null)
			dtext.appendText("At level " + i + " (NumTiles = " + num_tiles + "):\n");
		    // Runs exactly twice per level: first with initial_populate true, then it flips to
		    // false and repeats, and the second flip back to true ends the loop, so each level
		    // starts with an initial populate.
		    do {
			if(dtext != null)
			    dtext.appendText("Perform indexing ... ");
			boolean result;

			d = new Date();
			// Hybrid-schema layers index with the tile count from the field; others use the fixed
			// variant without it.
			if(sample_layer.isHybridSchema())
			    result = sample_layer.PopulateIndex(user_name, i,
				num_tiles, initial_populate, num_actual_gids);
			else
			    result = sample_layer.PopulateIndexFixed(user_name, i,
				initial_populate, num_actual_gids);
			// Elapsed wall time in seconds from millisecond timestamps, e.g. 2350 ms gives 2.35.
			t = (double) (new Date().getTime() - d.getTime()) / 1000;
			if(result)
			{
			    if(dtext != null)
				dtext.appendText(" " + t + " sec.\n");
			    // Tile count and histogram are reported only after the second, non-initial
			    // populate of a level.
			    if(!initial_populate) {
				if(dtext != null)
				    dtext.appendText(num_actual_gids + " GIDs tessellated with " +
					sample_layer.NumTiles("sdo_code", false) + " tiles.\n");
				double[] histArray = sample_layer.GetHistogram(
				    "#Tiles vs Tiling_level", 50, 50);
				// Finds the first bin holding the largest value among 50 bins; ties keep the lower
				// index.
				int m = 0;
				double y = histArray[0];
				for(int j = 1; j < 50; j++) {
				    if(histArray[j] > y) {
					m = j;
					y = histArray[j];
				    }
				}
				if(dtext != null)
				    dtext.appendText("Histogram analysis: the most popular tile size = " + m + "\n");
				histArray = null;
			    }
			}
			else {
			    if(dtext != null)
				dtext.appendText(" Indexing failed.\n");
			}
			initial_populate = !initial_populate;
		    } while(!initial_populate);
		    // Each level's index is exercised with the current canvas query area before moving on.
		    testWindowQuery(sample_layer);
		}

		if(dtext != null)
		    dtext.appendText("Removing Layer: " +
			sample_layer.GetTableName() + " ... ");

		// The sample is removed from the workspace and the list refreshed only if the removal
		// succeeds; otherwise it stays listed.
		if(sample_layer.Remove(workspace.GetConnection())) {
		    getToolkit().beep();
		    if(dtext != null)
			dtext.appendText("Done.\n");
		    workspace.RemoveLayer(sample_layer);
		    father.UpdateLayerList();
		    sample_layer.setTextArea(dtext, derror);
		}
	    }

            // Reached both after a full run and after a failed Sample, so both return true.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    return true;
        }

	// Any button other than OK or Close is left unhandled.
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return false;
    }


    /*************************************************************/

    private void testWindowQuery(sdoLayer layer)
    {
	double lx = 0, rx = 0, ly = 0, ry = 0;
	int i;
        sdoWorkspace workspace = father.WorkArea();
        sdoCanvas canvas = father.Canvas();
	// 0: no query area, 1: rectangle, 2: polygon, otherwise circle
	short is_window = canvas.queryIsVisible();
	WPointList polygon = canvas.GenericPolygon();

        if(is_window == 0) {
	    if(derror != null)
		derror.appendText("No valid query area on screen.\n");
	    return;
        }

        if(is_window == 1) {
	    lx = canvas.queryLowerLeftX();
	    rx = canvas.queryUpperRightX();
	    ly = canvas.queryLowerLeftY();
	    ry = canvas.queryUpperRightY();
	    if(dtext != null)
		dtext.appendText("Query Box: {" + (float)lx + ", " + (float)ly +
		   "} {" + (float)rx + ", " + (float)ry + "}\n");
        } else if(is_window == 2) {
	    // Prints v = Size() - 1 vertices in full only for the first four, dots for the rest, then
	    // the point at index v; e.g. Size() 7 shows points 0 to 3, two dots, then point 6.
	    int v = polygon.Size() - 1;
	    if(dtext != null) {
		dtext.appendText("Query Polygon of " + v + " vertices:");
	    }
	    for(i = 0; i < v; i++) {
		if(i < 4) {
		    WPoint pt = polygon.GetItem(i);
		    if(dtext != null) {
			dtext.appendText(" {"  + (float) pt.GetX() + ", " +
				(float) pt.GetY() + "}");
		    }
		} else {
		    if(dtext != null)
			dtext.appendText(" .");
		}
	    }
	    WPoint pt = polygon.GetItem(v);
	    if(dtext != null) {
		dtext.appendText(" {"  + (float) pt.GetX() + ", " +
			(float) pt.GetY() + "}\n");
	    }
	} else {
	    if(dtext != null)
		dtext.appendText("Query Circle: {" + (float)canvas.queryCircleX() +
		", " + (float)canvas.queryCircleY() + "} " + "Radius: " +
		(float)canvas.queryCircleR() + "\n");
        }

        // Create the query table of the new dimensions
        layer.setShowInfo(true);
    	// The query window takes its bounds, tolerances, schema type, level and tile count from
    	// the layer being tested.
    	workspace.CreateQueryWindow(layer.DimensionLowerBound(1),
   		    layer.DimensionLowerBound(2), layer.DimensionUpperBound(1),
                    layer.DimensionUpperBound(2), layer.DimensionTolerance(1),
                    layer.DimensionTolerance(2), layer.isHybridSchema(),
		    layer.GetLevel(), layer.GetNumTiles());

	// Queries run with second argument 1 and then 2; any non-rectangle area, circle included, is
	// passed as the polygon list.
	for(i = 1; i <= 2; i++) {
	    if(is_window == 1)
		layer.GetObjects(lx, ly, rx, ry, i, true);
	    else
		layer.GetObjects(polygon, i, true);
	}
    }


    /*************************************************************/
    private void updateInfo(int select)
    {
	int minlevel, maxlevel, step;

	if(select < 0)
	    return;

	// Placeholders stay visible while LevelEstimate runs, and remain if the layer is null.
	MIN_EDIT.setText("......");
	MAX_EDIT.setText("......");
	STEP_EDIT.setText("......");
	TILES_EDIT.setText("......");

        setCursor(new Cursor(Cursor.WAIT_CURSOR));
	sdoLayer layer = father.WorkArea().GetItem(select);

 	if(layer != null)
	{
	    setTitle(layer.GetTableName() +
		    " Indexing Time/Size Estimate");

	    // Proposes the estimate ±3 with step 2, e.g. estimate 8 gives levels 5, 7, 9, 11; an
	    // estimate of 3 or less gives a min that action rejects.
	    minlevel = layer.LevelEstimate(10000, "ALL_GID_EXTENT");
	    maxlevel = minlevel + 3;
	    minlevel -= 3;
	    step = 2;

	    MIN_EDIT.setText(String.valueOf(minlevel));
	    MAX_EDIT.setText(String.valueOf(maxlevel));
	    STEP_EDIT.setText(String.valueOf(step));

	}
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	if (layer == null) return;
	// The editable flag set here decides whether action parses the tiles field; non-hybrid layers
	// show NULL and leave num_tiles at 0.
	if(layer.isHybridSchema()) {
	    TILES_EDIT.setEditable(true);
	    TILES_EDIT.setText(String.valueOf(layer.GetNumTiles()));
	} else {
	    TILES_EDIT.setEditable(false);
	    TILES_EDIT.setText("NULL");
	}
    }

}
