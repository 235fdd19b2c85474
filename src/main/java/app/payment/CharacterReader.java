/*
 * Scans an in-memory char array with one forward cursor, pos, which the consume and match methods
 * read and advance. Consume methods return the text between the old and new cursor, and results of
 * up to 12 chars go through a 512-slot string cache so repeated tokens can share one String.
 * matchConsume variants advance only on a full match, while indexOf and containsIgnoreCase look
 * ahead without moving pos.
 */
package app.payment;

import java.util.Arrays;
import java.util.Locale;

import org.jsoup.helper.Validate;

public final class CharacterReader {
	/**
	 * Index of the next unread char; consume() can push it past length, so the other methods guard
	 * with < or >= length rather than equality.
	 */
	public int pos = 0;
	int mark = 0;
	private final String[] stringCache = new  String[512];
	final char[] buffer;
	public final int length;

	public CharacterReader(String input) {
		Validate.notNull(input);
		this.buffer = input.toCharArray();
		this.length = this.buffer.length;
	}

	public final char consume() {
		char val;
		if (this.pos >= this.length) {
			val = 65535;
		} else {
			val = this.buffer[this.pos];
		}

		++this.pos;
		return val;
	}

	/**
	 * Returns the distance from pos to the first full occurrence of seq, or -1, without moving
	 * pos; seq must be non-empty since charAt(0) is read unconditionally. Example: buffer "xxabc",
	 * pos 0, seq "bc": offset skips to 3, buffer[4] matches 'c', e reaches limit 5, and 3 is
	 * returned.
	 */
	final int indexOf(CharSequence seq) {
		char startChar = seq.charAt(0);

		for (int offset = this.pos; offset < this.length; ++offset) {
			// skip ahead to the next occurrence of the first character
			if (startChar != this.buffer[offset]) {
				do {
					++offset;
				} while (offset < this.length && startChar != this.buffer[offset]);
			}

			int e = offset + 1;
			int limit = e + seq.length() - 1;
			if (offset < this.length && limit <= this.length) {
				int i = 1;

				while (e < limit && seq.charAt(i) == this.buffer[e]) {
					++i;
					++e;
				}

				if (e == limit) {
					return offset - this.pos;
				}
			}
		}

		return -1;
	}

	/**
	 * Stops before c, leaving it as the next char to read; if c is absent, the rest of the input
	 * is consumed and returned.
	 */
	public final String consumeTo(char c) {
		int offset = this.nextIndexOf(c);
		String consumed;
		if (offset != -1) {
			consumed = this.cachedString(this.pos, offset);
			this.pos += offset;
		} else {
			consumed = this.cachedString(this.pos, this.length - this.pos);
			this.pos = this.length;
		}
		return consumed;
	}

	final String consumeToAny(char... seq) {
		int start = this.pos;
		int remaining = this.length;
		char[] val = this.buffer;

		scan:
		while (this.pos < remaining) {
			for (char seek : seq) {
				if (val[this.pos] == seek) {
					break scan;
				}
			}

			++this.pos;
		}
		return this.pos > start ? this.cachedString(start, this.pos - start) : "";
	}

	/**
	 * Arrays.binarySearch needs chars sorted ascending, or a stop char can be missed.
	 */
	final String consumeToAnySorted(char... chars) {
		int start = this.pos;
		int remaining = this.length;

		char[] val;
		for (val = this.buffer; this.pos < remaining && Arrays.binarySearch(chars, val[this.pos]) < 0; ++this.pos) {
			;
		}

		return this.pos > start ? this.cachedString(start, this.pos - start) : "";
	}

	final String consumeLetterSequence() {
		int start = this.pos;
		char c;
		// 65-90 and 97-122 are ASCII A-Z and a-z, so any non-ASCII letter ends the run; an
		// immediate stop returns an empty string through cachedString.
		for (; this.pos < this.length && ((c = this.buffer[this.pos]) >= 65 && c <= 90 || c >= 97 && c <= 122); ++this.pos) {
			;
		}

		return this.cachedString(start, this.pos - start);
	}

	public final boolean matches(char match) {
		return this.pos < this.length && this.buffer[this.pos] == match;
	}

	final boolean matchesAny(char... seq) {
		if (this.pos >= this.length) {
			return false;
		} else {
			char c = this.buffer[this.pos];

			for (char seek : seq) {
				if (seek == c) {
					return true;
				}
			}

			return false;
		}
	}

	final boolean matchesLetter() {
		if (this.pos >= this.length) {
			return false;
		} else {
			char c = this.buffer[this.pos];
			return c >= 65 && c <= 90 || c >= 97 && c <= 122;
		}
	}

	final boolean matchConsume(String seq) {
		boolean found;
		int len;

		if ((len = seq.length()) <= this.length - this.pos) {
			found = true;
			for (int i = 0; i < len; ++i) {
				if (seq.charAt(i) != this.buffer[this.pos + i]) {
					found = false;
					break;
				}
			}
		} else {
			found = false;
		}

		if (!found) {
			return false;
		} else {
			this.pos += seq.length();
			return true;
		}
	}

	final boolean matchConsumeIgnoreCase(String seq) {
		boolean found;
		int len;

		if ((len = seq.length()) <= this.length - this.pos) {
			found = true;
			for (int i = 0; i < len; ++i) {
				if (Character.toUpperCase(seq.charAt(i)) != Character.toUpperCase(this.buffer[this.pos + i])) {
					found = false;
					break;
				}
			}
		} else {
			found = false;
		}

		if (!found) {
			return false;
		} else {
			this.pos += seq.length();
			return true;
		}
	}

	/**
	 * Searches only for the all-lowercase and all-uppercase forms of seq, so the mixed-case text
	 * "Abc" is not found for "abc".
	 */
	final boolean containsIgnoreCase(String seq) {
		String loScan = seq.toLowerCase(Locale.ENGLISH);
		String hiScan = seq.toUpperCase(Locale.ENGLISH);
		return this.indexOf(loScan) >= 0 || this.indexOf(hiScan) >= 0;
	}

	public final String toString() {
		return new String(this.buffer, this.pos, this.length - this.pos);
	}

	private int nextIndexOf(char c) {
		for (int i = this.pos; i < this.length; ++i) {
			if (c == this.buffer[i]) {
				return i - this.pos;
			}
		}

		return -1;
	}

	// Short strings are interned in a small hash-indexed cache to avoid repeated allocations
	final String cachedString(int start, int count) {
		char[] val = this.buffer;
		String[] cache = this.stringCache;
		// Longer strings bypass the cache. The hash is the 31-based polynomial used by
		// String.hashCode: "ab" gives 31*97+98 = 3105, and 3105 & 511 = 33 picks slot 33; the mask
		// also maps negative hashes into 0..511.
		if (count > 12) {
			return new String(val, start, count);
		} else {
			int hash = 0;
			int offset = start;

			int i;
			for (i = 0; i < count; ++i) {
				hash = 31 * hash + val[offset++];
			}

			int index = hash & 511;
			String cached = cache[index];
			String result;
			if (cached == null) {
				result = new String(val, start, count);
				cache[index] = result;
			} else {
				// A slot holding different text keeps it; the new text gets a fresh, uncached
				// String.
				if (this.rangeEquals(start, count, cached)) {
					return cached;
				}
				result = new String(val, start, count);
			}
			return result;
		}
	}

	private boolean rangeEquals(int start, int count, String cached) {
		if (count == cached.length()) {

			int i = start;
			char[] val = this.buffer;

			int j = 0;
			while (count-- != 0) {
				if (val[i++] != cached.charAt(j++)) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}
}
