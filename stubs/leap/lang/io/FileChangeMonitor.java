// Stand-in for the utility library's leap.lang.io.FileChangeMonitor: polls its observers every
// interval milliseconds, handed on to commons-io's FileAlterationMonitor.
package leap.lang.io;

import org.apache.commons.io.monitor.FileAlterationMonitor;

public class FileChangeMonitor {

    private final FileAlterationMonitor monitor;

    public FileChangeMonitor(long interval) {
        monitor = new FileAlterationMonitor(interval);
    }

    public void addObserver(FileChangeObserver observer) {
        monitor.addObserver(observer.observer);
    }

    public void start() throws Exception {
        monitor.start();
    }

    public void stop() throws Exception {
        monitor.stop();
    }
}
