package objectfile;

/**
 * A BadAddressException indicates that an address is out of range
 */
public class BadAddressException extends ObjectFileException {

    private static final String defaultMessage = "Address out of range: ";

	private Address addr;
    
	/**
	 * Constructs a newly allocated BadAddressException object
	 */
	public BadAddressException(Location loc, long addr, String message) {
		super(loc, message);
		// A raw long is wrapped as an absolute Address, so toString prints it as 8 hex digits.
		this.addr = new Address(addr);
	}
	
	/**
	 * Constructs a newly allocated BadAddressException with the default message
	 */
	public BadAddressException(Location loc, long addr) {
	    super(loc, defaultMessage);
        this.addr = new Address(addr);
	}
	
    /**
     * Constructs a newly allocated BadAddressException object with no location
     */
    public BadAddressException(long addr) {
        // A null location is allowed; toString then leaves out the location prefix.
        super(null, defaultMessage);
        this.addr = new Address(addr);
    }

	/**
	 * Constructs a newly allocated BadAddressException object
	 */
	public BadAddressException(Location loc, Address addr, String message) {
		super(loc, message);
		this.addr = addr;
	}
	
	/**
	 * Constructs a newly allocated BadAddressException with the default message
	 */
	public BadAddressException(Location loc, Address addr) {
	    super(loc, defaultMessage);
        this.addr = addr;
	}
	
    /**
     * Constructs a newly allocated BadAddressException with the default message
     * and no location
     */
    public BadAddressException(Address addr) {
        super(null, defaultMessage);
        this.addr = addr;
    }
	
	/**
	 * Returns the address that was out of range
	 * 
	 * @return the address that was invalid
	 */
	public Address getAddress() {
		return addr;
	}
    
	/**
	 * Returns the object's textual representation.
	 * 
	 * @return detailed information associated with a BadAddressException object
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		Location loc = getLocation();

		if( loc != null ) {
			out.append(loc.toString());
			out.append(":");
		}
		
		out.append(getMessage());
		
        // Absolute addresses print as a fixed 8-digit hex value; relocatable ones use the Address
        // form offset+-$base.
        if( ! addr.isRelocatable() ) {
            out.append(Util.toHexString(addr.getOfs(), 8));
        } else {
            out.append(addr);
        }
		
		return out.toString();
	}
}
