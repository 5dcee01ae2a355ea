import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Archive reader: tag "AJPK", version byte 16, a short entry count, then headers, then the entry
 * data back to back. The offsets are running sums of the sizes.
 */
public final class ResourceStream extends InputStream {
	private DataInputStream stream;
	private ResourceEntry[] entries;
	private int entryIndex = -1;
	private int bytesRead = 0;
	private int entryLength = 0;
	private int entryCount;
	
	public ResourceStream(InputStream in) throws IOException {
		stream = new DataInputStream(in);
		readHeader();
	}

	public final int seekEntry(String name) throws IOException {
		ResourceEntry entry = findEntry(name);
		
		if (entry == null) {
			return -1;
		}
		
		bytesRead = 0;
		entryLength = entry.size;
		// The skip is relative to the current stream position, so seeking only works from the
		// start of the data, before anything has been read. skip may skip fewer bytes than asked,
		// so it goes on until the offset is reached; when it skips none, one byte is read instead,
		// and the end of the stream stops it.
		long left = entry.offset;
		while (left > 0) {
			long n = stream.skip(left);
			left -= n > 0 ? n : stream.read() < 0 ? left : 1;
		}
		return entryLength;
	}

	/**
	 * Sequential access assumes the stream sits exactly at this entry's data, which holds only
	 * when every earlier entry was read in full.
	 */
	private int nextEntry() {
		entryIndex++;

		if (entryIndex < entries.length) {
			ResourceEntry entry = entries[entryIndex];
			bytesRead = 0;
			entryLength = entry.size;
			return entryLength;
		}

		return -1;
	}
	
	public final int read() throws IOException {
		// Returns -1 at the end of the entry, so a reader cannot run into the next entry.
		if (bytesRead++ < entryLength) {
			return stream.read();
		}

		return -1;
	}

	public final Image[] readAllImages() throws IOException {
		Image[] results = new Image[entryCount];
		
		for (int i = 0; i < entryCount; i++) {
			results[i] = readNextImage();
		}
		
		return results;
	}	
	
	public final Image readNextImage() throws IOException {
		return decodeImage(nextEntry());
	}
	
	public final Image readImage(String p) throws IOException {
		return decodeImage(seekEntry(p));
	}
	
	private Image decodeImage(int n) throws IOException {
		// Running past the last entry, or reaching a zero-size entry, is reported as an
		// IOException.
		if (n <= 0) {
			throw new IOException("No more files");
		}

		byte[] buffer = new byte[n];
		read(buffer);

		try {
			return Image.createImage(buffer, 0, buffer.length);
		} catch (Exception ex) {
			throw new IOException("Image failed to load");
		}
	}

	public final void close() throws IOException {
		stream.close();
		
		for (int i = 0; i < entries.length; i++) {
			entries[i] = null;
		}
		
		entries = null;
		System.gc();
	}

	private ResourceEntry findEntry(String p) {
		for (int i = 0, n = entries.length; i < n; i++) {
			if (entries[i].name.equals(p)) {
				entryIndex = i;
				return entries[i];
			}
		}
		
		return null;
	}
	
	private void readHeader() throws IOException {
		int offset = 0;
		byte[] tag = new byte["AJPK".length()];
		stream.readFully(tag);

		if (!new String(tag).equals("AJPK")) {
			throw new IOException("Invalid file");
		}

		if (stream.read() != 16) {
			throw new IOException("incompatible version");
		}

		// A signed short; a count above 32767 would read as negative.
		entryCount = stream.readShort();
		entries = new ResourceEntry[entryCount];

		for (int i = 0; i < entryCount; i++) {
			entries[i] = new ResourceEntry(stream);
			entries[i].offset = offset;
			offset += entries[i].size;
		}
	}
}
