package objectfile;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

/** This class reads an object file and passes the data in it to an
  * ObjectInput.
  */
public class ObjectFileReader
{
    /** The ObjectInput we are reading for. */
    private ObjectInput objInput;

    /** The name of the object file we are processing. */
    private String filename;

    /** If this is true, we have more tokens to process, otherwise we are done. */
    private boolean moreTokens;

    /** Our internal lexer for tokenizing the file. */
    private Yylex lexer;

    /** The current token we are working with. */
    private Yytoken currentToken;

    /** Line number and filename of segment names. This is because we need to do
      * uniqueness checks on the segment names in an object file. This Map associates
      * a segment name with the Location where it is found in the file.
      */
    private SortedMap<String, Location> segNames;

    /** If allowAbs is true, we allow absolute blocks. If not, an attempt to define one
      * will result in an exception being thrown. This is the same for relocatable segments,
      * and fixups.
      */
    private boolean allowAbs;

    /** If true, we allow relocatable segment blocks. See comment on allowAbs for more details. */
    private boolean allowSeg;

    /** If true, we allow fixup blocks. See comment on allowAbs for more details. */
    private boolean allowFixup;

    /** If true, we allow symdef blocks. See comment on allowAbs for more details. */
    private boolean allowSymdef;

    /** If true, we allow linkup blocks. See comment on allowAbs for more details. */
    private boolean allowLinkup;

    /** If true, we allow start blocks. See comment on allowAbs for more details. */
    private boolean allowStart;

    /** Constructor. This takes an ObjectInput to read this file for, and allows
      * the caller to disallow certain blocks.
      * @param objInput The ObjectInput we are reading for.
      * @param allowAbs If allowAbs is true, we allow absolute blocks. If not, an attempt to define
      *  one will result in an exception being thrown.
      * @param allowSeg If true, we allow relocatable segment blocks. See comment on allowAbs
      *  for more details.
      * @param allowFixup If true, we allow fixup blocks. See comment on allowAbs for more details.
      * @param allowSymdef If true, we allow symdef blocks. See comment on allowAbs for more details.
      * @param allowLinkup If true, we allow linkup blocks. See comment on allowAbs for more details.
      * @param allowStart If true, we allow start blocks. See comment on allowAbs for more details.
      */
    public ObjectFileReader(ObjectInput objInput,
                            boolean allowAbs, boolean allowSeg, boolean allowFixup,
                            boolean allowSymdef, boolean allowLinkup, boolean allowStart)
    {
        this.objInput = objInput;
        segNames      = new TreeMap<String, Location>();

        this.allowAbs    = allowAbs;
        this.allowSeg    = allowSeg;
        this.allowFixup  = allowFixup;
        this.allowSymdef = allowSymdef;
        this.allowLinkup = allowLinkup;
        this.allowStart  = allowStart;
    }


    /** Constructor. This takes an ObjectInput to read this file for.
      * @param objInput The ObjectInput we are reading for.
      */
    public ObjectFileReader(ObjectInput objInput)
    { this(objInput, true, true, true, true, true, true); }


