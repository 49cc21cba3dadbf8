/*
 * Links object files from the command line. parseCommandLine fills the static option fields and
 * must run before anything else reads them. Each input is read into its own store and validated,
 * and all the stores go to a Linker, which merges them into a new store. That store is written
 * out, and the link map is printed afterwards if it was asked for. Any exception deletes the
 * output file if it exists and exits with status 1.
 */
package dlnk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import objectfile.Address;
import objectfile.BadReferenceException;
import objectfile.Linkup;
import objectfile.Location;
import objectfile.ObjectFileReader;
import objectfile.ObjectFileWriter;
import objectfile.ObjectOutput;
import objectfile.ObjectStore;

public class Dlnk
{
    private static final String PROGNAME      = "Dlnk";
    private static final String VERSION       = "2007 v2.0.3 Build ";
	private static final String BUILD         = "$Revision: 298 $";

    /**
     * Set only by parseCommandLine, which resets them on every call; the -m and -i flags toggle
     * the two booleans.
     */
    private static boolean printLinkMap;
    private static boolean incrementalLinking;
    private static List<String> inObjNames;
    private static String outObjName;

    public static void main( String[] args )
    {
		parseCommandLine( args );

		/* Now link the files together. */
		try
		{
		    /* Read all the input files into memory. */
		    List<ObjectOutput> list = new ArrayList<ObjectOutput>();
		    for( String inObjName : inObjNames )
		    {
				ObjectStore obj = new ObjectStore();
				ObjectFileReader reader = new ObjectFileReader( obj );
				reader.read( inObjName );
				// Each input is validated on its own before linking, so a malformed file fails
				// before any merging starts.
				obj.validate();  // May raise an exception...
				list.add( obj );
		    }

		    /* Now link and write the output. */
		    ObjectStore obj = new ObjectStore();
		    Linker link = new Linker();
		    link.link( obj, list );
		    
		    // Unresolved linkups are an error unless linking incrementally
		    SortedSet<Linkup> linkups = obj.getLinkups();
		    
		    // After link, the store's linkups are only those whose target symbol was not defined
		    // by any input; incremental linking keeps them in the output so a later link can
		    // resolve them.
		    if( ! incrementalLinking && !linkups.isEmpty() )
		    {
				// Only the first unresolved linkup in the set's sort order is reported.
				Linkup linkup = linkups.first();
				Location loc = linkup.getLocation();
				Address addr = linkup.getToAddr();
				throw new BadReferenceException( loc, "Linkup could not be" 
			  		+ " processed because symbol in address " + addr + 
			  		" could not be found.");
		    }
			
			// The two modes construct the writer with the same flags except the fourth and fifth,
			// which are true only for incremental linking.
			ObjectFileWriter writer;
			if( incrementalLinking)
		    {	writer = new ObjectFileWriter( true, true, true, true, true, true );
	        } else
	        {
	            writer = new ObjectFileWriter( true, true, true, false, false, true );
		    }
		    
		    
		    writer.write( obj, outObjName );

		    if( printLinkMap )
		    {
				// Printed only after a successful write, since printTables reads the tables that
				// link filled.
				link.printTables();
		    }
		}
		catch( Exception e )
		{
		    // Stays true when no output file exists, so the message then reads "No output file
		    // written."
		    boolean successful = true;

		    // Delete output file.
		    File file = new File( outObjName );
		    if( file.exists() )
		    {
				successful = file.delete();
		    }

		    // Report the exception, asking for a bug report if it was a RuntimeException
		    if (e instanceof RuntimeException)
		    {
		    	System.err.println("Impossible Exception!?! - Bug found!"
		    		+ " YOU WIN A PRIZE!! (ok, not really...)");

				System.err.println("Please simplify your program as much as possible"
					+ " (while still getting this exception),"
				    + " and email it to: support@dlnk.example");
				System.err.println();
			} else 
		    { 
		    	System.err.println(e);
			}
			
		    System.err.print( "Dlnk: " );
		    if( successful )
		    {
				System.err.println( "No output file written." );
		    }
		    else
		    {
				System.err.println( "Unable to delete '" + outObjName + "'." );
		    }

		    System.exit( 1 );
		}
    }

