/*
 * Forwards layout and write requests to a wrapped PrintDocumentAdapter, but replaces the callbacks
 * the print system passes in with its own. Those callbacks are instances of non-public
 * PrintManager inner classes, created by reflection. Their PrintDocumentAdapterDelegate field is
 * set to a new delegate built around the given Activity. Both callbacks are made once in the
 * constructor and reused for every onLayout and onWrite call. If a reflective step fails, the
 * error is printed and the callback stays null, and the wrapped adapter then receives that null.
 */
package ru.pelraro.util.printing;

import static android.os.Build.VERSION_CODES.KITKAT;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for delegating invocations to {@link PrintDocumentAdapter} which is passed as argument.
 * Also class implements a hack to inject {@link Activity} object into delegate chain.
 */
@TargetApi(KITKAT)
public class PdfPrintAdapter extends PrintDocumentAdapter {

    /**
     * Does the actual layout and writing; this class only changes which callbacks it reports to.
     */
    private final PrintDocumentAdapter wrappedAdapter;

    private LayoutResultCallback layoutCallback;
    private WriteResultCallback writeCallback;

    public PdfPrintAdapter(Activity activity, PrintDocumentAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        this.layoutCallback = createLayoutCallback(activity);
        this.writeCallback = createWriteCallback(activity);
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
            CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        // The caller's callback argument is ignored in favour of the prebuilt layoutCallback, so
        // results go to the injected delegate.
        wrappedAdapter.onLayout(oldAttributes, newAttributes, cancellationSignal, layoutCallback, metadata);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
            WriteResultCallback callback) {
        // Same substitution for writing: writeCallback replaces the caller's callback.
        wrappedAdapter.onWrite(pages, destination, cancellationSignal, writeCallback);
    }

