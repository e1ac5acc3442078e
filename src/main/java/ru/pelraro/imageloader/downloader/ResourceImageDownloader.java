/*
 * Picks where resource images are written and which command fetches them. The target is the image
 * directory from the app's directory repository, and the command is a preview command that sends
 * no session cookie. The base downloader calls both hooks, and the command writes the image into
 * the stream it is handed.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.LoadPreviewCommandWithoutCookie;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.util.DirectoryRepository;

/**
 * Loads resource images, which need no session, into files of the image directory.
 */
public class ResourceImageDownloader extends BaseImageDownloader {

    @NonNull
    @Override
    protected File getTargetDirectory(Context context) {
        return DirectoryRepository.from(context).getImageDir();
    }

    @NonNull
    @Override
    protected LoadPreviewCommandWithoutCookie createCommand(ImageParameters parameters, Context context, String login,
                                                           FolderState state, FileOutputStream fos, int cookie) {
        // The image URL, the login and the folder state go into the command's Params. The int
        // cookie is passed to the command unchanged.
        return new LoadPreviewCommandWithoutCookie(fos, context,
                new LoadPreviewCommand.Params(parameters.getUrl(), login, state), cookie);
    }
}
