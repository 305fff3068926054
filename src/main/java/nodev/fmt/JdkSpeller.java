package nodev.fmt;

import java.io.IOException;
import java.nio.CharBuffer;
import java.util.Formatter;
import java.util.Locale;

/**
 * A {@link FmtSaga JDK-based character sink}.
 */
public final class JdkSpeller implements FmtSaga {

    /**
     * Produces a {@link JdkSpeller} which directs output towards <code>dest</code>.
     *
     * @param dest The target where characters are sinked.
     * @param locale If not <code>null</code>, then the target locale used for formatting.
     * Otherwise, the default system locale is used.
     */
    public static JdkSpeller create(Appendable dest, Locale locale) {
        return new JdkSpeller(dest, locale);
    }

// Implement FmtSaga

    public @Override void say(CharSequence str, int side, int limit) {
        try {
            // An IOException from the destination is dropped, so text sent to a failing sink is
            // lost without notice.
            m_fmt.out().append(str, side, limit);
        } catch (IOException ignored) {}
    }

    public @Override void say(char[] chars, int side, int limit) {
        try {
            m_fmt.out().append(CharBuffer.wrap(chars, side, limit - side));
        } catch (IOException ignored) {}
    }

    /**
     * @see FmtSaga#format(String, Object...)
     */
    public @Override void format(String pattern, Object ... args) {
        // Formatter catches an IOException from the destination itself and keeps it for
        // ioException(), so a failing sink does not throw here either. Malformed patterns still
        // throw.
        m_fmt.format(pattern, args);
    }

// Members

    private JdkSpeller(Appendable dest, Locale locale) {
        // The default locale is read once, here; later changes to it do not affect this speller.
        Locale applicable = locale != null ? locale : Locale.getDefault();
        m_fmt = new Formatter(dest, applicable);
    }

    private Formatter m_fmt;

}
