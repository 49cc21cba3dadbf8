package objectfile;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.SortedSet;

/** This class creates a file from the object file and writes it out
  * to a file.
  */
public class ObjectFileWriter
{
    /** If true, we print .abs blocks. */
    private boolean printAbs;

    /** If true, we print .seg blocks. */
    private boolean printSeg;

    /** If true, we print .fixup blocks. */
    private boolean printFixup;

    /** If true, we print .symdef blocks. */
    private boolean printSymdef;

    /** If true, we print .linkup blocks. */
    private boolean printLinkup;

    /** If true, we print .start blocks. */
    private boolean printStart;


    /** Constructor.
      * @param printAbs If true, we output .abs blocks, otherwise not.
      * @param printSeg If one or more .seg blocks is found, we output them if
      *  printSeg = true, otherwise they are not output.
      * @param printFixup If one or more .fixup blocks is found, we output them
      *  if printFixup = true, otherwise they are not output.
      * @param printSymdef If one or more .symdef lines are found, we output them if
      *  printSymdef = true, otherwise they are not output.
      * @param printLinkup If one or more .linkup blocks is found, we output them if
      *  printLinkup = true, otherwise they are not output.
      * @param printStart If a .start block is present, we only print it if we're told
      *  that. Otherwise, we don't.
      */
    public ObjectFileWriter(boolean printAbs, boolean printSeg, boolean printFixup,
                            boolean printSymdef, boolean printLinkup, boolean printStart)
    {
        this.printAbs    = printAbs;
        this.printSeg    = printSeg;
        this.printFixup  = printFixup;
        this.printSymdef = printSymdef;
        this.printLinkup = printLinkup;
        this.printStart  = printStart;
    }


    /** Constructor. This is the default constructor, which writes out all segments found. */
    public ObjectFileWriter()
    { this(true, true, true, true, true, true); }


