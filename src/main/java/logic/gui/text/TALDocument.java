package logic.gui.text;

import java.io.InputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

/**
 * Plain, line-structured document for TAL text that can hand its characters to a TALScanner.
 */
public class TALDocument extends PlainDocument
{
	/**
	 * Scanning may restart at the start of the line holding pos: apart from whitespace no token
	 * crosses a newline, and a comment ends at one.
	 */
	public int getScannerStart(int pos)
	{
		// This is the start offset of the line element that holds pos.
		return getDefaultRootElement().getElement(getDefaultRootElement().getElementIndex(pos)).getStartOffset();
	}

	public TALScanner createScanner()
	{
		// The scanner reads the whole document, from offset 0 to its length.
		return new TALScanner(new DocumentInputStream(0, getLength()));
	}

	/**
	 * Yields the characters of the document in [start, end) as char values, not bytes (the scanner
	 * takes every code from 160 up as a letter), then -1.
	 */
	public class DocumentInputStream extends InputStream
	{
		private final Segment segment=new Segment();
		private final int end;
		/** Document offset of the next character to read. */
		private int pos;

		public DocumentInputStream(int start, int end)
		{
			this.pos=start;
			this.end=end;
			// With partial return, getText may give fewer characters than asked for, without
			// copying. read refills when they run out.
			segment.setPartialReturn(true);
		}

		public int read()
		{
			if (pos>=end)
			{
				return -1;
			}
			// The segment holds a chunk of the text; it is refilled once the chunk is used up.
			if (segment.count==0)
			{
				try
				{
					getText(pos, end-pos, segment);
				}
				catch (BadLocationException e)
				{
					// An offset outside the document ends the stream.
					return -1;
				}
			}
			pos++;
			segment.count--;
			// This is the char value, from 0 to 65535, not a byte.
			return segment.array[segment.offset++];
		}
	}
}
