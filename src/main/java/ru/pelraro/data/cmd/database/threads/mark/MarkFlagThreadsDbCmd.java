/*
 * Adds no behaviour to MarkThreadsDbCmd; the params' operation decides what is marked.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;

/**
 * Flags threads in the folder of the params.
 */
public class MarkFlagThreadsDbCmd extends MarkThreadsDbCmd {

    public MarkFlagThreadsDbCmd(Context context, Params params) {
        super(context, params);
    }
}
