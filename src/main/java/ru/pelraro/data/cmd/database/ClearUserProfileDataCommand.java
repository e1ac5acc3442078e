/*
 * Deletes the user profile data rows whose email column equals the email passed as params and
 * returns the number deleted. An email with no matching rows deletes nothing and yields zero.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

public class ClearUserProfileDataCommand extends DatabaseCommandBase<String, UserProfileData, String> {
	public ClearUserProfileDataCommand(Context context, String email) {
		super(context, UserProfileData.class, email);
	}

	@Override
	public AsyncDbHandler.CommonResponse<UserProfileData, String> execute(Dao<UserProfileData, String> template) throws SQLException {
		DeleteBuilder<UserProfileData, String> builder = template.deleteBuilder();
		builder.where().eq("email", getParams());
		int ret = builder.delete();
		return new AsyncDbHandler.CommonResponse<>(ret);
	}
}