    /** Read the file specified, and pass each block found in it to the ObjectInput.
      * @param filename The filename to process.
      * @throws IOException If there's an error reading the file.
      * @throws ObjectFileParseException If the input contains badly-formatted data.
      * @throws BadAddressException If an address outside the bounds of its segment is used.
      * @throws AlreadyExistsException If any of several duplicate definitions are referenced:
      *  duplicate relocatable segment names, duplicate symdefs.
      * @throws BlockNotAllowedException If a block type is found in the input file which its
      *  constructor said not to allow.
      */
    public void read(String filename)
        throws IOException, ObjectFileParseException, BadAddressException,
               AlreadyExistsException, BlockNotAllowedException
    {
        this.filename = filename;
        moreTokens    = true;
        // Segment names are checked for uniqueness per file only, so the map is emptied on each
        // call to read.
        segNames.clear();

        BufferedReader reader;

        try {
            reader = new BufferedReader(new FileReader(filename));
        }
        catch (FileNotFoundException e) {
            // A missing file is reported as a parse error with no location rather than as an
            // IOException.
            throw new ObjectFileParseException(null, "File not found: " + filename);
        }

        try {
            lexer = new Yylex(reader);
            // The first token must be loaded before skipBlankLines, which only inspects currentToken;
            // an empty or blank-only file clears moreTokens here and the loop never runs.
            getNextToken();
            skipBlankLines();

            Location location;
            String messageEnd = " found in object file! This program does not " +
                                "accept that.";

            while (moreTokens) {
                // The location is taken from the block's keyword token, before the block reader
                // advances past it.
                location = new Location(filename, currentToken.line);

                switch (currentToken.type) {
                case SEG:
                    // The allow check comes before any parsing, so a disallowed block is rejected at
                    // its keyword without reading its body.
                    if (!allowSeg)
                        throw new BlockNotAllowedException(location, Block.Type.RELSEG,
                                                           "Relocatable segment" + messageEnd);

                    RelocatableSegment relSeg = getRelSeg();
                    String name               = relSeg.getName();

                    /* Reject a duplicate segment name. */
                    Location prevLocation = segNames.get(name);
                    // The duplicate check reports both the first definition and this one; the earlier
                    // segment has already been passed to objInput by the time this throws.
                    if (prevLocation != null) {
                        throw new AlreadyExistsException(prevLocation, location,
                                "Duplicate segment definitions for segment '" + name +
                                "' found in this file.");
                    }

                    // The name is recorded only after the duplicate check passes, so the map always
                    // holds the first location for each name.
                    segNames.put(name, location);
                    objInput.addRelocatableSegment(relSeg);
                    break;
                case ABS:
                    if (!allowAbs)
                        throw new BlockNotAllowedException(location, Block.Type.ABSSEG,
                                                           "Absolute segment" + messageEnd);

                    AbsoluteSegment absSeg = getAbsSeg();
                    objInput.addAbsoluteSegment(absSeg);
                    break;
                case FIXUP:
                    if (!allowFixup)
                        throw new BlockNotAllowedException(location, Block.Type.FIXUP,
                                                           "Fixup" + messageEnd);

                    Fixup fixref = getFixup();
                    objInput.addFixup(fixref);
                    break;
                case LINKUP:
                    if (!allowLinkup)
                        throw new BlockNotAllowedException(location, Block.Type.LINKUP,
                                                           "Linkup" + messageEnd);

                    Linkup linkref = getLinkup();
                    objInput.addLinkup(linkref);
                    break;
                case START:
                    if (!allowStart)
                        throw new BlockNotAllowedException(location, Block.Type.START,
                                                           "Start" + messageEnd);

                    Start start = getStart();
                    objInput.addStart(start);
                    break;
                case SYMDEF:
                    if (!allowSymdef)
                        throw new BlockNotAllowedException(location, Block.Type.SYMDEF,
                                                           "Symdef" + messageEnd);

                    Symdef symdef = getSymdef();
                    objInput.addSymdef(symdef);
                    break;
                // Every block reader ends by skipping blank lines, so the loop always sits on a block
                // keyword or has cleared moreTokens; any other token here is a bad block type.
                default:
                    throw new ObjectFileParseException(location,
                                "Undefined block type: " + currentToken.text);
                }
            }
        }
        finally {
            // Closed however the read ends, so a file that fails to parse is not left open.
            reader.close();
        }
    }


    /** Get the next token from the lexer and store it away. The new token is
      * saved in the <code>currentToken</code> variable.
      * @throws ObjectFileParseException If the file can't be read.
      */
    private void getNextToken() throws ObjectFileParseException
    {
        try {
            currentToken = lexer.yylex();
        }
        catch (IOException e) {
            throw new ObjectFileParseException(null, "Error reading " + filename + ": " +
                                               e.getMessage());
        }
    }


    /** Push back the current token. This is done by pushing back the number
      * of characters the token contained. 
      */
    private void pushBack()
    { lexer.pushBack(currentToken.text.length()); }

    /** Return true if the current token is the one passed by argument.
      * @param type The token type we think this is.
      * @return true if the current token is of the right type.
      */
    private boolean have(Symbol.TokenType type)
    { return currentToken.type.equals(type); }


