package com.caldalor.dao;

import android.content.Context;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.entity.UserEntity;
import com.caldalor.entity.UserInfo;

/**
 * The logged-in user. The login flag is AppPreference's, which LoginActivity sets; the user is
 * the one LoginActivity saved (file "User"), else the one UserService.userLogin stored here
 * (file "UserInfo").
 */
public class UserInfoDao extends BaseDao {
    private static final String FILE = UserInfo.class.getSimpleName();

    public UserInfoDao(Context context) {
        super();
    }

    public boolean addOrUpdate(UserInfo info) {
        boolean saved = AppContext.getInstance().saveObject(info, FILE);
        if (saved) {
            AppPreference.I().setLogin(true);
        }
        return saved;
    }

    public boolean isLogin() {
        return queryUserInfo() != null;
    }

    /**
     * The logged-in user, or null when logged out.
     */
    public UserInfo queryUserInfo() {
        if (!AppPreference.I().isLogin()) {
            return null;
        }
        UserEntity.User user = (UserEntity.User) AppContext.getInstance().readObject(UserEntity.User.class.getSimpleName());
        if (user == null) {
            return (UserInfo) AppContext.getInstance().readObject(FILE);
        }
        UserInfo info = new UserInfo();
        info.setId(user.userId);
        info.setTel(user.tel);
        info.setNickname(user.nickname);
        return info;
    }
}
