/*
 * Tracks a filter's input and output readiness as bit flags in one public int. Input is either
 * empty or pending and may be marked last. Output is either full or has room and may also be
 * marked last. The suspend methods set the empty or full flag, refill and drain clear it, and the
 * filter counts as suspended while either flag is set. Each mutator returns this, so calls can be
 * chained.
 */
package nodev.io.seq;

public class SeqBench {

    /**
     * Starts with input empty, so a fresh bench is suspended until input is refilled.
     */
    public int m_state = EMPTY_INPUT;

    public SeqBench() {}

    public SeqBench reset() {
        m_state = EMPTY_INPUT;
        return this;
    }

    private static final int EMPTY_INPUT  = 1 << 4;
    private static final int LAST_INPUT   = 1 << 5;
    private static final int FULL_OUTPUT  = 1 << 6;
    private static final int LAST_OUTPUT  = 1 << 7;


    // no input left for filter to process
    public SeqBench suspendThenRefillInput() {
        m_state |= EMPTY_INPUT;
        return this;
    }

    /**
     * Clears EMPTY_INPUT in both cases; a non-last refill also clears LAST_INPUT, so the flag
     * always reflects the latest refill.
     */
    public SeqBench refillInput(boolean lastInput) {
        if (! lastInput)
            m_state &= ~(EMPTY_INPUT | LAST_INPUT);
        else
            m_state = (m_state | LAST_INPUT) & ~EMPTY_INPUT;
        return this;
    }

    public boolean shouldRefillInput() {
        return ! hasPendingInput();
    }

    public boolean hasPendingInput() {
        return 0 == (m_state & EMPTY_INPUT);
    }

    public boolean isLastInput() {
        return 0 != (m_state & LAST_INPUT);
    }

    // no output room left for filter to process
    public SeqBench suspendThenDrainOutput(boolean lastOutput) {
        // Clearing and then setting gives the same result as setting FULL_OUTPUT; LAST_OUTPUT is
        // only added here, and drainOutput clears it.
        m_state = ((m_state & ~FULL_OUTPUT) | FULL_OUTPUT);
        if (lastOutput) {
            m_state |= LAST_OUTPUT;
        }
        return this;
    }

    public SeqBench drainOutput() {
        m_state = (m_state & ~(FULL_OUTPUT | LAST_OUTPUT));
        return this;
    }

    public boolean shouldDrainOutput() {
        return ! hasRemainingOutput();
    }

    public boolean hasRemainingOutput() {
        return 0 == (m_state & FULL_OUTPUT);
    }

    public boolean isLastOutput() {
        return  0 != (m_state & LAST_OUTPUT);
    }

    public boolean isResumed() {
        return ! isSuspended();
    }

    public boolean isSuspended() {
        // Example: after reset and refillInput(true) only LAST_INPUT is set, so the bench is
        // resumed until output becomes full.
        return ( 0 != (m_state & (EMPTY_INPUT | FULL_OUTPUT)));
    }
}
