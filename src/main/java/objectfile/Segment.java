package objectfile;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Base for segment blocks; holds byte runs as MemoryData kept sorted by the set's ordering, with
 * adjacent runs merged on insert.
 */
public abstract class Segment extends Block {
	public static final long EMPTYSEGMENT = -1;

	protected SortedSet<MemoryData> memory;

	public Segment(Location location) {
		super(location);
		this.memory = new TreeSet<MemoryData>();
	}

	public Segment(Segment segment) {
		super(segment.getLocation());
		// Each run is cloned, so shifting or writing the copy leaves the other segment as it was.
		this.memory = new TreeSet<MemoryData>();
		for (MemoryData md : segment.memory) {
			this.memory.add(md.clone());
		}
	}

	// Create our own TreeSet so we don't return references to our own memory
	public SortedSet<MemoryData> getMemory() {
		SortedSet<MemoryData> memoryCopy = new TreeSet<MemoryData>();
		for (MemoryData md : this.memory) {
			memoryCopy.add(md);
		}

		return memoryCopy;
	}

	// This should be the first address after the last byte (the segment size),
	// the last mem block should be sorted to the end by the comparator
	public long getEnd() {
		// An empty segment has no end address, so it reports EMPTYSEGMENT (-1) rather than zero.
		if (this.memory.isEmpty()) {
			return EMPTYSEGMENT;
		}

		MemoryData md = this.memory.last();
		// One past the last byte: a run at 0x100 holding 4 bytes ends at 0x104.
		return md.getAddr() + md.numBytes();
	}

	// Inserts a MemoryData into the correct position based on order.
	public void addMemory(MemoryData newMD) throws BadAddressException {
		long newStart = newMD.getAddr();
		long newEnd = newMD.getEnd();

		// Check for mem blocks before us
		SortedSet<MemoryData> before = this.memory.headSet(newMD);
		if (!before.isEmpty()) {
			// the last in headSet is the one before us
			MemoryData pastMD = before.last();

			long pastStart = pastMD.getAddr();
			long pastEnd = pastMD.getEnd();

			// getEnd here is treated as the last byte held, so a run ending at 0x103 joins one
			// starting at 0x104.
			if (pastEnd + 1 == newStart) {
				// This means the blocks are adjacent so we should merge
				MemoryData fullMD = new MemoryData(pastStart);
				// get rid of the one past block!
				this.memory.remove(pastMD);

				// Add back pastMD's values to the full mem block
				for (int b : pastMD) {
					fullMD.addValue(b);
				}

				// Add back our values to the full mem block
				for (int n : newMD) {
					fullMD.addValue(n);
				}

				// Know our new mem block is adjacent to other blocks, so
				// recurse ourself
				try {
					addMemory(fullMD);
				} catch (BadAddressException e) {
					// The merged run overlaps the following run: put the past block back.
					this.memory.add(pastMD);
					throw e;
				}
				// The merged run can now touch the following run too, so it goes through the same
				// checks again before being stored.
				return;
			} else if (newStart >= pastStart && newStart <= pastEnd) {
				// The new start falls inside an earlier run, so the insert is rejected and the set
				// is left unchanged.
				throw new BadAddressException(getLocation(), newStart,
						"Overlapping memory data near address: ");
			}
		}

		// Check for mem blocks after us
		SortedSet<MemoryData> after = this.memory.tailSet(newMD);
		if (!after.isEmpty()) {
			// the first in tailSet is the one after us
			MemoryData futureMD = after.first();

			long futureStart = futureMD.getAddr();
			long futureEnd = futureMD.getEnd();

			// Same adjacency test toward the following run; the bytes of the new run come first so
			// order follows the addresses.
			if ((newEnd + 1) == futureStart) {
				// This means the blocks are adjacent so we should merge
				MemoryData fullMD = new MemoryData(newStart);

				// get rid of the one future block!
				this.memory.remove(futureMD);

				// Insert our values before the future block's values
				for (int n : newMD)
					fullMD.addValue(n);

				// Add back futureMD's values to the full mem block
				for (int f : futureMD) {
					fullMD.addValue(f);
				}

				// Know our new mem block is adjacent to other blocks, so
				// recurse ourself
				addMemory(fullMD);
				return;
			} else if ((newEnd >= futureStart && newEnd <= futureEnd)
					|| (newStart <= futureStart && newEnd > futureEnd)) {
				throw new BadAddressException(getLocation(), futureStart,
						"Overlapping memory data near address: ");
			}
		}

		// Just add the memory block to the memory set
		this.memory.add(newMD);
	}

	public void merge(Segment other) throws BadAddressException {
		// Only segments of the same block type may be combined; the other segment's runs are added
		// one by one, so an overlap throws partway with earlier runs already merged.
		if (!this.type().equals(other.type())) {
			throw new RuntimeException("Can't merge mixed segment types!");
		}

		for (MemoryData md : other.getMemory()) {
			this.addMemory(md);
		}
	}

