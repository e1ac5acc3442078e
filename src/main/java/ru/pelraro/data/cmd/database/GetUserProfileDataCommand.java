/*
 * Loads every UserProfileData row with an unfiltered query and returns them all in one database
 * response. The command takes no parameters, so its Params type is Void and null is passed to the
 * base.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

public class GetUserProfileDataCommand extends DatabaseCommandBase<Void, UserProfileData, String> {

    public GetUserProfileDataCommand(Context context) {
        super(context, UserProfileData.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<UserProfileData, String> execute(Dao<UserProfileData, String> profileDataDao) throws SQLException {
        List<UserProfileData> profileDatas = profileDataDao.queryBuilder().query();
        return new AsyncDbHandler.CommonResponse<UserProfileData, String>(profileDatas);
    }
}
