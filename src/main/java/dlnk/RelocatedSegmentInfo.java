/*
 * Holds one row of the link map's segment table: the input segment's name, the offset where it was
 * placed in the merged segment, its own size and its source file. toString lays these out in
 * fixed-width columns. compareTo sorts rows by name and then offset, which keeps the rows for each
 * segment together.
 */
package dlnk;

import objectfile.Util;

class RelocatedSegmentInfo implements Comparable
{
    private String segName;
    private long ofs;
    private long size;
    private String filename;

    public RelocatedSegmentInfo( String segName,
								 long ofs,
								 long size,
								 String filename )
    {
		this.segName = segName;
		this.ofs = ofs;
		this.size = size;
		this.filename = filename;
    }

    public String getName() { return segName; }
    public long getOfs() { return ofs; }
    public long getSize() { return size; }
    public String getFilename() { return filename; }

public String toString()
{
StringBuilder sb = new StringBuilder();
sb.append( Util.printFixed(segName, 15) );
sb.append( " " );

sb.append( Util.toHexString(ofs, 8) );
sb.append( "    " );

sb.append( Util.toHexString(size, 8) );
sb.append( "    " );

sb.append( filename );
return sb.toString();
}

    /**
     * Rows with the same name and offset compare as equal, so a sorted set holds only one of them;
     * an object of any other type causes a RuntimeException.
     */
    public int compareTo( Object o )
    {
	  if (! (o instanceof RelocatedSegmentInfo))
	  {
	    throw new RuntimeException("Impossible Exception!! - Can't compare a non-RelocatedSegmentInfo"
	    	+ " to an RelocatedSegmentInfo!");
	  }
	RelocatedSegmentInfo other = (RelocatedSegmentInfo) o;
	
	String oSegName = other.getName();
	long oOfs = other.getOfs();
	
	if (segName.equals(oSegName))
	{
	    if (ofs == oOfs) 
	    {
		   return 0;
		}
	    else if (ofs < oOfs) return -1;
	    else return 1;
	}
	else
	{
	    return segName.compareTo(oSegName);
	}
    }
}
