/*
 * Orders files by comparing their absolute path strings lexicographically, the same way as the
 * other path comparator.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logfile;

import java.io.File;
import java.util.Comparator;

final class AbsolutePathOrderComparator implements Comparator<File> {

    public static final AbsolutePathOrderComparator INSTANCE = new AbsolutePathOrderComparator();

    @Override
    public int compare(File f1, File f2) {
        String path1 = f1.getAbsolutePath();
        String path2 = f2.getAbsolutePath();
        // Uppercase sorts first, so /a/B comes before /a/a.
        return path1.compareTo(path2);
    }
}
