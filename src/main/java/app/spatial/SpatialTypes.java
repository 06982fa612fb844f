package app.spatial;

import identifiers.KnownIdentifiers;

import encoding.Identifier;

/**
 * Identifiers that tag the two attribute types built in this package.
 */
public interface SpatialTypes {
    Identifier FIRST_TYPE = KnownIdentifiers.firstTypeId;

    Identifier SECOND_TYPE = KnownIdentifiers.secondTypeId;
}
