/*
 * Shows the offer to share after registration and connects its three buttons. The mail and SMS
 * buttons both open the same sharing activity, each with its own layout and message template. The
 * skip button hands control back to the hosting activity through RegShareActivity. The host is
 * cast on attach and dropped on detach, so while the fragment is detached the skip button does
 * nothing.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.my.mail.R;

import ru.pelraro.ui.registration.RegShareEmailActivity;
import ru.pelraro.utils.CastUtils;

/**
 * Offered right after a new mailbox was registered: tell friends about it by mail or by SMS, or go
 * on. The hosting activity decides what comes next once the user is done.
 */
public class RegShareFragment extends Fragment {

    /**
     * The host seen as RegShareActivity, set only between onAttach and onDetach.
     */
    private RegShareActivity regShareActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        regShareActivity = CastUtils.cast(activity, RegShareActivity.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity that is going away; the skip
        // listener checks for null because of this.
        regShareActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reg_share_fragment, container, false);
        view.findViewById(R.id.reg_share_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share buttons start RegShareEmailActivity; only the layout and the message
                // template differ between them.
                startShareActivity(R.layout.reg_share_email_chooser_activity, R.string.extra_email_sharing_template);
            }
        });
        view.findViewById(R.id.reg_share_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShareActivity(R.layout.reg_share_sms_chooser_activity, R.string.extra_sms_sharing_template);
            }
        });
        view.findViewById(R.id.reg_share_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regShareActivity != null) {
                    regShareActivity.finishSharing();
                }
            }
        });
        return view;
    }

    private void startShareActivity(@LayoutRes int layoutId, @StringRes int messageType) {
        Intent intent = new Intent(getActivity(), RegShareEmailActivity.class);
        intent.putExtra("extra_content_view", layoutId);
        // The template is turned into its text here, so the extra carries a string and not a
        // resource id; the layout, in contrast, travels as an int resource id.
        intent.putExtra("msg_type", getString(messageType));
        startActivity(intent);
    }

    /**
     * Activity hosting the offer to share.
     */
    public interface RegShareActivity {

        /**
         * The user is done with sharing (or skipped it).
         */
        void finishSharing();
    }
}
