package objectfile;

import java.util.EnumMap;
import java.util.Map;

public class Util {
	// all sizes are in bits
	public static final int JUMP_SIZE = 26;
	public static final int WORD_SIZE = 32;
	/**
	 * The signed sizes carry one extra bit so a value of either sign that fits the field passes
	 * the check.
	 */
	public static final int SGN_WORD_SIZE = 33;
	public static final int HALF_SIZE = 16;
	public static final int SGN_HALF_SIZE = 17;
	public static final int BYTE_SIZE = 8;
	public static final int SGN_BYTE_SIZE = 9;

	public static String toHexString(long value, int digits) {
		boolean negative = false;
		if (value < 0L) {
			negative = true;
			// Magnitude is printed with a leading "-"; Long.MIN_VALUE stays negative here and
			// yields no digits.
			value = -value;
		}
		if (digits > 20) {
			digits = 20;
		}
		byte[] tmp = new byte[20];
		int i;
		// Emits at least digits places, padding with leading zeros; the buffer holds 20 digits at
		// most.
		for (i = 0; (value > 0L) || (i < digits); ++i) {
			long newVal = value >> 4L;
			byte dig = (byte) (value - (newVal << 4L));
			value = newVal;
			if (dig < 10) {
				tmp[i] = (byte) (dig + '0');
			} else {
				tmp[i] = (byte) (dig - 10 + 'A');
			}
		}
		if (digits < i) {
			digits = i;
		}
		byte[] result = new byte[digits];
		for (int j = 0; j < digits; ++j) {
			result[(digits - j - 1)] = tmp[j];
		}
		if (negative) {
			return "-" + new String(result);
		}
		return new String(result);
	}

	/**
	 * Determines whether or not a signed value fits into a fixed number of bits.
	 * 
	 * @param value
	 *            The value to check.
	 * @param numBits
	 *            The size of the box we're trying to fit it in.
	 * @return True if it'll fit, false if not.
	 */
	public static boolean sgnFitsInBits(long value, int numBits) {
		int shift = 64 - numBits;
		// Shifting left then arithmetically back keeps the value only if its top bits repeat the
		// sign; 0x80 with 8 bits becomes -128 and fails.
		return ((value << shift >> shift) == value);
	}

	/**
	 * Determines whether or not an unsigned value fits into a fixed number of bits.
	 * 
	 * @param value
	 *            The value to check.
	 * @param numBits
	 *            The size of the box we're trying to fit it in.
	 * @return True if it'll fit, false if not.
	 */
	public static boolean unsFitsInBits(long value, int numBits) {
		// numBits must stay below 64 or the shift wraps around.
		return (value >= 0L) && (value < (1L << numBits));
	}

	/**
	 * Determines if an address is properly aligned for a specific type of operand.
	 * 
	 * @param address
	 *            Address to check.
	 * @param type
	 *            RelocType of the block under consideration.
	 * @return True if the address is properly aligned, false if not.
	 */
	public static boolean isAligned(Address address, Block.RelocType type) {
		return isAligned(address.getOfs(), type);
	}

	public static boolean isAligned(long address, Block.RelocType type) {
		switch (type) {
			case UNSWORD:
			case SGNWORD:
			case RELWORD:
			case RELJUMP:
				// Words need 4-byte alignment, halves 2, bytes any address.
				return ((address & 3) == 0);
			case UNSHALF:
			case SGNHALF:
			case RELHALF:
				return ((address & 1) == 0);
			case UNSBYTE:
			case SGNBYTE:
			case RELBYTE:
				return true;
			default:
				throw new RuntimeException("Unknown relocation type!");
		}
	}

	private static Map<Block.RelocType, String> relocTypeStrings;

	private static void setup() {
		relocTypeStrings = new EnumMap<Block.RelocType, String>(Block.RelocType.class);
		relocTypeStrings.put(Block.RelocType.SGNWORD, "SgnWord");
		relocTypeStrings.put(Block.RelocType.SGNHALF, "SgnHalf");
		relocTypeStrings.put(Block.RelocType.SGNBYTE, "SgnByte");
		relocTypeStrings.put(Block.RelocType.UNSWORD, "UnsWord");
		relocTypeStrings.put(Block.RelocType.UNSHALF, "UnsHalf");
		relocTypeStrings.put(Block.RelocType.UNSBYTE, "UnsByte");
		relocTypeStrings.put(Block.RelocType.RELWORD, "RelWord");
		relocTypeStrings.put(Block.RelocType.RELHALF, "RelHalf");
		relocTypeStrings.put(Block.RelocType.RELBYTE, "RelByte");
		relocTypeStrings.put(Block.RelocType.RELJUMP, "RelJump");
		relocTypeStrings.put(Block.RelocType.UNDEF, "??UNDEF");
	}

