package com.veldatia.fala.model;

/**
 * A change to the profile that an edit screen hands to the profile screen; null fields stay.
 */
public class ModifyUserInfo {
    private final String countryId;
    private final String headUrl;
    private final String nickName;
    private final String sign;
    private final String birth;
    private final String gender;

    public ModifyUserInfo(String countryId, String headUrl, String nickName, String sign, String birth, String gender) {
        this.countryId = countryId;
        this.headUrl = headUrl;
        this.nickName = nickName;
        this.sign = sign;
        this.birth = birth;
        this.gender = gender;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSign() {
        return sign;
    }

    public String getBirth() {
        return birth;
    }

    public String getGender() {
        return gender;
    }
}
