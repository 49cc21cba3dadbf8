package objectfile;

/**
 * An AbsoluteSegment is a segment whose contents are placed at fixed,
 * non-relocatable addresses.
 */
public class AbsoluteSegment extends Segment {

	/**
	 * Constructs a newly allocated AbsoluteSegment object.
	 * 
	 * @param loc the location in the source where this segment was introduced
	 * 
	 * @see objectfile.Location
	 */
	public AbsoluteSegment(Location loc) {
		super(loc);
	}
	
	/**
	 * Constructs a newly allocated AbsoluteSegment object.
	 * 
	 * 
	 * @param seg A segment to copy
	 */
	public AbsoluteSegment(AbsoluteSegment seg) {
		super(seg);
	}

	@Override
	public Type type() {
		// Identifies this block as absolute so callers can dispatch on the type without instanceof
		// checks.
		return Block.Type.ABSSEG;
	}
	
	/**
	 * Returns the object's textual representation.
	 * 
	 * @return the object file text representation of this AbsoluteSegment object
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		
		// The ".abs" directive line must come before the segment body so that a reader of the text
		// knows the contents that follow are absolute.
		out.append(".abs\n");
		out.append(super.toString());
		
		return out.toString();
	}
	
	/**
	 * Creates and returns a copy of this AbsoluteSegment object
	 * 
	 * @return A newly created copy of this object
	 */
	public AbsoluteSegment clone() {
		// Uses the copy constructor, so the copy is always an AbsoluteSegment and never a plain
		// Segment.
		return new AbsoluteSegment(this);
	}
}
