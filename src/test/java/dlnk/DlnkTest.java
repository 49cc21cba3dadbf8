/*
 * Each test writes small object-file texts into a temporary folder, runs the linker as a child
 * process over them, and then checks the exit status, the captured standard output and error, and
 * any .dlo file written. The helper dlnk stores its results in the status, out and err fields, and
 * the next call overwrites them, so every assertion must come before the next run. A and B are two
 * object files that both fill segment $text: A links up to #lib and B defines #lib.
 */
package dlnk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs dlnk.Dlnk in a child JVM, since main ends with System.exit. */
public class DlnkTest
{
    /**
     * A fresh directory per test; it is also the child's working directory, so bare names such as
     * "a" and output names resolve inside it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Exit status and output of the most recent dlnk call only.
     */
    private int status;
    private String out;
    private String err;

    /**
     * Six bytes of $text, the last two unknown, with a relative word fixup from 0 to 4, a halfword
     * linkup at 4 to #lib and a start address; in the linked output the fixup's bytes read 00 00
     * 00 04.
     */
    private static final String A =
        ".seg $text 6\n" +
        "0  AA BB CC DD ?? ??\n" +
        ".fixup 0+$text RelWord 4+$text\n" +
        ".linkup 4+$text UnsHalf +#lib\n" +
        ".start 0+$text\n";
    /**
     * Eight bytes of $text defining #lib at offset 0; placed at offset 8 after A, #lib becomes
     * 8+$text and the fixup from 4 to 2 becomes C to A.
     */
    private static final String B =
        ".seg $text 8\n" +
        "0  11 22 33 44 00 00 00 00\n" +
        ".fixup 4+$text UnsWord 2+$text\n" +
        ".symdef #lib 0+$text\n";

