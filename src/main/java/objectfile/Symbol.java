/*
 * Turns token types into readable strings for messages. The first call to tokenTypeToString builds
 * an EnumMap through setup, and later calls only look the type up in it. Directive tokens map to
 * their spelling in the source, such as '.seg', while the others get a description or their own
 * name.
 */
package objectfile;

import java.util.EnumMap;
import java.util.Map;

public class Symbol {
    public enum TokenType {
        EOF,// do not move or re-order these elements
        ERROR, SEG, ABS, FIXUP, SYMDEF, LINKUP, START, HEXNUM, SEGNAME, SYMNAME, PLUS, MINUS, EOL, SGNWORD, SGNHALF, SGNBYTE, UNSWORD, UNSHALF, UNSBYTE, RELWORD, RELHALF, RELBYTE, RELJUMP
    }

    /**
     * Null until the first lookup, which fills it.
     */
    private static Map<TokenType, String> tokens;

    private static void setup() {
        // Every TokenType constant gets an entry, so a lookup returns a non-null string for any
        // type.
        tokens = new EnumMap<TokenType, String>(TokenType.class);
        tokens.put(TokenType.EOF, "end-of-file");
        tokens.put(TokenType.ERROR, "ERROR");
        tokens.put(TokenType.SEG, ".seg");
        tokens.put(TokenType.ABS, ".abs");
        tokens.put(TokenType.FIXUP, ".fixup");
        tokens.put(TokenType.SYMDEF, ".symdef");
        tokens.put(TokenType.LINKUP, ".linkup");
        tokens.put(TokenType.START, ".start");
        tokens.put(TokenType.HEXNUM, "hexadecimal number");
        tokens.put(TokenType.SEGNAME, "segment name");
        tokens.put(TokenType.SYMNAME, "symbol name");
        // PLUS yields '+' with the quotes included.
        tokens.put(TokenType.PLUS, "'+'");
        tokens.put(TokenType.MINUS, "'-'");
        tokens.put(TokenType.EOL, "end-of-line");
        tokens.put(TokenType.SGNWORD, "SGNWORD");
        tokens.put(TokenType.SGNHALF, "SGNHALF");
        tokens.put(TokenType.SGNBYTE, "SGNBYTE");
        tokens.put(TokenType.UNSWORD, "UNSWORD");
        tokens.put(TokenType.UNSHALF, "UNSHALF");
        tokens.put(TokenType.UNSBYTE, "UNSBYTE");
        tokens.put(TokenType.RELWORD, "RELWORD");
        tokens.put(TokenType.RELHALF, "RELHALF");
        tokens.put(TokenType.RELBYTE, "RELBYTE");
        tokens.put(TokenType.RELJUMP, "RELJUMP");
    }

    public static String tokenTypeToString(TokenType type) {
        if (tokens == null) {
            setup();
        }
        return tokens.get(type);
    }
}
