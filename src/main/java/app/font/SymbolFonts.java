/*
 * Defines string constants for the glyphs of a bundled variable symbol font, loads that font from
 * the app's assets onto a TextView, and turns a system Configuration into a font weight. The
 * typeface path runs from applySymbolFont to loadSymbolTypeface to AssetTypefaces.load with
 * FONT_PATH, and both methods are synchronized on the class. The weight path runs from
 * getScaledWeight to readFontWeight, which pulls a raw value out of the Configuration. That value
 * then goes to scaleToWeight, which maps a 0–100 scale piecewise linearly onto
 * WEIGHT_MIN..WEIGHT_MAX, with SCALE_DEFAULT landing on WEIGHT_DEFAULT. No mutable state is kept,
 * because every field is a constant.
 */
package app.font;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.typeface.AssetTypefaces;

/**
 * Glyphs of the bundled symbol font and helpers to apply that font.
 */
public class SymbolFonts
{

  /**
   * Each glyph constant is built from a single code point with Character.toChars. Every value used
   * here is above 65535, so each String is a surrogate pair of length 2 rather than one char,
   * which matters when measuring, indexing or slicing text that contains these glyphs.
   */
  public static final String SYMBOL_001 = String.valueOf(Character.toChars(983040));

  public static final String SYMBOL_002 = String.valueOf(Character.toChars(983041));

  public static final String SYMBOL_003 = String.valueOf(Character.toChars(983042));

  public static final String SYMBOL_004 = String.valueOf(Character.toChars(983043));

  public static final String SYMBOL_005 = String.valueOf(Character.toChars(983044));

  public static final String SYMBOL_006 = String.valueOf(Character.toChars(983045));

  public static final String SYMBOL_007 = String.valueOf(Character.toChars(983046));

  public static final String SYMBOL_008 = String.valueOf(Character.toChars(983047));

  public static final String SYMBOL_009 = String.valueOf(Character.toChars(983048));

  public static final String SYMBOL_010 = String.valueOf(Character.toChars(983049));

  public static final String SYMBOL_011 = String.valueOf(Character.toChars(983050));

  public static final String SYMBOL_012 = String.valueOf(Character.toChars(983051));

  public static final String SYMBOL_013 = String.valueOf(Character.toChars(983052));

  public static final String SYMBOL_014 = String.valueOf(Character.toChars(983053));

  public static final String SYMBOL_015 = String.valueOf(Character.toChars(983054));

  public static final String SYMBOL_016 = String.valueOf(Character.toChars(983055));

  public static final String SYMBOL_017 = String.valueOf(Character.toChars(983056));

  public static final String SYMBOL_018 = String.valueOf(Character.toChars(983057));

  public static final String SYMBOL_019 = String.valueOf(Character.toChars(983058));

  public static final String SYMBOL_020 = String.valueOf(Character.toChars(983059));

  public static final String SYMBOL_021 = String.valueOf(Character.toChars(983060));

  public static final String SYMBOL_022 = String.valueOf(Character.toChars(983061));

  public static final String SYMBOL_023 = String.valueOf(Character.toChars(983062));

  public static final String SYMBOL_024 = String.valueOf(Character.toChars(983063));

  public static final String SYMBOL_025 = String.valueOf(Character.toChars(983064));

  public static final String SYMBOL_026 = String.valueOf(Character.toChars(983065));

  public static final String SYMBOL_027 = String.valueOf(Character.toChars(983066));

  public static final String SYMBOL_028 = String.valueOf(Character.toChars(983067));

  public static final String SYMBOL_029 = String.valueOf(Character.toChars(983068));

  public static final String SYMBOL_030 = String.valueOf(Character.toChars(983069));

  public static final String SYMBOL_031 = String.valueOf(Character.toChars(983070));

  /**
   * The constant numbers do not follow code point order: SYMBOL_031 is 983070 and SYMBOL_033 is
   * 983071, while SYMBOL_032 between them is 983099. A code point therefore cannot be computed
   * from a constant's number, and the list must not be regenerated as one consecutive run.
   */
  public static final String SYMBOL_032 = String.valueOf(Character.toChars(983099));

  public static final String SYMBOL_033 = String.valueOf(Character.toChars(983071));

