/*
 * Tests the reading, checking and writing of object files inside the test JVM. read parses text
 * into a new ObjectStore through ObjectFileReader, validate then checks and partly resolves it,
 * and ObjectFileWriter output is parsed again to compare. error chains file, read and validate and
 * returns the failure's text, so each case is a single string of the form
 * "t.dlo:line[:column]:message". Every helper writes the same t.dlo and overwrites it.
 */
package objectfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectFileTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Always the name t.dlo, which is why every expected location begins with it.
     */
    private String file( String text ) throws IOException
    {
        File f = new File( tmp.getRoot(), "t.dlo" );
        Files.write( f.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
        return f.getPath();
    }

    /**
     * A new store per call, so blocks from an earlier case never carry over.
     */
    private ObjectStore read( String text ) throws Exception
    {
        ObjectStore store = new ObjectStore();
        new ObjectFileReader( store ).read( file( text ) );
        return store;
    }

    /** Reads and validates text that must fail; returns the error as printed, path removed. */
    private String error( String text ) throws Exception
    {
        try
        {
            read( text ).validate();
        }
        catch( ObjectFileException e )
        {
            // The printed form starts with the file's full path; removing the temp root and
            // separator leaves "t.dlo:...".
            return e.toString().replace( tmp.getRoot().getPath() + File.separator, "" );
        }
        // Reached only if both reading and validation succeed; fail throws, and the null return
        // only satisfies the compiler.
        fail( "no error for:\n" + text );
        return null;
    }

    @Test
    public void readerRefusesADisallowedBlock() throws Exception
    {
        ObjectFileReader reader = new ObjectFileReader( new ObjectStore(),
                                                        true, true, true, false, true, true );
        try
        {
            reader.read( file( ".seg $t 4\n.symdef #s 0+$t\n" ) );
            fail();
        }
        catch( BlockNotAllowedException e )
        {
            assertEquals( Block.Type.SYMDEF, e.getBlockType() );
            assertTrue( e.toString(), e.toString().endsWith( "t.dlo:2:Symdef found in object"
                        + " file! This program does not accept that." ) );
        }
    }

    @Test
    public void writtenFileReadsBackToTheSameBlocks() throws Exception
    {
        // Covers every block kind: an absolute segment at 1000, a 20-hex-byte segment with runs at
        // 0 and 1C, an absolute and a relocatable fixup, a symdef, a linkup and a start.
        ObjectStore store = read( ".abs\n1000 01 02\n" +
            ".seg $t 20\n0 00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 10 11\n1C 77\n" +
            ".fixup 4+$t UnsWord 1C+$t\n.fixup 1000 SgnByte -1\n" +
            ".symdef #s 8+$t\n.linkup 8+$t RelJump +#x\n.start 0+$t\n" );
        String written = tmp.newFile().getPath();
        new ObjectFileWriter().write( store, written );
        ObjectStore back = new ObjectStore();
        new ObjectFileReader( back ).read( written );

        assertEquals( store.getAbsoluteSegment().toString(), back.getAbsoluteSegment().toString() );
        assertEquals( store.getRelocatableSegments().toString(),
                      back.getRelocatableSegments().toString() );
        // Read back from the written file, the absolute fixup comes first, even though the source
        // lists it second.
        assertEquals( "[.fixup 1000 SgnByte -1, .fixup 4+$t UnsWord 1C+$t]",
                      back.getFixups().toString() );
        assertEquals( store.getSymdefs().toString(), back.getSymdefs().toString() );
        assertEquals( store.getLinkups().toString(), back.getLinkups().toString() );
        assertEquals( store.getStart().toString(), back.getStart().toString() );
        // A write error, here on a full device, is reported rather than lost.
        try
        {
            // /dev/full is a Linux device where every write fails for lack of space, so this part
            // needs that device.
            new ObjectFileWriter().write( store, "/dev/full" );
            fail( "no error writing to a full device" );
        }
        catch( IOException e )
        {
            assertEquals( "Error writing object file: /dev/full", e.getMessage() );
        }
    }

    @Test
    public void lexerErrorsCarryLineAndColumn() throws Exception
    {
        // Column examples: @ at column 4 of "0 1@"; the end of line right after "0" at column 2;
        // end of file after the eight characters of ".start 0" at column 9.
        assertEquals( "t.dlo:2:4:Illegal character: @", error( ".seg $t 4\n0 1@\n" ) );
        assertEquals( "t.dlo:2:2:Premature end-of-line. Expecting hexadecimal number.",
                      error( ".seg $t 4\n0\n" ) );
        assertEquals( "t.dlo:1:9:Premature end-of-file. Expecting end-of-line.",
                      error( ".start 0" ) );
    }

    @Test
    public void readerRejectsBadValues() throws Exception
    {
        // 1FF needs more than a byte; ?? is refused in .abs, though relocatable segments accept
        // it, as A in the linker test shows.
        assertEquals( "t.dlo:2:5:Illegal byte value in segment: 1FF",
                      error( ".seg $t 4\n0 1 1FF\n" ) );
        assertEquals( "t.dlo:2:3:Illegal byte value in .abs segment: ??", error( ".abs\n0 ??\n" ) );
        assertEquals( "t.dlo:1:9:Illegal size for segment 't': 100000000",
                      error( ".seg $t 100000000\n" ) );
        // JmpWord starts at column 14, after ".linkup 0+$t ", and is reported as an ERROR token.
        assertEquals( "t.dlo:2:14:Expecting a relocation type. got: ERROR J",
                      error( ".seg $t 4\n.linkup 0+$t JmpWord +#x\n" ) );
        // Relocation types are read regardless of case.
        assertEquals( "[.fixup 0+$t UnsByte 1]", read( ".seg $t 4\n.fixup 0+$t unsBYTE 1\n" )
                      .getFixups().toString() );
    }

    @Test
    public void readerRejectsTheSameSegmentTwiceInOneFile() throws Exception
    {
        // Both definitions' locations are reported, the first one first.
        assertEquals( "t.dlo:1, t.dlo:2:Duplicate segment definitions for segment 't' found"
                      + " in this file.", error( ".seg $t 4\n.seg $t 4\n" ) );
    }

    @Test
    public void storeRejectsConflictingBlocks() throws Exception
    {
        String seg = ".seg $t 8\n";
        // A word fixup must start at a multiple of 4, and 2 is not.
        assertEquals( "t.dlo:2:Fixup 'from' address is not word aligned: 2+$t",
                      error( seg + ".fixup 2+$t UnsWord 0\n" ) );
        // The word fixup at 0 covers bytes 0 to 3, so a byte linkup at 2 writes into it.
        assertEquals( "t.dlo:2, t.dlo:3:Linkup 'from' address is already being written to by"
                      + " another fixup/linkup: 2+$t",
                      error( seg + ".fixup 0+$t UnsWord 0\n.linkup 2+$t UnsByte +#x\n" ) );
        assertEquals( "t.dlo:2, t.dlo:3:Duplicate symbol definition: s",
                      error( seg + ".symdef #s 0+$t\n.symdef #s 4+$t\n" ) );
        assertEquals( "t.dlo:2, t.dlo:3:Multiple .start directives found.",
                      error( seg + ".start 0+$t\n.start 4+$t\n" ) );
    }

    @Test
    public void validateRejectsUnknownSegmentsAndTooWideValues() throws Exception
    {
        // No segment named u exists, so the target is refused when validation checks addresses.
        assertEquals( "t.dlo:1:Address in .fixup directive refers to an unknown segment: 0+$u",
                      error( ".fixup 0 UnsWord 0+$u\n" ) );
        assertEquals( "t.dlo:2:Address in .symdef directive refers to an unknown segment: 0+$u",
                      error( ".seg $t 4\n.symdef #s 0+$u\n" ) );
        // 100 hex is 256, one over a byte's range; 8000 hex is one over the largest signed
        // halfword, 7FFF.
        assertEquals( "t.dlo:3:UnsByte offset must be <= 8 bits. Value was 100.",
                      error( ".abs\n0 00\n.fixup 0 UnsByte 100\n" ) );
        assertEquals( "t.dlo:3:SgnHalf offset must be <= 16 bits. Value was 8000.",
                      error( ".abs\n0 00 00\n.fixup 0 SgnHalf 8000\n" ) );
        // A distance of 80 hex from 0 to 80 is already too far for a relative byte.
        assertEquals( "t.dlo:2:RelByte offset must be <= 8 bits. Value was 80.",
                      error( ".seg $t 100\n.fixup 0+$t RelByte 80+$t\n" ) );
    }

    @Test
    public void validateAppliesOnlyTheFixupsItCanResolve() throws Exception
    {
        ObjectStore store = read( ".abs\n100 00 00 00 00\n.seg $t 10\n.seg $u 4\n" +
            ".fixup 100 UnsHalf 1234\n.fixup 102 SgnHalf -2\n" +     // absolute: applied
            ".fixup 8+$t RelWord 4+$t\n" +                          // relative, one segment: applied
            ".fixup 0+$t UnsWord 4+$t\n" +                          // unsigned, relocatable: kept
            ".fixup 4+$t RelWord 0+$u\n" );                         // other segment: kept
        // Validation writes the resolved fixups into the segment bytes and removes them from the
        // store.
        store.validate();
        assertEquals( "[.fixup 0+$t UnsWord 4+$t, .fixup 4+$t RelWord 0+$u]",
                      store.getFixups().toString() );
        // 1234 is written high byte first at 100, and -2 becomes FF FE at 102.
        assertEquals( ".abs\n00000100  12 34 FF FE \n", store.getAbsoluteSegment().toString() );
        // The relative value is target minus from: 4 - 8 = -4, stored as FF FF FF FC at 8.
        assertEquals( ".seg $t 00000010\n00000008  FF FF FF FC \n",
                      store.getRelocatableSegments().get( "t" ).toString() );
    }

    @Test
    public void segmentMemoryRules() throws Exception
    {
        // A run of three bytes from 0 takes 0 to 2, so a run at 1 overlaps; the location given is
        // the .seg line, not the data line.
        assertEquals( "t.dlo:1:Overlapping memory data near address: 00000001",
                      error( ".seg $t 8\n0 11 22 33\n1 44\n" ) );
        assertEquals( "t.dlo:1:Overlapping memory data near address: 00000000",
                      error( ".seg $t 8\n0 11 22\n0 33 44 55\n" ) );
        // Three bytes from 2 need addresses 2 to 4, and 4 is past the size.
        assertEquals( "t.dlo:1:Memory data is out of range of space allocated for segment 't'"
                      + " of size 4. First invalid address: 00000004",
                      error( ".seg $t 4\n2 11 22 33\n" ) );
        // Adjacent runs join, whichever comes first in the file.
        assertEquals( ".seg $t 00000008\n00000000  11 22 33 44 \n",
                      read( ".seg $t 8\n2 33\n0 11 22\n3 44\n" ).getRelocatableSegments()
                      .get( "t" ).toString() );
        // A clone has runs of its own: shifting and writing it leave the original as it was.
        RelocatableSegment seg = read( ".seg $t 8\n0 11 22 33 44\n" ).getRelocatableSegments()
                                 .get( "t" );
        RelocatableSegment copy = seg.clone();
        // After the shift the clone spans 4 to B, so its size prints as C and its run starts at 4.
        copy.shift( 4 );
        // The address is taken after the shift, so 4 is the clone's first byte, which held 11.
        copy.writeAt( 4, 0x55, Block.RelocType.UNSBYTE );
        assertEquals( ".seg $t 00000008\n00000000  11 22 33 44 \n", seg.toString() );
        assertEquals( ".seg $t 0000000C\n00000004  55 22 33 44 \n", copy.toString() );
        // A word is read unsigned, whatever its top bit.
        assertEquals( 0xF0010203L, read( ".abs\n0 F0 01 02 03\n" ).getAbsoluteSegment()
                      .readAt( 0, Block.RelocType.UNSWORD ) );
    }
}
