package objectfile;

/**
 * A Fixup object represents a relocation to be applied to the contents of an
 * object file.
 */
public class Fixup extends Block implements java.lang.Comparable {

	private Address fromAddr;     // the address to be relocated
	private Block.RelocType relocType; // the type of relocation to be applied to the FROM address to complete the fixup
	private Address toAddr;     // the address that the FROM address is to be relocated to, in terms of a base symbol and an offset into that symbol

	/**
	 * Create a Fixup object with all of the pieces of information that will be used by
	 * the object file linker and loader to perform a fixup
	 */
	public Fixup(Location loc, Address fromAddr, Block.RelocType relocType, Address toAddr) {
		super(loc);
		this.fromAddr = fromAddr;
		this.relocType = relocType;
		this.toAddr = toAddr;
	}

	/**
	 * Returns the from address of this fixup object
	 *
	 * @return from address
	 */
	public Address getFromAddr() {
		// A clone is returned so that callers cannot change this fixup's address through the
		// getter.
		return fromAddr.clone();
	}

	/**
	 * Returns the relocType of this fixup object
	 *
	 * @return relocType
	 */
	public Block.RelocType getRelocType() {
		return relocType;
	}

	/**
	 * Returns the to address of this fixup object
	 *
	 * @return to address
	 */
	public Address getToAddr() {
		// A clone is returned here as well, keeping the target address of the fixup unchanged by
		// callers.
		return toAddr.clone();
	}

	public Type type() {
		return Type.FIXUP;
	}

	/**
	 * Returns the descriptive textual representation of this Fixup object
	 *
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		
		// Text form: ".fixup from type to", with each address printed in its own offset+-base
		// form.
		out.append(".fixup ");
		out.append(fromAddr.toString());
		out.append(" ");
		out.append(Util.relocTypeToString(relocType));
		out.append(" ");
		out.append(toAddr.toString());
		
		return out.toString();
	}

	/**
	 * Compares this Fixup to another Fixup by their from addresses
	 *
	 * @param o The object that you wish to compare to this object
	 * @return a negative value if this object < o, 0 if equal, a positive value if this object > o
	 */
	public int compareTo(Object o) {
		if( ! (o instanceof Fixup) ) {
			throw new java.lang.RuntimeException("Can't compare a non-Fixup to an Fixup!");
		}

		Address fromAddr = ((Fixup)o).getFromAddr();

		// Fixups are ordered by source address only, so two fixups at the same address compare
		// equal whatever their targets.
		return this.fromAddr.compareTo(fromAddr);
	}

}
