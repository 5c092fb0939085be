package logic.gui.text;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.ViewFactory;

import util.gui.Act;

/**
 * Editor pane for TAL text, coloured by the category the TALScanner gives each token.
 */
public class TALEditorPane extends JEditorPane
{
	/**
	 * Each pane has its own context, since the context's scanner belongs to the view it last
	 * created.
	 */
	private final TALContext context=new TALContext();

	/** Repaints the text, which scans and colours it anew. */
	public final Action actRecolour=new RecolourAction(this, "Recolour the text");
	/** Clears the text. */
	public final Action actClear=new ClearAction(this, "Clear");

	/** Action bound to a TALEditorPane. */
	static class RecolourAction extends Act
	{
		/**
		 * The pane whose text perform recolours.
		 */
		private final TALEditorPane pane;

		/**
		 * Every paint scans the text anew, so a repaint recolours it.
		 */
		public void perform()
		{
			// Every paint scans the text anew, so a repaint recolours it.
			pane.repaint();
		}

		public RecolourAction(TALEditorPane _pane, String n)
		{
			super(n);
			pane=_pane;
		}
	}

	/** Action that clears the text of a TALEditorPane. */
	static class ClearAction extends Act
	{
		/**
		 * The pane whose text perform replaces with the empty string.
		 */
		private final TALEditorPane pane;

		public void perform()
		{
			pane.setText("");
		}

		public ClearAction(TALEditorPane _pane, String n)
		{
			super(n);
			pane=_pane;
		}
	}

	/** Gives the context's views and a TALDocument to the pane. */
	static class Kit extends DefaultEditorKit
	{
		private final TALContext context;

		public ViewFactory getViewFactory()
		{
			// The pane's context is the view factory, so its views use the styles set in the
			// constructor.
			return context;
		}

		public Document createDefaultDocument()
		{
			// JEditorPane takes its document from this method when the kit is installed, so the
			// pane's document is a TALDocument.
			return new TALDocument();
		}

		Kit(TALContext context)
		{
			this.context=context;
		}
	}

	private void setColor(String category, Color c, boolean underline)
	{
		// Both attributes are set on the context's style for the category. A category's earlier
		// settings are overwritten.
		StyleConstants.setForeground(context.getStyleForCategory(category), c);
		StyleConstants.setUnderline(context.getStyleForCategory(category), underline);
	}

	public TALEditorPane()
	{
		// There are no preference keys for the colours, so they are fixed here.
		setColor("statement", new Color(0, 0, 200), false);
		setColor("declaration", new Color(128, 0, 128), false);
		setColor("reassignment", new Color(200, 100, 0), false);
		setColor("quantifier", new Color(0, 128, 128), false);
		setColor("attribute", new Color(110, 110, 0), false);
		setColor("keyword", new Color(0, 100, 170), false);
		setColor("operator", new Color(90, 90, 90), false);
		setColor("comment", new Color(0, 140, 0), false);
		setColor("identifier", Color.black, false);
		setColor("number", new Color(180, 0, 0), false);
		// Only illegal tokens are underlined.
		setColor("illegal", Color.red, true);
		setColor("whitespace", Color.black, false);
		// From here the pane's document is a TALDocument, and its views come from this pane's own
		// context.
		setEditorKit(new Kit(context));
	}
}
