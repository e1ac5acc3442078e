/*
 * Shows one tutorial page: a text and an image whose resource ids come from the fragment
 * arguments.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.BaseMailFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "TutorialPageFragment", logLevel = Level.D)
public class TutorialPageFragment extends BaseMailFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold int resource ids under param_string and param_drawable. Without
        // arguments, getArguments yields null and this throws. Inflating with a null parent
        // ignores the root's layout attributes from the XML.
        View v = inflater.inflate(R.layout.tutorial_page, null);
        ((TextView)v.findViewById(R.id.text)).setText(getArguments().getInt("param_string"));
        ((ImageView)v.findViewById(R.id.image)).setImageResource(getArguments().getInt("param_drawable"));
        return v;
    }
}