	private MemoryData findMemoryData(long addr) throws BadAddressException {
		// Since we need to check both before us and after us, we always have to
		// create a bogus MD

		// Check if we are actually contained in this MD and make things simpler
		MemoryData bogus = new MemoryData(addr);
		// The probe has no bytes, so a run starting exactly at addr sorts at or after it; any run
		// covering addr from below is found in the head set.
		SortedSet<MemoryData> after = this.memory.tailSet(bogus);
		if (!after.isEmpty()) {
			// the first is ourself
			MemoryData us = after.first();

			if (us.containsAddress(addr)) {
				return us;
			}
		}

		// If we made it this far then we are not contained in a set range (or
		// the set does not have that address range)
		SortedSet<MemoryData> before = this.memory.headSet(bogus);
		if (!before.isEmpty()) {
			// the last is ourself
			MemoryData us = before.last();

			if (us.containsAddress(addr)) {
				return us;
			}
		}

		// If we made it this far, then there's is no actual MD at the address.
		throw new BadAddressException(null, addr, "Memory not found at address ");
	}

	public boolean containsAddress(long addr) {
		try {
			// Only the exception is used; the found run is discarded.
			findMemoryData(addr);
			return true;
		} catch (BadAddressException e) {
			return false;
		}
	}

	public long readAt(long addr, Block.RelocType type) throws BadAddressException {
		// Check alignment
		if (!Util.isAligned(addr, type)) {
			throw new BadAddressException(null, addr, "Read not on a " + Util.sizeToString(type)
					+ " alignment at address ");
		}

		MemoryData md = findMemoryData(addr);
		List<Integer> vals = md.getValues();

		long value = 0;

		// offset into addr in mem
		int i = (int) (addr - md.getAddr());

		try {
			int b3 = 0, b2 = 0, b1 = 0, b0 = 0;

			// Cases fall through on purpose: a word fills b3 and b2 and then drops into the half
			// and byte steps, reading bytes big-endian.
			switch (type) {
				case UNSWORD:
				case SGNWORD:
				case RELWORD:
				case RELJUMP:
					b3 = vals.get(i) & 0xFF;
					b2 = vals.get(i + 1) & 0xFF;
					i += 2;
				case UNSHALF:
				case SGNHALF:
				case RELHALF:
					b1 = vals.get(i) & 0xFF;
					i += 1;
				case UNSBYTE:
				case SGNBYTE:
				case RELBYTE:
					b0 = vals.get(i) & 0xFF;
					break;
				default:
					throw new RuntimeException("Unknown relocation type!");
			}

			// Bytes are joined with the high byte first; for example 12 34 56 78 reads as
			// 0x12345678.
			value = ((long) b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new BadAddressException(null, addr, "Memory not defined at address ");
		}

		return value;
	}

	public void writeAt(long addr, long value, Block.RelocType type) throws BadAddressException {
		// Check alignment
		if (!Util.isAligned(addr, type)) {
			throw new BadAddressException(null, addr, "Read not on a " + Util.sizeToString(type)
					+ " alignment at address ");
		}

		// Check size
		if (!Util.unsFitsInBits(value, Util.relocTypeToNumBits(type))) {
			throw new BadAddressException(null, value, "Value too large for a " + Util.sizeToString(type) + ": ");
		}

		// Expand the segment to the size of the blob
		for (int i = 0; i < Util.relocTypeToNumBytes(type); i++) {
			try {
				findMemoryData(addr + i);
			} catch (BadAddressException e) {
				MemoryData expand = new MemoryData(addr + i);
				expand.addValue(0);
				addMemory(expand);
			}

		}

		MemoryData md = findMemoryData(addr);
		List<Integer> vals = md.getValues();

		// offset into addr in mem
		int i = (int) (addr - md.getAddr());

		try {
			int b3 = 0, b2 = 0, b1 = 0, b0 = 0;

			// Word and half cases fall through like readAt, writing the high byte first.
			switch (type) {
				case UNSWORD:
				case SGNWORD:
				case RELWORD:
					b3 = (int) (value >> 24) & 0xFF;
					b2 = (int) (value >> 16) & 0xFF;
					vals.set(i, new Integer(b3));
					vals.set(i + 1, new Integer(b2));
					i += 2;
				case UNSHALF:
				case SGNHALF:
				case RELHALF:
					int b1_in = (int) (value >> 8) & 0xFF;
					vals.set(i, new Integer(b1_in));
					i += 1;
				case UNSBYTE:
				case SGNBYTE:
				case RELBYTE:
					int b0_in = (int) value & 0xFF;
					vals.set(i, new Integer(b0_in));
					break;
				case RELJUMP:
					// keep the top 6 bits of the instruction, replace the 26-bit target
					b3 = ((vals.get(i) & 0xFC) | (int) ((value >> 24) & 0x3));
					b2 = (int) (value >> 16) & 0xFF;
					b1 = (int) (value >> 8) & 0xFF;
					b0 = (int) value & 0xFF;
					vals.set(i, new Integer(b3));
					vals.set(i + 1, new Integer(b2));
					vals.set(i + 2, new Integer(b1));
					vals.set(i + 3, new Integer(b0));
					break;
				default:
					throw new RuntimeException("Unknown relocation type!");
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new RuntimeException("Memory not defined at address " + addr);
		}

		// The edited list is written back in case getValues returned a copy.
		md.setValues(vals);
	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (MemoryData md : this.memory) {
			buf.append(md.toString());
		}

		return buf.toString();
	}

}
