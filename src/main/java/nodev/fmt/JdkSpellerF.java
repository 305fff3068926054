package nodev.fmt;

/**
 * Pre-configured JDK spellers.
 */
public final class JdkSpellerF {
    /**
     * The shared spellers capture System.err, System.out and the default locale when this class
     * initializes. A later System.setOut or System.setErr is not followed.
     */
    private JdkSpellerF() {}

    /**
     * A {@link FmtSaga} which outputs to the standard error stream (<code>System.err</code>).
     */
    public static final FmtSaga STDERR = JdkSpeller.create(System.err, null);

    /**
     * A {@link FmtSaga} which outputs to the standard output stream
     * (<code>System.out</code>).
     */
    public static final FmtSaga STDOUT = JdkSpeller.create(System.out, null);
}
