package objectfile;

import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import objectfile.Address.BaseKind;
import objectfile.Address.RelocDir;
import objectfile.Block.RelocType;
import objectfile.Block.Type;

/**
 * Contains definitions for one single object file. This is intended to be helpful in constructing and storing data,
 * doing certain operations on it, and really that's it. It has no constructors that allow it to be created from files,
 * as such constructors would either have to be greedy or purely general, which makes implementing a cacheing
 * deserializer difficult.<br><br>
 * 
 * All it provides is validation functions that check for conflicts, references, and the like such that if you're constructing something completely from scratch, like
 * the assembler, you'll have a guarantee that something got put in that actually deserves to go in. Whether it actually makes any sense is the calling application's job.
 *
 */
public class ObjectStore implements ObjectInput, ObjectOutput {
  /** The single absolute data table for the entire object file. */
  private AbsoluteSegment absTable;

  /**  The single relocatable data table for the entire object file - organized by name of the segment. */
  private SortedMap<String, RelocatableSegment> relTable;

  /** A table of all patches to be made during cooking. */
  private SortedSet<Fixup> fixTable;

  /** A table of all symbols defined in this file. */
  private SortedMap<String, Symdef> symTable;

  /** A table of all linkups to be done in this file. */
  private SortedSet<Linkup> lnkTable;

  /** Where execution starts. Used as a hint by linker/loader. */
  private Start start;

  /**
   * This table exists purely for the purpose of doing validation.
   * 
   * <p>
   * We need to keep track of all addresses being written to by Fixups and Linkups. This amounts to keeping a map of
   * addresses to locations. Then, we can for each fixup, make a set of <em>all</em> bytes it writes to and just add
   * them to the map as being from that location. If a fixup or linkup writes onto an address that something else
   * already wrote to, the conflict is detected here.
   */
  private SortedMap<Address, Location> writeAddresses;

  /**
   * Creates an empty ObjectStore.
   */
  public ObjectStore() {
    absTable = null;
    relTable = new TreeMap<String, RelocatableSegment>();
    fixTable = new TreeSet<Fixup>();
    symTable = new TreeMap<String, Symdef>();
    lnkTable = new TreeSet<Linkup>();
    start = null;
    writeAddresses = new TreeMap<Address, Location>();
  }

  /**
   * Copy constructor built from the public getters, so each table is a new collection; the
   * absolute segment comes back as a clone and may be null.
   */
  public ObjectStore(ObjectStore toCopy) {
    absTable = toCopy.getAbsoluteSegment();
    // The relocatable map is new, but the RelocatableSegment values in it are the same objects as
    // in the source store, so merging into one store's segment is seen by the other.
    relTable = toCopy.getRelocatableSegments();
    fixTable = toCopy.getFixups();
    symTable = toCopy.getSymdefs();
    lnkTable = toCopy.getLinkups();
    start = toCopy.getStart();

    // Copy writeAddresses into a new map; the keys and values themselves are shared.
    SortedMap<Address, Location> toCopyAddrs = toCopy.writeAddresses;
    // A new map is needed so that adding fixups or linkups to the copy does not mark bytes as
    // written in the original.
    SortedMap<Address, Location> newCopyAddrs = new TreeMap<Address, Location>();
    for (Address address : toCopyAddrs.keySet()) {
      Location value = toCopyAddrs.get(address);
      newCopyAddrs.put(address, value);
    }

    this.writeAddresses = newCopyAddrs;
  }

  /**
   * Adds an AbsoluteSegment to the store, initializing it if it's uninitialized.
   * 
   * @param toAdd
   *          The AbsoluteSegment to add to the table.
   * @throws BadAddressException
   *           The absolute segment contains data that will overflow past the end of memory.
   */
  public void addAbsoluteSegment(AbsoluteSegment toAdd) throws BadAddressException {
    // Segments with end points of -1 cannot hold any data according to their
    // definition, and as a result we skip them entirely.
    if (toAdd.getEnd() == -1) {
      return;
    }
    // The first absolute segment is cloned so that later merges never modify the caller's object.
    if (absTable == null) {
      absTable = toAdd.clone();
    } else {
      absTable.merge(toAdd);
    }
  }

