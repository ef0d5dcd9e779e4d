package com.alvirio.nextprot.patch;

import java.io.File;

/**
 * Applies a data patch using the given file.
 */
public interface DataPatch {    

    /**
     * How the file is used is up to each implementation, and some ignore it.
     */
    void executePatch(File file);
}
