package objectfile;

/** This interface describes behavior which an object which will implement reading
  * in an object file must describe. This is passed to an ObjectFileReader, which
  * reads in an object file and fills in this via calling these methods.
  */
public interface ObjectInput
{
    /** Add an absolute segment to the object. This is an Absolute segment in
      * a .abs block.
      * @param absSeg The AbsoluteSegment to add.
      */
    public void addAbsoluteSegment(AbsoluteSegment absSeg) throws BadAddressException;


    /** Add a relocatable segment to the object. This is a segment in a .seg block.
      * @param relSeg The RelocatableSegment to add.
      */
    public void addRelocatableSegment(RelocatableSegment relSeg) throws BadAddressException;


    /** Add a single fixup.
      * @param fixref The Fixup to add.
      * @throws BadAddressException If either address is outside its segment size or
      *  not on a valid relocation.
      * @throws AlreadyExistsException If the fixref's position in memory has already
      *  been specified elsewhere.
      */
    public void addFixup(Fixup fixref) throws BadAddressException, AlreadyExistsException;


    /** Add a single symdef.
      * @param symdef The Symdef to add.
      */
    public void addSymdef(Symdef symdef) throws AlreadyExistsException;

    /** Add a single linkup.
      * @param linkup The Linkup to add.
      * @throws BadAddressException If either address isn't valid on a segment size
      *  or not on a valid relocation.
      * @throws AlreadyExistsException If the linkup's position in memory has already
      *  been specified elsewhere.
      */
    public void addLinkup(Linkup linkup) throws BadAddressException, AlreadyExistsException;

    /** Add a single .start line to the object.
      * @param start The Start to add.
      */
    public void addStart(Start start) throws AlreadyExistsException, BadAddressException;

    /** This method ensures that the data which has been read and added in so far is
      * consistent. This implies that this method should not do any error checking of
      * its own: it should just do some logic to make sure the data passed in makes sense.
      * @throws BadReferenceException If a referenced segment does not exist, a referenced
      *  symbol does not exist, etc.
      * @throws BadAddressException If an address in a non-relocatable file is referenced
      *   as a baseKind.SEG address, or if a relocation type may apply to a given address,
      *   but an attempt is made to evaluate it with a different relocation type (like a
      *   a fixup which does relative jumps from an absolute segment, or an attempt to
      *   write a value to an area of memory which is outside the range of values capable
      *   of being represented by the relocation type (like RELBYTE 0:3:#label).
      * @throws FixupException If a fixup is detected which resolves to a negative value.
      */
    public void validate() throws BadReferenceException, BadAddressException, FixupException;
}
