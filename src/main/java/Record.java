/**
 * Abstract base that only holds a public label, rank and count, with no methods.
 */
public abstract class Record {

    public String label;
    public int rank;
    public int count;

}
