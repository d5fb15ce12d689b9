package com.selrelor.tools.channel;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel written into the installed APK: the value of the ID-value pair CHANNEL_ID
 * in the APK Signing Block (the block just before the ZIP central directory), as UTF-8 text.
 */
public class ChannelManager {

	/** ID of the channel pair in the APK Signing Block. */
	public static final int CHANNEL_ID = 0x6368616e;

	private static final String BLOCK_MAGIC = "APK Sig Block 42";

	/**
	 * Returns the channel of the installed APK, or defaultValue when it holds none or can't be read.
	 */
	public static String getInfo(Context context, String defaultValue) {
		try {
			return getChannel(new File(context.getApplicationInfo().sourceDir));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private static String getChannel(File apk) throws IOException, ChannelException {
		ByteBuffer pairs = findSigningBlock(apk).first;
		// Pairs lie between the leading size (8 bytes) and the trailing size and magic (24 bytes).
		pairs.position(8);
		pairs.limit(pairs.capacity() - 24);
		while (pairs.remaining() >= 12) {
			long length = pairs.getLong();
			if (length < 4 || length > pairs.remaining()) {
				break;
			}
			int id = pairs.getInt();
			byte[] value = new byte[(int) (length - 4)];
			pairs.get(value);
			if (id == CHANNEL_ID) {
				return new String(value, StandardCharsets.UTF_8);
			}
		}
		throw new ChannelException("no channel in the APK Signing Block");
	}

	/**
	 * Returns the APK Signing Block of apk (little-endian) and its offset in the file.
	 */
	private static ChannelPair<ByteBuffer, Long> findSigningBlock(File apk) throws IOException, ChannelException {
		try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
			// End of central directory: 22 bytes plus a comment of at most 65535 bytes, at the end.
			int tailSize = (int) Math.min(file.length(), 22 + 0xffff);
			ByteBuffer tail = read(file, file.length() - tailSize, tailSize);
			int eocd = -1;
			for (int i = tailSize - 22; i >= 0; i--) {
				if (tail.getInt(i) == 0x06054b50 && (tail.getShort(i + 20) & 0xffff) == tailSize - 22 - i) {
					eocd = i;
					break;
				}
			}
			if (eocd < 0) {
				throw new ChannelException("not a zip file");
			}
			long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;
			if (centralDirOffset < 32) {
				throw new ChannelException("no APK Signing Block");
			}
			ByteBuffer footer = read(file, centralDirOffset - 24, 24);
			if (!BLOCK_MAGIC.equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
				throw new ChannelException("no APK Signing Block");
			}
			long blockSize = footer.getLong(0) + 8;
			long blockOffset = centralDirOffset - blockSize;
			if (blockSize < 32 || blockOffset < 0 || blockSize > Integer.MAX_VALUE) {
				throw new ChannelException("bad APK Signing Block size");
			}
			ByteBuffer block = read(file, blockOffset, (int) blockSize);
			if (block.getLong(0) != blockSize - 8) {
				throw new ChannelException("APK Signing Block sizes differ");
			}
			return new ChannelPair<>(block, blockOffset);
		}
	}

	private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
		byte[] bytes = new byte[size];
		file.seek(offset);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
