/*
 * Presents a menu of actions for an image attachment and runs the chosen one against the target
 * fragment, which must be an ImageFragment. onCreate fills an ordered list that pairs each title
 * with a listener. onCreateDialog turns the titles into the menu in that same order, and a tap
 * looks the pair up by position. Save and cloud save call the fragment directly, while save-as,
 * share and open post events through its accessor component.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.attachmentsgallery.AttachFragment;
import ru.pelraro.ui.attachmentsgallery.ImageFragment;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.util.DirectoryRepository;

public class ImageAttachOperationDialog extends AbstractAccessDialogFragment {

    private Items items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt on each onCreate, which runs before onCreateDialog, so the list is ready when
        // the menu titles are read.
        items = new Items();
        items.entries.add(new EntityAndListener(getString(R.string.action_image_save), new SaveClickListener()));
        items.entries.add(new EntityAndListener(getString(R.string.action_image_save_as), new SaveAsClickListener()));
        items.entries.add(new EntityAndListener(getString(R.string.action_image_share), new ShareClickListener()));
        items.entries.add(new EntityAndListener(getString(R.string.action_image_open), new OpenClickListener()));
        // Optional entries go last, so the four fixed entries keep positions 0 to 3.
        addOptionalItems();
    }

    private void addOptionalItems() {
        // The cloud entry is added only when both the feature flag and isMailRuBuild hold.
        if (CommonDataManager.getInstance(getContext()).isFeatureEnabled(MailFeature.httpOnlyFeatureF) && isMailRuBuild()) {
            items.entries.add(new EntityAndListener(getString(R.string.action_image_save_to_cloud), new SaveToCloudClickListener()));
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Titles come from the same list that the click listener indexes, so menu position and
        // entry position match.
        builder.setItems(items.getTitleArray(), new OnClickListener());
        return builder.create().getDialog();
    }

    // compares this build's flavor with the mail_ru flavor
    private static boolean isMailRuBuild() {
        return "my_com".equals("mail_ru");
    }

    /**
     * Raw Transformer that maps each entry to its title for CollectionUtils.collect; the generic
     * constant below uses it unchecked.
     */
    private static class HolderToStringTransformer implements Transformer {
        @Override
        public Object transform(Object input) {
            return toTitle((EntityAndListener) input);
        }

        public String toTitle(EntityAndListener input) {
            return input.title;
        }
    }

    private static final Transformer<EntityAndListener, String> TITLE_TRANSFORMER = new HolderToStringTransformer();

    private static final class Items {
        private final List<EntityAndListener> entries = new ArrayList<>();

        private List<String> getTitles() {
            // Copied into an ArrayList so the titles form a List in entry order.
            return new ArrayList<>(CollectionUtils.collect(entries, TITLE_TRANSFORMER));
        }

        private String[] getTitleArray() {
            final List<String> titles = getTitles();
            // Sizing the array to the list lets toArray fill it in place instead of allocating
            // another array.
            return titles.toArray(new String[titles.size()]);
        }
    }

    private static final class EntityAndListener {
        private final String title;
        private final ItemClickListener listener;

        private EntityAndListener(String title, ItemClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    private class OnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EntityAndListener data = items.entries.get(which);
            // The cast throws ClassCastException if the target fragment is not an ImageFragment,
            // and the chosen listener then receives that fragment.
            ImageFragment targetFragment = (ImageFragment) getTargetFragment();
            data.listener.onItemClick(targetFragment);
        }
    }

    private interface ItemClickListener {
        void onItemClick(ImageFragment imageFragment);
    }

    private static final class SaveClickListener implements ItemClickListener {
        @Override
        public void onItemClick(@NonNull ImageFragment imageFragment) {
            DirectoryRepository repository = DirectoryRepository.from(imageFragment.getContext());
            // Saves straight into the repository's storage root without asking for a location.
            imageFragment.saveToDirectory(repository.getStorageRoot());
        }
    }

    private static final class SaveAsClickListener implements ItemClickListener {
        @Override
        public void onItemClick(@NonNull ImageFragment imageFragment) {
            // Handling is left to whatever receives the posted event on the fragment's accessor
            // component.
            imageFragment.getAccessorComponent().postEvent(new AttachFragment.SaveAsAttachEvent(imageFragment));
        }
    }

    private static final class ShareClickListener implements ItemClickListener {
        @Override
        public void onItemClick(@NonNull ImageFragment imageFragment) {
            imageFragment.getAccessorComponent().postEvent(new AttachFragment.ShareAttachEvent(imageFragment));
        }
    }

    private static final class OpenClickListener implements ItemClickListener {
        @Override
        public void onItemClick(@NonNull ImageFragment imageFragment) {
            imageFragment.getAccessorComponent().postEvent(new AttachFragment.OpenAttachEvent(imageFragment));
        }
    }

    private static final class SaveToCloudClickListener implements ItemClickListener {
        @Override
        public void onItemClick(@NonNull ImageFragment imageFragment) {
            // Delegates the whole upload to the fragment.
            imageFragment.saveToCloud();
        }
    }
}
