public abstract class Sorter {

    public abstract boolean compare(Object a, Object b);
    
    /**
     * Bubble sorts items from start up to end, swapping neighbours for which compare returns true.
     */
    public static void sort(Object[] items, int start, int end, Sorter compareTo) {
        // end is exclusive: items[start..end-1] are sorted, and each pass shrinks the upper limit
        // by one.
        int count = end;
        boolean swapped = true;

        while (swapped) {
            count--;
            swapped = false;
            for (int i = start; i < count; i++) {
                if (compareTo.compare(items[i], items[i+1])) {
                    // swap
                    Object temp = items[i];
                    items[i] = items[i+1];
                    items[i+1] = temp;
                    swapped = true;
                }
            }
        }
    }
}
