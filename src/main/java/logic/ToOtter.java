/*
 * Command-line converter that reads a scenario file, parses it into an InputScenario, expands it
 * into a FullScenario and writes the text from logic.misc.ToOtter.toOtter to a file or to standard
 * output. main builds the option parser with getparser, reads -file, -saveotter and -type, and
 * hands them to do_saveotter. do_saveotter chains readfile, parsebuffer and createfull in that
 * order. Each stage reports its own problem on standard output and returns null, and any null
 * stops the chain before output is written. Errors while constructing the FullScenario end the
 * process instead.
 */
package logic;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

import logic.base.NotEvaluableException;
import logic.parse.LogicParser;
import logic.parse.ParseException;
import logic.parse.Parser;
import logic.parse.ScanInputStream;
import logic.scenario.FullScenario;
import logic.scenario.IllegalActionException;
import logic.scenario.InputScenario;
import logic.scenario.ScenarioContext;

import util.CommandLineParser;

public class ToOtter
    {
    /**
     * Output type codes. The -type option is handed unchanged to toOtter as its type argument, and
     * getparser registers 0, the value of OTTER_BOOLEAN, alongside -type.
     */
    public static int OTTER_BOOLEAN = 0;
    public static int OTTER_HOLDS = 1;
    public static int OTTER_VALUE = 2;

    public static void main( String[] argv ) throws IOException
        {
        CommandLineParser parser = getparser();
        // A malformed number or a rejected option prints the exception and the usage text, then
        // exits with status 0.
        try { parser.parse( argv ); }
        catch( NumberFormatException n ) { System.out.println( n ); printusage(); System.exit( 0 ); }
        catch( IllegalArgumentException i ) { System.out.println( i ); printusage(); System.exit( 0 ); }
        String file = parser.getstr( "-file" );
        String saveotter = parser.getstr( "-saveotter" );
        int type = parser.getint( "-type" );
        do_saveotter( file, saveotter, type );
        }

    /**
     * Returns without writing anything when the file cannot be read, the scenario fails to
     * parse or has no fluent name.
     */
    public static void do_saveotter( String in_file, String out_file, int type ) throws IOException
        {
        byte[] buffer = readfile( in_file );
        if ( buffer == null ) return;
        InputScenario initial = parsebuffer( buffer );
        if ( initial == null ) return;
        ScenarioContext context = initial.context;
        FullScenario full = createfull( initial );
        if ( full == null ) return;
        // type is forwarded as given, without being checked against the OTTER_ constants.
        String otter = logic.misc.ToOtter.toOtter( full, type );

        // An output name of "-" sends the text to standard output instead of opening a file.
        if ( out_file.equals( "-" ) )
            { System.out.print( otter ); }
        else
            {
            PrintStream stream = new PrintStream( new FileOutputStream( out_file ) );
            stream.print( otter );
            stream.close();
            }
        }

    public static byte[] readfile( String filename )
        {
        try
            {
            File file = new File( filename );

            // A missing file is reported here. A file that exists but cannot be opened reaches the
            // FileNotFoundException handler below and returns null without a message.
            if ( !file.exists() ) { System.out.println( "File not found" ); return null; }
            // The file length is cast to int and used as the exact buffer size, so the whole file
            // lands in one array.
            int len = (int)file.length();
            FileInputStream stream = new FileInputStream( filename );
            byte[] buffer = new byte[len];
            int pos = 0, n;
            // read may deliver fewer bytes than asked for, so the loop keeps reading at the
            // advancing offset until len bytes are in or read returns a negative count. An
            // EOFException counts as the end in the same way. If the stream ends early, the
            // unfilled tail of the buffer stays zero.
            do
                {
                try
                    {
                    n = stream.read( buffer, pos, ( len - pos ) );
                    if ( n > 0 ) pos += n;
                    }
                catch( EOFException e ) { n = -1; }
                catch( IOException e ) { return null; }
                }
            while( ( pos < len ) && ( n >= 0 ) );
            try { stream.close(); } catch( IOException e ) { }

            return buffer;
            }
        catch( FileNotFoundException e ) { return null; }
        }

    public static InputScenario parsebuffer( byte[] buffer )
        {
        try
            {
            Parser parser = new LogicParser( new ScanInputStream( buffer ) );
            // Parser warnings are written to standard output.
            parser.setWarnings( new OutputStreamWriter( System.out ) );
            return parser.scenario( true );
            }
        catch( ParseException p )
            {
            // A syntax error is reported with its stack trace and becomes a null result, which
            // makes do_saveotter stop.
            System.out.println( "\nError while parsing scenario:" );
            p.printStackTrace();
            return null;
            }
        }

    public static FullScenario createfull( InputScenario initial )
        {
        // A scenario whose context has an empty IndexTimelineEFEs array is rejected before
        // FullScenario is built.
        if ( initial.context.IndexTimelineEFEs.length == 0 )
            { System.out.println( "You must define at least one fluent name." ); return null; }

        FullScenario full;
        try { full = new FullScenario( initial ); }
        catch( NotEvaluableException n )
            {
            System.out.println( "Error while creating scenario:  Found a non-constant expression." );
            n.printStackTrace();
            System.exit( 0 );
            // System.exit does not return, but the compiler still requires a return statement on
            // this path.
            return null;
            }
        catch( IllegalActionException i )
            {
            System.out.println( "Error while creating scenario:  Found an action occurrence with no corresponding law schema." );
            i.printStackTrace();
            System.exit( 0 );
            return null;
            }
        return full;
        }

    public static void printusage()
        {
        System.out.println( "Usage: java logic.Main <options>" );
        System.out.println( "\t[-file] filename" );
        System.out.println( "\t[-type] type" );
        System.out.println( "\t[-saveotter filename]" );
        }

    public static CommandLineParser getparser()
        {
        CommandLineParser parser = new CommandLineParser();
        parser.addstr( null, "-file", null );
        parser.addint( null, "-type", 0 );
        parser.addstr( "-saveotter", null, null );
        return parser;
        }
    }
