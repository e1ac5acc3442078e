/*
 * Lets the user browse storage folders and pick either files or one folder, then returns the
 * choice in the result intent. A fragment shows the current folder, and a spinner in the action
 * bar lists the chain of folders from the top level down to it, built from two index-aligned
 * lists. Opening an item or going up calls navigateToPath, which rebuilds the lists and moves the
 * spinner. The spinner's listener then calls navigateTo, which swaps the fragment. Pressing done
 * stores the saved folder in preferences and returns RESULT_OK; going up from the top level
 * returns RESULT_CANCELED.
 */
package ru.pelraro.filemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ru.filemanager.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.DirectoryUtils;
import ru.pelraro.utils.FileUtils;

/**
 * Основной класс файлового браузера, предоставляет все минимально необходимые
 * средства, чтобы можно было удобно выбирать файлы. Работает с файлами и
 * папками, умеет просматривать иерархию папок.
 *
 */
@LogConfig(logLevel = Level.V, logTag = "ExternalFileBrowserActivity")
public class FileBrowserActivity extends BaseBrowser<String> {
    private final static Log LOG = Log.getLog(FileBrowserActivity.class);

    /**
     * Storage roots keyed by name; re-read on each rebuild in updatePath. The number of roots
     * decides whether "/" appears as a level above a root and whether going up from a root closes
     * the screen.
     */
    private Map<String, File> storageRoots = DirectoryUtils.getStorageRoots();
    /**
     * Starts as the "sdCard" root; updatePath replaces it with the root found for the shown path,
     * and navigateUp compares currentFolder against it.
     */
    private String rootPath = storageRoots.get("sdCard").getAbsolutePath();

    /**
     * Read from preferences by loadSavedFolder, null when that folder no longer exists, and
     * written back unchanged on done.
     */
    private String savedFolder;

    /**
     * Path shown now, with "/" as the level above the roots; kept across recreation under
     * "saved_actual_folder".
     */
    private String currentFolder;
    /**
     * Taken from the "extra_only_folder" extra; chooses the fragment type and whether done returns
     * a folder or a file list.
     */
    private boolean onlyFolderMode;

    protected ActionBar actionBar;
    protected View customView;
    protected Spinner folderSpinner;
    private FolderListAdapter folderAdapter;
    /** Номер лэйаута заголовка для хедера спинеры. */
    private int headerItemLayout;
    /**
     * Drop-down row layout taken from the theme; readStyleAttributes throws when it is missing.
     */
    private int dropDownItemLayout;

    /**
     * Labels shown by the adapter; entry i labels the path at index i of folderPaths, so both
     * lists must change together.
     */
    private final List<String> displayNames = new ArrayList<String>();
    /**
     * One path per spinner position: position 0 is "/" or the root, and the last is the current
     * folder.
     */
    private final List<String> folderPaths = new LinkedList<String>();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the folder is saved; the fragment manager restores the fragment itself, so onCreate
        // adds none on recreation.
        outState.putString("saved_actual_folder", currentFolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the adapter is built, because both layouts it reads are passed to the
        // adapter.
        readStyleAttributes();

        setContentView(getActivityLayout());

        // Expects the activity to be started with extras; getExtras() is not checked for null.
        onlyFolderMode = getIntent().getExtras().getBoolean("extra_only_folder");
        // узнаем имя папки для сохранения
        loadSavedFolder();

        // инициализация начальной папки browser-а
        if (savedInstanceState == null) {
            // A fresh start always opens the top level, whatever savedFolder holds.
            currentFolder = "/";
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (onlyFolderMode) {
                DirectoryBrowserFragment directoryBrowser = DirectoryBrowserFragment.newInstance(currentFolder);
                ft.add(getFragmentContainerId(), directoryBrowser);
            } else {
                FileFilter fileFilter = getFileFilter();
                FileBrowserFragment fileBrowserFragment = FileBrowserFragment.newInstance(currentFolder, fileFilter);
                ft.add(getFragmentContainerId(), fileBrowserFragment);
            }
            ft.commit();
        } else {
            currentFolder = savedInstanceState.getString("saved_actual_folder");
        }
        initViews();

        setupToolbar();

        // The adapter does not exist yet, so updatePath only fills the lists; the adapter built
        // next takes displayNames as filled.
        updatePath(currentFolder);
        folderAdapter = new FolderListAdapter(this, getHeaderItemLayout(), displayNames, dropDownItemLayout);

        // Needs the adapter and the filled folderPaths to choose the initial selection.
        setupSpinner();
    }

