package objectfile;

/**
 * A BlockNotAllowedException indicates that a block can't be placed at some particular
 * place within an ObjectFile
 */
public class BlockNotAllowedException extends ObjectFileException {
	private Block.Type type;
	
	/**
	 * Constructs a newly allocated BlockNotAllowedException object
	 */
	public BlockNotAllowedException(Location loc, Block.Type type, String message) {
		super(loc, message);
		this.type = type;
	}
	
	/**
	 * Returns the type of the block that was not allowed to be added
	 * 
	 * @return the type of the block that caused this exception being thrown
	 */
	public Block.Type getBlockType() {
		return type;
	}
	
	/**
	 * Returns the object's textual representation.
	 * 
	 * @return detailed information concerning a BlockNotAllowedException
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		Location loc = getLocation();
		
	    // With no location, only the message is printed.
	    if( loc != null ) {
	        out.append(loc.toString());
	        out.append(":");
	    }

	    out.append(getMessage());
	    
	    return out.toString();
	}
}
