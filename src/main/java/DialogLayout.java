import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Layout manager of the dialogs. Sizes and places are given in dialog units: four horizontal
 * units make the average character width of the container's font and eight vertical units its
 * character height, so a dialog keeps its proportions whatever font it gets.
 */
class DialogLayout implements LayoutManager
{
	Container dParent;
	int dWidth, dHeight;
	Hashtable dShapes = new Hashtable();

	DialogLayout(Container parent, int width, int height)
	{
		dParent = parent;
		dWidth = width;
		dHeight = height;
	}

	/** The dialog's size in pixels, without its insets. */
	public Dimension getDialogSize()
	{
		Rectangle r = toPixels(new Rectangle(0, 0, dWidth, dHeight));
		return new Dimension(r.width, r.height);
	}

	/** Places a component at x, y with width w and height h, all in dialog units. */
	public void setShape(Component comp, int x, int y, int w, int h)
	{
		dShapes.put(comp, new Rectangle(x, y, w, h));
	}

	Rectangle toPixels(Rectangle units)
	{
		Font font = dParent.getFont();
		if (font == null) font = new Font("Dialog", Font.PLAIN, 12);
		FontMetrics fm = dParent.getFontMetrics(font);
		String sample = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		double cw = (double)fm.stringWidth(sample) / sample.length();
		double ch = fm.getHeight();
		return new Rectangle((int)(units.x * cw / 4), (int)(units.y * ch / 8),
				     (int)(units.width * cw / 4), (int)(units.height * ch / 8));
	}

	public void layoutContainer(Container target)
	{
		Insets insets = target.getInsets();
		Component comps[] = target.getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			Rectangle units = (Rectangle)dShapes.get(comps[i]);
			if (units == null) continue;
			Rectangle r = toPixels(units);
			comps[i].setBounds(insets.left + r.x, insets.top + r.y, r.width, r.height);
		}
	}

	public Dimension preferredLayoutSize(Container target)
	{
		Insets insets = target.getInsets();
		Dimension size = getDialogSize();
		return new Dimension(insets.left + size.width + insets.right,
				     insets.top + size.height + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container target)
	{
		return preferredLayoutSize(target);
	}

	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp)
	{
		dShapes.remove(comp);
	}
}