    @LayoutRes
    protected int getActivityLayout() {
        return R.layout.file_browser_activity;
    }

    @LayoutRes
    protected int getSpinnerLayout() {
        return R.layout.folder_spinner_view;
    }

    @LayoutRes
    protected int getHeaderItemLayout() {
        return headerItemLayout;
    }

    @DrawableRes
    protected int getUpIndicatorDrawable() {
        return R.drawable.ic_folder_up;
    }

    @DrawableRes
    protected int getRootIndicatorDrawable() {
        return R.drawable.ic_folder_root;
    }

    @IdRes
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    private FileFilter getFileFilter() {
        // Returns null when the extra is absent.
        return (FileFilter) getIntent().getSerializableExtra("extra_file_filter");
    }

    private void readStyleAttributes() {
        TypedArray typedArray = null;
        try {
            final Resources.Theme theme = getTheme();
            // A null attribute set with zero default style and resource reads the values from the
            // activity theme only.
            typedArray = theme.obtainStyledAttributes(null, R.styleable.FileBrowser, 0, 0);
            headerItemLayout = typedArray.getResourceId(R.styleable.FileBrowser_fileBrowserSpinnerHeaderItem, 0);
            // getResourceId falls back to the given default 0, so 0 means the theme does not set
            // the attribute.
            if (headerItemLayout == 0) {
                throw new RuntimeException("FileBrowserSpinnerHeaderItem not specified!");
            }

            dropDownItemLayout = typedArray.getResourceId(R.styleable.FileBrowser_fileBrowserSpinnerDropDownFolderItem, 0);
            if (dropDownItemLayout == 0) {
                throw new RuntimeException("FileBrowserSpinnerDropDownFolderItem not specified!");
            }
        } finally {
            if (typedArray != null) {
                // Recycled in finally so the array is released even when a check above throws.
                typedArray.recycle();
            }
        }
    }

