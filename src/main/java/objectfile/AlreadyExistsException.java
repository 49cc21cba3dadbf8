package objectfile;

/**
 * An AlreadyExistsException indicates that some object already exists, and therefore
 * cannot be added to some collection.
 */
public class AlreadyExistsException extends ObjectFileException {
	private Location loc2;
	
	/**
	 * Constructs a newly allocated AlreadyExistsException object
	 */
	public AlreadyExistsException(Location loc, Location loc2, String message) {
		super(loc, message);
		this.loc2 = loc2;
	}
	
	/**
	 * Returns the second location involved in this exception
	 * 
	 * @return the second location
	 * 
	 * @see objectfile.Location
	 */	
	public Location getLocation2() {
		return loc2;
	}
	
	/**
	 * Returns the object's textual representation.
	 * 
	 * @return detailed information associated with an AlreadyExistsException object
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		Location loc = getLocation();
		
		// Both locations are required for this message, so a null location is treated as an
		// internal error rather than printed.
		if( loc == null || loc2 == null ) {
			throw new java.lang.RuntimeException("Bug in code, please report me - null Locations");
		}

		// Format is "loc, loc2:message", naming both places involved in the duplicate.
		out.append(loc.toString());
		out.append(", ");
		out.append(loc2.toString());
		out.append(":");
		out.append(getMessage());
		
		return out.toString();
	}
}
