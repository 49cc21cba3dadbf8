package objectfile;

import objectfile.Block.Type;

/**
 * A data structure storing memory bytes along with a name and size. The size is there in order to allow expansion of
 * cooking at a later step should it be necessary that the variables used to expand are relocatable in nature.<br><br>
 * 
 * The rest of the behaviour is covered by the Segment class.
 * 
 * @see Segment
 *
 */
public class RelocatableSegment extends Segment {
  /** The name of the segment. This is what it can be uniquely differentiated by. */
  private String name;

  /** The number of bytes the segment should contain. */
  private long size;

  /**
   * Creates a new relocatable data object.
   * 
   * @param loc
   *          The location this relocatable segment originated from. <code>null</code> if the authority isn't a specific
   *          place in some file.
   * @param name
   *          The name the relocatable segment will be known by
   * @param size
   *          The size of the relocatable segment.
   */
  public RelocatableSegment(Location loc, String name, long size) {
    super(loc);
    this.name = name;
    this.size = size;
  }

  /**
   * Used internally for clones.
   * 
   * @param toCopy
   *          The object to create a direct clone of.
   */
  public RelocatableSegment(RelocatableSegment toCopy) {
    super(toCopy);
    this.name = toCopy.name;
    this.size = toCopy.size;
  }

  /**
   * @return The name of the RelocatableSegment, its primary identifier.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The size of the RelocatableSegment, the secondary identifier.
   */
  public long getSize() {
    return size;
  }

  /**
   * Override for addition of memory to a relocatable segment, since they have a hard and fast size limit for their
   * contents.
   * 
   * @see Segment#addMemory(MemoryData)
   */
  @Override
  public void addMemory(MemoryData toAdd) throws BadAddressException {
    // getEnd appears to be the last byte used, so any data ending at size or beyond is rejected;
    // data of size 0x10 may end at 0xF at most.
    if (toAdd.getEnd() >= size) {
      long addr = toAdd.getAddr();
      // Reports the start address when the data starts past the end, and otherwise size, the first
      // offset outside the segment.
      long errAddr = (addr > size) ? addr : size;
      throw new BadAddressException(getLocation(), errAddr,
          "Memory data is out of range of space allocated for segment '"
              + name + "' of size " + Util.toHexString(size, 1)
              + ". First invalid address: ");
    }

    // Use the prototype method because there's nothing different to do.
    super.addMemory(toAdd);
  }

  /**
   * Override for merging a relocatable segments into an existing relocatable segment. The merged segment must not be
   * smaller than this one.
   * 
   * @see Segment#merge(Segment)
   */
  @Override
  public void merge(Segment toMerge) throws BadAddressException {
    Type mergeType = toMerge.type();
    if (!mergeType.equals(Block.Type.RELSEG)) {
      // Only reachable through a programming error.
      throw new RuntimeException("Can only add a RelocatableSegment to a RelocatableSegment!");
    }

    RelocatableSegment toMergeRel = (RelocatableSegment) toMerge;
    // sizes of data in segment are checked internally, if its exceeded error
    // will be thrown
    if (this.size > toMergeRel.size) {
      Location errLoc = toMergeRel.getLocation();
      throw new BadAddressException(errLoc, toMergeRel.size,
          "Attempting to add smaller sized RelocatableSegment '" + this.name
              + "' to existing segment of the same name. Smaller size is ");
    }

    // Take over the larger size and merge the contents
    this.size = toMergeRel.size;
    super.merge(toMergeRel);
  }

  /** @see Segment#containsAddress(long). */
  @Override
  public boolean containsAddress(long address) {
    // Validity depends only on the declared size, not on whether data has been written at that
    // offset.
    if ((address < 0) || (address >= size)) {
      return false;
    }
    return true;
  }

  /**
   * Functionality which returns a human-readable description of a particular RelocatableSegment object. Intended to be
   * source code form, despite being useful for debugging.
   * 
   * To wit, it creates a .seg line for the segment in question. Then it gets all the bytes in the section. Then it
   * converts those bytes to a string.
   * 
   * @return A human-readable string representation of a particular RelocatableSegment object.
   */
  @Override
  public String toString() {
    StringBuilder segTxt = new StringBuilder();

    segTxt.append(".seg $");
    segTxt.append(name);
    segTxt.append(" ");
    segTxt.append(Util.toHexString(getSize(), 8));
    segTxt.append("\n");

    segTxt.append(super.toString());
    return segTxt.toString();
  }

  /** @return the block type of a relocatable segment. */
  @Override
  public Type type() {
    return Block.Type.RELSEG;
  }

  /** @return An absolute segment comprised of all the information in the relocatable segment. */
  public AbsoluteSegment makeAbsolute() throws BadAddressException {
    AbsoluteSegment abs = new AbsoluteSegment(getLocation());

    // Each block is cloned, so the absolute segment shares no MemoryData with this segment.
    for (MemoryData data : memory) {
      abs.addMemory(data.clone());
    }

    return abs;
  }

  /**
   * Shifts the address of segment by a certain amount.
   * 
   * @param shiftAmt
   *          The amount to shift the segment by.
   * @throws BadAddressException
   *           The shifted data takes up too much address space
   */
  public void shift(long shiftAmt) throws BadAddressException {

    // Every block is range checked before it is moved, but an error on a later block leaves
    // earlier blocks already shifted.
    for (MemoryData data : memory) {
      long newAddr = data.getAddr() + shiftAmt;
      long newEnd = data.getEnd() + shiftAmt;
      // A block ending at 0xFFFFFFF0 shifted by 0x20 ends past 32 bits and is rejected.
      if (!Util.unsFitsInBits(newEnd, Util.WORD_SIZE)) {
        String errorMsg = "Segment '" + name + "' becomes too large when merged. "
            + "Example invalid address: ";
        throw new BadAddressException(getLocation(), newEnd, errorMsg);
      }
      data.setAddr(newAddr);
    }
    // The size grows by the same amount, so a shifted block still fits inside the segment.
    size += shiftAmt;
  }

  /** @see Segment#clone() */
  @Override
  public RelocatableSegment clone() {
    return new RelocatableSegment(this);
  }
}