  /**
   * Adds a RelocatableSegment data to the object file, uniquing based on the name of the relocatable segment.
   * 
   * @param toAdd
   *          The RelocatableSegment object to add to the table.
   * @throws BadAddressException
   *           The relocatable segment overflows its own size limit, somehow.
   */
  public void addRelocatableSegment(RelocatableSegment toAdd) throws BadAddressException {
    String segName = toAdd.getName();
    // A segment is kept under its name, so a second segment with the same name is merged into the
    // first rather than replacing it.
    RelocatableSegment prevSeg = relTable.get(segName);

    // If there's no segment of the same name yet, its obviously different.
    if (prevSeg == null) {
      // The caller's object is stored as is, not cloned, so later merges into this name change
      // that object.
      relTable.put(segName, toAdd);
    } else {
      prevSeg.merge(toAdd);
    }
  }

  /**
   * Adds a fixup to the object file, rejecting it if any of the bytes it writes to are already written to. Generates
   * unique error messages for if any conflicts appear during fixup addition.
   * 
   * @param toAdd
   *          The fixup to added to the list.
   * @throws BadAddressException
   *           The 'from' address of the fixup is not aligned to the size given by relocType.
   * @throws AlreadyExistsException
   *           One or more of the bytes this fixup will potentially write to were already written to by another
   *           fixup/linkup.
   */
  public void addFixup(Fixup toAdd) throws BadAddressException, AlreadyExistsException {
    // We now check if the from address is valid.
    Location fixupLoc = toAdd.getLocation();
    // Fixups and linkups both record their bytes in writeAddresses, so one byte can be targeted by
    // only one of them across both kinds.
    Address fixupFrom = toAdd.getFromAddr();
    RelocType fixupType = toAdd.getRelocType();

    // If the fixup doesn't line up, we can't really do anything. Don't
    // even bother with the below checks
    // because they'll fail.
    if (!Util.isAligned(fixupFrom, fixupType)) {
      String errorMsg = "Fixup 'from' address is not " + Util.sizeToString(fixupType)
          + " aligned: ";
      throw new BadAddressException(fixupLoc, fixupFrom, errorMsg);
    }

    // For a word fixup at offset 8 this gives offsets 8, 9, 10 and 11 in the same base.
    Set<Address> fixupAddrs = getByteAddresses(fixupFrom, fixupType);
    for (Address fixupAddr : fixupAddrs) {
      Location prevLoc = writeAddresses.get(fixupAddr);
      if (prevLoc != null) {
        String errorMsg = "Fixup 'from' address is already being written to by another fixup/linkup: "
            + fixupAddr;
        throw new AlreadyExistsException(prevLoc, fixupLoc, errorMsg);
      }
    }
    // Otherwise, its good for displacing, update managed stuff. The bytes are marked only once
    // all of them are free, so a rejected fixup marks none.
    for (Address fixupAddr : fixupAddrs) {
      writeAddresses.put(fixupAddr, fixupLoc);
    }

    fixTable.add(toAdd);
  }

  /**
   * Adds a symdef to the object file, uniquing based on name.
   * 
   * @param toAdd
   *          The symdef to add to the list.
   * @throws AlreadyExistsException
   *           The Symdef has a name that is already being used.
   */
  public void addSymdef(Symdef toAdd) throws AlreadyExistsException {
    Location newLoc = toAdd.getLocation();
    String newName = toAdd.getName();
    // A symbol name may be defined once; the first definition stays and the second is rejected.
    Symdef prevSymdef = symTable.get(newName);
    if (prevSymdef != null) {
      Location prevLoc = prevSymdef.getLocation();
      String errorMsg = "Duplicate symbol definition: " + newName;
      throw new AlreadyExistsException(prevLoc, newLoc, errorMsg);
    }

    symTable.put(newName, toAdd);
  }

