package objectfile;

/**
 * A BadReferenceException indicates that some symbol reference is bad in some way
 * (whatever the message says is bad)
 */
public class BadReferenceException extends ObjectFileException {

	/**
	 * Constructs a newly allocated BadReferenceException object
	 */
	public BadReferenceException(Location loc, String message) {
		super(loc, message);
	}
	
	/**
	 * Returns the object's textual representation.
	 * 
	 * @return detailed information associated with a BadReferenceException object
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		Location loc = getLocation();

	    // The location is optional; when it is null only the message is printed.
	    if( loc != null ) {
	        out.append(loc.toString());
	        out.append(":");
	    }

	    out.append(getMessage());

	    return out.toString();
	}
}
