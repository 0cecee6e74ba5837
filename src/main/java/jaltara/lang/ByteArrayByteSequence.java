/*
 * Presents a fixed window of a shared byte array as a ByteSequence, with indices relative to
 * start; nothing is copied except in toByteArray.
 */
package jaltara.lang;

import java.io.Serializable;

public class ByteArrayByteSequence implements ByteSequence, Serializable {
	private static final long serialVersionUID = -5847417622324843333L;

	protected byte[] data;
	protected int start;
	/**
	 * Exclusive end index into data, so length() is end - start.
	 */
	protected int end;
	
	public ByteArrayByteSequence(byte[] data, int start, int len) {
		this.data = data;
		this.start = start;
		this.end = start + len;
	}
	
	public ByteArrayByteSequence(byte[] data) {
		this.data = data;
		this.start = 0;
		this.end = data.length;
	}
	
	public byte get(int index) throws IndexOutOfBoundsException {
		int i = start + index;
		// Negative indices also fail here, since they put i below start.
		if (i < start || i >= end) {
			throw new IndexOutOfBoundsException();
		}
		
		return data[i];
	}

	public int length() {
		return end - start;
	}

	public ByteSequence subSequence(int startIndex, int endIndex) {
		// Offsets are relative to this window and endIndex is exclusive; the new view shares the
		// same data array.
		return new ByteArrayByteSequence(data, start + startIndex, endIndex - startIndex);
	}

	public byte[] getData() {
		return data;
	}

	public int getStartIndex() {
		return start;
	}

	public byte[] toByteArray() {
		int len = end - start;
		byte[] ba = new byte[len];
		System.arraycopy(data, start, ba, 0, len);
		return ba;
	}
}