    protected void setupToolbar() {
        final Toolbar supportToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(supportToolbar);
        actionBar = getSupportActionBar();
        // Title hidden because the custom folder spinner takes its place.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @SuppressLint("NewApi")
    protected void setupSpinner() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // спинера навигации папок
        customView = inflater.inflate(getSpinnerLayout(), null);
        folderSpinner = customView.findViewById(R.id.folder_spinner);
        folderSpinner.setAdapter(folderAdapter);
        // Spinner positions index folderPaths, so the current folder's index there is the position
        // to select.
        folderSpinner.setSelection(indexOfPath(currentFolder));
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // navigateTo returns at once when the path equals currentFolder, so reselecting
                // the current entry reloads nothing.
                navigateTo(getSelectionText(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // не обрабатываем
            }

        });
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        actionBar.setCustomView(customView, layoutParams);
        // Replaces all display options: the title stays off and the custom view and the home
        // button are shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Устанавливает индикатор иерархии папок в зависимости от количества уровней иерархии
     */
    private void updateHomeIndicator() {
        // More than one label means a level exists above; a lone "/" entry means the top.
        if (displayNames.size() > 1) {
            actionBar.setHomeAsUpIndicator(getUpIndicatorDrawable());
        } else {
            actionBar.setHomeAsUpIndicator(getRootIndicatorDrawable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // если перешли в самый верх root папок, то закрываем экран
            // обработка нажатия на папку вверх
            // остаемся в рамках своей root папки
            navigateUp();
            return true;
        } else if (item.getItemId() == R.id.action_done) {
            saveAndFinish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Возвращаемся на уровень вверх по дереву
     */
    private void navigateUp() {
        // Closing cases: at "/", or at rootPath when only one storage root exists. With two roots,
        // rootPath leads to "/" instead.
        if ((currentFolder.equals(rootPath) && storageRoots.size() == 1) || currentFolder.equals("/")) {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        } else if (currentFolder.equals(rootPath)) {
            navigateToPath("/");
        } else {
            // For "/storage/emulated/0/Download" the parent is "/storage/emulated/0".
            navigateToPath(new File(currentFolder).getParent());
        }
    }

    /**
     * Обработка нажатия на кнопку "готово", если выбрали простое сохранение где надо и там есть папка,
     * то возвращаем ее путь, иначе возвращаем файлы, которые надо сохранить.
     */
    private void saveAndFinish() {
        // Same preferences file and key that loadSavedFolder reads.
        SharedPreferences.Editor editor = getSharedPreferences("ru_mobmail_filemanager_browser_folders_names",
                MODE_PRIVATE).edit();
        Intent data = new Intent();
        if (onlyFolderMode) {
            // getSelectedFolderPath dereferences savedFolder, so this branch expects it to be
            // non-null.
            data.putExtra("EXT_FOLDER_FOR_SAVE", getSelectedFolderPath());
        } else {
            // Prunes selectedItems in place, so the returned list holds only paths that pass the
            // FileUtils check.
            removeMissingFiles(selectedItems);

            // если выбор нескольких файлов
            data.putStringArrayListExtra("EXT_FILE_SET", selectedItems);
        }

        // savedFolder is stored as is; among the shown methods, only setSavedFolder changes it.
        editor.putString("ru.pelraro.cloud.filemanager.browsers.externalfilebrowseractivity.folder_for_saving", savedFolder);
        editor.apply();

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void removeMissingFiles(@NonNull ArrayList<String> filePaths) {
        // Iterator.remove drops entries while iterating without a ConcurrentModificationException.
        for (Iterator<String> iterator = filePaths.iterator(); iterator.hasNext(); ) {
            String filePath = iterator.next();
            if (!FileUtils.isNonEmptyFilePath(filePath)) {
                iterator.remove();
            }
        }
    }

    private boolean isRootFolder() {
        return savedFolder.equals("/");
    }

    private String getSelectedFolderPath() {
        // A saved "/" maps to the external storage directory, because "/" is not a real folder to
        // save into.
        return isRootFolder() ? Environment.getExternalStorageDirectory().getAbsolutePath() : savedFolder;
    }

    /**
     * Обрабатываем нажатие на кнопку "назад".
     */
    @Override
    public void onBackPressed() {
        // Back goes up one level like the home button instead of using the default behaviour, and
        // it cancels at the top.
        navigateUp();
    }

    /**
     * Загружаем из настроечного файла предыдущю папку.
     */
    private void loadSavedFolder() {
        SharedPreferences prefs = getSharedPreferences("ru_mobmail_filemanager_browser_folders_names", MODE_PRIVATE);
        savedFolder = prefs.getString("ru.pelraro.cloud.filemanager.browsers.externalfilebrowseractivity.folder_for_saving", null);
        // A stored folder that no longer exists is dropped, leaving null.
        if ((savedFolder != null) && !new File(savedFolder).exists()) {
            savedFolder = null;
        }
    }

    /**
     * Переход на новый путь.
     *
     * @param path путь
     */
    private void navigateTo(String path) {
        if (path.equals(currentFolder)) {
            return;
        }

        final ToolBarAnimator toolBarAnimator = getToolBarAnimator();
        // Shows the toolbar again, keeping the secondary part's current visibility.
        toolBarAnimator.setShown(true, toolBarAnimator.isSecondaryVisible());

        // After navigateToPath, the lists already end with path, so this returns at once. When the
        // user picks an earlier spinner entry, the lists are cut back to that entry.
        updatePath(path);
        // начинаем обработку переходов и проставляем анимации переходов
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        applyTransitionAnimations(ft);

        if (onlyFolderMode) {
            DirectoryBrowserFragment directoryBrowser = DirectoryBrowserFragment.newInstance(path);
            ft.replace(R.id.fragment_container, directoryBrowser);
        } else {
            FileBrowserFragment fileBrowserFragment = FileBrowserFragment.newInstance(path, getFileFilter());
            ft.replace(R.id.fragment_container, fileBrowserFragment);
        }

        // Set before commit, so a second spinner callback for the same path is ignored by the
        // guard above.
        currentFolder = path;

        ft.commit();
    }

    protected void applyTransitionAnimations(@NonNull final FragmentTransaction ft) {
        // Animations in order: new fragment entering, current one leaving, and the matching pair
        // used when the back stack pops.
        ft.setCustomAnimations(R.anim.fragment_enter,  // slide in for a new fragment
            R.anim.fragment_exit, // remove current fragment
                R.anim.fragment_pop_enter,  // bring a previous fragment
                R.anim.fragment_pop_exit); // output for the last one
    }

    /**
     * Обновляем стек папок.
     *
     * @param path путь
     */
    public void updatePath(String path) {
        // не заполняем стек повторно, если путь уже последний в нём
        if (!folderPaths.isEmpty() && (indexOfPath(path) == folderPaths.size() - 1)) {
            return;
        }

        // Rebuilt from scratch, and roots re-read, so the lists reflect storage as it is now.
        folderPaths.clear();
        displayNames.clear();
        storageRoots = DirectoryUtils.getStorageRoots();
        // если вошли в root папку, то не проверяем

        if (!path.equalsIgnoreCase("/")) {
            try {
                // Switches rootPath to the root that contains path; buildPathStack strips this
                // prefix.
                rootPath = findRootFor(path);
            } catch (NoSuchRootDirectoryException e) {
                e.printStackTrace();
                // On failure, both lists hold only "/", and the method returns before the home
                // indicator or the null check on the adapter.
                resetToRoot();
                return;
            }
            buildPathStack(path);
        } else {
            // At the top level, both lists hold one "/" entry.
            folderPaths.add("/");
            displayNames.add("/");
        }

        updateHomeIndicator();
        // onCreate() rebuilds the lists before the adapter exists.
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Строит список текущих папок, начиная с установленной root папки (rootPath).
     * @param path путь
     */
    private void buildPathStack(String path) {
        final File file = new File(path);
        // Example: path "/storage/emulated/0/Download/Foo" with root "/storage/emulated/0" leaves
        // "/Download/Foo". replace removes every occurrence of the root text.
        String modifiedFolderPath = path.replace(rootPath, "");

        // Tokens are the folder names below the root, shallowest first: "Download", then "Foo".
        StringTokenizer tokenizer = new StringTokenizer(modifiedFolderPath, File.separator);

        FolderTokenData folderTokenData = new FolderTokenData(rootPath, file, tokenizer);
        // reportPathParsing fills the lists as well as reporting; without the call, only the root
        // entries below would remain.
        reportPathParsing(path, folderTokenData);

        // The root is put in front of the deeper paths that are already added.
        folderPaths.add(0, rootPath);

        // With several roots, a "/" level goes above the root, and the root is labelled by its
        // folder name.
        if (storageRoots.size() > 1) {
            folderPaths.add(0, "/");
            displayNames.add(0, new File(rootPath).getName());
        }

        // Position 0 is always labelled "/": with one root it stands for rootPath, otherwise for
        // the "/" level.
        displayNames.add(0, "/");
    }

    /**
     * Пытаемся распарсить строку с путем к файлу аналитикой.
     */
    @Analytics
    private void reportPathParsing(@Analytics.Param String path, @Analytics.Param FolderTokenData tokenData) {
        // Each level adds its file's path at the front and the next name at the end. Deepest paths
        // go in first and shallowest names go in first, so indices match: paths [.../Download,
        // .../Download/Foo] and names [Download, Foo].
        if (tokenData.hasMoreFolders()) {
            tokenData.fillPathLists(folderPaths, displayNames);
            // getParentData shares the tokenizer, so the inner call sees only the tokens left.
            // Recursion stops when tokens run out or the file reaches rootPath.
            reportPathParsing(path, tokenData.getParentData());
        }

        final Map<String, String> params = new LinkedHashMap<String, String>();

        params.put("root_directory", String.valueOf(getRootPath()));
        params.put("full_path", String.valueOf(path));

        final TokenizerEvaluator evaluator = new TokenizerEvaluator();
        params.put("problem_path", String.valueOf(evaluator.format(tokenData)));

        // True when tokens remain or this level's file is the root; the event is logged only when
        // it is false and the activity is not a DummyContext.
        boolean isProblemFound = evaluator.isProblemFound();


        // The cast to Object lets the instanceof check compile whatever type DummyContext is.
        if (!((Object) this instanceof DummyContext) && !isProblemFound) {
            AnalyticsLogger.getEventLogger(this).logEvent("FileBrowser_Path_Parsing_Error", params);
        }
    }

    /* package */String getRootPath() {
        return rootPath;
    }

    private void resetToRoot() {
        // Called after updatePath cleared the lists; it notifies the adapter directly.
        folderPaths.add("/");
        displayNames.add("/");
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Возвращает путь к root директории, в рамках которой мы начинаем искать файлы.
     *
     * @param path
     * @throws NoSuchRootDirectoryException
     */
    private String findRootFor(String path) throws NoSuchRootDirectoryException {
        // Returns the first root, in the map's iteration order, whose absolute path occurs
        // anywhere in path.
        for (String rootName : storageRoots.keySet()) {
            if (path.contains(storageRoots.get(rootName).getAbsolutePath())) {
                return storageRoots.get(rootName).getAbsolutePath();
            }
        }

        throw new NoSuchRootDirectoryException("Root directory for '" + path + "' not found. All available storage locations are " + storageRoots);
    }

    public int indexOfPath(String path) {
        // Returns -1 when path is not in the stack.
        return folderPaths.indexOf(path);
    }

    @Override
    public void onItemOpened(Object item) {
        // Items are path strings; see navigateToPath for how the fragment changes.
        navigateToPath((String) item);
    }

    public String getSelectionText(int position) {
        // Position indexes folderPaths, not the labels, so the listener gets a full path.
        return folderPaths.get(position);
    }

    public void navigateToPath(final String path) {
        updatePath(path);
        // Moving the spinner is what swaps the fragment: its listener calls navigateTo with the
        // path at the new position.
        folderSpinner.setSelection(indexOfPath(path));
    }

    @Override
    protected long getSelectedSize() {
        long sum = 0;

        for (String path : selectedItems) {
            File file = new File(path);
            // File.length gives 0 for a path that does not exist, so missing selections add
            // nothing to the total.
            sum += file.length();
        }

        return sum;
    }

    /* package */void setSavedFolder(String mSavedFolder) {
        savedFolder = mSavedFolder;
    }

    @Override
    protected int getToolBarViewId() {
        // The toolbar view id given to the base class is the fragment container.
        return R.id.fragment_container;
    }

    /**
     * Checked exception thrown by findRootFor and caught in updatePath.
     */
    private static class NoSuchRootDirectoryException extends Exception {
        private static final Log LOG = Log.getLog(NoSuchRootDirectoryException.class);

        private NoSuchRootDirectoryException(String message) {
            super(message);
        }

        private NoSuchRootDirectoryException() {
            super();
        }
    }

    /**
     * State of the path walk: file is the folder at the current level, and the tokenizer is shared
     * with every parent copy.
     */
    private static class FolderTokenData {
        private String rootPath;
        private File file;
        private StringTokenizer tokenizer;

        FolderTokenData(String rootPath, File file, StringTokenizer tokenizer) {
            this.rootPath = rootPath;
            this.file = file;
            this.tokenizer = tokenizer;
        }

        /* package */FolderTokenData getParentData() {
            // New object over the parent folder but the same tokenizer, so tokens already consumed
            // stay consumed.
            return new FolderTokenData(rootPath, file.getParentFile(), tokenizer);
        }

        /* package */boolean hasMoreFolders() {
            // Example: at ".../Download" with "Foo" left, this is true; at the root, or once
            // tokens run out, it is false.
            return tokenizer.hasMoreTokens() && !file.getAbsolutePath().equals(rootPath);
        }

        /**
         * Заполняет списки и сдвигает токенайзер к следующему результату.
         * @param pathList cоответствующие директрии
         * @param displayNames отображаемые имена директрий
         */
        /* package */void fillPathLists(@NonNull final List<String> pathList, @NonNull final List<String> displayNames) {
            // The path goes to the front, and the name goes to the end; nextToken advances the
            // shared tokenizer.
            pathList.add(0, file.getAbsolutePath());
            displayNames.add(tokenizer.nextToken());
        }
    }

    /**
     * Formats one level's folder path for the analytics parameters and records whether that level
     * looks like the end of the walk.
     */
    public static class TokenizerEvaluator implements LogEvaluator<FolderTokenData> {
        private boolean problemFound;

        @Override
        public String format(final FolderTokenData folderTokenData) {
            final String currentPath = folderTokenData.file.getAbsolutePath();
            // Example: at the root with no tokens left this is true; at ".../Download" after every
            // token is consumed it is false.
            problemFound = folderTokenData.tokenizer.hasMoreTokens() || currentPath.equals(folderTokenData.rootPath);

            return currentPath;
        }

        /**
         * Holds the result of the last format call; false before any call.
         */
        public boolean isProblemFound() {
            return problemFound;
        }
    }
}
