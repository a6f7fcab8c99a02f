package mpi.eudico.client.annotator.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filters of the file choosers, by file type.
 */
public class ElanFileFilter {
    /** comma separated values, for exported tables */
    public static final int CSV_TYPE = 20;

    /**
     * @param filterType 20 for .csv files, 30 for .eaflinks files
     * @return a filter that accepts the files of that type and every folder
     */
    public static FileFilter createFileFilter(int filterType) {
        final String extension = filterType == CSV_TYPE ? ".csv" : ".eaflinks";
        return new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
            }

            @Override
            public String getDescription() {
                return "*" + extension;
            }
        };
    }
}
