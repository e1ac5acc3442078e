/*
 * Shows plates supplied by a PlatePresenter in two places: a top plate as the single item of a
 * RecyclerView and a bottom plate in a bottom-sheet dialog. The presenter drives the adapter
 * through the PlatePresenter.View callbacks showPlate, updatePlate and hidePlate, and the adapter
 * reports back user and visibility events such as onSkip and onShow. Visibility reports from the
 * list decide whether a "plates shown" event reaches the presenter. Pending plate actions are
 * executed against the FragmentActivity passed to the constructor.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.plates.StorageProviderImpl;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.bottomsheet.CustomBottomSheetBehavior;
import ru.pelraro.ui.bottomsheet.CustomBottomSheetDialog;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.ui.presentation.PlatePresenter;
import ru.pelraro.ui.presentation.PlatePresenterImpl;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PlateAdapter")
public class PlateAdapter extends RecyclerView.Adapter implements AdapterEventsService.OnActivityResultListener,
        AdapterEventsService.OnActivityResumedListener,
        AdapterEventsService.OnChangeItemsVisibilityListener, PlatePresenter.View {

    private static final Log log = Log.getLog(PlateAdapter.class);

    @Nullable
    private PlatePresenter.PlateViewModel currentPlate;
    @Nullable
    private PlatePresenter.PlateViewModel bottomPlate;
    private final Context context;
    private PlatePresenter presenter;
    private final TopPlateBindDelegate topPlateBindDelegate;
    private CustomBottomSheetDialog bottomSheetDialog;
    /**
     * Starts true, so onPlatesShown reaches the presenter before any visibility report has
     * arrived.
     */
    private boolean isTopPlateVisible = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which ignores viewType and always makes a
        // top plate holder, so this cast matches it.
        bindTopPlateHolder((TopPlateBindDelegate.TopPlateHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopPlateHolder(parent, viewType);
    }

    public PlateAdapter(FragmentActivity context) {
        this.context = context;
        presenter = new PlatePresenterImpl(this, ConfigurationRepository.getInstance(context),
                StorageProviderImpl.locate(context), new PlateActionExecutorImpl(context),
                new MailsFragment.ActivityPermissionDelegate(context), context);
        topPlateBindDelegate = new TopPlateBindDelegate(presenter);
        // Called last, once presenter and topPlateBindDelegate are assigned, so any callback the
        // presenter makes into this view during creation finds them set.
        presenter.onCreate();
    }

    @Override
    public void showPlate(PlatePresenter.PlateViewModel plateViewModel) {
        currentPlate = plateViewModel;
        notifyDataSetChanged();
    }

    @Override
    public void updatePlate(PlatePresenter.PlateViewModel plateViewModel) {
       // Each call builds a new dialog and holder and overwrites bottomSheetDialog, so
       // cancelBottomSheet acts on the dialog from the most recent call.
       bottomPlate = plateViewModel;
       // The theme depends on plateViewModel.hasNoImage(): one theme when it is true, the NoImage
       // theme otherwise.
       bottomSheetDialog = new CustomBottomSheetDialog(context, plateViewModel.hasNoImage() ?
               R.style.CustomBottomSheetDialogTheme : R.style.CustomBottomSheetDialogThemeNoImage);
       BottomPlateBindDelegate bottomPlateBindDelegate = new BottomPlateBindDelegate(presenter);
       // No parent is passed because the holder's view becomes the dialog's content instead of a
       // list row.
       PlateBindDelegate.BasePlateHolder holder = bottomPlateBindDelegate.createHolder(null, context);
       bottomPlateBindDelegate.bind(context, holder, plateViewModel);
       bottomSheetDialog.setContentView(holder.getItemView());
       attachBehaviorCallback(bottomSheetDialog.getBehavior());
       bottomSheetDialog.show();
    }

    private void attachBehaviorCallback(CustomBottomSheetBehavior<FrameLayout> behavior) {
        behavior.setBottomSheetCallback(new CustomBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // 5 is the hidden state
                if (newState == 5) {
                    bottomSheetDialog.cancel();
                    // Hiding the sheet by gesture closes the dialog and is reported to the
                    // presenter as a skip.
                    presenter.onSkip();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    @Override
    public void hidePlate() {
        // Clears both places; each step does nothing when its plate is already absent.
        clearTopPlate();
        cancelBottomSheet();
    }

    private void cancelBottomSheet() {
        // Null until updatePlate has run at least once.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.cancel();
        }
    }

    public TopPlateBindDelegate.TopPlateHolder createTopPlateHolder(ViewGroup parent, int viewType) {
        return topPlateBindDelegate.createHolder(parent, parent.getContext());
    }


    public void bindTopPlateHolder(TopPlateBindDelegate.TopPlateHolder holder, int position) {
        // getItemCount is 0 when no plate is set, so binding a null plate is reported as an
        // assertion under "plates_binding" with app logs attached, and the holder is left unbound.
        if (currentPlate == null) {
            Context appContext = context;
            Assertions.forCategory(appContext, "plates_binding")
                    .report("Binding null plate", Descriptions.appLogs(appContext));
            return;
        }
        topPlateBindDelegate.bind(context, holder, currentPlate);
    }


    @Override
    public int getItemCount() {
        // The list holds at most one item: the current top plate.
        return currentPlate == null ? 0 : 1;
    }

    private void clearTopPlate() {
        // Skips the refresh when there is nothing to remove.
        if (currentPlate != null) {
            currentPlate = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPlatesShown() {
        // Example: after the list reports first visible position 2, the flag is false and the show
        // event is dropped until position 0 becomes first again.
        if (isTopPlateVisible) {
            presenter.onShow();
        }
    }

    @Override
    public void onChangeItemsVisibility(int firstPosition, int lastPosition) {
        // Only the first visible position matters here; lastPosition is ignored.
        isTopPlateVisible = firstPosition == 0;
    }

    private static class PlateActionExecutorImpl implements Plate.PlateActionExecutor {

        private FragmentActivity activity;

        public PlateActionExecutorImpl(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void execute(Plate plate, PlatePendingAction action) {
            // The action runs with the activity given to the adapter's constructor.
            action.execute(activity, plate);
        }
    }
}