  public static final String SYMBOL_034 = String.valueOf(Character.toChars(983072));

  public static final String SYMBOL_035 = String.valueOf(Character.toChars(983073));

  public static final String SYMBOL_036 = String.valueOf(Character.toChars(983074));

  public static final String SYMBOL_037 = String.valueOf(Character.toChars(983075));

  public static final String SYMBOL_038 = String.valueOf(Character.toChars(983076));

  public static final String SYMBOL_039 = String.valueOf(Character.toChars(983077));

  public static final String SYMBOL_040 = String.valueOf(Character.toChars(983078));

  public static final String SYMBOL_041 = String.valueOf(Character.toChars(983079));

  public static final String SYMBOL_042 = String.valueOf(Character.toChars(983080));

  public static final String SYMBOL_043 = String.valueOf(Character.toChars(983081));

  public static final String SYMBOL_044 = String.valueOf(Character.toChars(983082));

  public static final String SYMBOL_045 = String.valueOf(Character.toChars(983083));

  public static final String SYMBOL_046 = String.valueOf(Character.toChars(983084));

  public static final String SYMBOL_047 = String.valueOf(Character.toChars(983085));

  public static final String SYMBOL_048 = String.valueOf(Character.toChars(983086));

  /**
   * Here the sequence jumps from 983086 (SYMBOL_048) to 983144, and 983087 onward reappears from
   * SYMBOL_094. Taken together, the 155 constants use each code point from 983040 to 983194
   * exactly once, just not in numbering order.
   */
  public static final String SYMBOL_049 = String.valueOf(Character.toChars(983144));

  public static final String SYMBOL_050 = String.valueOf(Character.toChars(983145));

  public static final String SYMBOL_051 = String.valueOf(Character.toChars(983146));

  public static final String SYMBOL_052 = String.valueOf(Character.toChars(983147));

  public static final String SYMBOL_053 = String.valueOf(Character.toChars(983148));

  public static final String SYMBOL_054 = String.valueOf(Character.toChars(983149));

  public static final String SYMBOL_055 = String.valueOf(Character.toChars(983150));

  public static final String SYMBOL_056 = String.valueOf(Character.toChars(983151));

  public static final String SYMBOL_057 = String.valueOf(Character.toChars(983152));

  public static final String SYMBOL_058 = String.valueOf(Character.toChars(983153));

  public static final String SYMBOL_059 = String.valueOf(Character.toChars(983154));

  public static final String SYMBOL_060 = String.valueOf(Character.toChars(983155));

  public static final String SYMBOL_061 = String.valueOf(Character.toChars(983156));

  public static final String SYMBOL_062 = String.valueOf(Character.toChars(983157));

  public static final String SYMBOL_063 = String.valueOf(Character.toChars(983158));

  public static final String SYMBOL_064 = String.valueOf(Character.toChars(983159));

  public static final String SYMBOL_065 = String.valueOf(Character.toChars(983160));

  public static final String SYMBOL_066 = String.valueOf(Character.toChars(983161));

  public static final String SYMBOL_067 = String.valueOf(Character.toChars(983162));

  public static final String SYMBOL_068 = String.valueOf(Character.toChars(983163));

  public static final String SYMBOL_069 = String.valueOf(Character.toChars(983164));

  public static final String SYMBOL_070 = String.valueOf(Character.toChars(983165));

  public static final String SYMBOL_071 = String.valueOf(Character.toChars(983166));

  public static final String SYMBOL_072 = String.valueOf(Character.toChars(983167));

  public static final String SYMBOL_073 = String.valueOf(Character.toChars(983168));

  public static final String SYMBOL_074 = String.valueOf(Character.toChars(983169));

  public static final String SYMBOL_075 = String.valueOf(Character.toChars(983170));

  public static final String SYMBOL_076 = String.valueOf(Character.toChars(983171));

  public static final String SYMBOL_077 = String.valueOf(Character.toChars(983172));

  public static final String SYMBOL_078 = String.valueOf(Character.toChars(983173));

  public static final String SYMBOL_079 = String.valueOf(Character.toChars(983174));

  public static final String SYMBOL_080 = String.valueOf(Character.toChars(983175));

  public static final String SYMBOL_081 = String.valueOf(Character.toChars(983176));

