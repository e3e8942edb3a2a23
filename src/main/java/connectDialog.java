/*
 * Collects database login details and a driver choice, then asks the owning Visualizer to connect.
 * The constructor builds the fields and fills the driver choice; Cancel or closing the window
 * disposes the dialog and tells the parent to drop its reference. Clicking Connect, or pressing
 * Enter in any text field, calls toConnect, which builds a connection descriptor from host, port
 * and SID, splits an optional prefetch count off the user field and passes everything to
 * father.Connect. SetConnect and SetURL let the parent prefill the driver and address.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.util.StringTokenizer;

import briraFen.sdoErrorWindow;
import briraFen.sdoTextArea;

class connectDialog extends Dialog {
    sdoTextArea dtext;
    sdoErrorWindow derror;
    Visualizer father;
    
   
    connectDialog(java.awt.Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        // The constructor throws ClassCastException unless the parent is a Visualizer.
        father=(Visualizer)parent;

        this.setBackground(Visualizer.DialogBackground);
        createControls();
        PASSWORD_EDIT.setEchoCharacter('*');
        setResizable(false);
        CONNECT_STR.setBackground(Color.white);
        // These labels are passed unchanged to father.Connect, and SetConnect selects by the same
        // exact text.
        CONNECT_STR.addItem("jdbc thin");
        CONNECT_STR.addItem("jdbc oci7");
        CONNECT_STR.addItem("jdbc oci8");
    }
    boolean initialized=false;
    DialogLayout dLayout;
    /**
     * Builds and places every control once, guarded by initialized; addNotify runs first so
     * insets() reports real borders for sizing the window.
     */
    boolean createControls() {
        if (initialized) return false;
        dLayout = new DialogLayout(this, 154, 111);
        setLayout(dLayout);
        addNotify();
        Dimension size = dLayout.getDialogSize();
        Insets insets = insets();
	resize(insets.left + size.width + insets.right,
			     insets.top  + size.height+ insets.bottom);
	USER_EDIT = new TextField("");
	add(USER_EDIT);
	dLayout.setShape(USER_EDIT,50,9,94,16);
	PASSWORD_EDIT = new TextField("");
	add(PASSWORD_EDIT);
	dLayout.setShape(PASSWORD_EDIT,50,27,94,16);
	HOST_EDIT = new TextField("");
	add(HOST_EDIT);
	// Host, port and SID share one row beside the URL label and are joined only when toConnect
	// runs.
	dLayout.setShape(HOST_EDIT,34,46,43,16);
	PORT_EDIT = new TextField("");
	add(PORT_EDIT);
	dLayout.setShape(PORT_EDIT,77,46,27,16);
	SID_EDIT = new TextField("");
	add(SID_EDIT);
	dLayout.setShape(SID_EDIT,104,46,39,16);
	CONNECT_STR = new Choice();
	add(CONNECT_STR);
	dLayout.setShape(CONNECT_STR,90,67,48,14);
	IDOK = new Button();
	IDOK.setLabel("Connect");
        IDOK.setBackground(Visualizer.DialogOk);
	add(IDOK);
	dLayout.setShape(IDOK,27,88,40,14);
	IDCANCEL = new Button();
	IDCANCEL.setLabel("Cancel");
        IDCANCEL.setBackground(Visualizer.DialogCancel);
	add(IDCANCEL);
	dLayout.setShape(IDCANCEL,89,88,40,14);
	USERNAME = new Label();
	USERNAME.setAlignment(Label.LEFT);
	USERNAME.setText("User:");
	add(USERNAME);
	dLayout.setShape(USERNAME,15,11,18,12);
	PASSWORD = new Label();
	PASSWORD.setAlignment(Label.LEFT);
	PASSWORD.setText("Password:");
	add(PASSWORD);
	dLayout.setShape(PASSWORD,15,29,34,12);
	IDURL = new Label();
	IDURL.setAlignment(Label.LEFT);
	IDURL.setText("URL:");
	add(IDURL);
	dLayout.setShape(IDURL,15,49,18,12);
	IDCONNECT = new Label();
	IDCONNECT.setAlignment(Label.LEFT);
	IDCONNECT.setText("Connect using driver:");
	add(IDCONNECT);
	dLayout.setShape(IDCONNECT,15,68,69,12);
	initialized = true;
	return true;
    }

    public void setTextArea(sdoTextArea text,sdoErrorWindow err) {
        dtext=text;
        derror=err;
    }


    public boolean handleEvent(java.awt.Event e) {
        switch(e.id) {
        case java.awt.Event.WINDOW_DESTROY:
            this.dispose();
            father.setNullConnectDialog();
            return true;
        default:
            return super.handleEvent(e);
        }
    }


    public boolean action(Event e,Object o) {
        // Any button other than Cancel connects, and the dialog stays open afterwards.
        if(e.target instanceof Button) {
            if(e.target==IDCANCEL) {
                this.dispose();
                father.setNullConnectDialog();
                return true;
            }
            else {
                this.toConnect();
                return true;
            }
        }
        else if(e.target instanceof TextField) {
            this.toConnect();
            return true;
        } else return false;
    }
    void toConnect() {
        // Field text is inserted as typed, e.g. host h, port p and SID s give
        // (description=(address=(host=h)(protocol=tcp)(port=p))(connect_data=(sid=s))).
        String url=new String("(description=(address=(host="+HOST_EDIT.getText()+")(protocol=tcp)(port="+PORT_EDIT.getText()+"))(connect_data=(sid="+SID_EDIT.getText()+")))");
        String username="";
        int prefetch=0;
        // The user field may hold a second integer token. "user 2" gives username "user" and
        // prefetch 2; an empty field gives "" and 0.
        StringTokenizer tokens=new StringTokenizer(USER_EDIT.getText());
        if(tokens.hasMoreTokens()) username=tokens.nextToken();
        try {
            if(tokens.hasMoreTokens()) prefetch=(new Integer(tokens.nextToken())).intValue();
        } catch(NumberFormatException e) {if(derror!=null) derror.appendText(e.getMessage()+"\n");prefetch=0;}
        String password=PASSWORD_EDIT.getText();
        father.Connect(CONNECT_STR.getSelectedItem(),username,password,url,prefetch);
    }
    /**
     * Selects the driver whose label equals str exactly.
     */
    void SetConnect(String str) {
        CONNECT_STR.select(str);
    }
    /**
     * Prefills the address fields, which toConnect reads later.
     */
    void SetURL(String host,String port,String sid) {
        HOST_EDIT.setText(host);
        PORT_EDIT.setText(port);
        SID_EDIT.setText(sid);
    }
//{{DECLARE_CONTROLS 
    TextField USER_EDIT;
    TextField PASSWORD_EDIT;
    TextField HOST_EDIT;
    TextField PORT_EDIT;
    TextField SID_EDIT;
    Button IDOK;
    Button IDCANCEL;
    Label USERNAME;
    Label PASSWORD;
    Label IDURL;
    Label IDCONNECT;
    Choice CONNECT_STR;
}
