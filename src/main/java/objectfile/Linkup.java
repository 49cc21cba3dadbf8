package objectfile;

/**
 * A Linkup object represents a relocation that is resolved at link time
 */
public class Linkup extends Block implements java.lang.Comparable {

	private Address fromAddr;     // the address to be relocated
	private Block.RelocType relocType; // the type of relocation to be applied to the FROM address to complete the fixup
	private Address toAddr;     // the address that the FROM address is to be relocated to, in terms of a base symbol and an offset into that symbol

	/**
	 * Create a Linkup object with all of the pieces of information that will be used by
	 * the object file linker and loader to perform a fixup
	 */
	public Linkup(Location loc, Address fromAddr, Block.RelocType relocType, Address toAddr) {
		super(loc);
		this.fromAddr = fromAddr;
		this.relocType = relocType;
		this.toAddr = toAddr;
	}

	/**
	 * Returns the from address of this linkup object
	 *
	 * @return from address
	 */
	public Address getFromAddr() {
		// A clone is returned so callers cannot change the stored address.
		return fromAddr.clone();
	}

	/**
	 * Returns the relocType of this linkup object
	 *
	 * @return relocType
	 */
	public Block.RelocType getRelocType() {
		return relocType;
	}

	/**
	 * Returns the to address of this linkup object
	 *
	 * @return to address
	 */
	public Address getToAddr() {
		// A clone is returned so the stored target address stays unchanged.
		return toAddr.clone();
	}

	public Type type() {
		return Type.LINKUP;
	}

	/**
	 * Returns the descriptive textual representation of this Linkup object
	 *
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		
		// Text form: ".linkup from type to", the same layout as a fixup apart from the keyword.
		out.append(".linkup ");
		out.append(fromAddr.toString());
		out.append(" ");
		out.append(Util.relocTypeToString(relocType));
		out.append(" ");
		out.append(toAddr.toString());
		
		return out.toString();
	}

	/**
	 * Compares this Linkup to another Linkup by their from addresses
	 *
	 * @param o The object that you wish to compare to this object
	 * @return a negative value if this object < o, 0 if equal, a positive value if this object > o
	 */
	public int compareTo(Object o) {
		if( ! (o instanceof Linkup) ) {
			throw new java.lang.RuntimeException("Can't compare a non-Linkup to an Linkup!");
		}

		Address fromAddr = ((Linkup)o).getFromAddr();

		// Ordering uses the source address alone, so linkups with equal from addresses compare
		// equal.
		return this.fromAddr.compareTo(fromAddr);
	}

}