    /** This method is quite similar to <code>have</code>, except it is meant to
      * be used when we are directly expecting a particular token; that is, there
      * is no way for that token not to be there. If it's not of the right type,
      * we throw an exception.
      * @param type The token type we want.
      * @return true if the current token is of the right type.
      * @throws ObjectFileParseException If the current token is not of the right type.
      */
    private boolean mustbe(Symbol.TokenType type) throws ObjectFileParseException
    {
        if (have(type)) return true;

        // Column is included here, unlike block-level locations, so a syntax error points at the
        // offending token.
        Location location = new Location(filename, currentToken.line, currentToken.column);

        switch (currentToken.type) {
        case ERROR:
            throw new ObjectFileParseException(location,
                            "Illegal character: " + currentToken.text);
        case EOF:
            throw new ObjectFileParseException(location,
                            "Premature end-of-file. Expecting " +
                            Symbol.tokenTypeToString(type) + ".");
        case EOL:
            throw new ObjectFileParseException(location,
                            "Premature end-of-line. Expecting " +
                            Symbol.tokenTypeToString(type) + ".");
        default:
            throw new ObjectFileParseException(location,
                            "Expecting " + Symbol.tokenTypeToString(type) +
                            ", got " +
                            Symbol.tokenTypeToString(currentToken.type) + ".");
        }
    }


    /** Read an AbsoluteSegment. We expect to be on the .abs when we start;
      * the token after it must be an EOL, which we eat, after constructing our
      * location.
      * @return A new AbsoluteSegment, which is filled in.
      * @throws ObjectFileParseException If there is a syntax or data error.
      * @throws BadAddressException If a memory address is outside its segment's range.
      */
    private AbsoluteSegment getAbsSeg()
        throws ObjectFileParseException, BadAddressException
    {
        // The location is built on the .abs line, before moving to the EOL, so it names the block
        // header line.
        Location location = new Location(filename, currentToken.line);
        AbsoluteSegment absSeg = new AbsoluteSegment(location);
        getNextToken(); /* Go past the .abs. */
        mustbe(Symbol.TokenType.EOL);
        getNextToken();

        // Memory lines are read until a line does not start with a hex number; an .abs block with
        // no memory lines is allowed.
        while (have(Symbol.TokenType.HEXNUM)) {
            /* Get a block of memory. */
            absSeg.addMemory(getMemory(false));
        }

        skipBlankLines();
        return absSeg;
    }


    /** Get a RelocatableSegment. We expect to be on the .seg when we start;
      * it must be followed by the segment name, its size and an EOL.
      * @return A new RelocatableSegment which is properly filled in.
      * @throws ObjectFileParseException If there is a syntax or data error.
      * @throws BadAddressException If a memory address is outside its segment's range.
      */
    private RelocatableSegment getRelSeg()
        throws ObjectFileParseException, BadAddressException
    {
        getNextToken(); /* Past the .seg. */
        mustbe(Symbol.TokenType.SEGNAME);

        String name = currentToken.text;
        getNextToken();
        mustbe(Symbol.TokenType.HEXNUM);
        long size;

        try {
            // Parsed as long so that sizes up to FFFFFFFF fit; anything wider than 32 unsigned
            // bits, or a negative value, is reported as an illegal size.
            size = Long.parseLong(currentToken.text, 16);
            if (!Util.unsFitsInBits(size, Util.WORD_SIZE))
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            Location location = new Location(filename, currentToken.line, currentToken.column);
            throw new ObjectFileParseException(location,
                    "Illegal size for segment '" + name + "': " +
                    currentToken.text);
        }

        getNextToken();
        mustbe(Symbol.TokenType.EOL);
        // Unlike getAbsSeg, this location is taken from the EOL token, which is on the same line
        // as the .seg header.
        Location location = new Location(filename, currentToken.line);
        RelocatableSegment relSeg = new RelocatableSegment(location, name, size);
        getNextToken();

        /* And now we just grab the memory. */
        while (have(Symbol.TokenType.HEXNUM)) {
            /* Note that getMemory always leaves us on the first token of the
             * next line, so we're always at the top.
             */
            relSeg.addMemory(getMemory(true));
        }

        /* Here, we just allow an EOL token. If we read the last memory
         * value, there's no need for a blank line. getMemory() ensures
         * that we're always sitting at the first token on the next line.
         */
        skipBlankLines();
        return relSeg;
    }


    /** This skips through all blank lines we are currently on. If we hit EOF, we
      * set moreTokens to false, which signals we are done.
      */
    private void skipBlankLines() throws ObjectFileParseException
    {
        while (have(Symbol.TokenType.EOL)) getNextToken();

        // Reaching EOF after a block ends the read loop; otherwise the current token is the next
        // block keyword.
        if (have(Symbol.TokenType.EOF))
            moreTokens = false;
    }


