/*
 * Builds descriptions: a single line, the application logs preceded by a header line, or a join
 * that chains descriptions and puts a newline between every pair of lines.
 */
package ru.pelraro.util.asserter;

import android.content.Context;

public class Descriptions {

    public static Asserter.Description appLogs(Context context) {
        return new IterableComposition(
                new ConstantIterable("Application logs:"),
                new LogsIterable(context));
    }

    public static Asserter.Description of(Object message) {
        return new ConstantIterable(message);
    }

    public static Asserter.Description join(Asserter.Description... descriptions) {
        return new JoinIterable(new IterableComposition(descriptions), "\n");
    }
}