    private WriteResultCallback createWriteCallback(Activity activity) {
        WriteResultCallback callback = null;
        InvocationHandler handler = new WriteInvocationHandler();
        try {
            // The handler is called directly as a factory, not through a Proxy, so its three
            // arguments are unused and passed as null.
            callback = (WriteResultCallback) handler.invoke(null, null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        injectDelegate(activity, callback);
        return callback;
    }

    /**
     * A null callback is skipped, so a failed creation leaves nothing to inject. The caught
     * exceptions are only printed. The IllegalArgumentException from createDelegateInstance is not
     * caught and propagates out of the constructor.
     */
    private void injectDelegate(Activity activity, Object callback) {
        if (callback != null) {
            try {
                Field field = findDelegateField(callback);
                field.setAccessible(true);
                field.get(callback);
                field.set(callback, createDelegateInstance(activity));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans only fields declared on the callback's own class, not inherited ones, and takes the
     * first whose type is the delegate class.
     */
    private Field findDelegateField(Object callback)
            throws NoSuchFieldException, ClassNotFoundException {
        // The delegate class is looked up by name for every field, and a ClassNotFoundException
        // propagates to injectDelegate.
        for (Field field : callback.getClass().getDeclaredFields()) {
            if (field.getType().equals(Class.forName("android.print.PrintManager$PrintDocumentAdapterDelegate"))) {
                return field;
            }
        }
        throw new NoSuchFieldException("PrintDocumentAdapterDelegate field not found");
    }

    /**
     * Built the same way as the write callback, with LayoutInvocationHandler supplying the
     * instance.
     */
    private LayoutResultCallback createLayoutCallback(Activity activity) {
        LayoutResultCallback callback = null;
        InvocationHandler handler = new LayoutInvocationHandler();
        try {
            callback = (LayoutResultCallback) handler.invoke(null, null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        injectDelegate(activity, callback);
        return callback;
    }

    /**
     * Accepts a two-argument constructor that takes an Activity and a PrintDocumentAdapter in
     * either order. It passes the activity, and null for the adapter.
     */
    private Object createDelegateInstance(Activity activity) throws ClassNotFoundException, InstantiationException,
                                                            IllegalAccessException, InvocationTargetException {
        Class<?> delegate = Class.forName("android.print.PrintManager$PrintDocumentAdapterDelegate");
        for (Constructor<?> constructor : delegate.getDeclaredConstructors()) {
            // Every constructor examined is made accessible, including those then rejected by the
            // signature checks.
            constructor = makeAccessible(constructor);
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            if (parameterTypes.length == 2 &&
                    parameterTypes[0].equals(Activity.class) &&
                    parameterTypes[1].equals(PrintDocumentAdapter.class)) {
                return constructor.newInstance(activity, null);
            }

            if (parameterTypes.length == 2 &&
                    parameterTypes[0].equals(PrintDocumentAdapter.class) &&
                    parameterTypes[1].equals(Activity.class)) {
                return constructor.newInstance(null, activity);
            }
        }

        throw new IllegalArgumentException("not found constructor");
    }

    /**
     * setAccessible lifts Java access checks so non-public constructors can be invoked through
     * newInstance.
     */
    private static Constructor<?> makeAccessible(Constructor<?> constructor) {
        if (!constructor.isAccessible()) {
            constructor.setAccessible(true);
        }
        return constructor;
    }

    /**
     * Immutable bundle of layout and write arguments assembled through Builder; fields without a
     * Builder setter stay null.
     */
    static class PdfAdapterParams {

        private final PrintAttributes oldAttributes;
        private final PrintAttributes newAttributes;
        private final CancellationSignal cancellationSignal;
        private final LayoutResultCallback layoutCallback;
        private final Bundle extras;
        private final PageRange[] pageRanges;
        private final CancellationSignal writeSignal;
        private final ParcelFileDescriptor descriptor;
        private final WriteResultCallback writeCallback;
        private final String jobName;

        public PrintAttributes getOldAttributes() {
            return oldAttributes;
        }

        public PrintAttributes getNewAttributes() {
            return newAttributes;
        }

        public CancellationSignal getCancellationSignal() {
            return cancellationSignal;
        }

        public LayoutResultCallback getLayoutCallback() {
            return layoutCallback;
        }

        public Bundle getExtras() {
            return extras;
        }

        public PageRange[] getPageRanges() {
            return pageRanges;
        }

        public CancellationSignal getWriteSignal() {
            return writeSignal;
        }

        public ParcelFileDescriptor getDescriptor() {
            return descriptor;
        }

        public WriteResultCallback getWriteCallback() {
            return writeCallback;
        }

        /**
         * The attribute fields are cross-assigned here and in the Builder setters, and the two
         * swaps cancel. setNewAttributes(x) stores x in builder.oldAttributes, which lands in
         * newAttributes, so getNewAttributes returns x.
         */
        private PdfAdapterParams(Builder builder) {
            oldAttributes = builder.newAttributes;
            newAttributes = builder.oldAttributes;
            cancellationSignal = builder.cancellationSignal;
            layoutCallback = builder.layoutCallback;
            extras = builder.extras;
            // Copies the list into a new array, so setPageRanges must be called before build;
            // otherwise size() runs on a null list.
            pageRanges = builder.pageRanges.toArray(new PageRange[builder.pageRanges.size()]);
            writeSignal = builder.writeSignal;
            descriptor = builder.descriptor;
            writeCallback = builder.writeCallback;
            this.jobName = builder.jobName;
        }

        public String getJobName() {
            return jobName;
        }

        public static class Builder {

            private PrintAttributes oldAttributes;
            private PrintAttributes newAttributes;
            private CancellationSignal cancellationSignal;
            private LayoutResultCallback layoutCallback;
            private Bundle extras;
            private List<PageRange> pageRanges;
            private CancellationSignal writeSignal;
            private ParcelFileDescriptor descriptor;
            private WriteResultCallback writeCallback;
            private String jobName;

            public Builder setNewAttributes(PrintAttributes oldAttributes) {
                this.oldAttributes = oldAttributes;
                return this;
            }

            public Builder setPageRanges(PageRange[] pageRanges) {
                // Arrays.asList keeps a fixed-size view over the caller's array, so edits to that
                // array before build are carried into the copy.
                this.pageRanges = Arrays.asList(pageRanges);
                return this;
            }

            public Builder setDescriptor(ParcelFileDescriptor descriptor) {
                this.descriptor = descriptor;
                return this;
            }

            public Builder setOldAttributes(PrintAttributes newAttributes) {
                this.newAttributes = newAttributes;
                return this;
            }

            public Builder setJobName(String jobName) {
                this.jobName = jobName;
                return this;
            }

            public PdfAdapterParams build() {
                return new PdfAdapterParams(this);
            }
        }
    }

    private static class LayoutInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Instantiates the framework's layout result callback through its first declared
            // constructor, expected to take two references and an int. A different shape makes
            // newInstance throw, which createLayoutCallback catches.
            Class<?> layoutDelegate = Class.forName("android.print.PrintManager$PrintDocumentAdapterDelegate$MyLayoutResultCallback");
            Constructor<?> layoutConstructor = layoutDelegate.getDeclaredConstructors()[0];
            layoutConstructor = makeAccessible(layoutConstructor);
            return layoutConstructor.newInstance(null, null, 0);
        }
    }

    private static class WriteInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Same for the write result callback, whose first constructor must take three
            // references and an int.
            Class<?> writeCallbackDelegate = Class.forName("android.print.PrintManager$PrintDocumentAdapterDelegate$MyWriteResultCallback");
            Constructor<?> writeConstructor = writeCallbackDelegate.getDeclaredConstructors()[0];
            writeConstructor = makeAccessible(writeConstructor);
            return writeConstructor.newInstance(null, null, null, 0);
        }
    }
}
