/*
 * Shows a dialog that estimates an indexing level for one layer of the parent Visualizer's
 * workspace. The constructor builds the controls, fills the layer list by walking the workspace,
 * and selects the first row so that updateInfo can fill in the title and the Hybrid/Fixed text.
 * handleEvent tracks the list selection in curindex and presets Max Tiles when the extent choice
 * gains focus. action reads the selected row, Max Tiles and the extent string, and passes them to
 * that layer's LevelEstimate, showing the result as text.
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
import java.awt.TextField;

import briraFen.sdoErrorWindow;
import briraFen.sdoLayer;
import briraFen.sdoTextArea;
import briraFen.sdoWorkspace;

class estimateDialog extends Dialog {

    sdoTextArea dtext;
    sdoErrorWindow derror;
    Visualizer father;
    /**
     * The index of the row currently shown, or -1 before any row has been shown; comparing against
     * it lets a repeated select of the same row skip updateInfo.
     */
    int curindex = -1;
    boolean initialized = false;
    DialogLayout dLayout;
    Button IDOK;
    Button IDCANCEL;
    java.awt.List IDC_LIST1;
    Label LAYER_STATIC;
    Label SCHEMA_STATIC;
    TextField SCHEMA_EDIT;
    Label MAXTILES;
    TextField IDC_EDIT1;
    Label IDC_STATIC3;
    TextField EST_EDIT;
    Choice EXTENT_STR;

    estimateDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);

        // The parent must be a Visualizer, or this cast throws ClassCastException; every
        // workspace, layer and close call below goes through father.
        father = (Visualizer) parent;
        setBackground(Visualizer.DialogBackground);
        createControls();
        setResizable(false);
        // Index Method and Est. Level only display results, so the user cannot type into them.
        SCHEMA_EDIT.setEditable(false);
        EST_EDIT.setEditable(false);
        IDC_LIST1.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
        IDC_LIST1.setForeground(Color.black);
        IDC_LIST1.setBackground(Color.white);
        EXTENT_STR.addItem("LAYER_EXTENT");
        EXTENT_STR.addItem("ALL_GID_EXTENT");
        EXTENT_STR.addItem("AVG_GID_EXTENT");
        // The default extent and the 10000 preset below agree with the non-AVG branch of the
        // GOT_FOCUS handler.
        EXTENT_STR.select("ALL_GID_EXTENT");
        IDC_EDIT1.setText("10000");
        // put layer names into the listbox
        sdoLayer item;
        sdoWorkspace tmpwork = father.WorkArea();
        IDC_LIST1.clear();
        item = tmpwork.First();
        // Rows are added in workspace iteration order, and the code relies on list row n
        // addressing workspace item n through GetItem(n).
        while (item != null) {
            IDC_LIST1.addItem(item.GetTableName());
            // move to next layer
            item = tmpwork.Next();
        }

        // set up listbox selection
        if (IDC_LIST1.countItems() > 0) {
            // Skipped for an empty workspace, so curindex stays -1 and a later Estimate press
            // finds no selection and computes nothing.
            IDC_LIST1.select(0);
            curindex = 0;
            updateInfo(curindex);
        }
    }

    boolean createControls() {
        // A second call leaves the existing controls alone and returns false.
        if (initialized) {
            return(false);
        }
        // Sizes and the setShape rectangles below are in DialogLayout's own units, which
        // getDialogSize converts into the window size.
        dLayout = new DialogLayout(this, 217, 136);
        setLayout(dLayout);
        // Creating the peer first makes insets() report the real window borders, which are added
        // around the layout size.
        addNotify();
        Dimension size = dLayout.getDialogSize();
        Insets insets = insets();
        resize(insets.left + size.width + insets.right,
        insets.top + size.height + insets.bottom);
        IDOK = new Button("Estimate Level");
        IDOK.setBackground( Visualizer.DialogOk );
        add(IDOK);
        dLayout.setShape(IDOK, 38, 112, 60, 14);
        IDCANCEL = new Button("Close");
        IDCANCEL.setBackground( Visualizer.DialogCancel );
        add(IDCANCEL);
        dLayout.setShape(IDCANCEL, 138, 112, 40, 14);
        IDC_LIST1 = new java.awt.List(1, false);
        add(IDC_LIST1);
        dLayout.setShape(IDC_LIST1, 10, 17, 85, 85);
        LAYER_STATIC = new Label("Layers", Label.LEFT);
        add(LAYER_STATIC);
        dLayout.setShape(LAYER_STATIC, 18, 5, 22, 12);
        SCHEMA_STATIC = new Label("Index Method", Label.LEFT);
        add(SCHEMA_STATIC);
        dLayout.setShape(SCHEMA_STATIC, 110, 21, 46, 12);
        SCHEMA_EDIT = new TextField("");
        add(SCHEMA_EDIT);
        dLayout.setShape(SCHEMA_EDIT, 159, 18, 50, 16);
        MAXTILES = new Label("Max Tiles", Label.LEFT);
        add(MAXTILES);
        dLayout.setShape(MAXTILES, 110, 68, 33, 12);
        IDC_EDIT1 = new TextField("");
        add(IDC_EDIT1);
        dLayout.setShape(IDC_EDIT1, 159, 66, 50, 16);
        IDC_STATIC3 = new Label("Est. Level", Label.LEFT);
        add(IDC_STATIC3);
        dLayout.setShape(IDC_STATIC3, 110, 88, 32, 12);
        EST_EDIT = new TextField("");
        add(EST_EDIT);
        dLayout.setShape(EST_EDIT, 159, 86, 50, 16);
        EXTENT_STR = new Choice();
        EXTENT_STR.setBackground(Color.white);
        add(EXTENT_STR);
        dLayout.setShape(EXTENT_STR, 110, 46, 99, 16);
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
            father.setNullEstimateDialog();
            return true;

        case Event.GOT_FOCUS :
            // extent choice gained focus: preset the max tiles value
            if (e.target == EXTENT_STR)
            {
                // Uses whatever extent is selected at the moment focus arrives: AVG_GID_EXTENT
                // gives 1 for a Hybrid schema or 10 otherwise, and any other extent gives 10000.
                if (EXTENT_STR.getSelectedItem().equals("AVG_GID_EXTENT")) {
                    if (SCHEMA_EDIT.getText().equals("Hybrid")) {
                        IDC_EDIT1.setText("1");
                    } else {
                        // maximum number of tiles for a fixed extended 
                        // index should be larger
                        IDC_EDIT1.setText("10"); 
                    }
                } else {
                    IDC_EDIT1.setText("10000");
                }
            }
            // GOT_FOCUS, a changed list selection and LIST_DESELECT all reach the final return
            // false without passing through super.handleEvent.
            break;
            // listbox selection
        case Event.LIST_SELECT :
            index = IDC_LIST1.getSelectedIndex();
            if ((index != curindex) && (index != -1)) {
                // update display based on selected layer
                updateInfo(index);
                curindex = index;
                break;
            }
            // Reselecting the row already shown, or getting no selection (-1), is consumed without
            // a refresh.
            return true;
        case Event.LIST_DESELECT :
            break;
        default :
            return super.handleEvent(e);
        }
        return false;
    }

    public boolean action(Event e, Object arg) {
        int maxtiles;
        if (e.target instanceof Button) {
            if (e.target == IDCANCEL) {
                // close the dialog
                dispose();
                father.setNullEstimateDialog();
                return true;
            } else if (e.target == IDOK) {
                // get current selected layer
                int selection = IDC_LIST1.getSelectedIndex();
                try {
                    // Text that is not an integer, such as "abc", throws here; the message goes to
                    // the error window if one was set, and the press returns false.
                    maxtiles = new Integer(IDC_EDIT1.getText()).intValue();
                } catch (Exception ne) {
                    if (derror != null) {
                        derror.appendText(ne.getMessage()+" is an invalid number.\n");   
                    }
                    return false;
                }
                // Both a row and a positive count are needed: "0" parses but fails this test, so
                // the press returns true and Est. Level keeps its old text.
                if ( (selection > -1) && (maxtiles > 0) ) {
                    // estimate level
                    EST_EDIT.setText("......");
                    // LevelEstimate runs on the event thread, so the dots and the wait cursor stay
                    // until it returns.
                    setCursor( new Cursor( Cursor.WAIT_CURSOR ) ); 
                    // estimate the maximum level value based on the selected extent
                    int est_level = father.WorkArea().GetItem(selection).LevelEstimate(
                                            maxtiles,EXTENT_STR.getSelectedItem());
                    EST_EDIT.setText(String.valueOf(est_level));
                    setCursor( new Cursor( Cursor.DEFAULT_CURSOR ));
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
        sdoLayer item = father.WorkArea().GetItem(index);
        if (item != null) {           
            setTitle(item.GetTableName()+" Indexing Level Estimate");
            // The text set here is what the GOT_FOCUS branch compares with "Hybrid" to choose 1 or
            // 10 tiles.
            if (item.isHybridSchema()){
                SCHEMA_EDIT.setText("Hybrid");
            }else{
                SCHEMA_EDIT.setText("Fixed");
            }
        }
    }

} //EOF
