/*
 * Adds eight INTEGER styling columns to ads_mediation, each with a default so existing rows get a
 * value; colours are stored as the signed ARGB int that Color gives.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.sql.SQLException;

public class From147To148 implements Migration
{

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException
	{
		database.execSQL(String.format("ALTER TABLE %s ADD COLUMN cta_btn_bg_color INTEGER default %d;", "ads_mediation", 0x00000000));
		// Color.parseColor returns opaque ARGB for six-digit input, so #808080 becomes 0xFF808080,
		// which %d prints as -8355712; that signed value is the stored default.
		database.execSQL(String.format("ALTER TABLE %s ADD COLUMN ad_mark_text_color INTEGER default %d;", "ads_mediation", Color.parseColor("#808080")));
		database.execSQL(String.format("ALTER TABLE %s ADD COLUMN subject_text_color INTEGER default %d;", "ads_mediation", Color.parseColor("#333333")));
		database.execSQL(String.format("ALTER TABLE %s ADD COLUMN snippet_text_color INTEGER default %d;", "ads_mediation", Color.parseColor("#808080")));
		database.execSQL(String.format("ALTER TABLE %s ADD COLUMN frame_thickness_size INTEGER default %d;", "ads_mediation", 4));
		// Eight-digit input puts alpha first: #14000000 is black with alpha 0x14.
		database.execSQL(String.format("ALTER TABLE %s ADD COLUMN avatar_border_color INTEGER default %d;", "ads_mediation", Color.parseColor("#14000000")));
		database.execSQL(String.format("ALTER TABLE %s ADD COLUMN ad_mark_text_color_google INTEGER default %d;", "ads_mediation", Color.WHITE));
		database.execSQL(String.format("ALTER TABLE %s ADD COLUMN ad_mark_bg_color_google INTEGER default %d;", "ads_mediation", Color.parseColor("#ffc311")));
	}

}