  public static final String SYMBOL_082 = String.valueOf(Character.toChars(983177));

  public static final String SYMBOL_083 = String.valueOf(Character.toChars(983178));

  public static final String SYMBOL_084 = String.valueOf(Character.toChars(983179));

  public static final String SYMBOL_085 = String.valueOf(Character.toChars(983180));

  public static final String SYMBOL_086 = String.valueOf(Character.toChars(983181));

  public static final String SYMBOL_087 = String.valueOf(Character.toChars(983182));

  public static final String SYMBOL_088 = String.valueOf(Character.toChars(983183));

  public static final String SYMBOL_089 = String.valueOf(Character.toChars(983184));

  public static final String SYMBOL_090 = String.valueOf(Character.toChars(983185));

  public static final String SYMBOL_091 = String.valueOf(Character.toChars(983186));

  /**
   * SYMBOL_092 and SYMBOL_093 take 983189 and 983190, skipping 983187 and 983188, which are
   * assigned later to SYMBOL_119 and SYMBOL_120.
   */
  public static final String SYMBOL_092 = String.valueOf(Character.toChars(983189));

  public static final String SYMBOL_093 = String.valueOf(Character.toChars(983190));

  public static final String SYMBOL_094 = String.valueOf(Character.toChars(983087));

  public static final String SYMBOL_095 = String.valueOf(Character.toChars(983088));

  public static final String SYMBOL_096 = String.valueOf(Character.toChars(983089));

  public static final String SYMBOL_097 = String.valueOf(Character.toChars(983090));

  public static final String SYMBOL_098 = String.valueOf(Character.toChars(983091));

  public static final String SYMBOL_099 = String.valueOf(Character.toChars(983092));

  public static final String SYMBOL_100 = String.valueOf(Character.toChars(983093));

  public static final String SYMBOL_101 = String.valueOf(Character.toChars(983094));

  public static final String SYMBOL_102 = String.valueOf(Character.toChars(983095));

  public static final String SYMBOL_103 = String.valueOf(Character.toChars(983096));

  public static final String SYMBOL_104 = String.valueOf(Character.toChars(983097));

  public static final String SYMBOL_105 = String.valueOf(Character.toChars(983098));

  public static final String SYMBOL_106 = String.valueOf(Character.toChars(983100));

  public static final String SYMBOL_107 = String.valueOf(Character.toChars(983101));

  public static final String SYMBOL_108 = String.valueOf(Character.toChars(983102));

  public static final String SYMBOL_109 = String.valueOf(Character.toChars(983103));

  public static final String SYMBOL_110 = String.valueOf(Character.toChars(983104));

  public static final String SYMBOL_111 = String.valueOf(Character.toChars(983105));

  public static final String SYMBOL_112 = String.valueOf(Character.toChars(983106));

  public static final String SYMBOL_113 = String.valueOf(Character.toChars(983107));

  public static final String SYMBOL_114 = String.valueOf(Character.toChars(983108));

  public static final String SYMBOL_115 = String.valueOf(Character.toChars(983109));

  public static final String SYMBOL_116 = String.valueOf(Character.toChars(983110));

  public static final String SYMBOL_117 = String.valueOf(Character.toChars(983111));

  public static final String SYMBOL_118 = String.valueOf(Character.toChars(983112));

  public static final String SYMBOL_119 = String.valueOf(Character.toChars(983187));

  public static final String SYMBOL_120 = String.valueOf(Character.toChars(983188));

  public static final String SYMBOL_121 = String.valueOf(Character.toChars(983113));

  public static final String SYMBOL_122 = String.valueOf(Character.toChars(983114));

  public static final String SYMBOL_123 = String.valueOf(Character.toChars(983115));

  public static final String SYMBOL_124 = String.valueOf(Character.toChars(983116));

  public static final String SYMBOL_125 = String.valueOf(Character.toChars(983117));

  public static final String SYMBOL_126 = String.valueOf(Character.toChars(983118));

  public static final String SYMBOL_127 = String.valueOf(Character.toChars(983119));

  public static final String SYMBOL_128 = String.valueOf(Character.toChars(983120));

  public static final String SYMBOL_129 = String.valueOf(Character.toChars(983121));

  public static final String SYMBOL_130 = String.valueOf(Character.toChars(983122));

