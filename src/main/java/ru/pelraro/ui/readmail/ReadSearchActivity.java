package ru.pelraro.ui.readmail;

import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.ReadMailsAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.ReadSearchMailsAccessorFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ReadSearchActivity", logLevel = Level.D)
public class ReadSearchActivity extends ReadActivity {

	@Override
	protected boolean isTwoPaneMode() {
		// The two-pane hand-back is skipped when this screen was reached from the search screen,
		// even if the base class would hand the mail back.
		return super.isTwoPaneMode() && !isFromSearchActivity();
	}

	private boolean isFromSearchActivity() {
		Intent intent = getIntent();
		Bundle extras = intent == null ? null : intent.getExtras();
		return extras != null && extras.getBoolean("extra_from_search_activity");
	}

	@Override
	protected ReadMailsAccessorFragment createAccessorFragment(HeaderInfo headerInfo) {
		// The header argument is ignored; the list comes from the search passed in the intent
		// extra.
		return ReadSearchMailsAccessorFragment.newInstance(getMailboxSearch());
	}

	public MailboxSearch getMailboxSearch() {
		// Returns null if the launching intent carried no "extra_search".
		return (MailboxSearch) getIntent().getSerializableExtra("extra_search");
	}
}
