/**
 * Fixed-capacity list of contestants that can sort itself,
 * ordering by score and then by wins.
 *
 * @see Sorter
 */
public final class ItemList extends Sorter
{
    //#######
    //#  INSTANCE VARIABLES
    //#######

    /**
     * Backing list
     */
    public Contestant[] items;

    /**
     * Logical size of backing list
     */
    public int size;

    //#######
    //#  CONSTRUCTION
    //#######

    public ItemList()
    {
        // Starts with room for three contestants; setAll replaces the array only when a larger
        // source arrives.
        items = new Contestant[3];
        clear();
    }

    /**
     * Copies only the first size entries of the other list, so later adds to either list do not
     * show in the other.
     */
    public ItemList(final ItemList c)
    {
        setAll(c.items, c.size);
    }

    public ItemList(final Contestant[] items) {
        setAll(items, items.length);
    }
    
    //#######
    //#  INTERFACE
    //#######
    
    /**
     * O(1)
     */
    public final void clear()
    {
        size = 0;
    }

    private void reallocate(final int maxSize)
    {
        // Dropping the old array before allocating lets the collector reclaim it first, so both
        // arrays never need to fit in memory together.
        items = null;
        System.gc();
        items = new Contestant[maxSize];
        clear();
    }

    public final void setAll(final Contestant[] items, final int size)
    {
        // The array is replaced only when the source array is longer, not when size grows, so
        // capacity tracks the source array length.
        if (this.items == null || (items.length > this.items.length)) {
            reallocate(items.length);
        }
        // Copies references, not contestants; the size argument must not exceed either array
        // length.
        System.arraycopy(items, 0, this.items, 0, size);
        this.size = size;
    }

    /**
     * Ignored when the list is full.
     */
    public final void add(final Contestant value)
    {
        // Never grows; once size reaches the capacity, further contestants are silently dropped.
        if (size < items.length)
        {
            items[size++] = value;
        }
    }
    
    /**
     * O(1)
     */
    public final Contestant get(final int index)
    {
        // Reads the backing array directly, so an index at or past size can return a stale or null
        // entry.
        return items[index];
    }
    
    /**
     * O(n)
     */
    public final boolean contains(final Contestant value)
    {
        for (int i = 0; i < size; i++)
        {
            // Matches by identity, not by equal contents.
            if (items[i] == value)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * User-readability method intended to replace
     * {@link java.lang.Object#toString()}.
     */
    public final String toString()
    {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++)
        {
            sb.append(items[i]).append(' ');
        }
        return sb.toString();
    }
    
    public final void sort(final int start)
    {
        // Sorts up to size, so unused slots of a list that is not full stay out of the sort.
        Sorter.sort(items, start, size, this);
    }
    
    /**
     * <code>true</code> if and only if <code>a</code> should appear
     * before <code>b</code>, i.e. <nobr><code>a &lt; b</code></nobr>.
     */
    public final boolean compare(final Object o1, final Object o2)
    {
        final Contestant a = (Contestant)o1;
        final Contestant b = (Contestant)o2;
        
        // Lower score sorts first; on equal scores fewer wins sorts first, and full ties return
        // false both ways.
        if (a.score < b.score)
        {
            return true;
        }
        else if (a.score == b.score)
        {
            if (a.wins < b.wins)
            {
                return true;
            }
        }
        return false;
    }
}
