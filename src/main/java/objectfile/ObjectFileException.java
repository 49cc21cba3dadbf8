package objectfile;

/**
 * An ObjectFileException is the base of the exceptions raised while reading, building or
 * checking an object file. It carries the location the problem was found at, which may be null.
 */
public class ObjectFileException extends Exception {
	/**
	 * Null when the problem has no known place in a file.
	 */
	private Location loc;

	/**
	 * Constructs a newly allocated ObjectFileException object
	 */
	public ObjectFileException(Location loc, String message) {
		super(message);
		this.loc = loc;
	}

	/**
	 * Returns the location involved in this exception
	 * 
	 * @return the location, or null if none is known
	 */
	public Location getLocation() {
		return loc;
	}

	/**
	 * Sets the location involved in this exception
	 * 
	 * @param loc the new location
	 */
	public void setLocation(Location loc) {
		// Replaces any location given at construction; null means none is known.
		this.loc = loc;
	}
}
