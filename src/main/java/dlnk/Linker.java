/*
 * Merges several object stores into one. link clears every table and then, input by input, builds
 * one absolute segment and appends each same-named relocatable segment at a word-aligned offset.
 * Fixups, symbol definitions, linkups and the start address of that input are then shifted by
 * those offsets. Once all inputs are added, processLinkups turns each linkup with a known target
 * into a fixup and keeps the rest as linkups. The tables are then copied into the output store,
 * which is validated. printTables reads segMap, symTable and start, so it is only meaningful after
 * link.
 */
package dlnk;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import objectfile.AbsoluteSegment;
import objectfile.Address;
import objectfile.AlreadyExistsException;
import objectfile.BadAddressException;
import objectfile.BadReferenceException;
import objectfile.Block;
import objectfile.Fixup;
import objectfile.FixupException;
import objectfile.Linkup;
import objectfile.Location;
import objectfile.ObjectInput;
import objectfile.ObjectOutput;
import objectfile.RelocatableSegment;
import objectfile.Start;
import objectfile.Symdef;
import objectfile.Util;

public class Linker
{
    /**
     * Holds the first absolute segment seen; later inputs' absolute segments are merged into that
     * same object.
     */
    private AbsoluteSegment absTable;
    /**
     * Keyed by segment name; each value is the first input segment with that name, grown as later
     * ones are merged into it.
     */
    private SortedMap<String,RelocatableSegment> relTable;
    private SortedSet<Fixup> fixTable;
    private SortedMap<String,Symdef> symTable;
    private SortedSet<Linkup> lnkTable;
    private Start start;
    /**
     * One row per input relocatable segment, sorted by name and then by offset, so printTables can
     * group the rows by segment.
     */
    private SortedSet<RelocatedSegmentInfo> segMap; // Constructed for map print.
    
    public Linker()
    {
		relTable = new TreeMap<String,RelocatableSegment>();
		fixTable = new TreeSet<Fixup>();
		symTable = new TreeMap<String,Symdef>();
		lnkTable = new TreeSet<Linkup>();
		segMap = new TreeSet<RelocatedSegmentInfo>();
    }

