/*
 * Narrows the reply menu so that reply-all is offered only when the message in the host's mail
 * view has multiple recipients. The host activity is cast to CurrentMailViewFragmentInterface on
 * attach, and the reference is cleared on detach.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;

import ru.pelraro.ui.CurrentMailViewFragmentInterface;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;

@LogConfig(logTag = "ReplyMessageMenuFragment", logLevel = Level.D)
public class ReplyMessageMenuFragment extends ReplyMenuFragment {

    private CurrentMailViewFragmentInterface mailViewFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mailViewFragment = CastUtils.cast(activity, CurrentMailViewFragmentInterface.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mailViewFragment = null;
    }

    @Override
    protected boolean isReplyAllAvailable() {
        // When no mail view is returned, reply-all is unavailable and the main button falls back
        // to reply to sender.
        return getMailViewFragment() != null && getMailViewFragment().hasMultipleRecipients();
    }

    private MailViewFragment getMailViewFragment() {
        return mailViewFragment.getMailViewFragment();
    }
}