    /** This reads in a block of memory. The format of each of these is that the
      * first non-blank character is a hex address. Following this address are
      * pairs of hex numbers until there is an EOL. If relocatable == true, then
      * two question marks '??' can be used in place of one of the hex numbers.
      * We should be sitting on the first address token when we start, and there
      * should be an EOL token at the end. We read that before exiting.
      * @param relocatable If true, question marks may be used. Otherwise, we
      *  throw an exception at seeing one.
      * @return A newly created MemoryData corresponding to this object file record.
      * @throws ObjectFileParseException If there is a syntax or data error.
      * @throws BadAddressException If a memory address is outside its segment's range.
      */
    private MemoryData getMemory(boolean relocatable)
        throws ObjectFileParseException, BadAddressException
    {
        mustbe(Symbol.TokenType.HEXNUM);
        MemoryData tempData;

        try {
            /* And create the object! */
            long addr = Long.parseLong(currentToken.text, 16);
            // The MemoryData is created before the range check; it is discarded if the address
            // does not fit in 32 bits.
            tempData  = new MemoryData(addr);
            if (!Util.unsFitsInBits(addr, Util.WORD_SIZE))
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            Location location = new Location(filename, currentToken.line, currentToken.column);
            throw new ObjectFileParseException(location,
                        "Illegal address: " + currentToken.text);
        }

        getNextToken(); /* Skip the address. */
        // An address must be followed by at least one byte; a line holding only an address is a
        // parse error.
        mustbe(Symbol.TokenType.HEXNUM);

        /* Now get the data. Make sure that it fits into an unsigned byte. */
        while (have(Symbol.TokenType.HEXNUM)) {
            /* Check for the '??', only available if relocatable == true. */
            if (relocatable && currentToken.text.equals("??")) {
                // -1 marks a relocatable byte whose value is filled in later; the writer prints -1
                // back as "??".
                tempData.addValue(-1);
            }
            else {
                try {
                    int val = Integer.parseInt(currentToken.text, 16);
                    // Each byte must be 00 to FF; for example "1FF" parses as 511 and is rejected.
                    if (!Util.unsFitsInBits(val, Util.BYTE_SIZE))
                        throw new NumberFormatException();

                    tempData.addValue(val);
                } catch (NumberFormatException e) {
                    String errorString;

                    // The message names the kind of segment, since the same routine reads both
                    // .seg and .abs memory.
                    if (relocatable)
                        errorString = "Illegal byte value in segment: " + currentToken.text;
                    else
                        errorString = "Illegal byte value in .abs segment: " + currentToken.text;

                    Location location = new Location(filename, currentToken.line, currentToken.column);
                    throw new ObjectFileParseException(location, errorString);
                }
            }

            getNextToken(); /* Next */
        }

        mustbe(Symbol.TokenType.EOL);
        // Consumes the EOL so callers always start at the first token of the next line.
        getNextToken(); /* Now leaves us at the top of the next record, or just past the end. */
        return tempData;
    }


