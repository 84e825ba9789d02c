// Stand-in for the utility library's leap.lang.Try: called members only.
package leap.lang;

public class Try {

    public interface ThrowableRunnable {
        void run() throws Throwable;
    }

    /**
     * Runs the action; a checked exception is rethrown wrapped in a RuntimeException.
     */
    public static void throwUnchecked(ThrowableRunnable action) {
        try {
            action.run();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
