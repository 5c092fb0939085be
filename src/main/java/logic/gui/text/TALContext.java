/*
 * Supplies syntax-coloured views for TAL text: one named style per token category, and a view that
 * asks a shared TALScanner for the token at each position. The view draws runs of text in each
 * category's foreground colour and underline. All views from one context share its scanner and
 * validity flag. Because the scanner only moves forward, it is restarted from a point the document
 * chooses at the first draw after each paint.
 */
package logic.gui.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.WrappedPlainView;

public class TALContext extends StyleContext implements ViewFactory
{
	/**
	 * These names match every tokenKey TALScanner produces, so the style lookup during drawing
	 * finds a style for each token.
	 */
	private final String categories[] =
	{
		"statement",
		"declaration",
		"reassignment",
		"quantifier",
		"attribute",
		"keyword",
		"operator",
		"comment",
		"identifier",
		"number",
		"illegal",
		"whitespace"
	};
	private final Map styleMap=new HashMap();
	TALScanner lexer;
	boolean lexerValid;

	public Style getStyleForCategory(String t)
	{
		return (Style)styleMap.get(t);
	}

	public View create(Element elem)
	{
		return new TALView(this, elem);
	}
	
	public TALContext()
	{
		// Each category style is a child of the default style and inherits whatever is not set on
		// it.
		Style def=getStyle(StyleContext.DEFAULT_STYLE);
		for (int i=0, nstyle=categories.length; i<nstyle; i++)
		{
			Style s;
			styleMap.put(categories[i], s=addStyle(categories[i], def));
		}
	}

	static class TALView extends WrappedPlainView
	{
		private final TALContext context;
		
		public void paint(Graphics g, Shape a)
		{
			super.paint(g, a);
			// Marking the scanner stale makes the next paint restart it rather than continue from
			// where this pass ended.
			context.lexerValid=false;
		}

        protected int drawUnselectedText(Graphics g, int x,  int y, int p0, int p1)
            throws BadLocationException
        {
            Document doc=getDocument();
			boolean first=true;
            Color fg=null;
			boolean ul=false;
			int p=p0;

			for (int q=p0; q<p1; )
			{
				updateScanner(q);
				int r=context.lexer.tokenEnd;
				// The token end is clipped to p1; if the scanner did not move past q, the rest of
				// the range is taken at once, so the loop always ends.
				r=r<=q?p1:Math.min(r, p1);

				Style s=(Style)context.styleMap.get(context.lexer.tokenKey);
				
				Color fg1=StyleConstants.getForeground(s);
				boolean ul1=StyleConstants.isUnderline(s);
				// Tokens with the same Color object and underline flag merge into one run, which
				// is drawn only when the look changes. For "forall x" with p0 0 and p1 8, a colour
				// change at the space draws 0 to 6 first.
				if (!first && (fg1!=fg || ul1!=ul))
				{
					g.setColor(fg);
					Segment buffer=getLineBuffer();
					doc.getText(p, q-p, buffer);
					int xst=x;
					x=Utilities.drawTabbedText(buffer, x, y, g, this, p);
					if (ul)
					{
						g.drawLine(xst, y+1, x, y+1);
					}
					p=q;
				}
				fg=fg1;
				ul=ul1;
				q=r;
				first=false;
			}
			// Draws the last run; an empty range draws nothing and returns x unchanged.
			if (!first)
			{
				g.setColor(fg);
				Segment buffer=getLineBuffer();
				doc.getText(p, p1-p, buffer);
				int xst=x;
				x=Utilities.drawTabbedText(buffer, x, y, g, this, p);
				if (ul)
				{
					g.drawLine(xst, y+1, x, y+1);
				}
			}

			return x;
        }		
		
		void updateScanner(int pos)
		{
			try
			{
				if (!context.lexerValid)
				{
					TALDocument doc=(TALDocument) getDocument();
					// Scanner offsets count from the restart point, so token offsets match
					// document offsets.
					int restart=doc.getScannerStart(pos);
					context.lexer.restartAt(doc.new DocumentInputStream(restart, doc.getLength()), restart);
					context.lexerValid=true;
				}
				// Scans until the current token ends after pos, so that token covers pos.
				while (context.lexer.tokenEnd<=pos)
				{
					context.lexer.scan();
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		TALView(TALContext _context, Element el)
		{
			super(el);
			context=_context;
			TALDocument doc=(TALDocument) getDocument();
			// Each new view replaces the context's shared scanner.
			context.lexer=doc.createScanner();
			context.lexerValid=false;
		}
	}
}