	public static String relocTypeToString(Block.RelocType type) {
		if (relocTypeStrings == null) {
			setup();
		}
		return relocTypeStrings.get(type);
	}

	public static Block.RelocType stringToRelocType(String str) {
		if (relocTypeStrings == null) {
			setup();
		}
		Block.RelocType retVal = Block.RelocType.UNDEF;
		for (Map.Entry<Block.RelocType, String> e : relocTypeStrings.entrySet()) {
			// Case-insensitive match of the table names; unknown text gives UNDEF rather than
			// null.
			if (e.getValue().equalsIgnoreCase(str)) {
				retVal = e.getKey();
				break;
			}
		}
		return retVal;
	}

	public static String sizeToString(Block.RelocType type) {
		switch (type) {
			case UNSWORD:
			case SGNWORD:
			case RELWORD:
			case RELJUMP:
				return "word";
			case UNSHALF:
			case SGNHALF:
			case RELHALF:
				return "half";
			case UNSBYTE:
			case SGNBYTE:
			case RELBYTE:
				return "byte";
		}
		throw new RuntimeException("Unknown relocation type!");
	}

	public static int relocTypeToNumBits(Block.RelocType type) {
		switch (type) {
			case UNSWORD:
			case SGNWORD:
			case RELWORD:
				return WORD_SIZE;
			case RELJUMP:
				// Jumps hold only a 26-bit target though they still take four bytes.
				return JUMP_SIZE;
			case UNSHALF:
			case SGNHALF:
			case RELHALF:
				return HALF_SIZE;
			case UNSBYTE:
			case SGNBYTE:
			case RELBYTE:
				return BYTE_SIZE;
		}
		throw new RuntimeException("Unknown relocation type!");
	}

	public static int relocTypeToNumBytes(Block.RelocType type) {
		switch (type) {
			case UNSWORD:
			case SGNWORD:
			case RELWORD:
			case RELJUMP:
				return (int) (Math.ceil((double) WORD_SIZE / BYTE_SIZE));
			case UNSHALF:
			case SGNHALF:
			case RELHALF:
				return (int) (Math.ceil((double) HALF_SIZE / BYTE_SIZE));
			case UNSBYTE:
			case SGNBYTE:
			case RELBYTE:
				return (int) (Math.ceil((double) BYTE_SIZE / BYTE_SIZE));
		}
		throw new RuntimeException("Unknown relocation type!");
	}

	public static String blockTypeToString(Block.Type type) {
		Symbol.TokenType retType;

		switch (type) {
			case ABSSEG:
				retType = Symbol.TokenType.ABS;
				break;
			case RELSEG:
				retType = Symbol.TokenType.SEG;
				break;
			case FIXUP:
				retType = Symbol.TokenType.FIXUP;
				break;
			case SYMDEF:
				retType = Symbol.TokenType.SYMDEF;
				break;
			case LINKUP:
				retType = Symbol.TokenType.LINKUP;
				break;
			case START:
				retType = Symbol.TokenType.START;
				break;
			default:
				throw new RuntimeException("Unknown block type!");
		}

		return Symbol.tokenTypeToString(retType);
	}

	public static String printFixed(String str, int chars) {
		StringBuilder sb = new StringBuilder();
		sb.append(str);

		for (int i = 0; i < chars - str.length(); i++) {
			sb.append(" ");
		}
		// Pads with spaces to the given width and cuts longer text to that width.
		return sb.substring(0, chars);
	}

	public static String printFixedRightJustified(String str, int chars) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < chars - str.length(); i++) {
			sb.append(" ");
		}

		sb.append(str);
		// Text longer than the width keeps its leading characters, not its right end.
		return sb.substring(0, chars);
	}
}
