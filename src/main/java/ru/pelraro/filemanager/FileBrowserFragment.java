/*
 * Lists one folder in a RecyclerView, or the storage roots themselves when the folder is "/" and
 * more than one root exists. Plain files are selectable rows, and directories are rows that report
 * their path to the host when tapped. The host must be a FileBrowserActivity: onAttach stores it
 * as both the selection store and the open callback, and the adapter reads selection from it by
 * absolute path on every bind. onCreate picks the folder, then onCreateView builds the list,
 * adapter, offsets and select-all listener and ends with loadFiles, which filters, sorts and hands
 * files to the adapter. onResume and onPause add and remove the bottom-bar show rule on the host's
 * scroll delegate.
 */
package ru.pelraro.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ru.filemanager.R;
import ru.pelraro.filemanager.models.FileBrowserMimetypeFactory;
import ru.pelraro.filemanager.models.FileType;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.animation.ToolBarAnimatorImpl;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.uikit.view.CheckableLinearLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.DirectoryUtils;
import ru.pelraro.utils.FileUtils;

@LogConfig(
        logLevel = Level.V,
        logTag = "FileBrowserFragment"
)
public class FileBrowserFragment extends Fragment {

	/**
	 * Set by readStyleAttributes from the theme; it must be filled before the adapter creates any
	 * holder, because both holders inflate these layouts.
	 */
	@LayoutRes
	private int directoryLayoutRes;
	@LayoutRes
	private int fileLayoutRes;

	/**
	 * The filter is cast to Serializable, so a filter that does not implement it throws
	 * ClassCastException here; a null filter passes and later becomes accept-all in
	 * BrowserFileFilter.
	 */
	public static FileBrowserFragment newInstance(String folderName, FileFilter fileFilter) {
		FileBrowserFragment fileBrowser = new FileBrowserFragment();
		Bundle bundle = new Bundle();
		bundle.putString("extra_folder_path", folderName);
		bundle.putSerializable("extra_file_filter", (Serializable) fileFilter);
		fileBrowser.setArguments(bundle);
		return fileBrowser;
	}

	private static final Log logger = Log.getLog(FileBrowserFragment.class);

	/**
	 * Both fields point at the host activity once onAttach runs and are null before that.
	 */
	protected BrowserSelectionInterface<String> selection;
	protected BrowserCallbackInterface<String> callback;

	/**
	 * Read once at construction; setCurrentFolder and loadFiles fall back to the "sdCard" entry
	 * when there is at most one root.
	 */
	protected final Map<String, File> roots = DirectoryUtils.getRootDirectories();

	private RecyclerView recyclerView;
	private ItemDecorator itemDecorator;
	private LinearLayoutManager layoutManager;
	private ToolBarAnimator.ShowRule showRule;

	protected View emptyView;

	/**
	 * Only directory rows call this; the host decides what opening the path means.
	 */
	protected void openFile(File file) {
		callback.onItemOpened(file.getAbsolutePath());
	}

	/**
	 * Two view types are chosen per position by isDirectory: plain files bind name, size, date and
	 * selection, while directories bind only a name.
	 */
	@LogConfig(
			logLevel = Level.V,
			logTag = "FileListCursorAdapter"
	)
	protected class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		protected LayoutInflater inflater;
		protected List<File> files;
		/**
		 * SimpleDateFormat uses the default locale, so the month abbreviation follows the device
		 * language.
		 */
		protected final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");

		private FileBrowserMimetypeFactory mimetypeFactory;

		/**
		 * The file field is assigned on each bind, so a click always reports the file currently
		 * shown in the recycled row.
		 */
		private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			View rowView;
			CheckableImageView checkBox;
			TextView nameView;
			TextView detailsView;
			File file;

			public FileViewHolder(ViewGroup parent) {
				super(inflater.inflate(fileLayoutRes, parent, false));
				itemView.setOnClickListener(this);

				rowView = itemView.findViewById(R.id.x);
				checkBox = (CheckableImageView) itemView.findViewById(R.id.l);
				nameView = (TextView) itemView.findViewById(R.id.v);
				detailsView = (TextView) itemView.findViewById(R.id.B);
			}

