/*
 * Builds the sound settings screen from an XML resource and then goes through every known sound. A
 * sound that the config enables keeps its preference and gets a listener that previews it; a sound
 * that is disabled has its preference removed from the screen.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.sound.PreferenceSound;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;

@LogConfig(logLevel = Level.D, logTag = "SoundSettingsActivity")
public class SoundSettingsActivity extends BaseSettingsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.sound_preference);
		getActionBar().setTitle(getString(R.string.mapp_set_sound));
		PreferenceScreen screen = (PreferenceScreen) findPreference("sound_settings");
		for (PreferenceSound sound : Sounds.allSounds()) {
			// The sound's key must match a preference in sound_preference; a missing key gives
			// null here.
			Preference preference = findPreference(sound.getKey());
			if (sound.isEnabledInConfig(this)) {
				preference.setOnPreferenceChangeListener(new OnSoundChangedListener(this, sound));
			} else {
				screen.removePreference(preference);
			}
		}
	}

	private static class OnSoundChangedListener implements Preference.OnPreferenceChangeListener {

		private final PreferenceSound sound;
		private final Context context;

		OnSoundChangedListener(Context context, PreferenceSound sound) {
			this.sound = sound;
			this.context = context;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// The value is cast to boolean, so these must be two-state preferences. The preset
			// plays only when the preference is turned on, and returning true lets the new value
			// be saved.
			if ((boolean) value) {
				SoundService.from(context).play(sound.preset());
			}
			return true;
		}

	}

}
