package objectfile;

/**
 * A FixupException indicates that a fixup is bad in some way (whatever the message
 * says is bad)
 */
public class FixupException extends ObjectFileException {

	/**
	 * Constructs a newly allocated FixupException object
	 */
	public FixupException(Location loc, String message) {
		super(loc, message);
	}
	
	/**
	 * Returns the object's textual representation.
	 * 
	 * @return detailed information associated with a FixupException object
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		Location loc = getLocation();

	    // The location prefix is printed only when a location exists.
	    if( loc != null ) {
	        out.append(loc.toString());
	        out.append(":");
	    }

	    out.append(getMessage());

	    return out.toString();
	}
}
