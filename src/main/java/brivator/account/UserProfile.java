/*
 * Holds a user's name, nickname, gender and birthday. Every constructor sets the name, which has
 * no setter, while the other three can be passed directly, copied from an UploadConfig, or set
 * later.
 */
package brivator.account;

import java.util.Calendar;

/**
 * UserProfile 封装 了用户名，昵称，性别和生日信息
 */
public class UserProfile {
    public String name;

    public Gender gender;
    public Calendar birthday;
    public String nickname;

    public UserProfile(String username) {
        this(username, null, null, null);
    }

    /**
     * With a null config only the name is set. The nickname is taken from the config's name field,
     * and the birthday is the same Calendar object, so mutating it affects both.
     */
    public UserProfile(String username, UploadConfig config) {
        this.name = username;
        if (config != null) {
            this.nickname = config.name;
            this.gender = config.gender;
            this.birthday = config.birthday;
        }
    }

    public UserProfile(String username, String nickname, Calendar birthday, Gender gender) {
        this.name = username;
        this.nickname = nickname;
        this.gender = gender;
        this.birthday = birthday;
    }

    public Calendar getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setBirthday(Calendar birthday) {
        this.birthday = birthday;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