  /**
   * Adds a linkup to the object file, rejecting it if any of the bytes it writes to are already written to. Generates
   * unique error messages for if any conflicts appear during linkup addition.
   * 
   * @param toAdd
   *          The linkup to added to the list.
   * @throws BadAddressException
   *           The 'from' address of the linkup is not aligned to the size given by relocType.
   * @throws AlreadyExistsException
   *           One or more of the bytes this linkup will potentially write to were already written to by another
   *           fixup/linkup.
   */
  public void addLinkup(Linkup toAdd) throws BadAddressException, AlreadyExistsException {
    // We now check if the from address is valid.
    Location lnkupLoc = toAdd.getLocation();
    Address lnkupFrom = toAdd.getFromAddr();
    RelocType lnkupType = toAdd.getRelocType();

    // If the linkup doesn't line up, we can't really do anything. Don't
    // even bother with the below checks
    // because they'll fail.
    if (!Util.isAligned(lnkupFrom, lnkupType)) {
      String errorMsg = "Linkup 'from' address is not " + Util.sizeToString(lnkupType)
          + " aligned: ";
      throw new BadAddressException(lnkupLoc, lnkupFrom, errorMsg);
    }

    // Uses the same byte expansion and the same writeAddresses map as addFixup, so a linkup also
    // conflicts with any fixup on the same bytes.
    Set<Address> lnkupAddrs = getByteAddresses(lnkupFrom, lnkupType);
    for (Address lnkupAddr : lnkupAddrs) {
      Location prevLoc = writeAddresses.get(lnkupAddr);
      if (prevLoc != null) {
        String errorMsg = "Linkup 'from' address is already being written to by another fixup/linkup: "
            + lnkupAddr;
        throw new AlreadyExistsException(prevLoc, lnkupLoc, errorMsg);
      }
    }
    // Otherwise, its good for displacing, update managed stuff. The bytes are marked only once
    // all of them are free, so a rejected linkup marks none.
    for (Address lnkupAddr : lnkupAddrs) {
      writeAddresses.put(lnkupAddr, lnkupLoc);
    }

    lnkTable.add(toAdd);
  }

  /**
   * Adds a .start directive to the file.
   * 
   * @param toAdd
   *          The start directive to add to the file.
   * @throws AlreadyExistsException
   *           The start directive was successfully parsed, but a previous one exists, and .start can only be used once
   *           in the system.
   * @throws BadAddressException
   *           The address here should be valid, but is not properly aligned.
   */
  public void addStart(Start toAdd) throws AlreadyExistsException, BadAddressException {
    Location startLoc = toAdd.getLocation();

    // Only one .start is allowed; the first one stays and a second throws, even if it has the same
    // address.
    if (start != null) {
      Location prevStartLoc = start.getLocation();
      String errorMsg = "Multiple .start directives found.";
      throw new AlreadyExistsException(prevStartLoc, startLoc, errorMsg);
    }

    // The start target must be word aligned, the same size used to check it again in validate.
    final RelocType jumpType = RelocType.UNSWORD;
    Address startAddr = toAdd.getAddr();

    // If the start address doesn't line up, we can't really do anything.
    if (!Util.isAligned(startAddr, jumpType)) {
      String errorMsg = "Start target address is not " + Util.sizeToString(jumpType) + " aligned: ";
      throw new BadAddressException(startLoc, startAddr, errorMsg);
    }

    this.start = toAdd;
  }

  /**
   * To be used by other classes to validate that this object file is indeed valid in terms of being able to be acted on
   * in a sensical fashion.<br>
   * 
   * The biggest cases here are that all references are valid and relevant.<br><br>
   * 
   * Checked cases:<br> - Creating a fixup from a relocatable segment, to it or an absolute segment. <br> - Creating a
   * fixup from an absolute segment, to an relocatable segment. <br> - Defining a fixup to or from an undefined segment.
   * <br> - Creating a symbol definition with an undefined segment. <br> - Not matching dots or segments for a linkup.
   * <br> - Having more than one .start defined.<br>
   * 
   * @throws BadReferenceException
   *           Thrown when some non-absolute segment is referenced but that segment was not defined.
   * @throws BadAddressException
   *           Thrown if an invalid address is invalid for use in some directive.
   * @throws FixupException
   *           Thrown if the result of a fixup is invalid or can't be done for some reason.
   */
  public void validate() throws BadReferenceException, BadAddressException, FixupException {
    // - Fixup validation
    for (Fixup toValidate : fixTable) {
      Location location = toValidate.getLocation();
      Address fromAddr = toValidate.getFromAddr();
      RelocType relocType = toValidate.getRelocType();

      // Regardless, the 'from' address must exist. Otherwise it won't be writeable.
      validateAddress(location, fromAddr, relocType, toValidate.type(), true, true);
      // The 'to' address is only a value, so only its segment reference is checked, not existence
      // or range.
      validateAddress(location, toValidate.getToAddr(), relocType, toValidate.type(), false,
          false);
    }

    // - Symdef validation
    for (Symdef toValidate : symTable.values()) {
      // A symbol is checked for its segment reference and for 32-bit range, with a byte size only
      // because a type is required.
      validateAddress(toValidate.getLocation(), toValidate.getAddr(), RelocType.UNSBYTE,
          toValidate.type(), false, true);
    }

    // - Linkup validation
    for (Linkup toValidate : lnkTable) {
      Location location = toValidate.getLocation();
      Address fromAddr = toValidate.getFromAddr();
      RelocType relocType = toValidate.getRelocType();

      // Regardless, the 'from' address must exist. Otherwise it won't be writeable.
      validateAddress(location, fromAddr, relocType, toValidate.type(), true, true);
    }

    // - Start validation
    if (start != null) {
      validateAddress(start.getLocation(), start.getAddr(), RelocType.UNSWORD, start.type(), true,
          true);
    }

    // Fixups are applied only after every check above has passed, so a reference error leaves the
    // segment data untouched.
    processFixups();
  }

