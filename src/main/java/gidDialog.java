/*
 * Lets the user pick a layer of the parent Visualizer's workspace and a GID from that layer, then
 * draw that geometry or its tiles on the Visualizer's canvas. Choosing a layer calls updateInfo,
 * which stores the layer in sdolayer and loads the first page of GIDs into the list through
 * addGIDs. The More GIDs button reads further pages using the shared start, end and limit fields.
 * Show GID and Show Tiles take the GID from the text field if it has text, otherwise from the
 * selected list row, and step query_times by 9 before each drawing so that each drawing passes a
 * different colour value.
 */
import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

import briraFen.Box;
import briraFen.BoxList;
import briraFen.sdoCanvas;
import briraFen.sdoErrorWindow;
import briraFen.sdoGeometryList;
import briraFen.sdoLayer;
import briraFen.sdoTextArea;
import briraFen.sdoWorkspace;

public class gidDialog extends Dialog {

    sdoTextArea dtext;
    sdoErrorWindow derror;
    Visualizer father;
    int curindex = -1;
    /**
     * Starts at 0 and grows by 9 for each drawing; adding the layer row to it gives the value
     * passed to setPolylineColor.
     */
    int query_times;
    /**
     * The layer whose GIDs are listed; set only by updateInfo and used by More GIDs to fetch
     * further pages.
     */
    sdoLayer sdolayer;
    int start;
    int end;
    /**
     * The page size is doubled by each More GIDs press and is not reset when the layer changes.
     */
    int limit=5000;

    boolean initialized = false;
    DialogLayout dLayout;
    Button IDOK;
    Button IDCANCEL;
    Button IDTILE;
    Button IDMORE;
    Label LAYER_STATIC;
    java.awt.List LAYER_LIST;
    Label GID_STATIC;
    java.awt.List GID_LIST;
    Label INPUT_STATIC;
    TextField INPUT_EDIT;

    gidDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);

        father = (Visualizer) parent;
        setBackground(Visualizer.DialogBackground);
        createControls();
        setResizable(false);
        // Stays disabled until an addGIDs call returns true.
        IDMORE.enable(false);
        // put layer names into the listbox
        sdoLayer item;
        sdoWorkspace tmpwork = father.WorkArea();
        LAYER_LIST.clear();
        item = tmpwork.First();
        while (item != null) {
            LAYER_LIST.addItem(item.GetTableName());
            // move to next layer
            item = tmpwork.Next();
        }
        // set up listbox selection
        if (LAYER_LIST.countItems() > 0) {
            // The starting row comes from father.GetFirstSelected rather than row 0, and
            // updateInfo then loads that layer's GIDs.
            curindex = father.GetFirstSelected();
            LAYER_LIST.select(curindex);
            updateInfo(curindex);
        }
    }

    boolean createControls() {
        if (initialized) {
            return(false);
        }
        dLayout = new DialogLayout(this, 217, 156);
        setLayout(dLayout);
        addNotify();
        Dimension size = dLayout.getDialogSize();
        Insets insets = insets();
        resize(insets.left + size.width + insets.right,
        insets.top + size.height + insets.bottom);
        IDOK = new Button("Show GID");
        IDOK.setBackground( Visualizer.DialogOk );
        add(IDOK);
        dLayout.setShape(IDOK, 18, 132, 50, 14);
        IDCANCEL = new Button("Close");
        IDCANCEL.setBackground( Visualizer.DialogCancel );
        add(IDCANCEL);
        dLayout.setShape(IDCANCEL, 148, 132, 50, 14);
        IDTILE = new Button("Show Tiles");
        IDTILE.setBackground( Visualizer.DialogOption );
        add(IDTILE);
        dLayout.setShape(IDTILE,83,132,50,14);
        IDMORE = new Button("More GIDs");
        IDMORE.setBackground( Visualizer.DialogBackground );
        add(IDMORE);
        dLayout.setShape(IDMORE,114,108,85,14);
        LAYER_STATIC = new Label("Layers", Label.LEFT);
        add(LAYER_STATIC);
        dLayout.setShape(LAYER_STATIC, 18, 5, 22, 12);
        LAYER_LIST = new java.awt.List(1, false);
        add(LAYER_LIST);
        dLayout.setShape(LAYER_LIST, 10, 17, 85, 85);
        GID_STATIC = new Label("GIDs", Label.LEFT);
        add(GID_STATIC);
        dLayout.setShape(GID_STATIC, 122, 5, 22, 12);
        GID_LIST = new java.awt.List(1, false);
        add(GID_LIST);
        dLayout.setShape(GID_LIST, 114, 17, 85, 85);
        INPUT_STATIC = new Label("GID:", Label.LEFT);
        add(INPUT_STATIC);
        dLayout.setShape(INPUT_STATIC, 16, 110, 16, 12);
        INPUT_EDIT = new TextField("");
        add(INPUT_EDIT);
        dLayout.setShape(INPUT_EDIT, 34, 108, 60, 16);
        initialized = true;
        return(true);
    }; // end of createControls

    public void setTextArea(sdoTextArea textArea, sdoErrorWindow errorArea) {
        this.dtext = textArea;
        this.derror = errorArea;
    }

    public boolean handleEvent( Event e)
    {
        int index;
        switch (e.id) {
            case Event.WINDOW_DESTROY :
            dispose();
            father.setNullGIDDialog();
            return true;
            case Event.LIST_SELECT :
            if ((e.target) == LAYER_LIST) {
                index = LAYER_LIST.getSelectedIndex();
                // A new layer row reloads the GID list; reselecting the current row is consumed
                // here and returns true.
                if ((index != curindex) && (index != -1)) {
                    // update display based on selected layer
                    // updateInfo clears the GID list
                    updateInfo(index);
                    curindex = index;
                    break;
                }
                return true;
            } else if ((e.target) == GID_LIST)
            {
                // Picking a listed GID empties the text field, so the buttons fall back to the
                // list selection.
                INPUT_EDIT.setText("");
            }
            break;
            case Event.GOT_FOCUS :
            // user is about to type a gid
            if ((e.target) == INPUT_EDIT)
            {
                // removes any selection from the list box
                GID_LIST.deselect(GID_LIST.getSelectedIndex());               
            }

            break;
        }
        // Every case except WINDOW_DESTROY and an unchanged layer reselect still passes the event
        // on to Dialog.
        return super.handleEvent(e);
    }

    public boolean action(Event e, Object arg) {
        sdoLayer item;
        if (e.target instanceof Button) {
            if (e.target == IDCANCEL) {
                // close the dialog
                dispose();
                father.setNullGIDDialog();
                return true;
            } else if (e.target == IDOK) {
                // get current selected layer
                int selection = LAYER_LIST.getSelectedIndex();
                item = father.WorkArea().GetItem(selection);
                long gid = 0;
                try {
                    // Typed text takes priority over the list, and the buttons read their GID in
                    // the same way.
                    String value = INPUT_EDIT.getText();
                    if (value.equals("")) {
                        gid = (new Long(GID_LIST.getSelectedItem())).longValue();
                    } else {
                        gid = (new Long(value)).longValue();
                    }
                } catch (NumberFormatException ne) {
                    if (derror != null) {
                        derror.appendText(ne.getMessage()+" invalid number.\n");   
                    }
                    return false;
                }
                // The colour value is stepped before drawing: on layer row 2, the first draw
                // passes 11 and the next passes 20.
                query_times +=9;
                sdoGeometryList gm = item.GetObject(gid);
                // A null result is reported and nothing is drawn.
                if(gm ==null){
                    if (derror != null) derror.appendText("No Geometries returned\n");
                    return false;
                }
                sdoCanvas canvas = father.Canvas();
                int color = LAYER_LIST.getSelectedIndex()+query_times;
                father.setPolylineColor(color);
                item.DrawGeom(gm, canvas );
                return true;
            }
            else if ( e.target == IDTILE )
            {
                // get current selected layer
                int selection = LAYER_LIST.getSelectedIndex();
                item = father.WorkArea().GetItem(selection);
                long gid = 0;
                try {
                    String value = INPUT_EDIT.getText();
                    if (value.equals("")) {
                        gid = (new Long(GID_LIST.getSelectedItem())).longValue();
                    } else {
                        gid = (new Long(value)).longValue();
                    }
                } catch (NumberFormatException ne) {
                    if (derror != null) {
                        derror.appendText(ne.getMessage()+" invalid number.\n");   
                    }
                    return false;
                }
                sdoCanvas canvas = father.Canvas();
                // "All" tiles are drawn first in one colour; with query_times at 0 on layer row 0
                // they get 9.
                BoxList bl = item.GetTiles(gid,"All");
                if(bl!= null)
                {
                   query_times +=9;
                   int color = LAYER_LIST.getSelectedIndex() + query_times;
                   father.setPolylineColor(color);
                   Box box = bl.First();
                   while ( box != null )
                   {
                       // draw tile
                       canvas.drawRectangle(box);
                       box =bl.Next();
                   }
                }
                // Hybrid layers also draw their "Group" tiles after a further step of 9, such as
                // 18 after the 9 above.
                if(item.isHybridSchema())
                {
                    bl =item.GetTiles(gid,"Group");
                    if(bl!=null)
                    {
                       query_times +=9;
                       int color = LAYER_LIST.getSelectedIndex() + query_times;
                       father.setPolylineColor(color);
                       Box box = bl.First();
                       while ( box != null )
                       {
                          // draw tile
                          canvas.drawRectangle(box);
                          box =bl.Next();
                       }
                    }
                }
                // refresh the canvas
                Graphics g = canvas.getGraphics();
                canvas.paint(g);
                g.dispose();
                return true;
            }
            else if ( e.target == IDMORE)
            {
                // The button stays off unless the next addGIDs call reports more, so it cannot be
                // pressed again while a page is loading.
                IDMORE.enable(false);
                start = end;
                limit *=2;
                // The pages follow one another: 0 to 5000 first, then 5000 to 15000, then 15000 to
                // 35000, as limit doubles each time.
                end = start + limit;
                if(sdolayer != null)
                {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    if(sdolayer.addGIDs(GID_LIST, start, end))
                    {
                        IDMORE.enable(true);
                    }
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                 }
                return true;
            }
        }
        return false;
    }
    // UTIL FUNCTIONS

    private void updateInfo(int index) {
        if (index < 0) {
            return;
        }
        // Stored in the field so that later More GIDs presses page through the same layer.
        sdolayer = father.WorkArea().GetItem(index);
        if (sdolayer != null) {

            setTitle(sdolayer.GetTableName() + " GID List");
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            GID_LIST.clear();
            start = 0;
            // The first page uses the current limit, so after one More GIDs press a newly chosen
            // layer loads 0 to 10000.
            end = limit ;
            if(sdolayer.addGIDs(GID_LIST, start, end))
            {
                IDMORE.enable(true);
            }
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

} //EOF
