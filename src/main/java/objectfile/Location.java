package objectfile;

/**
 * A Location names the place in an object file where a block or an error was found: the file, the
 * line and, where known, the column.
 */
public class Location {
	private String filename;
	private int line;
	private int column; // 0 when no column was given

	/**
	 * Constructs a newly allocated Location naming a whole line
	 */
	public Location(String filename, int line) {
		// Column 0 marks a whole line; toString then prints no column.
		this(filename, line, 0);
	}

	/**
	 * Constructs a newly allocated Location naming one column of a line
	 */
	public Location(String filename, int line, int column) {
		this.filename = filename;
		this.line = line;
		this.column = column;
	}

	/**
	 * Returns the name of the file this location is in
	 * 
	 * @return the file name
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Returns the location as "filename:line", or "filename:line:column" where a column was given.
	 * 
	 * @return the textual form of this location
	 */
	public String toString() {
		String out = filename + ":" + line;
		// A column of 0 means none was given and is left out, so Location("a.dlo", 6) prints
		// "a.dlo:6".
		if( column > 0 ) {
			out += ":" + column;
		}
		return out;
	}
}
