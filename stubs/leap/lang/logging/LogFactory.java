// Stand-in for the utility library's leap.lang.logging.LogFactory: handed on to SLF4J.
package leap.lang.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log get(Class<?> type) {
        return new Log(LoggerFactory.getLogger(type));
    }
}
