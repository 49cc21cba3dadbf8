/*
 * Records the address given by a .start block and writes it back as text: '.start ', the address's
 * own string, then a newline.
 */
package objectfile;

public class Start extends Block {
	private Address addr;

	public Start(Location location, Address addr) {
		super(location);
		this.addr = addr;
	}

	public Address getAddr() {
		return addr.clone();
	}

	@Override
	public Block.Type type() {
		return Block.Type.START;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(".start ");
		buf.append(addr.toString());
		buf.append("\n");
		return buf.toString();
	}

}
