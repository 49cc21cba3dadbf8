package objectfile;

/**
 * This class is the base class for the blocks that make up an object file
 * (segments, fixups, linkups and the like).
 */
public abstract class Block {
	/**
	 * An enumerated type that represents one type of block, includes:
	 * ABSSEG, RELSEG, FIXUP, SYMDEF, LINKUP, and START. UNDEF is a special Type that is
	 * used to indicate that type has not yet been initialized
	 */
	public enum Type {
		ABSSEG,     // absolute segment
		RELSEG,     // relative segment
		FIXUP,      // fixup
		SYMDEF,     // symbol definition
		LINKUP,     // link up
		/**
		 * START identifies the block that holds start information.
		 */
		START,		// start information section
		UNDEF       // some type not properly defined
		;
	}


    // relocation types
	/**
	 * An enumerated type that represents one sort of relocation type
	 */
    public enum RelocType {
        /**
         * SGN and UNS select signed or unsigned range for the word, halfword or byte field; REL
         * kinds are relative to the position being patched.
         */
        SGNWORD,    // signed word relocation
        SGNHALF,    // signed halfword relocation
        SGNBYTE,    // signed byte relocation
        UNSWORD,    // unsigned word relocation
        UNSHALF,    // unsigned halfword relocation
        UNSBYTE,    // unsigned byte relocation
        RELWORD,    // position-relative word relocation
        RELHALF,    // position-relative halfword relocation
        RELBYTE,    // position-relative byte relocation
        RELJUMP,    // position-relative jump
        UNDEF;      // some type not properly defined
    };

	private Location loc;
	
	/**
	 * Constructs a newly allocated Block object.
	 */
	public Block(Location loc) {
		this.loc = loc;
	}


	/**
	 * Returns an enumerated value indicating this object's type
	 * 
	 * @return an indication of the type of this Block
	 * @see objectfile.Block.Type
	 */
	public Type type() {
		// Subclasses override this; UNDEF marks a block whose type was never set.
		return Type.UNDEF;
	}
	
	/**
	 * Returns the location in the object file that originally defined this block
	 * 
	 * @return the location within the source of this block
	 * @see objectfile.Location
	 */
	public Location getLocation() {
		return loc;
	}
}
