/*
 * Splits TAL text from an InputStream into tokens one at a time, always working from a single
 * lookahead character. Each scan call leaves tokenStart, tokenEnd and tokenKey describing the
 * token it read. Offsets count from the position given to restartAt, or from zero after the
 * constructor, and tokenEnd is the offset of the first character after the token. Words are
 * classified through wordmap, built from the keywords table, and other characters through the
 * switch in scan.
 */
package logic.gui.text;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import util.ProgramError;

/**
 * This class represents a scanner for TAL.
 * It is part of the GUI and not the model or interpreter.
 */
public final class TALScanner {
  
	/**
	 * Maps each word in keywords to its category name, for example "domain" to "declaration".
	 */
	static final Map wordmap=new HashMap();
	
	/**
	 * A "%%" entry opens a category that names the words after it. The "//" entries are lookup
	 * keys for found, not words the scanner can match, because no identifier starts with '/'.
	 */
	public static final String keywords[]=
	{
		"%%declaration",
		"domain",
		"action",
		"feature",
		"timeconst",
		"valueconst",
		"timevar",
		"valuevar",
		"timescale",
		"function",
		"relation",
		"durational",
		"maxocc",
		"%%reassignment",
		"X",
		"R",
		"I",
		"Ct",
		"%%quantifier",
		"forall",
		"exists",
		"%%statement",
		"occ",
		"acs",
		"obs",
		"dep",
		"acc",
		"%%attribute",
		"parameter",
		"showname",
		"fault",
		"default",
		"hide",
		"isfunction",
		"splitpri",
		"cut",
		"%%keyword",
		"attach",
		"inf",
		"value",
		".true",
		".false",
		"scale",
		"time",
		"boolean",
		"%%comment",
		"//comment",
		"%%identifier",
		"//identifier",
		"%%number",
		"//integer",
		"//floatingpoint"
	};
		
	static
	{
		String key=null;
		for (int i=0, nw=keywords.length; i<nw; i++)
		{if (keywords[i].startsWith("%%")) key=keywords[i].substring(2); else wordmap.put(keywords[i], key);}
	}
	

  /************************************
   * This section declares the routines
   *  for reading and buffering input
   *
   *  These include an input stream,
   *  current position in input stream, 
   *  lookahead symbol, and routines read
   *  position, and reset position.
   ************************************/

  private static final int idBufferLength=256;

  private InputStream in = null;         // input stream
  private int pos = 0;                   // current position in input stream
  private int lookahead = -1;            // lookahead symbol
  private boolean eof;                   // end of file reached?

  public int tokenStart;
  public int tokenEnd;
  public String tokenKey;

  /**
   * read() moves pos to _pos+1 and loads the character at _pos, so lookahead always sits at offset
   * pos-1. A tokenEnd of -1 lies before every position and forces a scan.
   */
  public void restartAt(InputStream _in, int _pos)
  {
   	tokenStart=_pos;
   	tokenEnd=-1;
	in=_in;
	pos = _pos;
	eof=false;
    read();
  }

  private void read()
  {
   	// Once eof is set, pos stops moving and lookahead stays -1, so every loop that reads until a
   	// non-matching character ends there.
   	if (eof)
   	{return;}
    try {
      pos++;
      lookahead = in.read();
    }
    catch (EOFException eofe)
    {
      lookahead = -1;
      eof = true;
    }
    catch (IOException ioe)
    {
	    System.out.println("Scanner caught: "+ioe);
      	lookahead = -1;
      	eof = true;
	}
    if (lookahead < 0) eof=true;
  }
  
  /**
   * Looks up a "//" key to get its category; a key missing from keywords throws ProgramError.
   */
  private final void found(String phase)
  {
  	tokenEnd=pos-1;
  	tokenKey=(String)wordmap.get(phase);
  	if (tokenKey==null) throw new ProgramError();
  }

  private final void foundOperator()
  {
    tokenEnd=pos-1;
  	tokenKey="operator";
  }


  private final void illegal()
  {
  	tokenEnd=pos-1;
  	tokenKey="illegal";
  }

  private final char[] idBuffer=new char[idBufferLength];

  /**
   * The first character is already in lookahead. Letters, digits, '-', '.', '_' and values from
   * 160 continue the word. A token holds at most 256 characters, and the rest of a longer word
   * starts the next scan. "timevar x" from offset 0 gives tokenEnd 7 and the key "declaration".
   */
  public final void scanIdentifier()
  {
   	int ptr = 0;
    idBuffer[ptr++] = (char) lookahead;
    do {
 	  read();
      if (eof) break;
      if ((lookahead >= 'a' && lookahead <= 'z') 
        || (lookahead >= 'A' && lookahead <= 'Z')
        || (lookahead >= 160)
        || (lookahead >= '0' && lookahead <= '9') 
        || ( lookahead == '-' )
        || ( lookahead == '.' )
        || ( lookahead == '_' ))
	  {
	  	idBuffer[ptr++] = (char) lookahead;
	  }
      else
      {
        break;
      }
    }
   	while (ptr != idBufferLength);
   	tokenEnd=pos-1;
   	tokenKey=(String)wordmap.get(new String(idBuffer, 0, ptr));
   	if (tokenKey==null) tokenKey="identifier";
  }

  /**
   * Consumes digits and dots after the first digit; both branches map to "number", so "12" and
   * "1.5" get the same category.
   */
  public final void scanNumber()
  {
   	boolean floater=false;
    do
	{
      read();
      if (eof) break;
      if (lookahead=='.') floater=true;
      else if (lookahead<'0' || lookahead>'9') break;
    }
    while (true);
    if (floater) found("//floatingpoint");
    else found("//integer");
  }

