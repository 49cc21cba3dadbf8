package objectfile;

/**
 * An ObjectFileParseException indicates an exception occurred during parsing
 * of an object file.
 */
public class ObjectFileParseException extends ObjectFileException {

	/**
	 * Constructs a newly allocated ObjectFileParseException object
	 */
	public ObjectFileParseException(Location loc, String message) {
		super(loc, message);
	}

	/**
	 * Returns the object's textual representation.
	 * 
	 * @return detailed information associated with an ObjectFileParseException object
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		Location loc = getLocation();

		// The location is optional for parse errors; without one only the message appears.
		if( loc != null ) {
			out.append(loc.toString());
			out.append(":");
		}
		
		out.append(getMessage());
		
		return out.toString();
	}
}
