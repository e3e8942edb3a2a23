package briraFen;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**  Window that shows error messages in a text area
     and optionally copies them to an output stream.
*/
public class sdoErrorWindow extends Frame
{
	//*************** Local Class Variables *****************
		  DataOutputStream error_log;
		  Button IDOK;
		  TextArea IDC_MESSAGE;

	/** Builds and shows the window.
	 */
	public sdoErrorWindow(String sTitle)
	{
		// Both constructors pack and show the window at once, so it appears on creation, before
		// any text is appended.
		super(sTitle);
		setBackground(Color.white);
                error_log = null;
		IDOK = new Button("Dismiss");
		IDOK.setBackground( Color.gray );
		IDC_MESSAGE = new TextArea("",12,64);
		IDC_MESSAGE.setEditable(false);
		IDC_MESSAGE.setForeground(Color.red);
		setLayout(new BorderLayout());
		add("South",IDOK);
		add("North",IDC_MESSAGE);
		pack();
		show();
	}
	/** Builds and shows the window with the given
	 * window and button background colors.
	 */
	public sdoErrorWindow(String sTitle, Color ColorB, Color ColorF)
	{
		super(sTitle);
		setBackground(ColorB);
                error_log = null;
		IDOK = new Button("Dismiss");
		IDOK.setBackground( ColorF );
		IDC_MESSAGE = new TextArea("",12,64);
		IDC_MESSAGE.setEditable(false);
		IDC_MESSAGE.setForeground(Color.red);
		setLayout(new BorderLayout());
		add("South",IDOK);
		add("North",IDC_MESSAGE);
		pack();
		show();
	}
	/** Set an outer stream location to hold errors
	 * and warnings.
	 */
	public void setOutputStream(OutputStream s)
	{
           // A null stream keeps the previous log rather than removing it.
           if (s != null)
          {
            error_log = new DataOutputStream(s);
          }
	}
	/** Controlled way to access the UI.
	 */
	public void appendText(String sText)
	{
		IDC_MESSAGE.appendText(sText);
		try
               {
                if ((error_log != null))
               {
        	 // The text is written in the platform's charset. Flushing after each message
        	 // keeps the log current, and a write failure is shown in the window instead of
        	 // thrown.
        	 error_log.write(sText.getBytes());
		 error_log.flush();
               }
                }
                catch (IOException ex)
                {
	         IDC_MESSAGE.appendText(ex.getMessage()+"\n");
                }
		// Every append beeps and raises the window.
		getToolkit().beep();
		toFront();
	}

	/** Standard handler method.
	 */
	public boolean handleEvent(Event evt)
	{
		switch (evt.id)
		{
		// Closing only sends the window back; it keeps its text until close() disposes it.
		case Event.WINDOW_DESTROY:
			toBack();
			return true;
		}
		return super.handleEvent(evt);
	}	
	/** Standard action method.
	 */
	public boolean action(Event event, Object what)
	{
		if ( event.target instanceof Button )
		{
			if ( event.target == IDOK )
			{
				toBack();
				return true;
			}
			else return false;
		}
		else return false;
	}
	/** Safe shutdown call.
	 */
	public void close()
	{
	  try
          {
           if ((error_log != null))
          {
           // Closing the DataOutputStream also closes the stream given to setOutputStream.
           error_log.close();
          }
          }
          catch (IOException ex)
          {
	   IDC_MESSAGE.appendText(ex.getMessage()+"\n");
          }
	  dispose();
	}
}