    private static void parseCommandLine( String args[] )
    {
		/* Initialise variables. */
		printLinkMap = false;
		incrementalLinking = false;
		outObjName = null;
		inObjNames = new ArrayList<String>();

		/* Make sure they gave us some command line arguments. */
		if( args.length == 0 )
		{
		    usage();
		    System.exit( 1 );
		}

		/* Now parse the command line. */
		for( int i = 0 ; i < args.length ; )
		{
		    // The index moves past the current argument here, so the -o branch can read the next
		    // argument as its filename.
		    String arg = args[ i++ ];

		    /* Check for version. */
		    if( arg.equals( "-version" ) || arg.equals( "--version" ))
		    {
				showVersion();
				System.exit( 0 );
		    }

		    /* Check for about Dlnk. */
		    else if( arg.equals( "-about" ) || arg.equals( "--about" ))
		    {
				showAbout();
				System.exit( 0 );
		    }

		    /* They want to specify the linked object file name. */
		    else if( arg.equals( "-o" ) )
		    {
				// -o may appear only once, and it needs a following argument.
				if( outObjName != null )
				{
				    System.err.println( "Dlnk: Repeated option '-o'." );
				    System.exit( 1 );
				}
				if( i == args.length )
				{
				    System.err.println( "Dlnk: Filename expected after -o" );
				    System.exit( 1 );
				}
				outObjName = args[ i++ ];
				// The suffix is added only when missing, so "prog" becomes "prog.dlo" and
				// "prog.dlo" stays as it is.
				if( ! outObjName.endsWith( ".dlo" ) )
				{
				    outObjName = outObjName + ".dlo";
				}
		    }
	
		    /* Check for other flags. */
		    else if( arg.startsWith( "-" ) )
		    {
				// Each letter toggles its flag, so "-im" turns both on, and "-mm" leaves the map
				// flag off.
				for( int j = 1 ; j < arg.length() ; j++ )
				{
				    switch( arg.charAt( j ) )
				    {
				    case 'm':
						printLinkMap = ! printLinkMap;
						break;
					case 'i':
						incrementalLinking = !incrementalLinking;
						break;
				    // An 'o' inside a group is rejected, because the group has no way to take its
				    // filename argument.
				    case 'o':
						System.err.println( "Dlnk: options requiring"
								+ " parameters cannot be grouped." );
						System.exit( 1 );
						break;
				    default:
						System.err.println( "Dlnk: Unknown option '"+ arg + "'." );
						usage();
						System.exit( 1 );
				    }
				}
			}

		    /* It must be an input file name. */
		    else
		    {
				// Input names get the same ".dlo" suffix rule as the output name.
				if( ! arg.endsWith( ".dlo" ) )
				{
				    arg = arg + ".dlo";
				}
				inObjNames.add( arg );
		    }
		}

		/* Make sure they at least provided an input file name. */
		if( inObjNames.isEmpty() )
		{
		    System.err.println( "Dlnk: No input files specified." );
		    System.exit( 1 );
		}
	
		/* Make sure they provided an output file name. */
		if( outObjName == null )
		{
		    System.err.println( "Dlnk: No output file specified." );
		    System.exit( 1 );
		}
	}

    private static void usage()
    {
		System.out.println( "Usage: java -jar dlnk.jar -o outObjName [-im] file1 [file2] ..." );
		System.out.println( "    -o outObjName Output object filename" );
		System.out.println( "    -i            Incremental linking mode" );
		System.out.println( "    -m            Display symbol table and link map" );
    }

    private static void showVersion()
    {
		// The substring uses fixed character positions, so it depends on the exact layout of the
		// BUILD string.
		String prettyPatch = BUILD.substring( 11, 15 );
	    System.out.println( " " + PROGNAME + " Linker " + VERSION + prettyPatch );
    }

    private static void showAbout()
    {
		System.out.println( " " + Dlnk.PROGNAME + " written by:" );
		System.out.println( "  2007 v2.0 Java version - Alex Sample, Jordan Example" );
		System.out.println( "  2004 v1.4 Java version - Chris Author" );
		System.out.println( "  2003 v1.0 Java version - Pat Writer" );
		System.out.println( "  2002 v0.9 Ada version - Chris Author" );
    }
}
