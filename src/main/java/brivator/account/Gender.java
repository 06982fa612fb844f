/*
 * The two genders, each carrying the one-letter code used to represent it as text.
 */
package brivator.account;

/**
 * 性别
 */
public enum Gender {
    MALE("m"),
    FEMALE("f");
    public String code;

    Gender(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
