// Stand-in for the platform's file manager: only the call the config server makes.
package com.fenvevo.anywhere;

import java.io.File;

public class UniverFileManager {
    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }
}