    /** This method reads an Address object from the input file. These are used twice
      * in fixups, and it's easier if this is taken out and made its own routine. It
      * is syntactically identical each place it is used, and there can be only one Address
      * per line... so it makes sense to read the Address here.
      * <P>
      * Note that there has to be some way of determining whether we're reading a
      * relocatable block or a public block; that's what we expect to be passed to
      * this method.
      * @param baseKind Whether the Address we're reading is relative to a segment
      *  (SEG baseKind) or a public address (PUB baseKind).
      * @return A new Address corresponding to the data we read.
      * @throws ObjectFileParseException If we find bad syntax or an illegal offset.
      */
    private Address getAddress(Address.BaseKind baseKind)
        throws ObjectFileParseException, BadAddressException
    {
        Address.RelocDir relocDir;
        // bk is always overwritten when a base name is read; with a plain offset it keeps the
        // passed baseKind.
        Address.BaseKind bk      = baseKind;
        long             offset  = 0;
        String           baseName = "";

        /* First check the offset. */
        boolean gotNeg = false;

        // A leading sign applies to the base name when no offset is given, and to the offset
        // otherwise; "+" alone changes nothing.
        if (have(Symbol.TokenType.MINUS)) {
            gotNeg = true;
            getNextToken();
        }
        else if (have(Symbol.TokenType.PLUS))
            getNextToken();

        /* If the next token is a segment name or a public name, we're through! No
         * offset needed.
         */
        if (have(Symbol.TokenType.SEGNAME) || have(Symbol.TokenType.SYMNAME)) {
            // Form with no offset, e.g. "-$seg": offset stays 0 and the leading sign becomes the
            // relocation direction.
            if (gotNeg) relocDir = Address.RelocDir.NEG;
            else        relocDir = Address.RelocDir.POS;
            
            switch (baseKind) {
            case SEG:
                // Whichever name kind the lexer saw, mustbe rejects it unless it matches the kind
                // the caller asked for.
                mustbe(Symbol.TokenType.SEGNAME);
                bk = Address.BaseKind.SEG;
                break;

            case PUB:
                mustbe(Symbol.TokenType.SYMNAME);
                bk = Address.BaseKind.PUB;
                break;

            default:
                throw new RuntimeException("Unknown BaseKind!");
            }
            
            baseName = currentToken.text;
            getNextToken();
        }
        else {
            /* Now get the hex offset. */
            mustbe(Symbol.TokenType.HEXNUM);

            try {
                offset = Long.parseLong(currentToken.text, 16);
                // The range check runs on the unsigned text before negation, so "-FFFFFFFF" is
                // accepted and becomes -4294967295.
                if (!Util.unsFitsInBits(offset, Util.WORD_SIZE))
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                Location location = new Location(filename, currentToken.line, currentToken.column);
                throw new ObjectFileParseException(location,
                            "Illegal offset: " + currentToken.text);
            }

            /* If we had a -, make the offset negative. */
            if (gotNeg) offset = -offset;

            /* Now see if we see + or -. */
            getNextToken();

            // Form "offset+name" or "offset-name", e.g. "800+$seg" gives offset 0x800, POS, base
            // seg; the sign here is not applied to the offset.
            if (have(Symbol.TokenType.PLUS) || have(Symbol.TokenType.MINUS)) {
                /* Set this based on the next arg not having a potential + or - in front of it. */
                if (have(Symbol.TokenType.PLUS))
                    relocDir = Address.RelocDir.POS;
                else
                    relocDir = Address.RelocDir.NEG;

                /* And then now check our baseKind and grab the next token. */
                getNextToken();

                switch (baseKind) {
                case SEG:
                    mustbe(Symbol.TokenType.SEGNAME);
                    bk = Address.BaseKind.SEG;
                    break;

                case PUB:
                    mustbe(Symbol.TokenType.SYMNAME);
                    bk = Address.BaseKind.PUB;
                    break;

                default:
                    throw new RuntimeException("Unknown BaseKind!");
                }
                
                baseName = currentToken.text;

                /* Snarf that and we're at the next token. */
                getNextToken();
            }
            else
                relocDir = Address.RelocDir.ABS;
        }

        return new Address(offset, relocDir, bk, baseName);
    }


    /** Get a Fixup. In any event, we can be sure that when we are called, we are
      * at the first token of the fixup. We are guaranteed that one of the token
      * types will be true (unless there's a syntax error and getAddress() or
      * have() throws an exception).
      * @return A new Fixup corresponding to the proper input line in the object file.
      * @throws ObjectFileParseException If there is a syntax or data error.
      * @throws BadAddressException If a memory address is outside its segment's range.
      */
    private Fixup getFixup()
        throws ObjectFileParseException, BadAddressException
    {
        /* Get past the .fixup */
        getNextToken();

        // Fixups use segment bases on both sides; only linkups read a public name for the target.
        Address fromAddr   = getAddress(Address.BaseKind.SEG);

        Block.RelocType relocType = symbolToBlock(currentToken.type);
        // Any token that is not one of the relocation types is rejected here, including EOL.
        if (relocType.equals(Block.RelocType.UNDEF)) {
            Location location = new Location(filename, currentToken.line, currentToken.column);
            throw new ObjectFileParseException(location,
                        "Expecting a relocation type. got: " +
                        currentToken.text);
        }
        
        /* Now past the relocation type we just read. */
        getNextToken();
        Address toAddr     = getAddress(Address.BaseKind.SEG);

        /* Create the fixup. */
        Location location = new Location(filename, currentToken.line);
        // The location is taken after both addresses are read, on the token that ends the line.
        Fixup    fixup    = new Fixup(location, fromAddr, relocType, toAddr);

        mustbe(Symbol.TokenType.EOL);
        skipBlankLines();

        return fixup;
    }