			public void onClick(View view) {
				// Passes the adapter position so onItemClick can remove exactly this row if the
				// file has become empty.
				onItemClick(file, getAdapterPosition());
			}
		}

		protected class DirectoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			ImageView iconView;
			TextView nameView;
			File directory;

			public DirectoryViewHolder(ViewGroup parent) {
				super(inflater.inflate(directoryLayoutRes, parent, false));
				itemView.setOnClickListener(this);

				this.iconView = (ImageView) this.itemView.findViewById(R.id.g);
				this.nameView = (TextView) this.itemView.findViewById(R.id.h);
			}

			public void onClick(View view) {
				// Directory taps go to openFile and never touch selection.
				FileBrowserFragment.this.openFile(this.directory);
			}
		}

		/**
		 * setFiles runs before the adapter is attached, so its notify call reaches no observer
		 * yet.
		 */
		public FileAdapter(Context context, List<File> files) {
			this.setFiles(files);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mimetypeFactory = new FileBrowserMimetypeFactory();
			this.context = context;
		}

		/**
		 * Keeps the list by reference: after loadFiles the fragment's files and this list are the
		 * same object, so removals made by the fragment are seen here before it notifies.
		 */
		public void setFiles(List<File> files) {
			this.files = files;
			this.notifyDataSetChanged();
		}

		public int getItemCount() {
			return this.files == null ? 0 : this.files.size();
		}

		public File getFile(int position) {
			// Returns null past the end instead of throwing.
			return (files != null && files.size() > position) ? this.files.get(position) : null;
		}

		public long getItemId(int position) {
			// Ids come from File.hashCode, so two entries with the same path get the same id;
			// positions past the end give 0.
			return (files != null && files.size() > position) ? files.get(position).hashCode() : 0;
		}

		/**
		 * viewType comes from getItemViewType; any value other than the two ItemType constants
		 * yields a null holder.
		 */
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
				case ItemType.FILE:
					holder = new FileViewHolder(parent);
					break;
				case ItemType.DIRECTORY:
					holder = new DirectoryViewHolder(parent);
					break;
			}
			return holder;
		}

		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case ItemType.FILE:
					bindFileHolder((FileViewHolder) holder, position);
					break;
				case ItemType.DIRECTORY:
					bindDirectoryHolder((DirectoryViewHolder) holder, position);
					break;
			}
		}

		/**
		 * The details line is the formatted size, a comma and the modified date; the row root is
		 * cast to CheckableLinearLayout, so the file layout's root must be that type.
		 */
		private void bindFileHolder(FileViewHolder holder, int position) {
			File file = getFile(position);
			String modifiedDate = this.dateFormat.format(Long.valueOf(file.lastModified()));
			holder.file = file;
			holder.nameView.setText(file.getName());
			holder.detailsView.setText(FileUtils.formatSizeWithDecimals(file.length()) + ", " + modifiedDate);
			setFileIcon(holder.checkBox, file);
			boolean selected = isSelected(position);
			holder.checkBox.setChecked(selected);
			holder.rowView.setSelected(selected);
			((CheckableLinearLayout) holder.itemView).setChecked(selected);
		}

		/**
		 * Selection is held by the host keyed by absolute path, so it survives rebinding and
		 * recycling.
		 */
		private boolean isSelected(int position) {
			File file = getFile(position);
			return FileBrowserFragment.this.selection.isSelected(file.getAbsolutePath());
		}

		private void bindDirectoryHolder(DirectoryViewHolder holder, int position) {
			holder.directory = getFile(position);
			holder.nameView.setText(holder.directory.getName());
		}

		public int getItemViewType(int position) {
			return files.get(position).isDirectory() ? ItemType.DIRECTORY : ItemType.FILE;
		}

		private class ItemType {
			static final int FILE = 0;
			static final int DIRECTORY = 1;
		}


		private Context context;

		/**
		 * The extension keeps its dot, e.g. "photo.jpg" gives index 5 and ".jpg". A name with no
		 * dot (-1) or a leading dot only (0, as in ".nomedia") gets the default icon.
		 */
		private void setFileIcon(ImageView view, File file) {
			int index = file.getName().lastIndexOf(".");
			if (index > 0) {
				String ext = file.getName().substring(index);
				FileType mimetype = mimetypeFactory.getFileType(ext, context);
				view.setImageResource(mimetype.getIconResId());
			} else {
				view.setImageResource(R.drawable.t);
			}
		}

	}

	/**
	 * A file that is still non-empty has its selection toggled and selectAll reset to true, so the
	 * next select-all press selects rather than clears. A file that has become empty is removed
	 * from the list and from selection, and only that row is animated out.
	 */
	private void onItemClick(File file, int position) {
		String path = file.getAbsolutePath();
		if (FileUtils.isNonEmptyFile(file)) {
			boolean prevState = selection.isSelected(path);
			selection.setSelected(path, !prevState);
			selectAll = true;
			adapter.notifyDataSetChanged();
		} else {
			files.remove(position);
			if (selection.isSelected(path)) {
				selection.setSelected(path, false);
			}
			adapter.notifyItemRemoved(position);
		}
		// Runs after either branch so the host refreshes its selection state before the empty view
		// is checked.
		selection.updateSelection();
		updateEmptyView();
	}


	protected FileAdapter adapter;
	/**
	 * Starts as an immutable empty list and is replaced by a mutable ArrayList in loadFiles, which
	 * is also handed to the adapter.
	 */
	private List<File> files = Collections.emptyList();
	private String currentFolder;
	private FileFilter fileFilter;

	/**
	 * layoutManager only exists after onCreateView, so this relies on the view having been
	 * created.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("current_folder", currentFolder);
		outState.putInt("first_visibile_position", layoutManager.findFirstVisibleItemPosition());
	}

	/**
	 * A null folder becomes "/" when several roots exist, otherwise the "sdCard" root's absolute
	 * path; e.g. with roots {sdCard} only, null resolves to that root.
	 */
	protected void setCurrentFolder(String folder) {
		if (folder == null && this.roots.size() > 1) {
			this.currentFolder = "/";
		} else if (folder == null) {
			this.currentFolder = this.roots.get("sdCard").getAbsolutePath();
		} else {
			this.currentFolder = folder;
		}
	}

	protected void readStyleAttributes() {
		TypedArray attrArray = null;
		try {
			int[] attrs = R.styleable.FileBrowserFragment;
			// A null attribute set with zero defaults resolves the values from the activity theme
			// alone; the fallback layouts apply when the theme leaves them unset.
			attrArray = getActivity().getTheme().obtainStyledAttributes(null, attrs, 0, 0);
			fileLayoutRes = attrArray.getResourceId(R.styleable.FileBrowserFragment_fileItemLayout, R.layout.b);
			directoryLayoutRes = attrArray.getResourceId(R.styleable.FileBrowserFragment_directoryItemLayout, R.layout.c);
		} finally {
			if (attrArray != null) {
				// Recycled in finally so the TypedArray is released even if a lookup throws.
				attrArray.recycle();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches below call setCurrentFolder, so currentFolder ends up taken from the
		// arguments, or from setCurrentFolder(null) when there are none.
		if (savedInstanceState != null) {
			currentFolder = savedInstanceState.getString("current_folder");
		}
		if (getArguments() != null) {
			setCurrentFolder(getArguments().getString("extra_folder_path"));
			fileFilter = (FileFilter) getArguments().getSerializable("extra_file_filter");
		} else {
			setCurrentFolder(null);
		}
	}

	/**
	 * Order matters: style attributes before any holder is inflated, setRecyclerView before
	 * initShowRule because the rule needs layoutManager, and the adapter before both initShowRule
	 * and loadFiles.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		((FileBrowserActivity) getActivity()).setSavedFolder(currentFolder);
		View rootView = inflater.inflate(R.layout.d, container, false);
		readStyleAttributes();
        setRecyclerView((RecyclerView) rootView.findViewById(R.id.w));
		emptyView = rootView.findViewById(R.id.d);
		adapter = new FileAdapter(getActivity(), Collections.emptyList());
		recyclerView.setAdapter(adapter);
        if (savedInstanceState != null) {
            int firstVisibleItem = savedInstanceState.getInt("first_visibile_position");
            // The scroll is applied at the next layout pass, by which time loadFiles below has
            // filled the adapter synchronously.
            layoutManager.scrollToPosition(firstVisibleItem);
        }
        initShowRule();
        selection.setActionListener(selectAllListener);
		selection.updateSelection();
		loadFiles();
		return rootView;
	}

    /**
     * Scroll events are forwarded to the host's delegate, which drives the toolbar animation.
     */
    protected void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        itemDecorator = new ItemDecorator();
        this.recyclerView.addItemDecoration(itemDecorator);
        ToolBarAnimator.InnerScrollListenerDelegate scrollListener = ((FileBrowserActivity) getActivity()).getScrollListenerDelegate();
        this.recyclerView.setOnScrollListener(new ToolBarAnimatorImpl.RecyclerViewOnScrollListener(getActivity(), scrollListener));
    }

    protected void initShowRule() {
        // Needs both layoutManager and adapter, so it must run after setRecyclerView and adapter
        // creation.
        this.showRule = new BaseBrowser.BottomBarShowRule(layoutManager, adapter);
    }

    protected int getTopOffset() {
		return ((FileBrowserActivity) getActivity()).getContentTopOffset();
	}

	protected int getBottomOffset() {
		return ((FileBrowserActivity) getActivity()).getContentBottomOffset();
	}

	/**
	 * True means the next select-all press selects every file; the press flips it, and onItemClick
	 * sets it back to true.
	 */
	private boolean selectAll = true;

	// Toggles selection of all files and drops entries that are no longer valid files
	private View.OnClickListener selectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			File file;

			// Walks backwards so removing index i does not shift the entries still to be visited,
			// and each notifyItemRemoved position stays valid.
			for (int i = files.size() - 1; i >= 0; i--) {
				file = files.get(i);
				if (!FileUtils.isNonEmptyFile(file)) {
					files.remove(i);
					selection.setSelected(file.getAbsolutePath(), false);
					adapter.notifyItemRemoved(i);
				} else {
					// Directories are left as they are; only plain files take part in select-all.
					if (file.isFile()) {
						// When selecting, files already selected are skipped; when clearing, every
						// file is set to unselected.
						if (selectAll && !selection.isSelected(file.getAbsolutePath())) {
							selection.setSelected(file.getAbsolutePath(), true);
						} else if (!selectAll) {
							selection.setSelected(file.getAbsolutePath(), false);
						}
						adapter.notifyItemChanged(i);
					}
				}
			}
			selectAll = !selectAll;
			selection.updateSelection();
			updateEmptyView();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement both interfaces; any other activity fails at attach time.
		if (!(activity instanceof FileBrowserActivity)) {
			throw new IllegalStateException(activity + " must extends GalleryActivity");
		}
		FileBrowserActivity browserActivity = (FileBrowserActivity) activity;
		this.callback = browserActivity;
		this.selection = browserActivity;
	}

    /**
     * Pads the first row by the host's top offset and the last row by its bottom offset so content
     * clears the bars. A single row is both first and last but only gets the top offset, because
     * the first branch wins.
     */
    private class ItemDecorator extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (isFirstItem(view, parent)) {
                outRect.top = getTopOffset();
                outRect.bottom = 0;
            } else if (isLastItem(view, parent)) {
                outRect.top = 0;
                outRect.bottom = getBottomOffset();
            }
        }

        private boolean isLastItem(View view, RecyclerView parent) {
            // Compares against the adapter's current count, so after a removal the new last row
            // picks up the bottom offset at its next layout.
            return parent.getChildViewHolder(view).getAdapterPosition() == parent.getAdapter().getItemCount() - 1;
        }

        private boolean isFirstItem(View view, RecyclerView parent) {
            return  parent.getChildViewHolder(view).getAdapterPosition() == 0;
        }
    }

	private ToolBarAnimator.ShowRule getShowRule() {
		return showRule;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on resume picks up selection changes made while the fragment was not visible.
		refreshOnPreDraw();
		((FileBrowserActivity) getActivity()).getScrollListenerDelegate().addRule(getShowRule());
	}

	protected void refreshOnPreDraw() {
		final View rootView = getView();
		rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself so it fires once, and returning true lets that draw
				// go ahead.
				rootView.getViewTreeObserver().removeOnPreDrawListener(this);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		((BaseBrowser) getActivity()).getToolBarAnimator().applyOnNextDraw();
	}

	@Override
	public void onPause() {
		// Removes the rule added in onResume so the delegate holds no rule while the fragment is
		// paused.
		super.onPause();
		((FileBrowserActivity) getActivity()).getScrollListenerDelegate().removeRule(getShowRule());
	}

	protected void loadFiles() {
		File folder;
		boolean rootFolder = currentFolder.equalsIgnoreCase("/");
		// With several roots, "/" lists the roots and returns early, leaving this.files, the
		// action state and the empty view unchanged.
		if (rootFolder) {
			if (roots.size() > 1) {
				adapter.setFiles(new ArrayList<File>(roots.values()));
				return;
			}
			folder = this.roots.get("sdCard");
		} else {
			folder = new File(this.currentFolder);
		}
		boolean enableActions = false;
		// listFiles returns null when the path is not a readable directory; in that case and for
		// an empty folder, the adapter keeps its previous list and actions stay disabled.
		File[] files = folder.listFiles(new BrowserFileFilter(fileFilter, getFileFilter()));
		if (files != null && files.length != 0) {
			Arrays.sort(files, getFileComparator());
			this.files = new ArrayList<File>(Arrays.asList(files));
			this.adapter.setFiles(this.files);
			boolean unlimitedSelection = ((BaseBrowser) (getActivity())).isSelectionUnlimited();
			// Actions are enabled only when the host allows unlimited selection and at least one
			// entry is a plain file.
			enableActions = unlimitedSelection && hasFiles(files);
		}
		selection.setActionEnabled(enableActions);
		updateEmptyView();
	}

	private void updateEmptyView() {
		int emptyViewVisibility = files.size() == 0 ? View.VISIBLE : View.GONE;
		emptyView.setVisibility(emptyViewVisibility);
	}

	/**
	 * Directories sort before files, and ties fall back to File.compareTo on the path. On Android
	 * that comparison is case-sensitive, so "Z.txt" comes before "a.txt".
	 */
	protected Comparator<File> getFileComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				if (lhs.isDirectory() && !rhs.isDirectory()) {
					return -1;
				}
				if (!lhs.isDirectory() && rhs.isDirectory()) {
					return 1;
				}
				return lhs.compareTo(rhs);
			}
		};
	}

	/**
	 * Overridable base filter; the default drops zero-length files but keeps every directory.
	 */
	protected FileFilter getFileFilter() {
		return BrowserFileFilter.nonEmpty;
	}

	private boolean hasFiles(File[] files) {
		boolean hasFiles = false;
		for (File file : files) {
			if (file.isFile()) {
				hasFiles = true;
				break;
			}
		}
		return hasFiles;
	}

	/**
	 * Accepts an entry only if both filters accept it. The base filter runs first, so the user
	 * filter never sees entries the base filter rejects.
	 */
	private static class BrowserFileFilter implements FileFilter {

		private FileFilter userFilter;
		private FileFilter baseFilter;

		final static FileFilter acceptAll = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return true;
			}
		};

		final static FileFilter nonEmpty = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() || pathname.length() > 0;
			}
		};

		BrowserFileFilter(@Nullable FileFilter userFilter, @NonNull FileFilter baseFilter) {
			this.userFilter = userFilter == null ? acceptAll : userFilter;
			this.baseFilter = baseFilter;
		}

		@Override
		public boolean accept(File pathname) {
			return baseFilter.accept(pathname) && userFilter.accept(pathname);
		}
	}
}
