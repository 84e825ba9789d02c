// Stand-in for the utility library's leap.lang.io.FileChangeObserver: watches one folder, handed
// on to commons-io's FileAlterationObserver.
package leap.lang.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationObserver;

public class FileChangeObserver {

    final FileAlterationObserver observer;

    public FileChangeObserver(File directory, FileChangeListener listener) {
        try {
            observer = FileAlterationObserver.builder().setFile(directory).get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        observer.addListener(new FileAlterationListenerAdaptor() {
            @Override
            public void onFileCreate(File file) {
                listener.onChange(FileChangeObserver.this, FileChangeEvent.FILE_CREATE, file);
            }

            @Override
            public void onFileChange(File file) {
                listener.onChange(FileChangeObserver.this, FileChangeEvent.FILE_CHANGE, file);
            }

            @Override
            public void onFileDelete(File file) {
                listener.onChange(FileChangeObserver.this, FileChangeEvent.FILE_DELETE, file);
            }

            @Override
            public void onDirectoryCreate(File dir) {
                listener.onChange(FileChangeObserver.this, FileChangeEvent.DIRECTORY_CREATE, dir);
            }

            @Override
            public void onDirectoryChange(File dir) {
                listener.onChange(FileChangeObserver.this, FileChangeEvent.DIRECTORY_CHANGE, dir);
            }

            @Override
            public void onDirectoryDelete(File dir) {
                listener.onChange(FileChangeObserver.this, FileChangeEvent.DIRECTORY_DELETE, dir);
            }
        });
    }
}
