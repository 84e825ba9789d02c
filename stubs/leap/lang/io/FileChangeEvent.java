// Stand-in for the utility library's leap.lang.io.FileChangeEvent: what changed under a watched folder.
package leap.lang.io;

public enum FileChangeEvent {
    FILE_CREATE, FILE_CHANGE, FILE_DELETE, DIRECTORY_CREATE, DIRECTORY_CHANGE, DIRECTORY_DELETE
}
