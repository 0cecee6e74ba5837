/*
 * Declares indexed read access to a run of bytes that getData and getStartIndex can expose in
 * place.
 */
package jaltara.lang;

public interface ByteSequence {
	byte get(int index) throws IndexOutOfBoundsException;
	int length();
	ByteSequence subSequence(int startIndex, int endIndex);
	byte[] getData();
	int getStartIndex();
	byte[] toByteArray();
}
