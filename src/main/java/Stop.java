/**
 * A numeric quiz record whose bounds are distances below and above rank.
 */
public final class Stop extends Record {
    public int lowerBound;
    public int upperBound;

    public final String toString() {
        return super.label + " " + lowerBound + " " + upperBound;
    }
}
