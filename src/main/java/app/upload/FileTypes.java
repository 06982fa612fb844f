/*
 * Names the file types used by requests, keeps a set holding all of them, and offers an
 * exact-match test for mixin2 and a membership test on that set.
 */
package app.upload;

import java.util.HashSet;

public class FileTypes {
	public static final String TYPE_MMS = "mms";
	public static final String TYPE_ICO = "ico";
	public static final String TYPE_REC = "rec";
	public static final String TYPE_MIXIN = "mixin";
  public static final String TYPE_MIXIN2 = "mixin2";

	public static final String TYPE_NOTE_IMG = "note_img";
	public static final String TYPE_NOTE_REC = "note_rec";
	public static final String TYPE_NOTE_ENT = "note_ent";
	
  /**
   * Filled with all eight type constants when the class loads.
   */
  public static final HashSet<String> KNOWN_TYPES = new HashSet<String>();

  static {
    KNOWN_TYPES.add(TYPE_MMS);
    KNOWN_TYPES.add(TYPE_ICO);
    KNOWN_TYPES.add(TYPE_REC);
    KNOWN_TYPES.add(TYPE_MIXIN);
    KNOWN_TYPES.add(TYPE_NOTE_IMG);
    KNOWN_TYPES.add(TYPE_NOTE_REC);
    KNOWN_TYPES.add(TYPE_NOTE_ENT);
    KNOWN_TYPES.add(TYPE_MIXIN2);
  }

  public static boolean isMixin2(String type) {
    // Calling equals on the constant makes a null type return false instead of throwing.
    return TYPE_MIXIN2.equals(type);
  }

  public static boolean isKnownType(String type) {
    return KNOWN_TYPES.contains(type);
  }


}
