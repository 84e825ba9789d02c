// Stand-in for the utility library's leap.lang.io.FileChangeListener: told of each change an
// observer sees.
package leap.lang.io;

import java.io.File;

public interface FileChangeListener {

    void onChange(FileChangeObserver observer, FileChangeEvent event, File fileOrDirectory);
}
