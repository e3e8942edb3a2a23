/*
 * A TextArea whose appendText also copies each text, as platform-default bytes, to up to two
 * output streams and flushes after each write; close closes those streams.
 */
package briraFen;

import java.awt.TextArea;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
** Modified TextArea from AWT.
** This TextArea appends text to a TextArea and also writes the text to output streams.
*/

public class sdoTextArea extends TextArea {

    public sdoTextArea() {
	super();
    }

    DataOutputStream log1 = null, log2 = null;

    public sdoTextArea(String text) {
	super(text);
    }
    public sdoTextArea(int rows, int columns) {
	super(rows,columns);
    }
    public sdoTextArea(String text, int rows, int columns) {
	super(text,rows,columns);
    }
    public sdoTextArea(String text, int rows, int columns, int scrollbars) {
	super(text,rows,columns,scrollbars);
    }
    
    public void setOutputStream(OutputStream stream1, OutputStream stream2) {
	// A null argument leaves any earlier stream for that slot in place.
	if (stream1 != null) log1 = new DataOutputStream(stream1);
	if (stream2 != null) log2 = new DataOutputStream(stream2);
    }
 
    public void appendText(String text) {
	super.appendText(text);
	try {
	    if (log1 != null) {
		log1.write(text.getBytes());
		log1.flush();
	    }
	    if (log2 == null) return;
	    log2.write(text.getBytes());
	    log2.flush();
	}
	catch (IOException e) {
	    // A write failure is reported in the area itself, and a failure on the first stream skips
	    // the second.
	    super.appendText(e.getMessage()+"\n");
	}
    }

    public void close() {
	try {
	    if (log1 != null) log1.close();
	    if (log2 == null) return;
	    log2.close();
	}
	catch (IOException e) {
	    super.appendText(e.getMessage()+"\n");
	}
    }
}
