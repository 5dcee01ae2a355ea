/*
 * Reads one archive entry header: a name whose byte count comes from one unsigned length byte,
 * then a big-endian 32-bit size.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceEntry {
	public String name;
	public int size;
	public int offset;
	
	public ResourceEntry() {
	}
	
	public ResourceEntry(DataInputStream din) throws IOException {
		readHeader(din);
	}
	
	private void readHeader(DataInputStream din) throws IOException {
		byte[] data = new byte[din.read()];
		din.readFully(data);
		name = new String(data);
		size = din.readInt();
	}
}
