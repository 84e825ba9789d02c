// Stand-in for the utility library's leap.lang.io.IO: called members only, handed on to commons-io.
package leap.lang.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

import leap.lang.Charsets;
import leap.lang.Try;

public class IO {

    public static String readString(File file, Charset charset) {
        try {
            return FileUtils.readFileToString(file, charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes s as UTF-8, replacing the file's content.
     */
    public static void writeString(File file, String s) {
        Try.throwUnchecked(() -> FileUtils.writeStringToFile(file, s, Charsets.UTF_8));
    }
}
