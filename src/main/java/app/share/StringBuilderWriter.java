package app.share;

import java.io.Serializable;
import java.io.Writer;

/**
 * Writer that collects text in memory. It never takes the lock inherited from Writer, and
 * StringBuilder is unsynchronized, so one instance should stay on one thread.
 */
public class StringBuilderWriter extends Writer implements Serializable {

	private final StringBuilder builder;

	/**
	 * Construct a new {@link StringBuilder} instance with default capacity.
	 */
	public StringBuilderWriter() {
		this.builder = new StringBuilder();
	}

	/**
	 * Construct a new {@link StringBuilder} instance with the specified capacity.
	 * 
	 * @param capacity
	 *            The initial capacity of the underlying {@link StringBuilder}
	 */
	public StringBuilderWriter(int capacity) {
		this.builder = new StringBuilder(capacity);
	}

	/**
	 * Append a single character to this Writer.
	 * 
	 * @param value
	 *            The character to append
	 * @return This writer instance
	 */
	@Override
	public Writer append(char value) {
		builder.append(value);
		return this;
	}

	/**
	 * Append a character sequence to this Writer.
	 * 
	 * @param value
	 *            The character sequence to append
	 * @return This writer instance
	 */
	@Override
	public Writer append(CharSequence value) {
		builder.append(value);
		return this;
	}

	/**
	 * Append a portion of a character sequence to the {@link StringBuilder}.
	 * 
	 * @param value
	 *            The character sequence to append
	 * @param start
	 *            The index of the first character
	 * @param end
	 *            The index of the last character + 1
	 * @return This writer instance
	 */
	@Override
	public Writer append(CharSequence value, int start, int end) {
		// end is exclusive: append("abcdef", 1, 3) adds "bc".
		builder.append(value, start, end);
		return this;
	}

	/**
	 * Closing this writer has no effect.
	 */
	@Override
	public void close() {
	}

	/**
	 * Flushing this writer has no effect.
	 */
	@Override
	public void flush() {
	}

	/**
	 * Write a String to the {@link StringBuilder}.
	 * 
	 * @param value
	 *            The value to write
	 */
	@Override
	public void write(String value) {
		// Null is skipped here. append(CharSequence) instead passes null to StringBuilder, which
		// adds the text "null".
		if (value != null) {
			builder.append(value);
		}
	}

	/**
	 * Write a portion of a character array to the {@link StringBuilder}.
	 * 
	 * @param value
	 *            The value to write
	 * @param offset
	 *            The index of the first character
	 * @param length
	 *            The number of characters to write
	 */
	@Override
	public void write(char[] value, int offset, int length) {
		// A null array is ignored. An offset or length outside the array still throws
		// IndexOutOfBoundsException from StringBuilder.
		if (value != null) {
			builder.append(value, offset, length);
		}
	}

	/**
	 * Return the text written so far.
	 * 
	 * @return The contents of the underlying builder
	 */
	@Override
	public String toString() {
		// Returns a new String, so later writes do not change it. The writer stays usable after
		// this call and after close.
		return builder.toString();
	}

}
