/*
 * Shows a warning message in a read-only red text area with Confirm and Cancel buttons, and
 * reports the choice back to its parent Visualizer. The constructor calls createControls before
 * writing the message, because the text area does not exist until then. Each way of closing
 * disposes the dialog, passes true to setConfirmation only for Confirm, and then calls
 * setNullWarningDialog.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.TextArea;

class warningDialog extends Dialog
{
	Visualizer father;
	DialogLayout dLayout;

	Button IDOK;
	Button IDCANCEL;
	TextArea IDC_MESSAGE;

	/////////////////////////////////////////////////////////////////////////////
	//		DIALOG Constructor
	/////////////////////////////////////////////////////////////////////////////
	warningDialog(Frame Parent, String warningMessage, boolean modal)
	{
		super(Parent, "Warning!", modal);
		// The cast requires the parent frame to be a Visualizer; any other Frame throws
		// ClassCastException here.
		father = (Visualizer)Parent;
		setBackground( Visualizer.DialogBackground );
		createControls();
		IDC_MESSAGE.setEditable(false);
		IDC_MESSAGE.setForeground(Color.red);
		IDC_MESSAGE.appendText(warningMessage);
		setResizable (false);
	}
	boolean initialized = false;
	/////////////////////////////////////////////////////////////////////////////
	//		DIALOG BOX CONTROLS
	/////////////////////////////////////////////////////////////////////////////
	boolean createControls()
	{
		// Keeps a second call from adding a second set of controls; it returns false when nothing
		// was built.
		if (initialized) return false;

		dLayout = new DialogLayout(this,168,84);
		setLayout(dLayout);

		// Creating the native peer first makes insets() report the real border sizes used by the
		// resize below.
		addNotify();
		Dimension dialogSize = dLayout.getDialogSize();
		Insets insets = insets();
		resize(insets.left+dialogSize.width+insets.right,insets.top+dialogSize.height+insets.bottom);

		IDOK = new Button("Confirm");
		IDOK.setBackground( Visualizer.DialogWarning );
		add(IDOK);
		dLayout.setShape(IDOK,32,64,38,14);

		IDCANCEL = new Button("Cancel");
		IDCANCEL.setBackground( Visualizer.DialogCancel );
		add(IDCANCEL);
		dLayout.setShape(IDCANCEL,104,64,38,14);

		IDC_MESSAGE = new TextArea("",4,60);
		add(IDC_MESSAGE);
		dLayout.setShape(IDC_MESSAGE,6,6,156,52);

		initialized = true;

		return true;
	}
	/////////////////////////////////////////////////////////////////////////////
	//		HANDLE EVENTS
	//		custom handling of DIALOG window events
	/////////////////////////////////////////////////////////////////////////////
	public boolean handleEvent(Event evt)
	{
		switch (evt.id)
		{
		// Closing the window counts as a refusal, the same as Cancel.
		case Event.WINDOW_DESTROY:
			dispose();
			father.setConfirmation(false);
			father.setNullWarningDialog();	
			return true;
		}
		return super.handleEvent(evt);
	}	
	/////////////////////////////////////////////////////////////////////////////
	//		HANDLE ACTION
	//		custom handling of DIALOG action events
	/////////////////////////////////////////////////////////////////////////////
	public boolean action(Event event, Object what)
	{
		if ( event.target instanceof Button )
		{
			if ( event.target == IDOK )
			{
				dispose();
				father.setConfirmation(true);
				father.setNullWarningDialog();	
			}
			else
			{
				// Any button other than Confirm reaches this branch, so it is treated as Cancel.
				dispose();
				father.setConfirmation(false);
				father.setNullWarningDialog();	
			}
			return true;
		}
		return false;
	}
}