    /**
     * Clears all linker state first, so one Linker can be reused. An exception stops the link
     * partway, and obj is then left only partly filled.
     */
    public void link( ObjectInput obj, List<ObjectOutput> list )
		throws AlreadyExistsException, BadAddressException, 
		BadReferenceException, FixupException 
	{
		/* Initialise this linker instance. */
		absTable = null;
		relTable.clear();
		fixTable.clear();
		symTable.clear();
		lnkTable.clear();
		this.start = null;
		segMap.clear();
	
		/* Add all the new blocks one at a time. */
		for( ObjectOutput object : list )
		{
		    /* An absolute segment to merge? */
		    AbsoluteSegment aseg = object.getAbsoluteSegment();
		    if( aseg != null )
		    {
				if( absTable == null )
				{
				    absTable = aseg;
				}
				else
				{
				    absTable.merge( aseg );
				}
		    }

		    /* Modify and add relocatable segments. */
	    	SortedMap<String,Long> segOfsMap = new TreeMap<String,Long>();
			for( RelocatableSegment rseg : object.getRelocatableSegments().values() )
			{
			    /* Update the associated data. */
			    String segName = rseg.getName();
			    // The input segment's own size, read before merging, is what the link map shows as
			    // its length.
			    long oldSeg = rseg.getSize();
			    long segOfs = 0;
			    String filename = rseg.getLocation().getFilename();
			    RelocatableSegment mrseg = relTable.get(segName);
			    if( mrseg != null )
			    {
					// word-align next segment
			    	segOfs = (mrseg.getSize() + 3) & ~3;
					rseg.shift(segOfs);
					mrseg.merge( rseg );
					segOfsMap.put(segName, new Long(segOfs));
			    }
			    else
			    {
					relTable.put( segName, rseg );
			    }
	
			    /* Add to table. */
			    RelocatedSegmentInfo item 
			    	= new RelocatedSegmentInfo( segName, segOfs, oldSeg, filename);
			    segMap.add( item );
			}
	
			/* Add all the fixups one at a time. */
			for( Fixup fixup : object.getFixups() )
	    	{
				Location loc = fixup.getLocation();
				Address from = fixup.getFromAddr();
				Address to = fixup.getToAddr();
				Block.RelocType relocType = fixup.getRelocType();
	
				// relocateAddress changes the Address objects in place, so the copied Fixup
				// carries the shifted addresses.
				relocateAddress( loc, from, fixup.type(), segOfsMap );
				relocateAddress( loc, to, fixup.type(), segOfsMap );
				
				Fixup cpy = new Fixup(loc, from, relocType, to);
				fixTable.add(cpy);
			}

			/* Add all the symdefs one at a time. */
			for( Symdef symdef : object.getSymdefs().values() )
			{
				Location loc = symdef.getLocation();
				Address addr = symdef.getAddr();
				String basename = symdef.getName();
				relocateAddress( loc, addr, symdef.type(), segOfsMap );

				symdef = new Symdef(loc, basename, addr);  // Copy symdef

				// Symbols are checked after shifting. A duplicate name from any two inputs ends
				// the link, and the error reports both locations.
				Symdef oldsym = symTable.get( basename );
				if( oldsym != null )
				{
				    Location oldLoc = oldsym.getLocation();
				    throw new AlreadyExistsException(oldLoc, loc, 
				    	"Duplicate symbol definition: " + basename);
				}
				symTable.put( basename, symdef );
	    	}
	
			/* Add all the linkups one at a time. */
			for( Linkup linkup : object.getLinkups() )
			{
				Location loc = linkup.getLocation();
				Address from = linkup.getFromAddr();
				Address to = linkup.getToAddr();
				Block.RelocType relocType = linkup.getRelocType();

				// Only the source address is shifted here; the target names a symbol and is
				// resolved by processLinkups.
				relocateAddress( loc, from, linkup.type(), segOfsMap );
				
				Linkup cpy = new Linkup(loc, from, relocType, to);
				lnkTable.add(cpy);
			}

		    /* Check for a start directive. */
			Start start = object.getStart();
			if( start != null )
			{
			    Location loc = start.getLocation();
			    Address addr = start.getAddr();
			    // At most one start directive is allowed across all inputs.
			    if( this.start != null )
			    {
					Location oldLoc = this.start.getLocation();
					throw new AlreadyExistsException(oldLoc, loc,
						"Multiple .start directives found.");
		    	}
		    	
		    	relocateAddress( loc, addr, start.type(), segOfsMap );

				this.start = new Start(loc, addr);  // Copy Start
		    }
		}
		
		// Runs after all inputs are added, so a symbol defined in a later file can satisfy a
		// linkup from an earlier one.
		processLinkups();

		/* Put back together the output object file. */
		if( absTable != null)
		{
		    obj.addAbsoluteSegment(absTable);
		}
		for( RelocatableSegment rseg : relTable.values() )
		{
			obj.addRelocatableSegment(rseg);
		}
		for( Fixup fixup : fixTable )
		{
			obj.addFixup(fixup);
		}
		for( Symdef symdef : symTable.values() )
		{
			obj.addSymdef(symdef);
		}
		for( Linkup linkup : lnkTable )
		{
			obj.addLinkup(linkup);
		}
		if( this.start != null )
		{
		    obj.addStart(this.start);
		}
	
		/* Make sure the new data is valid. */
		obj.validate();
    }
	
    /* Shift a relocatable address by the offset its segment was given when merged. */
    private static void relocateAddress( Location loc, Address addr, 
    		Block.Type blockType, SortedMap<String,Long> segOfsMap) 
    		throws BadAddressException
    {
		// Absolute addresses, and segments not listed in segOfsMap, are left unchanged.
		if(addr.isRelocatable())
		{
		    Long segOfs = segOfsMap.get( addr.getBaseName() );
		    if( segOfs != null )
		    {
			    addr.addOfs(segOfs.longValue());
		    	if( !Util.sgnFitsInBits(addr.getOfs(), Util.SGN_WORD_SIZE) )
		    	{
					throw new BadAddressException( loc, addr, 
						"Address in " + Util.blockTypeToString(blockType)
						+ " directive becomes out of range when merged: " );
			    }
		    }
	    }
    }

