package pdc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile information
 */
public class UserProfile extends JsonSerializable {
    /** JSON key for gender */
    public static final String GENDER_KEY = "gender";
    /** JSON key for birthday */
    public static final String BIRTHDAY_KEY = "birthday";

    /** Gender identifier */
    public enum Gender {
        /**
         * Serialized as codes: MALE is 1, FEMALE is 0.
         */
        MALE, FEMALE
    };

    /** birthday timestamp */
    public long birthday;
    /** gender information */
    public Gender gender;

    public UserProfile() {
    }

    /**
     * A simple constructor. birthday is only serialized when it is positive, gender only when not null.
     */
    public UserProfile(long birthday, Gender gender) {
        this.birthday = birthday;
        this.gender = gender;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A birthday of 0 or less is left out, so such a value does not survive a round trip.
        if (birthday > 0) {
            json.put(BIRTHDAY_KEY, birthday);
        }
        if (gender != null) {
            json.put(GENDER_KEY, genderToCode(gender));
        }
        return json;
    }

    /**
     * Codes other than 0 or 1 give null.
     */
    public Gender genderFromCode(int gender) {
        Gender g = null;
        if (gender == 1) {
            g = Gender.MALE;
        } else if (gender == 0) {
            g = Gender.FEMALE;
        }
        return g;
    }

    /** converts gender to code */
    public int genderToCode(Gender gender) {
        // Any non-MALE value, including null, encodes as 0.
        return gender == Gender.MALE ? 1 : 0;
    }

    @Override
    public boolean equals(Object another) {
        if (another instanceof UserProfile) {
            UserProfile up = (UserProfile) another;
            return this.birthday == up.birthday && this.gender == up.gender;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // toString covers both fields compared in equals, so equal profiles hash alike.
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        return "Profile [birthday=" + birthday + ", gender=" + gender + "]";
    }
}
