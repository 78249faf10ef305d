package passport.access;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Compact encoding of trace log values: integers as zig-zag varints (7 bits a byte, high bit set
 * on all but the last), text as its UTF-8 length followed by the bytes.
 */
public final class ValueCodec {
	private ValueCodec() {
	}

	private static long zigZag(long value) {
		// Maps signed to unsigned so small negatives stay short: 0→0, -1→1, 1→2, -2→3.
		return (value << 1) ^ (value >> 63);
	}

	public static int sizeOf(long value) {
		long v = zigZag(value);
		int size = 1;
		// Counts 7-bit groups. For example, 300 zig-zags to 600, which needs two bytes.
		while ((v >>>= 7) != 0) {
			size++;
		}
		return size;
	}

	public static int sizeOf(int value) {
		return sizeOf((long) value);
	}

	public static void write(OutputStream out, int value) throws IOException {
		write(out, (long) value);
	}

	public static int sizeOf(String text) {
		// The length is in UTF-8 bytes, not chars: "é" is one char but two bytes.
		int length = text.getBytes(StandardCharsets.UTF_8).length;
		return sizeOf(length) + length;
	}

	public static void write(OutputStream out, long value) throws IOException {
		long v = zigZag(value);
		// Low 7 bits go first, with the continuation bit set. For example, 600 is written as 0xD8
		// 0x04.
		while ((v & ~0x7FL) != 0) {
			out.write((int) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		out.write((int) v);
	}

	public static void write(OutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		write(out, bytes.length);
		out.write(bytes);
	}
}