  public static final String SYMBOL_131 = String.valueOf(Character.toChars(983123));

  public static final String SYMBOL_132 = String.valueOf(Character.toChars(983124));

  public static final String SYMBOL_133 = String.valueOf(Character.toChars(983125));

  public static final String SYMBOL_134 = String.valueOf(Character.toChars(983126));

  public static final String SYMBOL_135 = String.valueOf(Character.toChars(983127));

  public static final String SYMBOL_136 = String.valueOf(Character.toChars(983128));

  public static final String SYMBOL_137 = String.valueOf(Character.toChars(983129));

  public static final String SYMBOL_138 = String.valueOf(Character.toChars(983130));

  public static final String SYMBOL_139 = String.valueOf(Character.toChars(983131));

  public static final String SYMBOL_140 = String.valueOf(Character.toChars(983132));

  public static final String SYMBOL_141 = String.valueOf(Character.toChars(983133));

  public static final String SYMBOL_142 = String.valueOf(Character.toChars(983134));

  public static final String SYMBOL_143 = String.valueOf(Character.toChars(983135));

  public static final String SYMBOL_144 = String.valueOf(Character.toChars(983136));

  public static final String SYMBOL_145 = String.valueOf(Character.toChars(983137));

  public static final String SYMBOL_146 = String.valueOf(Character.toChars(983138));

  public static final String SYMBOL_147 = String.valueOf(Character.toChars(983139));

  public static final String SYMBOL_148 = String.valueOf(Character.toChars(983140));

  public static final String SYMBOL_149 = String.valueOf(Character.toChars(983141));

  public static final String SYMBOL_150 = String.valueOf(Character.toChars(983142));

  public static final String SYMBOL_151 = String.valueOf(Character.toChars(983143));

  /**
   * The last four constants take 983191 to 983194, the top of the range used by this class.
   */
  public static final String SYMBOL_152 = String.valueOf(Character.toChars(983191));

  public static final String SYMBOL_153 = String.valueOf(Character.toChars(983192));

  public static final String SYMBOL_154 = String.valueOf(Character.toChars(983193));

  public static final String SYMBOL_155 = String.valueOf(Character.toChars(983194));

  /**
   * Path relative to the root of the app's assets, handed together with the AssetManager to
   * AssetTypefaces.load. Moving or renaming the asset file means changing this string, since
   * nothing else in this class names the file.
   */
  public static final String FONT_PATH = "fonts/misymbol_vf.ttf";

  /** Nominal weight: 330, range: [250, 500]. */
  public static final int WEIGHT_DEFAULT = 330;
  /**
   * Weights returned by scaleToWeight never leave WEIGHT_MIN..WEIGHT_MAX: scales below 0 clamp to
   * 250 and scales above 100 clamp to 500, while 0 and 100 themselves map exactly onto these ends.
   */
  public static final int WEIGHT_MIN = 250;
  public static final int WEIGHT_MAX = 500;

  /**
   * Midpoint of the 0–100 scale, which scaleToWeight maps straight to WEIGHT_DEFAULT and which
   * readFontWeight falls back to whenever the scale cannot be read. It is also the divisor in both
   * halves of the mapping, so changing it moves the knee and both slopes.
   */
  public static final int SCALE_DEFAULT = 50;

  /** Key searched for in Configuration#toString() to read the font scale. */
  public static final String FONT_SCALE_KEY = "key_var_font_scale=";

  /**
   * Sets the symbol typeface only when both the view's context and the loaded typeface are
   * non-null; otherwise it returns without touching the view, which keeps whatever typeface it
   * had. As a static synchronized method it holds the class lock, and the nested call to
   * loadSymbolTypeface reenters that same lock instead of blocking.
   */
  public static synchronized void applySymbolFont(@NonNull TextView view)
  {
    Context context = view.getContext();
    if (context != null)
    {
      Typeface typeface = loadSymbolTypeface(context);
      if (typeface != null)
      {
        view.setTypeface(typeface);
      }
    }
  }

  /**
   * A null context gives null without calling the loader; otherwise the result is whatever
   * AssetTypefaces.load returns for FONT_PATH. applySymbolFont treats a null result as a reason to
   * leave the view unchanged.
   */
  public static synchronized Typeface loadSymbolTypeface(Context context)
  {
    return null != context ? AssetTypefaces.load(context.getAssets(), FONT_PATH) : null;
  }

