/*
 * Saves a copy of the given profile as the single row for its email address, reusing the id of any
 * existing row with that email. This turns a second save for the same email into an update.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

public class InsertUserProfileDataCommand extends DatabaseCommandBase<UserProfileData, UserProfileData, Integer> {
    public InsertUserProfileDataCommand(Context context, UserProfileData userProfileData) {
        super(context, UserProfileData.class, userProfileData);
    }

    @Override
    public AsyncDbHandler.CommonResponse<UserProfileData, Integer> execute(Dao<UserProfileData, Integer> orm) throws SQLException {
        UserProfileData result = getParams().copy();
        // For example, if a row with id 5 already holds the same email, the copy gets id 5 and
        // createOrUpdate rewrites that row instead of inserting a second one.
        UserProfileData old = orm.queryBuilder()
                .where()
                .eq("email", result.getEmail())
                .queryForFirst();
        if (old != null) {
            result.setId(old.getId());
        }
        int i = orm.createOrUpdate(result).getNumLinesChanged();
        return new AsyncDbHandler.CommonResponse<>(i);
    }
}