    /** This method writes an object file, represented by an ObjectOutput, to a file on disk.
      * @param output The ObjectOutput we are outputting.
      * @param filename The name of the file to which we want to write it out to.
      * @throws IOException If there's an error writing the file.
      */
    public void write(ObjectOutput output, String filename) throws IOException
    {
        PrintWriter writer;

        // FileWriter truncates an existing file, so a failure part way leaves a partly written
        // file.
        writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)));

        /* .abs segment */
        AbsoluteSegment absSeg = output.getAbsoluteSegment();

        /* First do the absolute segment. */
        if (absSeg != null && printAbs) {
            writer.println(".abs");
            writer.println(segmentDataToString(absSeg));
        }

        /* Now do the relocatable segments. */
        SortedMap<String, RelocatableSegment> relSegs = output.getRelocatableSegments();
        // Segments come out in the map's key order, which for a SortedMap keyed by name is sorted
        // by name.
        if (!relSegs.isEmpty() && printSeg) {
            for (RelocatableSegment segment : relSegs.values()) {
                // The size is written as 8 hex digits with a $ before the name, the same form the
                // reader parses.
                writer.println(".seg $" + segment.getName() + " " +
                               Util.toHexString(segment.getSize(), 8));
                writer.println(segmentDataToString(segment));
            }
        }

        /* Now the fixups. */
        SortedSet<Fixup> fixups = output.getFixups();
        if (!fixups.isEmpty() && printFixup) {
            for (Fixup fixup : fixups) {
                writer.print(".fixup ");
                writer.print(addressToString(fixup.getFromAddr()));
                writer.print(" " + Util.relocTypeToString(fixup.getRelocType()) + " ");
                writer.println(addressToString(fixup.getToAddr()));
            }
            // A blank line ends each group; the reader skips blank lines between blocks.
            writer.println();
        }

        /* Then the symdefs. */
        SortedMap<String, Symdef> symdefs = output.getSymdefs();
        if (!symdefs.isEmpty() && printSymdef) {
            for (Symdef symdef : symdefs.values()) {
                writer.print(".symdef #");
                writer.print(symdef.getName() + " ");
                writer.println(addressToString(symdef.getAddr()));
            }
            writer.println();
        }

        /* And linkups. */
        SortedSet<Linkup> linkups = output.getLinkups();
        if (!linkups.isEmpty() && printLinkup) {
            for (Linkup linkup : linkups) {
                writer.print(".linkup ");
                writer.print(addressToString(linkup.getFromAddr()));
                writer.print(" " + Util.relocTypeToString(linkup.getRelocType()) + " ");
                writer.println(addressToString(linkup.getToAddr()));
            }
            writer.println();
        }

        /* Finally, the Start item. */
        Start start = output.getStart();
        if (start != null && printStart) {
            writer.print(".start ");
            writer.println(addressToString(start.getAddr()));
            writer.println();
        }

        writer.flush();
        writer.close();
        // PrintWriter keeps its write errors to itself, so they are asked for once it is closed.
        if (writer.checkError())
            throw new IOException("Error writing object file: " + filename);
    }


    /** Create a string from an Address which can be output to a file.
      * @param addr The address we want a string from.
      * @return A String containing the printable data which corresponds to the Address.
      */
    private static String addressToString(Address addr)
    {
        StringBuilder string = new StringBuilder();

        // The offset is written with at least one digit, so an offset of 0 gives "0" and the
        // result is never empty.
        string.append(Util.toHexString(addr.getOfs(), 1));

        // Absolute addresses print only the offset; otherwise the sign and a $ (segment) or #
        // (public) prefix are followed by the name.
        if (!addr.getRelocDir().equals(Address.RelocDir.ABS)) {
            if (addr.getRelocDir().equals(Address.RelocDir.NEG))
                string.append("-");
            else
                string.append("+");

            if (addr.getBaseKind().equals(Address.BaseKind.SEG))
                string.append("$");
            else
                string.append("#");

            string.append(addr.getBaseName());
        }
            
        return string.toString();
    }


    /** Create the string representation of the memory in the Segment passed.
      * @param segment The Segment for which we want data.
      * @return A String containing the appropriate data, proper line breaks included.
      *  The last line printed is ended with a line break.
      */
    private static String segmentDataToString(Segment segment)
    {
        MemoryData currentData;
        boolean first = true;
        StringBuilder        string      = new StringBuilder();

        // first is never cleared, so every MemoryData is split at its -1 entries and the undefined
        // bytes are left out of the lines rather than written as "??".
        for (MemoryData data : segment.getMemory()) {
            /* Add the first line for this address. */
            if (!first)
                currentData = data;
            else {
                long addr   = data.getAddr();
                currentData = new MemoryData(addr); /* A new one of these. */

                for (int c : data) {
                    // addr is advanced before the test, so after a -1 it already holds the address
                    // of the byte that follows.
                    addr++;
                    if (c == -1) {
                        /* Flush the line so far, and then start the following
                         * line at the next address.
                         */
                        if (currentData.numBytes() != 0) {
                            string.append(memoryDataToString(currentData));
                            currentData = new MemoryData(addr);
                        }
                        // Set even when nothing was flushed, so a line starting with -1 begins
                        // after the skipped bytes.
                        currentData.setAddr(addr);
                    }
                    else
                        currentData.addValue(c);
                }
            }

            if (currentData.numBytes() != 0)
                string.append(memoryDataToString(currentData));
        }

        return string.toString();
    }


    /** Create a String from <code>data</code> which we can add to the segment data
      * string.
      * @param data The MemoryData which we want to print.
      * @return A String containing the segment representation of <code>data</code>.
      */
    private static String memoryDataToString(MemoryData data)
    {
        String lineSep = System.getProperty("line.separator");

        // The separator is read on each call; output uses the platform line ending, not always
        // "\n".
        if (lineSep == null)
            throw new RuntimeException("Error - can't find system line.separator!");

        StringBuilder string  = new StringBuilder();
        long   addr    = data.getAddr();
        int    i       = 0;

        /* Print out the address. */
        string.append(Util.toHexString(addr, 8));
        string.append("  ");

        Iterator<Integer> iterator = data.iterator();
        while (iterator.hasNext()) {
            int d = iterator.next();

            /* If this value is a '??', tack that on. If not, tack on the
             * hex value.
             */
            if (d == -1)
                string.append("??");
            else
                string.append(Util.toHexString(d, 2));

            string.append(" ");
            // After every 16 bytes a new line starts, with its address 16 higher; e.g. 20 bytes at
            // 100 give a line at 00000100 and one at 00000110. No break is made after the last
            // byte.
            if ((++i & 0x0f) == 0 && iterator.hasNext()) {
                /* Then put a linefeed in and put the appropriate address at
                 * the top of the line.
                 */
                string.append(lineSep);
                // This counts 16 entries, so it assumes each entry, "??" included, stands for one
                // byte.
                addr += 16;
                string.append(Util.toHexString(addr, 8));
                string.append("  "); /* a couple of spaces after the address. */
            }
        }

        /* End that line and return the string. */
        string.append(lineSep);
        return string.toString();
    }
}