    /** Get a Symdef. We expect to start on the Symdef line, at the '.symdef'.
      * @return A new Symdef object.
      * @throws ObjectFileParseException If there is a syntax or data error.
      * @throws BadAddressException If a memory address is outside its segment's range.
      */
    private Symdef getSymdef()
        throws ObjectFileParseException, BadAddressException
    {
        /* Save our location. */
        Location location = new Location(filename, currentToken.line);

        /* Read past the .symdef and now check the public name. */
        getNextToken();
        mustbe(Symbol.TokenType.SYMNAME);
        // The name is read from the SYMNAME token; duplicate symdefs are left to objInput, not
        // checked here.
        String name = currentToken.text;

        /* And read in the address. */
        getNextToken();
        Address  address = getAddress(Address.BaseKind.SEG);

        /* We have to be sitting on an EOL here. */
        mustbe(Symbol.TokenType.EOL);
        skipBlankLines(); /* Get past the EOL. */
        return new Symdef(location, name, address);
    }


    /** Returns the current Linkup. We expect to start at the line with the Linkup
      * on it. This is the format:
      * <P>
      * .linkup $OMPSEG+800 XXXXXX +#puba
      * @return A new Linkup object, filled in correctly.
      */
    private Linkup getLinkup()
        throws ObjectFileParseException, BadAddressException
    {
        /* Get past the '.linkup'. */
        getNextToken();

        Address fromAddr = getAddress(Address.BaseKind.SEG);

        /* Check the relocation type. */
        Block.RelocType relocType = symbolToBlock(currentToken.type);
        if (relocType.equals(Block.RelocType.UNDEF)) {
            Location location = new Location(filename, currentToken.line, currentToken.column);
            throw new ObjectFileParseException(location,
                        "Expecting a relocation type. got: " +
                        Symbol.tokenTypeToString(currentToken.type) +
                        " " + currentToken.text);
        }
        
        /* Get past the relocation type we just read. */
        getNextToken();

        // The target must be a public name when a base is given; a bare offset is still accepted.
        Address toAddr   = getAddress(Address.BaseKind.PUB);

        /* Create the Linkup. */
        Location location = new Location(filename, currentToken.line);
        Linkup   linkup   = new Linkup(location, fromAddr, relocType, toAddr);

        mustbe(Symbol.TokenType.EOL);
        skipBlankLines();

        return linkup;
    }


    /** Converts a relocation-type Symbol to its corresponding Block.RelocType.
      * @param type The Symbol type we want to convert.
      * @return The Block.RelocType equivalent of it. If it does not fall into the
      *  range of the enum we care about, we return RelocType.UNDEF.
      */
    private Block.RelocType symbolToBlock(Symbol.TokenType type)
    {
        // Maps each relocation token to the enum value with the same name; every other token
        // yields UNDEF, which callers treat as a parse error.
        switch (type) {
        case UNSBYTE: return Block.RelocType.UNSBYTE;
        case UNSHALF: return Block.RelocType.UNSHALF;
        case UNSWORD: return Block.RelocType.UNSWORD;
        case SGNBYTE: return Block.RelocType.SGNBYTE;
        case SGNHALF: return Block.RelocType.SGNHALF;
        case SGNWORD: return Block.RelocType.SGNWORD;
        case RELBYTE: return Block.RelocType.RELBYTE;
        case RELHALF: return Block.RelocType.RELHALF;
        case RELWORD: return Block.RelocType.RELWORD;
        case RELJUMP: return Block.RelocType.RELJUMP;
        default:
            return Block.RelocType.UNDEF;
        }
    }


    /** Grab a Start object. In any event, we can be sure that when we are called,
      * we are at the first token of the start.
      * @return A new Start corresponding to the proper input line in the object file.
      * @throws ObjectFileParseException If there is a syntax or data error.
      * @throws BadAddressException If a memory address is outside its segment's range.
      */
    private Start getStart()
        throws ObjectFileParseException, BadAddressException
    {
        /* Save our location before jumping ahead. */
        Location location = new Location(filename, currentToken.line);

        /* Get past the .start. */
        getNextToken();

        // Only one start address is read; whether a second .start is allowed is up to objInput.
        Address mainAddr = getAddress(Address.BaseKind.SEG);

        /* This must be followed by an EOL. */
        mustbe(Symbol.TokenType.EOL);
        skipBlankLines(); /* get past the EOL. */

        /* Create the Start. */
        Start start = new Start(location, mainAddr);
        return start;
    }
}
