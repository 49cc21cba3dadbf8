package objectfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents memory data. It is core actual object file data.
 * 
 * It is simply an encapsulation of an address and a sequential list of byte
 * values that are located at successive addresses from the address that is
 * corresponding to this object.
 * 
 */
public class MemoryData implements java.lang.Comparable, java.lang.Iterable<Integer> {

	private long address;
	private List<Integer> values;

	public static final int UNINITIALISED_VALUE = -1;
	public static final String UNINITIALISED_HEXSYM = "??";

	/**
	 * Constructs a newly allocated MemoryData object of an initial, empty
	 * data block located at the indicated address.
	 * 
	 * @param address
	 *            - address of the first byte
	 */
	public MemoryData(long address) {
		values = new ArrayList<Integer>();
		this.address = address;
	}

	/**
	 * The value list is copied element by element, so changes to the copy do not reach the
	 * original.
	 */
	public MemoryData(MemoryData data) {
		address = data.address;
		values = new ArrayList<Integer>();
		for (Integer item : data.values) {
			values.add(item);
		}
	}

	/**
	 * Set the address that this memory data object is based around
	 * 
	 * @param addr
	 *            The address of the first byte within this memory
	 *            data section
	 */
	public void setAddr(long addr) {
		address = addr;
	}

	/**
	 * Add a byte to the next position in the segment. An uninitialised byte
	 * is represented by UNINITIALISED_VALUE.
	 * 
	 * @param value
	 *            The byte value to add to this memory data seg
	 * 
	 */
	public void addValue(Integer value) {
		values.add(value);
	}

	/**
	 * Returns the address that this memory data object is based around
	 * 
	 * @return the absolute address that the first byte in this data segment
	 *         corresponds to
	 */
	public long getAddr() {
		return address;
	}

	/**
	 * Returns an iterator for the underlying bytes contained within this
	 * memory data class. The iterator works on a copy, so it cannot change
	 * the values contained within this object's internal state
	 * 
	 * @return An iterator for read-only access to underlying byte data
	 */
	public Iterator<Integer> iterator() {
		// The iterator runs over a fresh copy, so remove() on it never changes this object.
		return this.clone().values.iterator();
	}

	/**
	 * Returns a cloned copy of the list of values
	 * 
	 * @return the list of values contained within
	 */
	public List<Integer> getValues() {
		return this.clone().values;
	}

	/**
	 * Sets the underlying bytes within this memory data object
	 * 
	 * 
	 * @param vals
	 *            A list of bytes represented by the computer code in the
	 *            underlying object file
	 */
	public void setValues(List<Integer> vals) {
		// The list is stored without copying, so later changes the caller makes to vals show
		// through here.
		values = vals;
	}

	/**
	 * Returns the number of bytes that exist in this data block
	 * 
	 * @return the number of bytes in this data block
	 */
	public int numBytes() {
		return values.size();
	}

	/**
	 * Returns the address of the last byte that is contained within this data
	 * object
	 * 
	 * @return last byte
	 */
	public long getEnd() {
		// For an empty block this returns address - 1, so containsAddress is false for every
		// address.
		return address + numBytes() - 1;
	}

	/**
	 * Tests if the provided address is within the bounds of this memory data
	 * segment.
	 * 
	 * @param addr
	 *            the address that we want to test
	 * @return true if the address is contained within the starting and ending
	 *         bounds of this section false otherwise
	 */
	public boolean containsAddress(long addr) {
		boolean ret = false;

		if ((addr >= address) && (addr <= getEnd())) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the character representation of the indicated memory data
	 * 
	 * @return the object file text representation of this MemoryData object
	 */
	public String toString() {
		StringBuilder out = new StringBuilder();
		long addr = address;

		// output addr: value value value
		// output addr + 16: value value value
		out.append(Util.toHexString(addr, 8));
		out.append("  ");

		{
			int counter = 0;
			for (Iterator<Integer> it = values.iterator(); it.hasNext();) {
				Integer value = it.next();

				// -1 marks an uninitialised byte and prints as "??" instead of hex.
				if (value.intValue() == UNINITIALISED_VALUE) {
					out.append(UNINITIALISED_HEXSYM);
				} else {
					out.append(Util.toHexString(value.intValue(), 2));
				}
				out.append(" ");

				counter++;

				// A new line starts after every 16 bytes, but only if more bytes follow, so no
				// empty trailing line is printed; example: 20 bytes from 0x100 give two lines
				// starting at 0x100 and 0x110.
				if (((counter & 0xf) == 0) && it.hasNext()) {
					addr += 16;
					out.append("\n");
					out.append(Util.toHexString(addr, 8));
					out.append("  ");
				}
			}
		}

		out.append("\n");

		return out.toString();
	}

	/**
	 * Creates and returns a copy of this MemoryData object
	 * 
	 * @return A newly created copy of this object
	 */
	public MemoryData clone() {
		return new MemoryData(this);
	}

	/**
	 * Compares this MemoryData object to another MemoryData object
	 * 
	 * @param o
	 *            An object of type MemoryData to compare this to
	 * @return -1 if this object has the smaller address, 0 if both have equal
	 *         addresses, and +1 if that object has the smaller address
	 */
	public int compareTo(Object o) {
		if (!(o instanceof MemoryData)) {
			throw new java.lang.RuntimeException("Can't compare a non-MemoryData to a MemoryData!");
		}

		long addr = ((MemoryData) o).getAddr();

		// Only the start addresses are compared, so blocks that overlap or differ in length can
		// still compare equal.
		if (address == addr) {
			return 0;
		} else if (address < addr) {
			return -1;
		} else {
			return +1;
		}
	}
}
