/*
 * Builds small archives in memory and checks that ResourceStream refuses a wrong tag or version,
 * finds an entry by name and returns its size. The stream must then be placed at the entry's data,
 * even when skip moves fewer bytes than asked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The archive format that the fonts and images are read from; plain data, no MIDlet needed. */
public class ResourceStreamTest {
    /**
     * Layout written: tag, one version byte, an entry count of 2, then for each entry a
     * name-length byte, the name and an int size, and after the table the data in entry order.
     */
    private static byte[] archive(String tag, int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes(tag);
        out.write(version);
        out.writeShort(2);
        out.write(1);
        out.writeBytes("a");
        out.writeInt(3);
        out.write(4);
        out.writeBytes("datb");
        out.writeInt(2);
        // Entry "a" owns the first three bytes, 1, 2 and 3, and "datb" owns the last two, 7 and 8.
        out.write(new byte[] {1, 2, 3, 7, 8});
        return bytes.toByteArray();
    }

    @Test
    public void seekEntryFindsAnEntryByNameAndReadsNoFurtherThanItsEnd() throws IOException {
        ResourceStream stream = new ResourceStream(new ByteArrayInputStream(archive("AJPK", 16)));
        // The returned size is 2, and the first byte read is the first of "datb", so the three
        // bytes of "a" were skipped.
        assertEquals(2, stream.seekEntry("datb"));
        assertEquals(7, stream.read());
        assertEquals(8, stream.read());
        assertEquals(-1, stream.read());
        // A name that is in no entry gives -1.
        assertEquals(-1, new ResourceStream(new ByteArrayInputStream(archive("AJPK", 16))).seekEntry("none"));
    }

    @Test
    public void seekEntryReachesTheEntryWhenTheStreamSkipsFewerBytesThanAsked() throws IOException {
        // skip may skip fewer bytes than asked; this one skips at most one a call.
        ResourceStream stream = new ResourceStream(new ByteArrayInputStream(archive("AJPK", 16)) {
            public long skip(long n) {
                // With at most one byte a call, seekEntry must keep calling skip until all three
                // bytes of "a" are passed.
                return super.skip(Math.min(n, 1));
            }
        });
        assertEquals(2, stream.seekEntry("datb"));
        assertEquals(7, stream.read());
    }

    @Test
    public void aWrongTagOrVersionIsRefused() {
        // Each pair changes one thing: a wrong tag with the right version, then the right tag with
        // version 15.
        String[] tags = {"AJPX", "AJPK"};
        int[] versions = {16, 15};
        for (int i = 0; i < tags.length; i++) {
            try {
                new ResourceStream(new ByteArrayInputStream(archive(tags[i], versions[i])));
                fail(tags[i] + " " + versions[i]);
            } catch (IOException expected) {
            }
        }
    }
}
