package unnamed;

/** Marker type that selects BitsliceCipher's public constructor. */
public final class ConstructionMarker {}
