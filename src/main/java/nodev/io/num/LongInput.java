package nodev.io.num;

public interface LongInput {

// Query


boolean reachesEnd();


// Transform


/**
 * Copies at most <code>len</code> long integers from this channel to <code>dst</code>.
 *
 * @return The num of long integers transferred (from this channel to <code>dst</code>).
 */
int produce(long[] dst, int dspos, int len)
    throws Exception;


// Composites


static class Null implements LongInput {

    /**
     * An empty source: produces nothing and reports the end from the start.
     */
    public @Override
    int produce(long[] dst, int dspos, int len) {
        return 0;
    }

    public @Override
    boolean reachesEnd() {
        return true;
    }
}
LongInput NULL = new Null();


}
