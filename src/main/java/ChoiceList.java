/**
 * The class used to display the possibilities and trick questions a user can
 * answer during a round.
 */
public final class ChoiceList extends Record {

    /**
     * The list holds exactly 4 items. A fifth addItem overflows the array.
     */
    public int itemCount;
    /**
     * Array of strings with the reply texts; the correct one is added first.
     */
    public String[] items = new String[4];
    private int itemsAdded = 0;

    public ChoiceList() {
    }

    /**
     * Adds a new possible reply text option. Once the list is full, it is
     * shuffled and the correct reply is located.
     */
    public final void addItem(String item) {
        // The list is shuffled and ranked only when the 4th item arrives.
        items[itemsAdded++] = item;
        if(itemsAdded == items.length) {
            sortAndSelect();
        }
    }

    /** Shuffles the list and selects the correct reply from the set */
    private void sortAndSelect() {
        final String correct = items[0];
        GameData.shuffle(items);
        // Tell which of the replies is the correct one
        for(int index = 0; index < items.length; ++index) {
            // Reference comparison finds the original correct string even if another item has
            // equal text.
            if(items[index] == correct) {
                rank = index;
                break;
            }
        }
    }
}
