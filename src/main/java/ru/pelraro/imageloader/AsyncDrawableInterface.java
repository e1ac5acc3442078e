/*
 * Lets callers get the worker task from any drawable kind used while an image loads.
 */
package ru.pelraro.imageloader;

public interface AsyncDrawableInterface {
    ImageWorker.BitmapWorkerTask getBitmapWorkerTask();
}
