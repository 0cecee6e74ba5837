/*
 * Tests ByteArray, a growable byte buffer, and the ByteSequence views over it. The tests append,
 * insert and delete bytes both in place and with a new backing array, and take offset views that
 * share the caller's array. They also check big-endian DataOutput writes by reading them back with
 * DataInputStream, and check that serialization keeps only the used bytes.
 */
package jaltara.lang;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

public class ByteArrayTest {

	/**
	 * Decodes with the platform default charset, and the tests keep to ASCII text.
	 */
	private static String text(ByteSequence s) {
		return new String(s.toByteArray());
	}

	@Test
	public void growsAndGivesViews() {
		ByteArray a = new ByteArray();
		a.add("ace");
		// Inserting "b" at index 1 turns "ace" into "abce" before '!' is appended.
		a.insert(1, "b".getBytes());
		a.add((byte) '!');
		assertEquals("abce!", text(a));
		// The end index is exclusive, so the view holds indices 1 and 2 ("bc"), and view.get(1) is
		// the parent's index 2.
		ByteSequence view = a.subSequence(1, 3);
		assertEquals("bc", text(view));
		assertEquals('c', view.get(1));
	}

	@Test
	public void insertAndDeleteKeepOrderWithAndWithoutGrowth() {
		ByteArray a = new ByteArray(16, ByteArray.LINEAR);
		a.add("adef");
		// in place: the tail shifts right
		a.insert(1, "xbcx".getBytes(), 1, 3);
		assertEquals("abcdef", text(a));
		// Inserting at index 6, the current length, appends.
		a.insert(6, "!");
		// Removes "bc" at indices 1 and 2.
		a.delete(1, 2);
		assertEquals("adef!", text(a));
		// The backing array is still the original 16 bytes, so nothing was reallocated.
		assertEquals(16, a.getData().length);

		// growth: prefix, inserted bytes and tail are copied into a new array
		ByteArray b = new ByteArray("ad".getBytes());
		// "ad" fills its array exactly, so this insert must grow it.
		b.insert(1, "bc");
		assertEquals("abcd", text(b));
		b.setLength(2);
		assertEquals("ab", text(b));
		// Bounds checks use the length, not the capacity, so index 2 fails after shortening to 2.
		assertThrows(IndexOutOfBoundsException.class, () -> b.get(2));
	}

	@Test
	public void viewsAreRelativeAndBounded() {
		byte[] data = "0123456789".getBytes();
		// The inner view is relative to the outer view's start at 2, so it covers array indices 3
		// to 5 ("345") and reports start index 3.
		ByteSequence v = new ByteArrayByteSequence(data, 2, 6).subSequence(1, 4);
		assertEquals("345", text(v));
		assertEquals(3, v.getStartIndex());
		// Index 3 is past the view's three bytes, even though the array has more.
		assertThrows(IndexOutOfBoundsException.class, () -> v.get(3));
		assertThrows(IndexOutOfBoundsException.class, () -> v.get(-1));
		// nothing is copied
		data[3] = 'x';
		// The change to data[3] shows through v.get(0).
		assertEquals('x', v.get(0));
	}

	@Test
	public void dataOutputIsBigEndianAndReadsBack() throws Exception {
		ByteArray a = new ByteArray();
		// The high byte comes first, so byte 0 is 0x12.
		a.writeShort(0x1234);
		a.writeInt(-2);
		a.writeLong(0x0102030405060708L);
		a.writeBoolean(true);
		a.writeChars("hi");
		a.writeUTF("\u00e9t\u00e9");
		a.writeDouble(1.5);
		// Writes 2 bytes from offset 1, that is 8 and 7 but not 9.
		a.write(new byte[] { 9, 8, 7 }, 1, 2);
		assertEquals(0x12, a.get(0));

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(a.toByteArray()));
		assertEquals(0x1234, in.readShort());
		assertEquals(-2, in.readInt());
		assertEquals(0x0102030405060708L, in.readLong());
		assertEquals(true, in.readBoolean());
		assertEquals('h', in.readChar());
		assertEquals('i', in.readChar());
		assertEquals("\u00e9t\u00e9", in.readUTF());
		assertEquals(1.5, in.readDouble());
		assertEquals(8, in.readByte());
		assertEquals(7, in.readByte());
		// -1 shows that nothing was written past the last value.
		assertEquals(-1, in.read());
	}

	@Test
	public void serializesOnlyItsContent() throws Exception {
		// The capacity is 64, but only 4 bytes are used.
		ByteArray a = new ByteArray(64);
		a.add("data");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(a);
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		ByteArray b = (ByteArray) ois.readObject();
		assertEquals("data", text(b));
		// The restored array has exactly the 4 content bytes, so the unused capacity was not
		// written.
		assertEquals(4, b.getData().length);
	}
}
