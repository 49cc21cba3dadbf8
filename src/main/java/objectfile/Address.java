package objectfile;

/**
 * An Address object identifies a particular location in the machine code.
 *
 * It consists of an offset and, for relocatable addresses, the base symbol
 * (segment or public symbol) that the offset is relative to, together with
 * the direction of the relocation.
 *
 * For absolute addresses, the base name is the empty string.
 */
public class Address implements java.lang.Comparable {

	/**
	 * An enumerated type that represents one sort of relocation type
	 */
	public enum RelocDir {
		NEG,  // this address is relocatable, and descending
		ABS,  // this address is not relocatable
		POS;  // this address is relocatable, and ascending
	}
	
	/**
	 * An enumerated type that represents one sort of base address kind
	 */
	public enum BaseKind {
		PUB,  // a public (global) symbol / address
		SEG;  // a segment symbol / address   
	}

	// rendered as ofs[+-$base] or ofs[+-#base]
	private long     ofs;     // offset
	private RelocDir relocDir; // directionality of relocation 
	private BaseKind baseKind; // the kind of address that this is based upon
	private String   baseName; // the name of the base symbol
	
	/**
	 * Constructs a newly allocated Address object.
	 */
	public Address(long ofs, RelocDir relocDir, BaseKind baseKind, String baseName) {
		this.ofs = ofs;
		this.relocDir = relocDir;
		this.baseKind = baseKind;
		this.baseName = baseName;
	}
	
	/**
	 * Constructs a newly allocated Address representing an absolute address
	 */
	public Address(long ofs) {
		this.ofs = ofs;
		this.relocDir = RelocDir.ABS;
		this.baseKind = BaseKind.SEG;
		// Absolute addresses carry an empty base name and SEG as the kind; neither is printed or
		// compared while relocDir is ABS.
		this.baseName = "";
	}
	

	/**
	 * Returns the offset that this address represents
	 *
	 * @return offset
	 */
	public long getOfs() {
		return ofs;
	}
	
	/**
	 * Returns the relocation direction of this address
	 * 
	 * @return relocation direction
	 */
	public RelocDir getRelocDir() {
		return relocDir;
	}
	
	/**
	 * Returns this address's base kind
	 *
	 * @return this address's base kind
	 */
	public BaseKind getBaseKind() {
		return baseKind;
	}
	
	
	/**
	 * Returns this address's base name
	 *
	 * @return this address's base name
	 */
	public String getBaseName() {
		return baseName;
	}
	
