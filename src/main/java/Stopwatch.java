public final class Stopwatch
{
    /**
     * Time of the last update.
     */
    private long lastTick;
    public long elapsed;

    public final void reset()
    {
        elapsed = 0;
        this.lastTick = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last update to {@link #elapsed},
     * unless that gap is a second or more, in which case the gap
     * is skipped and only the last tick is moved.
     */
    public final long update()
    {
        // A gap of a second or more, such as after a pause, is treated as stalled time and not
        // counted.
        if (System.currentTimeMillis() - this.lastTick>= 1000L)
        {
            this.lastTick = System.currentTimeMillis();
        }
        else
        {
            this.elapsed += System.currentTimeMillis() - this.lastTick;
            this.lastTick = System.currentTimeMillis();
        }
        return elapsed;
    }

    /**
     * User-readability method intended to override {@link java.lang.Object#toString()}.
     */
    public final String toString()
    {
        return Long.toString(elapsed);
    }

    /**
     * Whole seconds between {@link #elapsed} and the given time.
     */
    public final String elapsedSecondsSince(final long time)
    {
        // Integer division truncates toward zero: a 2999 ms difference gives "2".
        return Long.toString((time - elapsed) / 1000);
    }

    /**
     * Formats milliseconds as seconds, e.g. 30500 as 30.50.
     */
    public final static String formatSeconds(final long time)
    {
        String s = Long.toString(time);
        if (s.length() >= 4)
        {
            // Drops the last digit, so 30500 gives "30.50" and 1234 gives "1.23".
            s = s.substring(0, s.length() - 3) + "." + s.substring(s.length() - 3, s.length() - 1);
        }
        else
        {
            // Short values are padded to three digits first, so 50 gives "0.05" and 500 "0.50".
            s = "0." + ("000" + s).substring(s.length(), s.length() + 2);
        }
        return s;
    }
}
