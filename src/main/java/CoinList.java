/**
 * A growable list of coins that can sort itself by vertical position.
 *
 * @see Sorter
 */
public final class CoinList extends Sorter
{
    public Coin[] coins;
    public int size = 0;

    public CoinList()
    {
        coins = new Coin[5];
    }

    /**
     * Grows the backing array to at least <code>minSize</code>,
     * at least doubling it.
     */
    private void ensureCapacity(final int minSize)
    {
        final int length = coins.length;
        if (minSize > length)
        {
            // Doubling keeps repeated adds amortised O(1): five slots grow to 10, then 20.
            final Coin[] grown = new Coin[Math.max(length * 2, minSize)];
            System.arraycopy(coins, 0, grown, 0, size);
            coins = grown;
            // Requests collection right after the old array is dropped, so its memory is freed
            // promptly.
            System.gc();
        }
    }

    public final boolean add(final Coin coin)
    {
        if (size == coins.length)
        {
            ensureCapacity(size + 1);
        }
        coins[size++] = coin;
        return true;
    }

    public final Coin get(final int index)
    {
        return coins[index];
    }

    /**
     * An empty list keeps its array; a used one is replaced by a fresh five-slot array rather than
     * reused.
     */
    public final void clear()
    {
        if (size > 0)
        {
            coins = null;
            System.gc();
            coins = new Coin[5];
            size = 0;
        }
    }

    public final String toString()
    {
        final StringBuffer sb = new StringBuffer(getClass().getName());
        final String open = " [ ";
        for (int i = 0; i < size; i++)
        {
            // Dereferences each coin, so a null entry below size throws here.
            sb.append(open).append(i).append(' ').append(coins[i].label).append(' ').append(coins[i].owner).append(']');
        }
        return sb.toString();
    }

    public final void sort()
    {
        // Only the first size coins are sorted, so trailing null slots are never compared.
        Sorter.sort(coins, 0, size, this);
    }

    /**
     * <code>true</code> if and only if the first coin lies lower
     * (has a greater y) than the second.
     */
    public final boolean compare(final Object o1, final Object o2)
    {
        // Greater y is lower on screen, so coins sort top to bottom; equal y returns false both
        // ways.
        if (((Coin)o1).y > ((Coin)o2).y)
        {
            return true;
        }
        return false;
    }
}
