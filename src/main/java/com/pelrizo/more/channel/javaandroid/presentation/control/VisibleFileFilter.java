/*
 * Narrows a directory listing to the entries the picker shows: existing regular files and folders
 * that are not hidden.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A file filter to exclude hidden files and/or directories.
 *
 */
class VisibleFileFilter implements FilenameFilter
{
    /** Activity */
    final FilePickerActivity activity;

    /**
     * Constructor.
     *
     * @param activity
     */
    VisibleFileFilter(final FilePickerActivity activity)
    {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(final File d, final String name)
    {
        boolean acceptFile = false;
        File f = new File(d, name);

        // A name that is neither a file nor a directory, such as one removed between the listing
        // and this check, is rejected without consulting isHidden.
        if (f.isFile() || f.isDirectory())
        {
            acceptFile = !f.isHidden();
        }

        return acceptFile;
    }
}