    private void processLinkups() throws BadAddressException
    {
    	SortedSet<Linkup> notFound = new TreeSet<Linkup>();
    	for(Linkup linkup : lnkTable)
    	{
			Location loc = linkup.getLocation();
			Address to = linkup.getToAddr();
			String basename = to.getBaseName();
			Symdef symdef = symTable.get(basename);
			// A relocatable target with no matching symbol stays a linkup, while an absolute
			// target becomes a fixup with no lookup.
			if(to.isRelocatable() && symdef == null)
			{
				notFound.add(linkup);
			}
			else	
			{ 
				Address from = linkup.getFromAddr();
				Block.RelocType reloc = linkup.getRelocType();
				
				if( to.isRelocatable() )
				{
					// The symbolic base is replaced by the symbol's already-shifted address, and
					// the range is checked after that.
					to.setBaseAddr( symdef.getAddr() );

					if( ! Util.sgnFitsInBits( to.getOfs(), Util.SGN_WORD_SIZE ) ) 
					{
						throw new BadAddressException( loc, to, "Address in " 
							+ "linkup directive becomes out of range when" 
							+ " processed: " );
					}
				}
	
				Fixup fixup = new Fixup(loc, from, reloc, to);
				fixTable.add(fixup);
			}
		}
		// Only the unresolved linkups stay in the table, so link writes just those into the output
		// store.
		lnkTable = notFound;
    }

	
	
	
    public void printTables() 
    {
		Iterator<RelocatedSegmentInfo> segIterator = segMap.iterator();
		String outputSegment = "";
		String prevSegment = "";
		
		/* Print out segment info */
	    if (segIterator.hasNext())
	    {	
		    System.out.println( "S E G M E N T   T A B L E" );
		    System.out.println( "=========================" );
		    System.out.println( "Name            Offset      Length      File");
		}
		while( segIterator.hasNext() )
		{
		    RelocatedSegmentInfo segInfo
				= segIterator.next();
			outputSegment = segInfo.getName();
			// A blank line goes before each new segment name, and before the first row too, since
			// prevSegment starts empty.
			if(! outputSegment.equals(prevSegment)) System.out.println();
			System.out.println( segInfo.toString() );
			prevSegment = outputSegment;
		}
		
		/* Print out symbol table */
		Iterator<Symdef> symIterator = symTable.values().iterator();
		if(symIterator.hasNext())
		{
		    System.out.println();
		    System.out.println( "S Y M B O L   T A B L E" );
		    System.out.println( "=======================" );
		    System.out.println( "SymName         Address");
		    System.out.println();
	    }
		while( symIterator.hasNext() )
	    {
			Symdef sym = symIterator.next();
		    System.out.println(Util.printFixed(sym.getName(), 15) + " "
		    	+ Linker.addressToString( sym.getAddr() ) );
		}
		
		/* Print out start address */
		if (this.start != null)
		{
			System.out.println();
			System.out.println( "S T A R T   A D D R E S S" );
			System.out.println( "=========================" );
			System.out.println(Linker.addressToString(this.start.getAddr()));
		}

		System.out.println();
    }
    
    /**
     * Formats an address as its hex offset. A NEG or POS address then gets a "-" or "+" sign, a
     * "$" for a segment base or "#" for a public base, and the base name padded to 16 characters;
     * an ABS address prints the offset alone.
     */
    private static String addressToString( Address addr )
    {
	    StringBuilder sb = new StringBuilder( );
		sb.append(Util.toHexString( addr.getOfs(), 1 ));

		Address.RelocDir dir = addr.getRelocDir();
		
		if( dir.equals(Address.RelocDir.NEG))
		{
		    sb.append("-");
		}
		else if( dir.equals(Address.RelocDir.POS))
		{
 		    sb.append("+");
	    }
	    
		if(! dir.equals(Address.RelocDir.ABS))
		{
			Address.BaseKind base = addr.getBaseKind();

			if (base.equals(Address.BaseKind.SEG))
			{
			    sb.append("$");
			}
			else if (base.equals(Address.BaseKind.PUB))
			{
			    sb.append("#");
			}
			
			sb.append(Util.printFixed(addr.getBaseName(), 16));
		}
 		return sb.toString();
    }
}
