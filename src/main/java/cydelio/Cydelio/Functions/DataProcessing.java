/*
 * Copies a resource bundled with the plugin jar out to a file on disk.
 */
package cydelio.Cydelio.Functions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cydelio.Main;

public class DataProcessing {
    /**
     * fromPath is resolved through Main.class, so a path without a leading slash is relative to
     * Main's package. Returns false when the folder cannot be made, the resource is missing or
     * copying fails. An existing target is overwritten, and toPath must have a parent.
     */
    public static boolean CopyFileFromJar(String fromPath, File toPath){
        try{
            if (!toPath.getParentFile().exists()){
                if (!toPath.getParentFile().mkdirs()) {
                    return false;
                }
            }
            try (InputStream inputStream = Main.class.getResourceAsStream(fromPath)) {
                if (inputStream == null) {
                    return false;
                }
                Files.copy(inputStream, toPath.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
