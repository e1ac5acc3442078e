/*
 * copyPhoto does not copy at once: it posts an event through the fragment's accessor component,
 * and the event's access starts the copy only after its permission check, done by super.access,
 * passes. The copy runs as a MoveAttachCommand on the RequestArbiter found by Locator. Its result
 * comes back on the main thread, where a toast reports success or failure.
 */
package ru.pelraro.ui.photos

import android.widget.Toast
import com.my.mail.R
import java.io.File
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.logic.cmd.attachments.MoveAttachCommand
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.EmptyCallHandler
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.arbiter.SuccessObserver
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent
import ru.pelraro.utils.Locator

/**
 * Saves the viewed image into a folder once the storage permission is granted: the file is copied
 * under a free name (and registered with the downloads), then a toast tells where it went.
 */
class SavingPhotoDelegateImpl(private val fragment: ImageViewerFragment) : SavingPhotoDelegate {

    override fun copyPhoto(file: File, destinationDir: File) {
        fragment.accessorComponent.postEvent(SavePhotoEvent(fragment, file, destinationDir))
    }

    private class SavePhotoEvent(
        owner: ImageViewerFragment,
        private val file: File,
        private val destinationDir: File
    ) : WriteExternalStoragePermissionCheckEvent<ImageViewerFragment, EmptyCallHandler>(owner) {

        override fun getCallHandler(owner: ImageViewerFragment) = EmptyCallHandler()

        @Throws(AccessibilityException::class)
        override fun access(handler: AccessCallBackHolder) {
            // If the permission check throws, the exception leaves this method before the copy and
            // before onEventComplete.
            super.access(handler)
            // The application context, not the fragment's, is used for the command and the toast.
            // With no owner or no context, nothing is copied.
            val context = owner?.context?.applicationContext
            if (context != null) {
                val params = MoveAttachCommand.Params(file.name, destinationDir.absolutePath, file)
                MoveAttachCommand(context, params)
                    .execute(Locator.locate(context, RequestArbiter::class.java))
                    .observe(Schedulers.mainThread(), object : SuccessObserver<Any?>() {
                        override fun onDone(result: Any?) {
                            // Only CommandStatus.OK counts as success, and the toast then names
                            // the destination folder, not its full path. Any other result shows
                            // the generic error.
                            val message = if (result is CommandStatus.OK<*>) {
                                context.getString(R.string.file_saved_in_folder, destinationDir.name)
                            } else {
                                context.getString(R.string.unknown_error)
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    })
            }
            // This runs whether or not a copy was started, and right after starting one rather
            // than after its result.
            onEventComplete()
        }

        companion object {
            /**
             * A fixed serialVersionUID for the event's serialized form.
             */
            private const val serialVersionUID = 2871530917563420117L
        }
    }
}
