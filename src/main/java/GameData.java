/*
 * Quiz records are read by calling open with a resource name, a mode and the target Vector, then
 * loadRecords. loadRecords picks five distinct random record numbers and walks the stream once,
 * skipping the others and appending the picked Stop records (mode 0) or ChoiceList records (mode
 * 1) in file order. loadSports reads a coin layout and publishes its bounding size to GameCanvas2,
 * shuffle permutes an array in place, and compare orders contestants by score for Sorter.sort.
 * saveProgress and loadProgress keep the player name and difficulty in a single record of the
 * "bchallenge" record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Loads quiz records and the board's sports, and stores the saved progress
public final class GameData extends Sorter {
    private DataInputStream input;
    private Vector records;
    private int mode;

    /**
     * Stores newNum at position length only when it is not among the first length entries; the
     * array must have room for it.
     */
    private static boolean addUnique(short[] numbers, int length, short newNum) {
        for (int i = 0; i < length; i++) {
            if (numbers[i] == newNum) {
                return false;
            }
        }
        numbers[length] = newNum;
        return true;
    }

    /**
     * Draws count distinct numbers in 1..maxRange; maxRange must be at least count or the loop
     * never ends, and a maxRange of zero makes the modulus divide by zero.
     */
    private void fillRandom(short[] numbers, int maxRange, int count) {
        int generated = 0;

        while (generated < count) {
            if (addUnique(numbers, generated, (short)(Math.abs(GameStateMachine.random.nextInt() % maxRange) + 1))) {
                generated++;
            }
        }
        // Sorted ascending so that loadRecords can reach every pick in one forward pass.
        bubbleSort(numbers, count);
    }

    /**
     * Each pass moves the largest remaining value to the end, so the scanned length shrinks by one
     * per pass; the three XORs swap neighbours without a temporary.
     */
    private static void bubbleSort(short[] numbers, int length) {
        boolean swapped = true;
        while (swapped) {
            length--;
            swapped = false;
            for (int i = 0; i < length; i++) {
                if (numbers[i] > numbers[i+1]) {
                    numbers[i+1] = (short)(numbers[i+1] ^ numbers[i]);
                    numbers[i] = (short)(numbers[i] ^ numbers[i+1]);
                    numbers[i+1] = (short)(numbers[i+1] ^ numbers[i]);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Returning true when a outscores b makes Sorter.sort swap such pairs, leaving contestants in
     * ascending order of score.
     */
    public final boolean compare(Object a, Object b) {
        if (((Contestant) a).score > ((Contestant) b).score) {
            return true;
        }
        return false;
    }

    /**
     * Must match readStop's layout field for field, or every later record is misread.
     */
    private static void skipStop(DataInputStream stream) throws IOException {
        stream.readByte();  // count
        stream.readUTF();   // label
        stream.readInt();   // rank
        stream.readInt();   // lowerBorder
        stream.readInt();   // upperBorder
    }

    /**
     * Reads and discards one mode 1 record with the same layout as readChoiceList.
     */
    private static void skipChoiceList(DataInputStream stream) throws IOException {
        stream.readByte();
        stream.readUTF();
        for (int i = 0; i < 4; i++) {
            stream.readUTF();
        }
        stream.readByte();
    }

    private static Stop readStop(DataInputStream stream) throws IOException {
        Stop stop = new Stop();
        stop.count = stream.readByte();
        stop.label = stream.readUTF();
        stop.rank = stream.readInt();
        // Bounds become distances from rank: rank 100 with file bounds 90 and 120 gives lowerBound
        // 10 and upperBound 20.
        stop.lowerBound = Math.abs(stop.rank - stream.readInt());
        stop.upperBound = stream.readInt() - stop.rank;
        return stop;
    }

    private static ChoiceList readChoiceList(DataInputStream stream) throws IOException {
        ChoiceList list = new ChoiceList();
        
        list.count = stream.readByte();
        list.label = stream.readUTF();
        for (int i = 0; i < 4; i++) {
            list.addItem(stream.readUTF());
        }
        list.itemCount = stream.readByte();

        return list;
    }

    public final void loadRecords() throws IOException {
        short[] picked = new short[6];
        Record record = null;
        int skipped = 0;
        short fileRecordCount = input.readShort();
        fillRandom(picked, fileRecordCount, 5);
        // sentinel past the last record so the remaining records get skipped
        picked[5] = (short)(fileRecordCount + 1);
        for (int i = 0; i <= 5; i++) {
            short fileIndex = picked[i];
            // diff counts the records between the previous pick and this one: picks 2, 5, 6 skip
            // 1, then 2 (records 3 and 4), then 0, and the sentinel pass only skips.
            int diff = fileIndex - 1 - skipped;
            for (int j = 0; j < diff; j++) {
                switch (mode) {
                    case 0:
                        skipStop(input);
                        break;
                    case 1:
                         skipChoiceList(input);
                         break;
                }
            }
            if (i < 5) {
                switch (mode) {
                    case 0:
                        record = readStop(input);
                        break;
                    case 1:
                        record = readChoiceList(input);
                        break;
                }
                records.addElement(record);
            }
            skipped = fileIndex;
        }
        System.gc();
    }

    public final void open(String fileName, int curMode, Vector records) throws IOException {
        try {
            this.records = records;
            mode = curMode;
            // The previous file's stream is closed before this one replaces it.
            if (input != null) {
                input.close();
            }
            // Resources are looked up through the MIDlet's class, so startApp must have set
            // BChallenge.instance first.
            input = new DataInputStream(BChallenge.instance.getClass().getResourceAsStream(fileName));
        } catch (Exception e) {
            throw new IOException("Error opening quizfile: " + fileName + " Error: " + e.getMessage());
        }
    }

    public static Coin[] loadSports(String path) throws IOException {
        Coin[] sports;
        
        int minX = 10000;
        int minY = 10000;
        int maxX = 0;
        int maxY = 0;

        DataInputStream stream = null;
        try {
            stream = new DataInputStream(GameStateMachine.players.getClass().getResourceAsStream(path));
            // count is a signed byte, so a layout holds at most 127 coins.
            int count = stream.readByte();
            sports = new Coin[count];
            for (int i = 0; i < count; i++) {
                sports[i] = new Coin();
            }

            for (int i = 0; i < count; i++) {
                Coin c = sports[i];
                c.kind = stream.readShort();
                c.x = stream.readShort();
                c.y = stream.readShort();
                if (minX > c.x) {
                    minX = c.x;
                }
                if (maxX < c.x) {
                    maxX = c.x;
                }
                if (minY > c.y) {
                    minY = c.y;
                }
                if (maxY < c.y) {
                    maxY = c.y;
                }
            }

        } catch (Exception e) {
            throw new IOException("Failed to load county data: " + e.getMessage());
        } finally {
            if (stream != null) {
                stream.close();
            }
            // finally also runs after a failure, so these sizes are then written from the
            // coordinates read so far. Width is the x span plus Coin.halfWidth (x from 10 to 200
            // gives 190 + halfWidth), and height adds the nameplate image height to the y span.
            GameCanvas2.coinsWidth = maxX - minX + Coin.halfWidth;
            GameCanvas2.coinsHeight = maxY - minY + GameScreen.nameplate.getHeight();
        }

        return sports;
    }
    
    public static final void shuffle(Object[] cs) {
        // Swaps each position with a random one, which may be itself.
        for (int i = 0; i < cs.length; i++) {
            // The remainder is taken before abs, so even Integer.MIN_VALUE gives an index in range.
            int iSwap = Math.abs(GameStateMachine.random.nextInt() % cs.length);
            Object temp = cs[i];
            cs[i] = cs[iSwap];
            cs[iSwap] = temp;
        }
    }

    public static void saveProgress() {
        RecordStore store = null;
        try {
            try {
                // Deleting first leaves a fresh store whose first added record gets ID 1, the ID
                // loadProgress reads.
                RecordStore.deleteRecordStore("bchallenge");
            } catch (RecordStoreException e) {
                // the store may not exist yet
            }

            store = RecordStore.openRecordStore("bchallenge", true);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // writeUTF throws on null, so a default name is filled in first.
            if (GameCanvas2.playerName == null) {
                GameCanvas2.playerName = Strings.text[Strings.DEFAULT_NAME];
            }
            // The field order here must match loadProgress.
            out.writeUTF(GameCanvas2.playerName);
            // Written and read back as a short, so the difficulty must fit in 16 bits.
            out.writeShort(GameStateMachine.difficulty);

            out.close();

            byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);

        } catch (Exception e) {
            // saving is optional, failures are ignored
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadProgress() {
        RecordStore store = null;
        try {
            // false makes opening fail when nothing was saved, and the empty catch then keeps the
            // current name and difficulty.
            store = RecordStore.openRecordStore("bchallenge", false);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bytes);
                GameCanvas2.playerName = in.readUTF();
                GameStateMachine.difficulty = in.readShort();
                in.close();
                bytes.close();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