  /**
   * Produces the raw value for scaleToWeight by two routes tried in order. On
   * Build.VERSION_CODES.S and later, a positive Configuration.fontWeightAdjustment is returned as
   * it is. Zero, negative values, and older platforms fall through to reading the scale from the
   * configuration's string form, and any failure there yields SCALE_DEFAULT, so an unparsable
   * string never makes this method throw.
   */
  public static int readFontWeight(@NonNull Configuration config)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
    {
      // The fontWeightAdjustment field exists only from Build.VERSION_CODES.S, which is why the
      // read sits inside the SDK check; touching it on older releases would fail at runtime with a
      // missing-field error.
      if (config.fontWeightAdjustment > 0)
      {
        return config.fontWeightAdjustment;
      }
    }

    // Inspect at stringify format: key_var_font_scale=X
    String configText = config.toString();
    // indexOf gives the position of the key's first character, so start must be moved past the
    // whole key before slicing. A string without the key gives -1 and the default.
    int start = configText.indexOf(FONT_SCALE_KEY);
    if (start == -1)
    {
      return SCALE_DEFAULT;
    }

    try
    {
      // After this step start indexes the first character of the value. For a string containing
      // "key_var_font_scale=70}", the slice runs from the 7 up to the next "}", giving "70" and
      // the result 70.
      start += FONT_SCALE_KEY.length();
      int end = configText.indexOf("}", start);
      if (end == -1)
      {
        return SCALE_DEFAULT;
      }
      // The value must be exactly the characters up to the first "}" after the key. If another
      // field comes first, as in "=70 foo}", parseInt throws NumberFormatException and the catch
      // returns SCALE_DEFAULT. A signed value such as "-5" parses and is later clamped by
      // scaleToWeight.
      String scale = configText.substring(start, end);
      return Integer.parseInt(scale);
    }
    catch (Exception e)
    {
      // Catching Exception rather than only NumberFormatException turns any failure in the slicing
      // or parsing into the default, so callers always receive an int.
      return SCALE_DEFAULT;
    }
  }

  /**
   * Chains the two steps. For a configuration whose string form holds key_var_font_scale=25}, and
   * with no positive fontWeightAdjustment taking precedence, the result is scaleToWeight(25) =
   * 290.
   */
  public static int getScaledWeight(@NonNull Configuration config)
  {
    return scaleToWeight(readFontWeight(config));
  }

  /**
   * Maps a 0–100 scale piecewise linearly: 0..50 goes onto 250..330 and 50..100 onto 330..500. The
   * upper half is steeper, at 170 weight units per 50 steps against 80. The range and default
   * checks run before any arithmetic, so out-of-range input clamps and SCALE_DEFAULT returns
   * WEIGHT_DEFAULT exactly.
   */
  public static int scaleToWeight(int scale)
  {
    if (scale < 0)
      return WEIGHT_MIN;
    if (scale > 100)
      return WEIGHT_MAX;
    if (scale == SCALE_DEFAULT)
      return WEIGHT_DEFAULT;

    float factor = 0;
    if (scale < SCALE_DEFAULT)
    {
      // Lower half: scale 25 gives 25 * 80 / 50 = 40, plus 250 is 290. The leading 1f makes the
      // multiplication float, so the fraction survives until the final cast instead of being lost
      // to integer division.
      factor = (1f * scale * (WEIGHT_DEFAULT - WEIGHT_MIN)) / SCALE_DEFAULT;
      factor += WEIGHT_MIN;
    }
    else
    {
      // Upper half: scale 75 gives 25 * 170 / 50 = 85, plus 330 is 415. The 1f as the first factor
      // makes the whole left-to-right product float.
      factor = 1f * (scale - SCALE_DEFAULT) * (WEIGHT_MAX - WEIGHT_DEFAULT) / SCALE_DEFAULT;
      factor += WEIGHT_DEFAULT;
    }

    // The cast truncates toward zero rather than rounding: scale 1 gives 1 * 80 / 50 = 1.6, plus
    // 250 is 251.6, which is returned as 251.
    return (int) factor;
  }

}
