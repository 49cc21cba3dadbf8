package objectfile;

import java.util.SortedMap;
import java.util.SortedSet;

/**
 * A tagging interface to allow various helper functions to describe their returned values as read-only (can only be
 * read from, not modified). The intended use for this is that helper class functions for linking, cutting, etc. can
 * just accept whatever stores they directly want without worrying that they'll be messed with unexpectedly.<br><br>
 * 
 * It is also worth mentioning that <em>if</em> for some reason a type must be cast back down, it is permissible to cast
 * back to the parent and then cast to one of the children. The point behind the tagging interfaces is for functions to
 * have the flexibility to dynamically know what calls are and aren't allowed, and not to have type safety. At the
 * moment only {@link ObjectStore} implements any of these tagging interfaces.
 * 
 * @see ObjectInput
 *
 */
public interface ObjectOutput {

  /** @return a deep copy of this object file's absolute segment, or <code>null</code> if there is none. */
  public abstract AbsoluteSegment getAbsoluteSegment();

  /** @return a new sorted map of the relocatable segments of this object file. */
  public abstract SortedMap<String, RelocatableSegment> getRelocatableSegments();

  /** @return a new sorted set of the fixups of this object file. */
  public abstract SortedSet<Fixup> getFixups();

  /** @return a new sorted map of the symbol definitions of this object file. */
  public abstract SortedMap<String, Symdef> getSymdefs();

  /** @return a new sorted set of the linkups of this object file. */
  public abstract SortedSet<Linkup> getLinkups();

  /** @return the .start directive in this object file. */
  public abstract Start getStart();

  /**
   * To be used by other classes to validate that this object file is indeed valid in terms of being able to be acted on
   * in a sensical fashion.<br><br>
   * 
   * The ObjectStore will not allow you to create an invalid object file from running any of its add*() functions
   * alone. However, it may contain fixups to absolute segment data that will not be done if the offset is out of range.
   * This function does allow you to check for that.
   * 
   * @throws BadReferenceException
   *           Thrown when some non-absolute segment is referenced but that segment was not defined.
   * @throws BadAddressException
   *           Thrown if an invalid address is invalid for use in some directive.
   * @throws FixupException
   *           Thrown if the result of a fixup is invalid or can't be done for some reason.
   */
  public abstract void validate() throws BadReferenceException, BadAddressException,
      FixupException;

}