    /**
     * Overwrites any file of the same name, which lets later tests replace a.dlo or b.dlo between
     * runs.
     */
    private File file( String name, String text ) throws IOException
    {
        File f = new File( tmp.getRoot(), name );
        Files.write( f.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
        return f;
    }

    private String text( String name ) throws IOException
    {
        return new String( Files.readAllBytes( new File( tmp.getRoot(), name ).toPath() ),
                           StandardCharsets.UTF_8 );
    }

    /**
     * Starts the same java binary with the test's own classpath, so the child can load dlnk.Dlnk;
     * output goes to new temp files instead of pipes, and waitFor returns the exit code.
     */
    private void dlnk( String... args ) throws Exception
    {
        List<String> cmd = new ArrayList<String>( Arrays.asList(
            new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
            "-cp", System.getProperty( "java.class.path" ), "dlnk.Dlnk" ) );
        cmd.addAll( Arrays.asList( args ) );
        File stdout = tmp.newFile(), stderr = tmp.newFile();
        status = new ProcessBuilder( cmd ).directory( tmp.getRoot() )
            .redirectOutput( stdout ).redirectError( stderr ).start().waitFor();
        out = new String( Files.readAllBytes( stdout.toPath() ), StandardCharsets.UTF_8 );
        err = new String( Files.readAllBytes( stderr.toPath() ), StandardCharsets.UTF_8 );
    }

    @Test
    public void linksTwoFilesSharingASegment() throws Exception
    {
        file( "a.dlo", A );
        file( "b.dlo", B );
        dlnk( "-o", "out", "a", "b" );
        // Passing err as the message shows the linker's complaint if the status is wrong.
        assertEquals( err, 0, status );
        // b's piece lands at 8, the word-aligned end of a's; a's relative fixup is applied to
        // the bytes, the linkup turns into a fixup on #lib's moved address, b's fixup moves by 8.
        assertEquals( ".seg $text 00000010\n" +
                      "00000000  00 00 00 04 \n" +
                      "00000008  11 22 33 44 00 00 00 00 \n\n" +
                      ".fixup 4+$text UnsHalf 8+$text\n" +
                      ".fixup C+$text UnsWord A+$text\n\n" +
                      ".start 0+$text\n\n", text( "out.dlo" ) );
    }

    @Test
    public void incrementalLinkKeepsUnresolvedLinkupsAndSymdefs() throws Exception
    {
        file( "a.dlo", ".seg $text 4\n.symdef #here 0+$text\n" +
                       ".linkup 0+$text UnsWord +#elsewhere\n" );
        // With -i the unresolved linkup and the symdef are copied to the output, and the linkup's
        // target prints as 0+#elsewhere.
        dlnk( "-i", "-o", "out", "a" );
        assertEquals( err, 0, status );
        String linked = text( "out.dlo" );
        assertTrue( linked, linked.contains( ".symdef #here 0+$text\n" ) );
        assertTrue( linked, linked.contains( ".linkup 0+$text UnsWord 0+#elsewhere\n" ) );

        // The same input without -i must fail with status 1 and leave final.dlo unwritten.
        dlnk( "-o", "final", "a" );
        assertEquals( 1, status );
        assertTrue( err, err.contains( "Linkup could not be processed because symbol in address"
                                       + " 0+#elsewhere could not be found." ) );
        assertFalse( new File( tmp.getRoot(), "final.dlo" ).exists() );
    }

    @Test
    public void linkMapPrintsSegmentsSymbolsAndStart() throws Exception
    {
        File a = file( "a.dlo", A );
        File b = file( "b.dlo", B );
        // Full paths are passed so the map's File column can be compared exactly; b's piece shows
        // at offset 8, as in the linked file.
        dlnk( "-m", "-o", "out", a.getPath(), b.getPath() );
        assertEquals( err, 0, status );
        assertEquals( "S E G M E N T   T A B L E\n" +
                      "=========================\n" +
                      "Name            Offset      Length      File\n\n" +
                      "text            00000000    00000006    " + a.getPath() + "\n" +
                      "text            00000008    00000008    " + b.getPath() + "\n\n" +
                      "S Y M B O L   T A B L E\n" +
                      "=======================\n" +
                      "SymName         Address\n\n" +
                      "lib             8+$text            \n\n" +
                      "S T A R T   A D D R E S S\n" +
                      "=========================\n" +
                      "0+$text            \n\n", out );
    }

    @Test
    public void versionAndAbout() throws Exception
    {
        dlnk( "-version" );
        assertEquals( 0, status );
        assertEquals( " Dlnk Linker 2007 v2.0.3 Build 298 \n", out );

        dlnk( "--about" );
        assertEquals( 0, status );
        assertTrue( out, out.startsWith( " Dlnk written by:\n" ) );
    }

    @Test
    public void commandLineErrors() throws Exception
    {
        String usage = "Usage: java -jar dlnk.jar -o outObjName [-im] file1 [file2] ...";
        // With no arguments, usage goes to standard output and the status is 1.
        dlnk();
        assertEquals( 1, status );
        assertTrue( out, out.startsWith( usage ) );

        dlnk( "-x", "-o", "out", "a" );
        assertEquals( 1, status );
        assertEquals( "Dlnk: Unknown option '-x'.\n", err );
        assertTrue( out, out.startsWith( usage ) );

        // Each call pairs by index with the exact error it must produce, e.g. "-mo" groups m with
        // o, which takes a filename, and {"c","-o"} ends with -o and no filename.
        String[][] calls = { { "-o", "a", "-o", "b", "c" }, { "c", "-o" }, { "-mo", "out", "c" },
                             { "-o", "out" }, { "c" } };
        String[] messages = { "Dlnk: Repeated option '-o'.\n",
                              "Dlnk: Filename expected after -o\n",
                              "Dlnk: options requiring parameters cannot be grouped.\n",
                              "Dlnk: No input files specified.\n",
                              "Dlnk: No output file specified.\n" };
        for( int i = 0; i < calls.length; i++ )
        {
            dlnk( calls[ i ] );
            assertEquals( 1, status );
            assertEquals( messages[ i ], err );
        }

        // ".dlo" is appended to an input name without it, and not to one that has it.
        file( "c.dlo", ".seg $text 4\n" );
        // The output name already ends in .dlo, and the file read back is out.dlo, so the suffix
        // is not doubled on output either.
        dlnk( "-o", "out.dlo", "c" );
        assertEquals( err, 0, status );
        assertEquals( ".seg $text 00000004\n\n", text( "out.dlo" ) );
    }

    @Test
    public void badInputIsReportedWithItsLocationAndLeavesNoOutput() throws Exception
    {
        // A stale out.dlo must be gone after the failed run, not left behind.
        file( "out.dlo", "left by an earlier run\n" );
        file( "bad.dlo", ".seg $text 4\n00000000  12 @4\n" );
        dlnk( "-o", "out", "bad" );
        assertEquals( 1, status );
        // The @ is at column 14, counting from 1: eight digits, two spaces, "12" and a space.
        assertEquals( "bad.dlo:2:14:Illegal character: @\nDlnk: No output file written.\n", err );
        assertFalse( new File( tmp.getRoot(), "out.dlo" ).exists() );
    }

    @Test
    public void linkerRejectsASymbolOrAStartInTwoFiles() throws Exception
    {
        file( "a.dlo", A + ".symdef #lib 2+$text\n" );
        file( "b.dlo", B );
        dlnk( "-o", "out", "a", "b" );
        assertEquals( 1, status );
        assertTrue( err, err.startsWith( "a.dlo:6, b.dlo:4:Duplicate symbol definition: lib\n" ) );

        file( "b.dlo", B + ".start 4+$text\n" );
        file( "a.dlo", A );
        dlnk( "-o", "out", "a", "b" );
        assertEquals( 1, status );
        assertTrue( err, err.startsWith( "a.dlo:5, b.dlo:5:Multiple .start directives found.\n" ) );
    }

    @Test
    public void linkupToAnAbsoluteSymbolBecomesAnAbsoluteFixup() throws Exception
    {
        // #port is defined at a plain address with no segment, so the fixup's target is FF00
        // alone.
        file( "a.dlo", ".seg $text 4\n.linkup 0+$text UnsWord +#port\n" );
        file( "b.dlo", ".symdef #port FF00\n" );
        dlnk( "-o", "out", "a", "b" );
        assertEquals( err, 0, status );
        String linked = text( "out.dlo" );
        assertTrue( linked, linked.contains( ".fixup 0+$text UnsWord FF00\n" ) );
    }
}
