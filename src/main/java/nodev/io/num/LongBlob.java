package nodev.io.num;

public class LongBlob implements LongInput {

// Construction


/**
 * Produces an instance which provides <code>k</code> that can be read by the user.
 */
public static LongBlob createSolo(long k) {
    // Holds a one-element array; reachesEnd stays false until a produce call takes the element.
    LongBlob v = new LongBlob();
    v.m_array = new long[1];
    v.m_array[0] = k;
    return v;
}


/**
 * Produces an instance which holds <code>array</code>.
 */
public static LongBlob createMulti(long[] array) {
    LongBlob v = new LongBlob();
    // The array is kept, not copied, so later changes by the caller are visible to produce.
    v.m_array = array;
    return v;
}


// Implement LongInput.


public @Override
boolean reachesEnd() {
    return m_isEnd;
}


public @Override
int produce(final long[] dst, int adv, int limit) {
    // A zero limit does not update the end flag, so an empty array reports its end only after a
    // produce with a limit above zero.
    if (limit == 0 || m_isEnd) {
        return 0;
    }
    int count;
    // dst must have room for indices adv through adv+limit-1.
    for (count = 0; count < limit && m_curr < m_array.length; ++count) {
        dst[adv + count] = m_array[m_curr];
        m_curr += 1;
    }
    m_isEnd = m_curr == m_array.length;
    return count;
}


// Members


private long[] m_array;
private int m_curr;
private boolean m_isEnd;


private LongBlob() {
}

}
