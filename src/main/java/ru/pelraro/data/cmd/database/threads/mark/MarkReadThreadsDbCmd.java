/*
 * Behaves exactly like MarkThreadsDbCmd as a separate type; the operation in the params decides
 * what is marked.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;

/**
 * Marks threads read or unread in the folder of the params; the direction is the operation's.
 */
public class MarkReadThreadsDbCmd extends MarkThreadsDbCmd {

    public MarkReadThreadsDbCmd(Context context, Params params) {
        super(context, params);
    }
}
