/*
 * Orders files by comparing their absolute path strings lexicographically, through one shared
 * stateless instance.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logfile;

import java.io.File;
import java.util.Comparator;

final class AbsolutePathComparator implements Comparator<File> {

    public static final AbsolutePathComparator INSTANCE = new AbsolutePathComparator();

    @Override
    public int compare(File f1, File f2) {
        String path1 = f1.getAbsolutePath();
        String path2 = f2.getAbsolutePath();
        // The comparison is char by char and case-sensitive.
        return path1.compareTo(path2);
    }
}
