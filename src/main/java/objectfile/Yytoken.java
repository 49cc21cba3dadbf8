package objectfile;

/**
 * A token of the object file text format, as returned by the lexer Yylex.
 */
public class Yytoken {
	public Symbol.TokenType type;
	public String text;
	public int line;   // counted from 1
	public int column; // counted from 1

	/**
	 * Line and column count from 1, so 0 never names a real position.
	 */
	public Yytoken(Symbol.TokenType type, String text, int line, int column) {
		this.type = type;
		this.text = text;
		this.line = line;
		this.column = column;
	}
}
