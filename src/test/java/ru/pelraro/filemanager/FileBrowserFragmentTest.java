package ru.pelraro.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.AppTestRunner;
import ru.pelraro.ui.MailFileBrowserActivity;

/**
 * The app's file browser, opened as the new-mail file picker opens it, lists a folder the test made.
 */
@RunWith(AppTestRunner.class)
public class FileBrowserFragmentTest {

    private static void write(File file, int length) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
    }

    /** Starts the browser and opens the folder as a tap on its row does: the row hands its path to the activity. */
    private static MailFileBrowserActivity openFolder(File folder) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MailFileBrowserActivity.class)
                .putExtra("extra_only_folder", false);
        MailFileBrowserActivity activity = Robolectric.buildActivity(MailFileBrowserActivity.class, intent).setup().get();

        activity.onItemOpened(folder.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void folderListsDirectoriesFirstThenNonEmptyFilesByName() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "box");
        assertTrue(new File(folder, "zdir").mkdirs());
        write(new File(folder, "b.pdf"), 10);
        write(new File(folder, "a.txt"), 5);
        write(new File(folder, "empty.txt"), 0);

        MailFileBrowserActivity activity = openFolder(folder);

        FileBrowserFragment fragment = (FileBrowserFragment) activity.getSupportFragmentManager()
                .findFragmentById(activity.getFragmentContainerId());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            names.add(fragment.adapter.getFile(i).getName());
        }
        assertEquals(Arrays.asList("zdir", "a.txt", "b.pdf"), names);
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        assertEquals(folder.getAbsolutePath(), activity.getSelectionText(activity.indexOfPath(folder.getAbsolutePath())));
    }

    /** Opening a folder rebuilds the path stack; the folder spinner counts the new entries. */
    @Test
    public void folderSpinnerCountsTheOpenedFoldersPath() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "box");
        assertTrue(folder.mkdirs());

        MailFileBrowserActivity activity = openFolder(folder);

        assertEquals(activity.indexOfPath(folder.getAbsolutePath()) + 1, activity.folderSpinner.getCount());
    }
}
