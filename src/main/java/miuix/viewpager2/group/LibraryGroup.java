package miuix.viewpager2.group;

import g.Restriction;

/**
 * Restricts this marker to use within the same library group prefix.
 */
@Restriction(Restriction.Scope.LIBRARY_GROUP_PREFIX)
public interface LibraryGroup {}
