// Stand-in for the utility library's leap.lang.io.FileChangeListenerAdaptor2: routes every change
// to onChanged.
package leap.lang.io;

import java.io.File;

public abstract class FileChangeListenerAdaptor2 implements FileChangeListener {

    @Override
    public void onChange(FileChangeObserver observer, FileChangeEvent event, File fileOrDirectory) {
        onChanged(observer, event, fileOrDirectory);
    }

    protected abstract void onChanged(FileChangeObserver observer, FileChangeEvent event, File fileOrDirectory);
}