  public final void scan()
  {
  	// At end of input the scanner reports a whitespace token with a very large end, so
  	// updateScanner's loop stops for any position below it.
  	tokenKey=null;
   	if (eof)
    {
    	tokenEnd=1000000000;
    	tokenKey="whitespace";
    	System.out.println("Scanned at eof");
    	return;
    }
    // The token starts at the lookahead's offset.
    tokenStart=pos-1;
    if ((lookahead >= 'a' && lookahead <= 'z') 
     || (lookahead >= 'A' && lookahead <= 'Z')
     || (lookahead >= 160)
     || (lookahead == '_'))
    {
    	scanIdentifier();
    	return;
    }
	switch (lookahead)
    {
	  // Any other character becomes a one-character illegal token.
	  default:
		{
          read();
	      illegal();
	      break;
		} 
	  case '(':
	  {
	  	read();
	    foundOperator();
	    break;
	  }
	  case ')':
	  {
	    read();
	    foundOperator();
	    break;
	  }
	  case '{':
	  {
	  	read();
	    foundOperator();
	    break;
	  }
	  case '}':
	  {
	    read();
	    foundOperator();
	    break;
	  }
	  case ',':
	  {
  	  	read();
        foundOperator();
	    break;
	  }
	  // Takes the longest match, "==" over "="; '>' below likewise yields ">>", ">=" or ">".
	  case '=':
      {
      	read();
      	if (lookahead=='=')
      	{
      		read();
    	  	foundOperator();
      	}
		else foundOperator();
  	  	break;
      }
	  case ':':
	  {
	  	read();
	    foundOperator();
	    break;
	  }
  	  case '>':
  	  {
  	  	read();
  	  	if (lookahead=='>')
      	{
      		read();
    	  	foundOperator();
      	}
      	else if (lookahead=='=')
		{
  	  	  	read();
      		foundOperator();
      	}
      	else foundOperator();
      	break;
      }
      case ' ':
      case '\t':
      case '\f':
      case '\n':
      case '\r':
	  {
	  	// A run of spaces, tabs, form feeds, line feeds and carriage returns forms one whitespace
	  	// token.
	  	do {read();} while (lookahead==' ' || lookahead=='\t' || lookahead=='\f' || lookahead=='\n' || lookahead=='\r');
	    tokenEnd=pos-1;
	    tokenKey="whitespace";
	    break;
	  }
	  // Yields "!", "!=", "!&", "!|", "!->", "!<-" or "!<->". "!<" or "!-" followed by anything
	  // else becomes an illegal token covering the characters read so far.
	  case '!':
	  {
	  	read();
       	if (lookahead=='<')
       	{
       		read();
       		if (lookahead=='-')
	   	    {
	   	    	read();
	   	    	if (lookahead=='>')
       			{
       				read();
        			foundOperator();
        		}
        		else foundOperator();
	   	    }
	   	    else illegal();
       	}
       	else if (lookahead=='-')
	   	{
	   		read();
	   		if (lookahead=='>')
       		{
       			read();
        		foundOperator();
        	}
	   	    else illegal();
	   	}
	   	else if (lookahead=='=')
	   	{
	   	    read();
	   	    foundOperator();
	   	}
	   	else if (lookahead=='&')
	   	{
	   	    read();
	   	    foundOperator();
	   	}
	   	else if (lookahead=='|')
	   	{
	   	    read();
	   	    foundOperator();
	   	}
	   	else foundOperator();
        break;
	  }
	  case '/':
	  {
	  	read();
	    // A comment runs up to the newline but not through it, so the newline starts a whitespace
	    // token; a lone '/' is illegal.
	    if (lookahead=='/')
	    {
	    	do
	    	{
	    		read();
    	  	} while (!eof && lookahead!='\n');
    	  	found("//comment");
    	}
    	else illegal();
    	break;
	  }
	  // Yields "<", "<=", "<-" or "<->".
	  case '<':
	  {
  	  	read();
  	  	if (lookahead=='-')
       	{
       		read();
       		if (lookahead=='>')
	   	    {
	   	    	read();
        		foundOperator();
        	}
	   	    else foundOperator();
	   	}
       	else if (lookahead=='=')
		{
  	  		read();
      		foundOperator();
      	}
      	else foundOperator();
	    break;
	  }
	  case '+':
	  {
	  	read();
	    foundOperator();
	    break;
	  }
	  case '-':
	  {
	  	read();
	  	if (lookahead=='>')
       	{
       		read();
       		foundOperator();
       	}
        else foundOperator();
	    break;
	  }
	  case '&':
	  {
	  	read();
	    foundOperator();
	    break;
	  }
	  case '|':
	  {
	  	read();
	    foundOperator();
	    break;
	  }
	  // "~>" is an operator, and '~' alone is illegal.
	  case '~':
	  {
	  	read();
     	if (lookahead=='>')
     	{
       		read();
	   		foundOperator();
       	}
       	else illegal();
       	break;
	  }
	  case '"':
	  {
	  	read();
	    foundOperator();
	    break;
	  }
	  case '[':
	  {
	  	read();
	    foundOperator();
	    break;
	  }
	  case ']':
	  {
	    read();
	    foundOperator();
	    break;
      }
	  // Digits start a number; '-' and '.' are handled elsewhere and never begin one.
	  case '0':
	  case '1':
	  case '2':
	  case '3':
	  case '4':
	  case '5':
	  case '6':
	  case '7':
	  case '8':
	  case '9':
	  {
	    scanNumber();
	    break;
	  }
	}
  }
  
  public TALScanner(InputStream _in)
  {
    in = _in;
    eof = false;
    // The first read sets pos to 1 with lookahead at offset 0.
    read();
  }
  
}