  /**
   * Returns the byte addresses that a field of the given type starting at initialAddr covers, all
   * in the same base and direction.
   */
  private static SortedSet<Address> getByteAddresses(Address initialAddr, RelocType type) {
    SortedSet<Address> set = new TreeSet<Address>();
    long initialOfs = initialAddr.getOfs();
    RelocDir relocDir = initialAddr.getRelocDir();
    BaseKind baseKind = initialAddr.getBaseKind();
    String baseName = initialAddr.getBaseName();

    // Larger types fall through to also add the bytes of the smaller ones.
    switch (type) {
    case UNSWORD:
    case SGNWORD:
    case RELWORD:
    case RELJUMP:
      set.add(new Address(initialOfs + 3, relocDir, baseKind, baseName));
      set.add(new Address(initialOfs + 2, relocDir, baseKind, baseName));
    case UNSHALF:
    case SGNHALF:
    case RELHALF:
      set.add(new Address(initialOfs + 1, relocDir, baseKind, baseName));
    case UNSBYTE:
    case SGNBYTE:
    case RELBYTE:
      // Applies to all relocation types
      set.add(new Address(initialOfs, relocDir, baseKind, baseName));
      break;
    default:
      throw new RuntimeException("Unknown relocation type!");
    }

    return set;
  }

  /**
   * Performs a few basic checks on an address on whether it is valid time-wise. Valid addresses either exist in the
   * system now, or will exist for certain, after fixups happen.
   * 
   * For the time being, this will only be able to determine if an ABS address or a POS address based on a segment is
   * valid time wise. Other ones will automatically fail the existence check.
   * 
   * @param loc
   *          The location of the address to validate.
   * @param addr
   *          The address itself.
   * @param relocType
   *          The relocation type to use to interpret the <em>value</em> of the address.
   * @param directiveType
   *          The type of the directive the address appears in, used for error messages.
   * @param toCheckExists
   *          If true, will throw an error if the address doesn't exist
   * @param toCheckRange
   *          If true, will throw an error if the address of the value is out of valid bounds.
   * @throws BadAddressException
   *           The absolute address is out of range.
   * @throws BadReferenceException
   *           The relocatable address refers to an nonexistent segment.
   */
  private void validateAddress(Location loc, Address addr, RelocType relocType,
                               Type directiveType, boolean toCheckExists, boolean toCheckRange)
      throws BadAddressException, BadReferenceException {
    Set<String> relocNames = relTable.keySet();
    String errorInfo = "Address in " + Util.blockTypeToString(directiveType) + " directive ";

    // Cannot do any sort of existence or range checking. Either way, we know this one is invalid.
    if ((addr.isRelocatable()) && (!relocNames.contains(addr.getBaseName()))) {
      throw new BadReferenceException(loc, errorInfo + "refers to an unknown segment: " + addr);
    }

    // Even if that is valid, it might go out of range reading relocatable segments
    if (toCheckExists && addr.isRelocatable()) {
      // A clone is changed here so the caller's address keeps its offset.
      Address byteAddr = addr.clone();
      long initialOfs = byteAddr.getOfs();
      int numBytes = Util.relocTypeToNumBytes(relocType);
      // Each byte of the field must exist, so a word at offset 12 in a segment of size 14 fails at
      // offset 14.
      for (int i = 0; i < numBytes; i++) {
        byteAddr.setOfs(initialOfs + i);
        if (!addressExists(byteAddr)) {
          String segName = addr.getBaseName();
          throw new BadAddressException(loc, byteAddr, errorInfo + "is undefined in segment '"
              + segName + "': ");
        }
      }
    }

    // Out of range checks only should happen if we want them to. Relocatable address offsets
    // aren't checked here; absolute addresses must fit in 32 bits.
    if (toCheckRange && !addr.isRelocatable()) {
      // Only absolute addresses are range checked; relocatable offsets are left to the segment
      // checks above.
      if (!Util.unsFitsInBits(addr.getOfs(), Util.WORD_SIZE)) {
        throw new BadAddressException(loc, addr, errorInfo + "is out of range: ");
      }
    }
  }