	/**
	 * If this object is relocatable in the positive direction, then it returns +1.
	 * If this object is absolute, then it returns 0.
	 * If this object is relocatable in the negative direction, then it returns -1.
	 *
	 * @return +1 if positively relocatable, 0 if absolute, and -1 if negatively relocatable
	 */
	public int getBaseSign() {
		int ret = 0;
		
		// Any direction other than POS or NEG, which is only ABS, leaves the result at 0.
		if( relocDir.equals(RelocDir.POS) ) {
			ret = 1;
		} else if( relocDir.equals(RelocDir.NEG) ) {
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * If the passed argument is greater than zero, then the resulting address is positively relocatable
	 * If the passed argument is equal to zero, then the resulting address is absolute
	 * If the passed argument is less than zero, then the resulting address is negatively relocatable
	 *
	 * @param sign either <0, 0, or >0 to denote address signedness
	 */
	public void setBaseSign(int sign) {
		// The sign is only tested against zero, so any magnitude works: 5 behaves the same as 1.
		if( sign > 0 ) {
			relocDir = RelocDir.POS;
		} else if( sign == 0 ) {
			relocDir = RelocDir.ABS;
		} else if( sign < 0 ) { 
			relocDir = RelocDir.NEG;
		}
	}
	
	/**
	 * Returns a value indicating whether or not the represented address is relocatable.
	 * 
	 * @return true if this address is relocatable, false if it is absolute
	 */
	public boolean isRelocatable() {
		return ! relocDir.equals(RelocDir.ABS);
	}
	
	/**
	 * Sets the offset of this address, preserving the base symbol which it is relative 
	 * to
	 *
	 * @param ofs set the offset that this based address corresponds to
	 */
	public void setOfs(long ofs) {
		this.ofs = ofs;
	}
	
	/**
	 * Resolves this address against the address of its base symbol: the base
	 * address's offset is added (or subtracted, for negative relocation) and the
	 * base kind, base name and relocation direction are taken over from it.
	 *
	 * @param baseAddr The base address of a symbol
	 */
	public void setBaseAddr(Address baseAddr) {
		// An ABS address is treated like POS here, so the base offset is added.
		int sign = relocDir.equals(RelocDir.NEG) ? -1 : 1;

		// Example: a NEG address with ofs 0x10 and a base at 0x100 gives 0x10 - 0x100 = -0xF0.
		ofs += sign * baseAddr.ofs;

		baseKind = baseAddr.baseKind; // inherit the base kind of the symbol
		baseName = baseAddr.baseName; // inherit the base name of the symbol
		// Sign of the result = own sign times base sign; a NEG offset on a NEG base becomes POS,
		// and any offset on an ABS base becomes ABS.
		setBaseSign(sign * baseAddr.getBaseSign()); // abs or +/- ofs based on base and offset signs
	}
	
	/**
	 * Adds a value to the offset that this based address corresponds to
	 */
	public void addOfs(long ofs) {
		this.ofs += ofs;
	}
	
	/**
	 * Returns a hexadecimal string representation of this object.
	 * 
	 * If this object is absolute, a string describing its absolute value as a
	 * hexadecimal value
	 * 
	 * If this object is relative, a hexadecimal string describing the offset
	 * followed by a representation of the relative symbol that this is relative to.
	 * 
	 * @return hexadecimal string representation of this object
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		
		// Example output: 10+$text for a POS segment base, 10-#main for a NEG public base, and
		// just the hex offset when absolute.
		out.append(Util.toHexString(ofs, 1));
		
		if( relocDir.equals(RelocDir.NEG) ) {
			out.append("-");
		} else if ( relocDir.equals(RelocDir.POS) ) {
			out.append("+");
		}
		
		// The base is printed only for relocatable addresses, which keeps the empty base name of
		// an absolute address out of the text.
		if( ! relocDir.equals(RelocDir.ABS) ) {
			if( baseKind.equals(BaseKind.SEG) ) {
				out.append("$");
			} else if( baseKind.equals(BaseKind.PUB) ) {
				out.append("#");
			}
			
			out.append(baseName);
		}
		
		return out.toString();
	}
	
	
	/**
	 * Creates and returns a copy of this object
	 * 
	 * @return A new based address representing the same value as this address
	 */
	public Address clone() {
		return new Address(ofs, relocDir, baseKind, baseName);
	}
	
	/**
	 * Compares this Address to another Address
	 *
	 * @param o The object that you wish to compare to this object
	 * @return a negative value if this object < o, 0 if equal, a positive value if this object > o
	 */
	public int compareTo(Object o) {
		if( ! (o instanceof Address) ) {
			throw new java.lang.RuntimeException("Can't compare a non-Address to an Address!");
		}
		
		Address addr = (Address)o;
			
		long ofs;
		RelocDir relocDir;
		BaseKind baseKind;
		String baseName;
		
		ofs = addr.getOfs();
		relocDir = addr.getRelocDir();
		baseKind = addr.getBaseKind();
		baseName = addr.getBaseName();
		
		// Ordering: every absolute address sorts before every relocatable one, and absolutes
		// compare by offset.
		if( relocDir.equals(RelocDir.ABS) && this.relocDir.equals(RelocDir.ABS) ) {
			if( this.ofs == ofs ) {
				return 0;
			} else if( this.ofs < ofs ) {
				return -1;
			} else {
				return +1;
			}
		} else if( relocDir.equals(RelocDir.ABS) ) {
			return +1;
		} else if( this.relocDir.equals(RelocDir.ABS) ) {
			return -1;
		} else {
			// Relocatable addresses compare by base kind, then base name, then direction, then
			// offset; offsets of different bases are never compared numerically.
			if( this.baseKind.equals(baseKind) ) {
				if( this.baseName.equals(baseName) ) {
					if( this.relocDir.equals(relocDir) ) {
						if( this.ofs == ofs ) {
							return 0;
						} else if( this.ofs < ofs ) {
							return -1;
						} else {
							return +1;
						}
					} else {
						// Enum order is NEG < ABS < POS, so a NEG address sorts before a POS one
						// on the same base.
						return this.relocDir.compareTo(relocDir);
					}
				} else {
					return this.baseName.compareTo(baseName);
				}
			} else {
				// base kinds must not be equal
				return this.baseKind.compareTo(baseKind);
			}
		}
		
	}
}
