/*
 * Narrows the file browser to folders by supplying a filter that accepts directories only, and
 * builds itself with the starting folder path stored in its arguments.
 */
package ru.pelraro.filemanager;

import android.os.Bundle;

import java.io.File;
import java.io.FileFilter;

/**
 * Browser list that shows folders only, for picking the folder to save into.
 */
public class DirectoryBrowserFragment extends FileBrowserFragment {

    private static final FileFilter DIRECTORIES_ONLY = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    public static DirectoryBrowserFragment newInstance(String folderName) {
        DirectoryBrowserFragment fragment = new DirectoryBrowserFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments so the path survives the system recreating the fragment.
        bundle.putString("extra_folder_path", folderName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected FileFilter getFileFilter() {
        return DIRECTORIES_ONLY;
    }
}