  /**
   * Performs a read access on a segment at a certain address.
   * 
   * @param addr
   *          The address to try to read.
   * @return True if the address exists. False otherwise.
   */
  private boolean addressExists(Address addr) {
    RelocDir relocDir = addr.getRelocDir();
    long addrOfs = addr.getOfs();

    // Only ABS addresses and POS addresses based on a segment can be looked up; any other kind is
    // reported as missing.
    switch (relocDir) {
    case ABS:
      if (absTable != null) {
        return absTable.containsAddress(addrOfs);
      } else {
        return false;
      }
    case POS:
      BaseKind baseKind = addr.getBaseKind();

      // Only addresses based on a segment can be looked up.
      if (!baseKind.equals(BaseKind.SEG)) {
        return false;
      } else {
        String segName = addr.getBaseName();
        RelocatableSegment targetSeg = relTable.get(segName);
        if (targetSeg != null) {
          return targetSeg.containsAddress(addrOfs);
        } else {
          return false;
        }
      }
    default:
      return false;
    }
  }

  /**
   * Writes in every fixup that can already be resolved, keeping the rest for later.
   * 
   * @throws FixupException
   *           The precise values causes a fixup to overflow in a nasty way.
   */
  private void processFixups() throws FixupException, BadAddressException {
    SortedSet<Fixup> fixupsLeft = new TreeSet<Fixup>();
    for (Fixup toFix : fixTable) {
      Address toAddr = toFix.getToAddr();
      Address fromAddr = toFix.getFromAddr();
      RelocType relocType = toFix.getRelocType();

      // Absolute addresses get an empty name, so two absolute addresses compare as having the same
      // base.
      String fromName = "";
      String toName = "";
      if (fromAddr.isRelocatable()) {
        fromName = fromAddr.getBaseName();
      }
      if (toAddr.isRelocatable()) {
        toName = toAddr.getBaseName();
      }

      // A fixup can only be resolved now if both addresses share the same base and direction,
      // and, for a relocatable 'from' address, only if it is a relative fixup.
      RelocDir fromRelocDir = fromAddr.getRelocDir();
      RelocDir toRelocDir = toAddr.getRelocDir();
      // By Java precedence this reads: different names, or different directions, or an unsigned or
      // signed type with a relocatable 'from'. So absolute fixups of any type and relocatable
      // relative fixups within one segment are applied now, and the rest are kept.
      if (!fromName.equals(toName) || !fromRelocDir.equals(toRelocDir)
          || ((relocType.equals(RelocType.UNSWORD)) || (relocType.equals(RelocType.UNSHALF))
              || (relocType.equals(RelocType.UNSBYTE)) || (relocType.equals(RelocType.SGNWORD))
              || (relocType.equals(RelocType.SGNHALF)) || (relocType.equals(RelocType.SGNBYTE)))
          && (fromAddr.isRelocatable())) {
        fixupsLeft.add(toFix);
        continue;
      }

      long fromOfs = fromAddr.getOfs();
      long toOfs = toAddr.getOfs();
      long fieldEncoding;
      Location loc = toFix.getLocation();
      String errorMsg;
      Segment fixSeg;
      if (fromAddr.isRelocatable()) {
        fixSeg = relTable.get(fromName);
      } else {
        fixSeg = absTable;
        // An absolute fixup can exist with no absolute data, so an empty absolute segment is
        // created to take the write.
        if (fixSeg == null) {
          absTable = new AbsoluteSegment((Location) null);
          fixSeg = absTable;
        }
      }

      if (fixSeg == null) {
        // Should not happen, validation already checked the segment exists.
        String error = "Got null segment back from table!";
        throw new RuntimeException(error);
      }

      try {
        int bitWidth = Util.relocTypeToNumBits(relocType);
        long fixupVal;
        errorMsg = Util.relocTypeToString(relocType) + " offset must be <= " + bitWidth
            + " bits. Value was ";

        // Compute the value for the fixup, check that it fits in the field, and
        // mask it down to the field width.
        switch (relocType) {
        case UNSWORD:
        case UNSHALF:
        case UNSBYTE:
          // In the event of an unsigned fixup, just use the value as is
          // and check it fits as an unsigned number.
          fixupVal = toOfs;
          if (!Util.unsFitsInBits(fixupVal, bitWidth)) {
            errorMsg += Util.toHexString(fixupVal, 1) + ".";
            throw new FixupException(loc, errorMsg);
          }

          // For writing, we need to strip off the high bits.
          long fixMask = ((long) 1 << bitWidth) - 1;
          fieldEncoding = fixupVal & fixMask;
          break;
        case SGNWORD:
        case SGNHALF:
        case SGNBYTE:
          // In the case where it's a signed fixup, just check that it fits
          // into the 2's complement representation, and write that.
          fixupVal = toOfs;
          if (!Util.sgnFitsInBits(fixupVal, bitWidth)) {
            errorMsg += Util.toHexString(fixupVal, 1) + ".";
            throw new FixupException(loc, errorMsg);
          }
          // For writing, we need to truncate itself and let the tradi-
          // tional 2s complement methods take action.
          long sgnFixMask = ((long) 1 << bitWidth) - 1;
          fieldEncoding = fixupVal & sgnFixMask;
          break;
        case RELWORD:
        case RELJUMP:
        case RELHALF:
        case RELBYTE:
          // Relative fixups store the signed delta between the two addresses.
          // In this case, check if the value can't be represented as a signed number.
          fixupVal = toOfs - fromOfs;
          if (!Util.sgnFitsInBits(fixupVal, bitWidth)) {
            errorMsg += Util.toHexString(fixupVal, 1) + ".";
            throw new FixupException(loc, errorMsg);
          }

          long relFixMask = ((long) 1 << bitWidth) - 1;
          fieldEncoding = fixupVal & relFixMask;
          break;
        default:
          throw new RuntimeException("Fixup size unknown!");
        }

        fixSeg.writeAt(fromOfs, fieldEncoding, relocType);
      } catch (BadAddressException e) {
        e.setLocation(loc);
        throw e;
      }
    }

    // Only the fixups that could not be applied stay, so running validate again does not apply
    // them twice.
    fixTable = fixupsLeft;
  }

