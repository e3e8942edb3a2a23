/*
 * Shows a dialog where the user picks a layer from the visualizer's workspace, sees that layer's
 * index kind, extent area and GID count, and plots a histogram of one of three measures on an
 * embedded canvas. The constructor builds the controls, fills the histogram choice and the layer
 * list from the workspace, and shows the first layer's info. A list selection calls updateInfo,
 * which refreshes the fields, clears the canvas and redraws the empty axes. Analyze validates Max
 * and Intervals, asks the selected layer for a histogram and hands it to plotCurve, which rescales
 * the canvas to the data. Closing disposes the dialog and tells the parent to drop its reference.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Point;
import java.awt.TextField;
import java.util.StringTokenizer;

import briraFen.Box;
import briraFen.WPoint;
import briraFen.sdoCanvas;
import briraFen.sdoErrorWindow;
import briraFen.sdoLayer;
import briraFen.sdoLine;
import briraFen.sdoTextArea;
import briraFen.sdoWorkspace;

class analysisDialog extends Dialog {
    sdoTextArea dtext;
    sdoErrorWindow derror;
    /**
     * Owning window, cast from the constructor's frame, so constructing this dialog with any other
     * kind of Frame throws ClassCastException.
     */
    Visualizer father;
    /**
     * Position of the shown layer in the list, which is also its workspace position passed to
     * GetItem; stays -1 while the list is empty.
     */
    int curindex=-1;
    /**
     * Index into G_CHOICE of the histogram type whose axis labels are currently drawn; starts at
     * 0, the first item.
     */
    int curchoice;
    sdoCanvas canv;    
    /**
     * Used for every label drawn on the canvas and, through its metrics, for centering those
     * labels.
     */
    Font font=new Font("Dialog",Font.PLAIN,12);

    analysisDialog(java.awt.Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        father=(Visualizer)parent;

        this.setBackground(Visualizer.DialogBackground);
        createControls();
        G_CHOICE.setBackground(Color.white);
        G_CHOICE.addItem("#Tiles vs Tiling_level");
        G_CHOICE.addItem("#GIDs vs MBR_area");
        G_CHOICE.addItem("#GIDs vs #Vertices");
        // curchoice is still 0 here, so the first histogram type starts selected and matches
        // curchoice.
        G_CHOICE.select(curchoice);
        MAX_EDIT.setText("50");
        INT_EDIT.setText("50");

        canv=new sdoCanvas();
        canv.setBackground(Color.white);
        add(canv);
        // The canvas is sized with reshape in pixels rather than through dLayout.setShape like the
        // other controls.
        canv.reshape(30,202,400,320);
        canv.clearScreen();

        setResizable(false);

        // These fields only display layer info that updateInfo fills in.
        SCHEMA_EDIT.setEditable(false);
        AREA_EDIT.setEditable(false);
        GID_EDIT.setEditable(false);

        LAYER_LIST.setCursor(new Cursor(Cursor.HAND_CURSOR));
        LAYER_LIST.setForeground(Color.black);
        LAYER_LIST.setBackground(Color.white);
        sdoWorkspace wk=father.WorkArea();
        LAYER_LIST.clear();
        // The list is filled in workspace iteration order, so a list index can be handed straight
        // to GetItem.
        for(sdoLayer lay=wk.First();lay!=null;lay=wk.Next()) {
            LAYER_LIST.addItem(lay.GetTableName());
        }
        // With no layers, curindex stays -1, the info fields stay empty and Analyze returns false.
        if(LAYER_LIST.countItems()>0) {
            LAYER_LIST.select(0);
            curindex=0;
            updateInfo(curindex);
        }
    }
    boolean initialized=false;
    DialogLayout dLayout;
    /**
     * Builds and places the buttons, list, labels, text fields and choice once; the initialized
     * flag makes later calls return false without adding duplicates. addNotify creates the native
     * peer first so insets() reports real border sizes, and the window is resized to the layout's
     * size plus those borders. setShape coordinates are in the DialogLayout's own units.
     */
    boolean createControls() {
        if (initialized) return false;
        dLayout = new DialogLayout(this, 320, 320);
        setLayout(dLayout);
        addNotify();
        Dimension size = dLayout.getDialogSize();
        Insets insets = insets();
	resize(insets.left + size.width + insets.right,
			     insets.top  + size.height+ insets.bottom);
	IDOK = new Button();
	IDOK.setLabel("Analyze");
        IDOK.setBackground(Visualizer.DialogOk);
	add(IDOK);
	dLayout.setShape(IDOK,60,292,50,14);
	IDCANCEL = new Button();
	IDCANCEL.setLabel("Close");
        IDCANCEL.setBackground(Visualizer.DialogCancel);
	add(IDCANCEL);
	dLayout.setShape(IDCANCEL,176,292,50,14);
	// Shows one row and allows a single selection only.
	LAYER_LIST = new java.awt.List(1, false);
	add(LAYER_LIST);
	dLayout.setShape(LAYER_LIST,12,10,108,84);
	SCHEMA_STATIC = new Label();
	SCHEMA_STATIC.setAlignment(Label.LEFT);
	SCHEMA_STATIC.setText("Index Method");
	add(SCHEMA_STATIC);
	dLayout.setShape(SCHEMA_STATIC,138,12,46,12);
	SCHEMA_EDIT = new TextField("");
	add(SCHEMA_EDIT);
	dLayout.setShape(SCHEMA_EDIT,186,10,94,16);
	IDC_AREA = new Label();
	IDC_AREA.setAlignment(Label.LEFT);
	IDC_AREA.setText("Area");
	add(IDC_AREA);
	dLayout.setShape(IDC_AREA,138,30,16,12);
	AREA_EDIT = new TextField("");
	add(AREA_EDIT);
	dLayout.setShape(AREA_EDIT,154,28,56,16);
	IDC_GIDS = new Label();
	IDC_GIDS.setAlignment(Label.LEFT);
	IDC_GIDS.setText("#GIDs");
	add(IDC_GIDS);
	dLayout.setShape(IDC_GIDS,220,30,16,12);
	GID_EDIT = new TextField("");
	add(GID_EDIT);
	dLayout.setShape(GID_EDIT,240,28,40,16);
	MAX_STATIC = new Label();
	MAX_STATIC.setAlignment(Label.LEFT);
	MAX_STATIC.setText("Max");
	add(MAX_STATIC);
	dLayout.setShape(MAX_STATIC,138,81,18,12);
	MAX_EDIT = new TextField("");
	add(MAX_EDIT);
	dLayout.setShape(MAX_EDIT,156,79,40,16);
	INT_STATIC = new Label();
	INT_STATIC.setAlignment(Label.LEFT);
	INT_STATIC.setText("Intervals");
	add(INT_STATIC);
	dLayout.setShape(INT_STATIC,208,81,32,12);
	INT_EDIT = new TextField("");
	add(INT_EDIT);
	dLayout.setShape(INT_EDIT,240,79,40,16);
	G_CHOICE = new java.awt.Choice();
	add(G_CHOICE);
	dLayout.setShape(G_CHOICE,184,62,100,12);
	initialized = true;
	return true;
    }

    /**
     * Until this is called derror is null, and every validation message is dropped because each
     * write checks for null first.
     */
    public void setTextArea(sdoTextArea text,sdoErrorWindow err) {
        dtext=text;
        derror=err;
    }

    /**
     * Window close does the same teardown as Close. Selecting a different row refreshes the info
     * and then leaves the switch to return false, while reselecting the same row or no row returns
     * true. When focus reaches the histogram choice and the chosen type differs from curchoice,
     * the canvas is cleared and the axes are relabeled. Other events go to Dialog's handler.
     */
    public boolean handleEvent(java.awt.Event e) {
        switch(e.id) {
        case Event.WINDOW_DESTROY:
            this.dispose();
            father.setNullAnalysisDialog();
            return true;
        case Event.LIST_SELECT:
            int select=LAYER_LIST.getSelectedIndex();
            if(select !=curindex && select!=-1) {
                updateInfo(select);
                curindex=select;
                break;
            } else return true;
        case Event.LIST_DESELECT:
            return false;

        case Event.GOT_FOCUS:
            // redraw the axes when the histogram type has changed
            if(e.target==G_CHOICE) {
                int choice=G_CHOICE.getSelectedIndex();
                if(choice!=curchoice) {
                    curchoice=choice;
                    canv.clearScreen();
                    this.plotAxes();
                };
            };
            break;
        default:
            return super.handleEvent(e);
        }
        return false;
    }

    /**
     * Only button clicks are handled. Analyze needs at least one layer, parses Max as a double and
     * Intervals as an int, and rejects values of zero or below; each failure is logged to derror
     * and returns false.
     */
    public boolean action(Event ev, Object arg) {
        if(!(ev.target instanceof Button)) return false;
        if(ev.target== IDCANCEL) {
            this.dispose();
            father.setNullAnalysisDialog();
            return true;
        } else if(ev.target== IDOK) {
            if(LAYER_LIST.countItems()<1) return false;
            String method=G_CHOICE.getSelectedItem();
            double max;
            int intervals;
            try {
                max=(new Double(MAX_EDIT.getText())).doubleValue();
                intervals=(new Integer(INT_EDIT.getText())).intValue();
            } catch (Exception e) {
                if(derror!=null) derror.appendText(e.getMessage()+" is an invalid number.\n");
            return false;
            }
            if(max<=0||intervals<=0) {
                if(derror!=null) derror.appendText("Max value and interval number must be positive.\n");
                return false;
            };
            if(method.equals("#Tiles vs Tiling_level")||method.equals("#GIDs vs #Vertices")) {
                if(max>1000) {
                    if(derror!=null) derror.appendText("For this histogram, max value cannot exceed 1000.\n");
                    return false;
                };
                // Max is rounded before the check: Max 50 with 50 intervals passes (bin width 1),
                // Max 50 with 40 intervals fails since 50 % 40 = 10.
                if(Math.round(max)%intervals!=0) {
                    if(derror!=null) derror.appendText("For this histogram, max value must be a multiple of interval number.\n");
                    return false;
                }
            };
            // The wait cursor covers the histogram query, which runs synchronously inside this
            // handler.
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            sdoLayer lay=father.WorkArea().GetItem(curindex);
            // plotCurve reads one value per bin, from index 0 up to intervals-1, and draws nothing
            // when this is null.
            double [] his=lay.GetHistogram(method,max,intervals);
            plotCurve(his,max,intervals);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            return true;
        } else return false;
    }

    /**
     * Refreshes the title and info fields for the layer at select; a negative index or missing
     * layer leaves everything unchanged. Fields show dots while the layer is queried. Area is the
     * extent's width times height shown as a float, e.g. corners (0,0) and (10,5) give 50.0.
     * Clearing the canvas and redrawing the axes removes any previous curve.
     */
    private void updateInfo(int select) {
        if(select<0) return;
        sdoLayer lay=father.WorkArea().GetItem(select);
        if(lay==null) return;
        setTitle(lay.GetTableName()+" Layer Analysis");
        SCHEMA_EDIT.setText("......");
        AREA_EDIT.setText("......");
        GID_EDIT.setText("......");
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        if(lay.isHybridSchema()) SCHEMA_EDIT.setText("Hybrid");
        else SCHEMA_EDIT.setText("Fixed");
        Box box=lay.Extent();
        double area=(box.UpperRightX()-box.LowerLeftX())*(box.UpperRightY()-box.LowerLeftY());
        AREA_EDIT.setText(String.valueOf((float)area));
        long num=lay.NumGIDs(true);
	GID_EDIT.setText(new Long(num).toString());
        canv.clearScreen();
        plotAxes();
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Draws the histogram as a red polyline with bin k at x = k*max/intervals and height his[k];
     * e.g. max 50 with 50 intervals puts bins at x 0, 1, ..., 49. Only a strictly larger value
     * replaces the peak, so ties keep the first highest bin.
     */
    private void plotCurve(double [] his,double max,int intervals) {
        WPoint pt=new WPoint();
	double h,ymax=0.0,xpeak=0.0;
	int bin;
	int ipeak=0;
        double step=max/intervals;
        sdoLine l=new sdoLine();
        if(his==null) return;
        canv.clearScreen();
        plotAxes();
        canv.setPolylineColor(Color.red);
        l.Clear();
	for(bin=0;bin<intervals;bin++)
	{
	   h = his[bin];
           l.AddPoint(bin*step,h);
           if(h>ymax) {
                ymax=h;
                ipeak=bin;
                xpeak=bin*step;
            };
        };
        double dx=0.1*max;
        double dy=0.11*ymax;
        // The frame spans -0.1*max to 1.1*max and -0.11*ymax to 1.21*ymax, which puts the origin
        // at 1/12 of each side just like the fixed frame of plotAxes, so the curve sits on the
        // axes already drawn: the x-axis end maps to max and the y-axis tip to 1.1*ymax.
        canv.setTransf(-dx,-dy,max+dx,ymax*1.1+dy,false);
        canv.drawLine(l);

        canv.setPolylineColor(Color.blue);
        l.Clear();
        // Blue vertical marker from the x-axis up to the peak, labeled with its height above and
        // its x position below.
        l.AddPoint(xpeak,0.0);
        l.AddPoint(xpeak,his[ipeak]);
        canv.drawLine(l);
        String yval=String.valueOf(his[ipeak]);
        pt.Define(xpeak,his[ipeak]);
        Point spt=canv.world2device(pt);
        // The offset is applied in device pixels, half the text width to the left, then converted
        // back to world coordinates for drawText, so the label centers on the point at any scale.
        spt.x-=(getFontMetrics(font).stringWidth(yval))/2;
        spt.y-=4;
        canv.drawText(yval,canv.device2world(spt),font);

        String xval=String.valueOf(xpeak);
        pt.Define(xpeak,0.0);
        spt=canv.world2device(pt);
        spt.x-=(getFontMetrics(font).stringWidth(xval))/2;
        spt.y+=12;
        canv.drawText(xval,canv.device2world(spt),font);

        // Legend text starts at 70% of max, with rows at 1.1, 1.05, 1.0 and 0.95 times ymax.
        double  wid=max*(0.7);
        if(G_CHOICE.getSelectedItem().equals("#GIDs vs #Vertices")) {
            // The labels Points, Lines and Polygons show the second, third and fourth MixInfo
            // entries minus the fifth, which is shown as Complex; the first entry is the total for
            // percentages.
            long [] mix=father.WorkArea().GetItem(curindex).MixInfo();
            long total=mix[0];
            if (total == 0) total = 1;   // no geometries: every figure is 0%
            long tt_vas=mix[1];
            long ll_vas=mix[2];
            long pp_vas=mix[3];
            long cc_num=mix[4];
            long tt_num=tt_vas-cc_num;
            long ll_num=ll_vas-cc_num;
            long pp_num=pp_vas-cc_num;
            // Multiplying by 100 before dividing keeps integer precision but truncates, e.g. 7 of
            // 30 shows 23%.
            int  tt_per=(int)((100*tt_num)/total);
            int  ll_per=(int)((100*ll_num)/total);
            int  pp_per=(int)((100*pp_num)/total);
            int  cc_per=(int)((100*cc_num)/total);
            canv.setPolylineColor(Color.black);
            yval="Points: "+tt_num+" ("+tt_per+"%"+")";
            pt.Define(wid,ymax*1.1);
            canv.drawText(yval,pt,font);
            yval="Lines: "+ll_num+" ("+ll_per+"%"+")";
            pt.Define(wid,ymax*1.05);
            canv.drawText(yval,pt,font);
            yval="Polygons: "+pp_num+" ("+pp_per+"%"+")";
            pt.Define(wid,ymax);
            canv.drawText(yval,pt,font);
            yval="Complex: "+cc_num+" ("+cc_per+"%"+")";
            pt.Define(wid,ymax*0.95);
            canv.drawText(yval,pt,font);
        };
        canv.repaint();
        // Leaves red as the canvas polyline color for later drawing.
        canv.setPolylineColor(Color.red);
    }

    /**
     * Draws both axes with arrowheads in a fixed 0..100 world frame padded by 10 on each side,
     * independent of any data. The origin is labeled O, the vertical axis with the first word of
     * the selected histogram name and the horizontal axis with its third word; e.g. "#GIDs vs
     * MBR_area" gives "#GIDs" and "MBR_area". The x label needs a name of at least three words,
     * which all three listed names have.
     */
    private void plotAxes() {
        WPoint pt=new WPoint();
        double mm=100.0,nn=100.0;
        double dx=0.1*mm,dy=0.1*nn;
        canv.setTransf(-dx,-dy,mm+dx,nn+dy,false);
        sdoLine l=new sdoLine();
        // One polyline traces the y-axis arrowhead at (0,100), runs down to the origin and along
        // to (100,0), then traces the x-axis arrowhead.
        l.AddPoint(0.0,nn);
        l.AddPoint(-mm*0.01,nn*0.95);
        l.AddPoint(mm*0.01,nn*0.95);
        l.AddPoint(0.0,nn);
        l.AddPoint(0.0,0.0);
        l.AddPoint(mm,0.0);
        l.AddPoint(mm*0.95,nn*0.01);
        l.AddPoint(mm*0.95,-nn*0.01);
        l.AddPoint(mm,0.0);
        canv.drawLine(l);

        String yval="O";
        pt.Define(0.0,0.0);
        Point spt=canv.world2device(pt);
        // Label offsets are in device pixels, added after the world-to-device conversion so they
        // do not scale with the frame.
        spt.x-=12;
        spt.y+=12;
        canv.drawText(yval,canv.device2world(spt),font);

        StringTokenizer tokens=new StringTokenizer(G_CHOICE.getSelectedItem());
        if(tokens.hasMoreTokens()) yval=tokens.nextToken();
        else yval="Y";
        pt.Define(0.0,nn);
        spt=canv.world2device(pt);
        spt.x-=(getFontMetrics(font).stringWidth(yval))/2;
        spt.y-=4;
        canv.drawText(yval,canv.device2world(spt),font);

        if(tokens.hasMoreTokens()) {
            tokens.nextToken();
            yval=tokens.nextToken();
        }
        else yval="X";
        pt.Define(mm,0.0);
        spt=canv.world2device(pt);
        spt.x-=(getFontMetrics(font).stringWidth(yval))/2;
        spt.y+=16;
        canv.drawText(yval,canv.device2world(spt),font);

        canv.repaint();
    }

//{{DECLARE_CONTROLS
    Button IDOK;
    Button IDCANCEL;
    java.awt.List LAYER_LIST;
    Label IDC_AREA;
    TextField AREA_EDIT;
    Label SCHEMA_STATIC;
    TextField SCHEMA_EDIT;
    Label IDC_GIDS;
    TextField GID_EDIT;
    Label MAX_STATIC;
    TextField MAX_EDIT;
    Label INT_STATIC;
    TextField INT_EDIT;
    java.awt.Choice G_CHOICE;
//}}
}
