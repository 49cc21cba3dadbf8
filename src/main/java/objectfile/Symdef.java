/*
 * Binds a symbol name to an address for a .symdef block and prints it as '.symdef #name address',
 * with no trailing newline, unlike the .start line.
 */
package objectfile;

public class Symdef extends Block {
    private String name;
    private Address addr;

    public Symdef(Location location, String name, Address addr) {
        super(location);
        this.name = name;
        this.addr = addr;
    }

    public String getName() {
        return this.name;
    }

    public Address getAddr() {
        return addr.clone();
    }

    @Override
    public Block.Type type() {
        return Block.Type.SYMDEF;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(".symdef ");
        // The '#' goes straight before the name, so the name main prints as #main.
        buf.append("#");
        buf.append(this.name);
        buf.append(" ");
        buf.append(this.addr.toString());
        return buf.toString();
    }
}