  /** @see ObjectOutput#getAbsoluteSegment() */
  @Override
  public AbsoluteSegment getAbsoluteSegment() {
    if (absTable == null) {
      return null;
    }

    // A clone is returned, so callers cannot change the store's absolute data through it.
    return absTable.clone();
  }

  /** @see ObjectOutput#getRelocatableSegments() */
  @Override
  public SortedMap<String, RelocatableSegment> getRelocatableSegments() {
    SortedMap<String, RelocatableSegment> relCopy = new TreeMap<String, RelocatableSegment>();

    // The map is new but holds the same segment objects, which callers can still change.
    for (RelocatableSegment seg : relTable.values()) {
      relCopy.put(seg.getName(), seg);
    }

    return relCopy;
  }

  /** @see ObjectOutput#getFixups() */
  @Override
  public SortedSet<Fixup> getFixups() {
    SortedSet<Fixup> fixCopy = new TreeSet<Fixup>();

    for (Fixup fixup : fixTable) {
      fixCopy.add(fixup);
    }

    return fixCopy;
  }

  /** @see ObjectOutput#getSymdefs() */
  @Override
  public SortedMap<String, Symdef> getSymdefs() {
    SortedMap<String, Symdef> symCopy = new TreeMap<String, Symdef>();

    for (Symdef symdef : symTable.values()) {
      symCopy.put(symdef.getName(), symdef);
    }

    return symCopy;
  }

  /** @see ObjectOutput#getLinkups() */
  @Override
  public SortedSet<Linkup> getLinkups() {
    SortedSet<Linkup> lnkCopy = new TreeSet<Linkup>();

    for (Linkup link : lnkTable) {
      lnkCopy.add(link);
    }

    return lnkCopy;
  }

  /** @see ObjectOutput#getStart() */
  @Override
  public Start getStart() {
    return this.start;
  }

  /** @return a direct copy of this object file. */
  @Override
  public ObjectStore clone() {
    // Builds the copy through the copy constructor, which shares the relocatable segment objects.
    return new ObjectStore(this);
  }
}
