/*
 * Lets the user crop a picture passed in by the hosting activity into an avatar. When no drawable
 * exists yet, it reads a serialized input-stream wrapper from the activity's intent and runs a
 * compress command through the request arbiter. On success the crop view shows the result, rotated
 * by its EXIF orientation; on failure it may show an error toast and then goes back. OK sends the
 * bitmap, crop area and view size to a crop command and finishes the activity with the cropped
 * file path. The instance is retained, so the drawable, temp path and loading flag survive view
 * recreation.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.image.CropAvatarCommand;
import ru.pelraro.data.cmd.server.RemoveTempFile;
import ru.pelraro.logic.cmd.CheckAvatarSizeAndCompress;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompleteObserver;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.view.CropTransformerView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.resize.ImageResizeUtils;
import ru.pelraro.utils.resize.InputStreamWrapper;

@LogConfig(logTag = "CropAvatarFragment", logLevel = Level.D)
public class CropAvatarFragment extends BaseMailFragment {
    private View contentView;
    private ProgressBar progressBar;
    private CropTransformerView cropTransformerView;
    private Button okButton;
    private Button cancelButton;
    /**
     * True from the start of compression until its callback runs, so a view recreated mid-load
     * does not start a second compression.
     */
    private boolean loading;
    private Drawable avatarDrawable;
    private String tempFilePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps avatarDrawable, tempFilePath and loading across
        // configuration changes, so recreation reuses the decoded image instead of compressing
        // again.
        setRetainInstance(true);
        ViewGroup view = (ViewGroup) inflater.inflate(com.my.mail.R.layout.crop_avatar_fragment, container, false);
        contentView = view.findViewById(com.my.mail.R.id.content);
        progressBar = (ProgressBar) view.findViewById(com.my.mail.R.id.progress_bar);
        cropTransformerView = (CropTransformerView) view.findViewById(com.my.mail.R.id.image_transformer_view);
        okButton = (Button) view.findViewById(com.my.mail.R.id.ok_btn);
        cancelButton = (Button) view.findViewById(com.my.mail.R.id.cancel_btn);

        setupClickListeners();

        // A drawable here means compression already succeeded for this instance; it is handed to
        // the new crop view without reloading.
        if (avatarDrawable != null) {
            cropTransformerView.resumeDrawable(avatarDrawable);
        } else {
            loadInitialImage();
        }
        return view;
    }

    private void loadInitialImage() {
        // Progress is shown even if a compression is already running, so a recreated view displays
        // the spinner until the pending callback hides it.
        showLoading(true);
        if (!loading) {
            InputStreamWrapper inputStreamWrapper = (InputStreamWrapper) getActivity().getIntent().
                    getSerializableExtra("extra_input_stream_wrapper");
            compressAvatar(inputStreamWrapper);
        }
    }

    private void compressAvatar(InputStreamWrapper inputStreamWrapper) {
        loading = true;
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        // The image is scaled down to at most twice the screen width
        final CheckAvatarSizeAndCompress compress = new CheckAvatarSizeAndCompress(getActivity(),
                new CheckAvatarSizeAndCompress.Params(inputStreamWrapper, display.getWidth() * 2));
        // The arbiter comes from the application context, and completion is delivered on the main
        // thread, so views can be touched in the callback.
        compress.execute(Locator.locate(getContext().getApplicationContext(), RequestArbiter.class))
                .observe(Schedulers.mainThread(), new CompleteObserver<CommandStatus<?>>() {
                    @Override
                    public void onComplete() {
                        // Cleared before the isAdded check, so a detached fragment is not left
                        // marked as loading.
                        loading = false;
                        // The callback can arrive after the fragment is detached, when
                        // getActivity() returns null and the views belong to no window.
                        if (isAdded()) {
                            showLoading(false);
                            applyCompressResult(compress);
                        }
                    }
                });
    }

    private void applyCompressResult(CheckAvatarSizeAndCompress compress) {
        // On success the command data is a Result that holds the temp file path, the drawable and
        // an EXIF orientation value.
        if (ServerCommandBase.statusOK(compress.getResult())) {
            CheckAvatarSizeAndCompress.Result result = (CheckAvatarSizeAndCompress.Result) ((CommandStatus<?>) compress.getResult()).getData();
            tempFilePath = result.getPath();
            avatarDrawable = result.getDrawable();
            cropTransformerView.setDrawable(avatarDrawable);
            cropTransformerView.rotate(ImageResizeUtils.exifOrientationToDegrees(result.getType()));
        } else {
            // Any non-OK result is cast to ERROR; only a ChangeAvatarError carries a user message,
            // and in every failure case the screen is left.
            CommandStatus.ERROR<?> result = (CommandStatus.ERROR<?>) compress.getResult();
            if (result.getData() instanceof ChangeAvatarError) {
                ChangeAvatarError error = (ChangeAvatarError) result.getData();
                Toast.makeText(getActivity(), error.getResId(), Toast.LENGTH_LONG).show();
            }
            getActivity().onBackPressed();
        }
    }

    private void setupClickListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCrop();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit cancel result is set before going back so the caller can tell it
                // apart from a completed crop.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().onBackPressed();
            }
        });
    }

    private void submitCrop() {
        // Only the progress bar is shown here; the crop content stays visible while the command
        // runs.
        progressBar.setVisibility(View.VISIBLE);
        // The crop view's drawable must be a BitmapDrawable; the full bitmap goes out with the
        // crop area and the view size truncated to int.
        Bitmap bitmap = ((BitmapDrawable) cropTransformerView.getDrawable()).getBitmap();
        CropAvatarCommand.Params params = new CropAvatarCommand.Params(
                bitmap,
                cropTransformerView.getCropArea(),
                (int) cropTransformerView.getSize());
        final CropAvatarCommand command = new CropAvatarCommand(getActivity(), params);
        command.execute(Locator.locate(getContext(), RequestArbiter.class))
                .observe(Schedulers.mainThread(), new CompleteObserver<CommandStatus<?>>() {
                    @Override
                    public void onComplete() {
                        if (isAdded()) {
                            Intent intent = new Intent();
                            // The result code is RESULT_OK in both branches, so callers tell
                            // success by whether extra_file_path is present.
                            if (command.getResult() instanceof CommandStatus.OK) {
                                String path = ((CropAvatarCommand.Result) ((CommandStatus<?>) command.getResult()).getData()).getPath();
                                intent.putExtra("extra_file_path", path);
                            }
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Deletes the temporary file made by compression; tempFilePath stays null until a compression
     * succeeds, and no observer waits for the deletion.
     */
    public void removeTempFile() {
        RequestArbiter arbiter = Locator.locate(getContext().getApplicationContext(), RequestArbiter.class);
        new RemoveTempFile(tempFilePath).execute(arbiter);
    }

    /**
     * Content and progress bar are always toggled together, so exactly one of them is visible.
     */
    private void showLoading(boolean flag) {
        contentView.setVisibility(flag ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
}
