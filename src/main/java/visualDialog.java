/*
 * Lets the user pick a display colour for each layer of the parent Visualizer's workspace. Layers
 * are listed by table name, and father.GetColors() is indexed by the same list position to hold
 * one Color per layer. Selecting a layer shows its stored colour in the Choice through
 * selectColor, and changing the Choice writes the picked colour back through updateInfo. Close and
 * window destruction both dispose the dialog and call setNullVisualDialog on the parent.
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

import briraFen.sdoErrorWindow;
import briraFen.sdoLayer;
import briraFen.sdoTextArea;
import briraFen.sdoWorkspace;

class visualDialog extends Dialog
{
    sdoTextArea dtext;
    sdoErrorWindow derror;
    Visualizer father;
    int curindex = -1;

    boolean initialized = false;
    DialogLayout dLayout;

    Button IDCANCEL;
    Label LY_STATIC;
    List IDC_LIST1;
    Label PT_STATIC;
    Choice PT_COMBO;


    visualDialog(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);

        father = (Visualizer)parent;
        setBackground(Visualizer.DialogBackground);

        createControls();

        setResizable(false);
        PT_COMBO.setBackground(Color.white);
        // Item positions 0-9 must match both selectColor's indices and updateInfo's switch cases.
        PT_COMBO.addItem("black");
        PT_COMBO.addItem("red");
        PT_COMBO.addItem("green");
        PT_COMBO.addItem("blue");
        PT_COMBO.addItem("yellow");
        PT_COMBO.addItem("magenta");
        PT_COMBO.addItem("cyan");
        PT_COMBO.addItem("pink");
        PT_COMBO.addItem("gray");
        PT_COMBO.addItem("orange");

	IDC_LIST1.setCursor(new Cursor(Cursor.HAND_CURSOR));
        IDC_LIST1.setForeground(Color.black);
        IDC_LIST1.setBackground(Color.white);

        sdoWorkspace workspace = father.WorkArea();

        IDC_LIST1.clear();
        sdoLayer layer;
	layer = workspace.First();
	while (layer != null) {
	    IDC_LIST1.addItem(layer.GetTableName());
	    layer = workspace.Next();
	}
	if(IDC_LIST1.countItems() > 0)
	{
	    // update the status information
	    IDC_LIST1.select(0);
	    curindex = 0;
	    // Shows the first layer's stored colour to match the initial list selection.
	    selectColor(father.GetColors()[0]);
	    layer = workspace.First();
	    if(layer != null)
		setTitle(layer.GetTableName() + " Color");
	}
    }


    boolean createControls()
    {
        if(initialized)
            return false;
 	// addNotify creates the peer so insets() gives real borders before the layout size is enlarged
 	// by them.
 	dLayout = new DialogLayout(this, 196, 128);
	setLayout(dLayout);
	this.addNotify();
	Dimension size = dLayout.getDialogSize();
	Insets insets = insets();
	resize(insets.left + size.width + insets.right,
		       insets.top + size.height + insets.bottom);

        IDCANCEL = new Button("Close");
        IDCANCEL.setBackground(Visualizer.DialogCancel);
	add(IDCANCEL);
	dLayout.setShape(IDCANCEL, 131, 104, 42, 14);
	LY_STATIC = new Label("Layers", Label.LEFT);
	add(LY_STATIC);
	dLayout.setShape(LY_STATIC, 24, 5, 22, 12);
	IDC_LIST1 = new List(1, false);
	add(IDC_LIST1);
	dLayout.setShape(IDC_LIST1, 14, 19, 88, 74);
	PT_STATIC = new Label("Color:", Label.LEFT);
	add(PT_STATIC);
	dLayout.setShape(PT_STATIC, 115, 46, 19, 12);
	PT_COMBO = new Choice();
	add(PT_COMBO);
	dLayout.setShape(PT_COMBO, 135, 45, 48, 34);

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
	// A new color was picked for the current layer.
	if(evt.target == PT_COMBO) {
	    // Any Choice event stores the picked colour for the shown layer; returning false leaves
	    // the event unconsumed.
	    if(curindex >= 0)
		updateInfo(curindex);
	    return false;
	}

	// Added in case the user closes this window
	// from its menu.
	if (evt.id == Event.WINDOW_DESTROY)
	{
            dispose();
            father.setNullVisualDialog();
            return true;
        }

        switch(evt.id)
        {

	case Event.LIST_SELECT:
	    {
		int select = IDC_LIST1.getSelectedIndex();
		if(select == curindex || select == -1)
		    return true;

		/* to display the new values */
		selectColor(father.GetColors()[select]);
		curindex = select;
	        sdoLayer layer = father.WorkArea().GetItem(select);
		if(layer != null)
		    setTitle(layer.GetTableName() + " Color");
	    }
	    break;

	case Event.LIST_DESELECT:
	    return false;

 	default:
            return super.handleEvent(evt);
        }

        return false;
    }


    public boolean action(Event evt, Object arg)
    {
        /* Only button presses are handled here. */
        if (evt.target instanceof Button == false)
	    return false;

        if (evt.target == IDCANCEL)
        {
	    dispose();
	    father.setNullVisualDialog();
	    return true;
	}
	return false;
    }


    public void updateInfo(int select)
    {
	if(select < 0)
	    return;

	sdoLayer layer = father.WorkArea().GetItem(select);
	int color_index = PT_COMBO.getSelectedIndex();

 	if(layer != null) {
	    setTitle(layer.GetTableName() + " Color");
            // Cases 1-9 follow the Choice order; index 0 and any other value, e.g. -1 with nothing
            // selected (-1 % 12 is -1), fall to black.
            switch(color_index % 12) {
	    case 1:
		father.GetColors()[select] = Color.red;
		break;
	    case 2:
		father.GetColors()[select] = Color.green;
		break;
	    case 3:
		father.GetColors()[select] = Color.blue;
		break;
	    case 4:
		father.GetColors()[select] = Color.yellow;
		break;
	    case 5:
		father.GetColors()[select] = Color.magenta;
		break;
	    case 6:
		father.GetColors()[select] = Color.cyan;
		break;
	    case 7:
		father.GetColors()[select] = Color.pink;
		break;
	    case 8:
		father.GetColors()[select] = Color.gray;
		break;
	    case 9:
		father.GetColors()[select] = Color.orange;
		break;
	    default:
		father.GetColors()[select] = Color.black;
		break;
	    }
	}
    }


    public void selectColor(Color c)
    {
	// Compares by identity with the Color constants, so a colour outside these ten, or an equal
	// value held in another object, leaves the Choice selection unchanged.
	if(c == Color.black) {
	    PT_COMBO.select(0);
	    return;
	}
	if(c == Color.red) {
	    PT_COMBO.select(1);
	    return;
	}
	if(c == Color.green) {
	    PT_COMBO.select(2);
	    return;
	}
	if(c == Color.blue) {
	    PT_COMBO.select(3);
	    return;
	}
	if(c == Color.yellow) {
	    PT_COMBO.select(4);
	    return;
	}
	if(c == Color.magenta) {
	    PT_COMBO.select(5);
	    return;
	}
	if(c == Color.cyan) {
	    PT_COMBO.select(6);
	    return;
	}
	if(c == Color.pink) {
	    PT_COMBO.select(7);
	    return;
	}
	if(c == Color.gray) {
	    PT_COMBO.select(8);
	    return;
	}
	if(c == Color.orange) {
	    PT_COMBO.select(9);
	    return;
	}
    }

}
