package unnamed;

/** Marker type that selects the public constructors of the permutation steps. */
public final class AccessMarker {}
