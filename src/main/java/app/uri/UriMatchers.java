/*
 * Adapts an Android UriMatcher into a yes-or-no test, where a Uri counts as matched when match()
 * returns anything other than NO_MATCH.
 */
package app.uri;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.util.Predicate;

public class UriMatchers
{

  @NonNull
  public static Predicate<Uri> asPredicate(@NonNull UriMatcher matcher)
  {
    return uri -> matches(matcher, uri);
  }

  public static boolean matches(UriMatcher matcher, Uri uri)
  {
    return matcher.match(uri) != UriMatcher.NO_MATCH;
  }
}
