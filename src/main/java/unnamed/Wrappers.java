/*
 * Wraps an owner in a RootNode. The three-argument form passes null instead of the owner when bit
 * 0 of mask is set, and ignores marker.
 */
package unnamed;

public abstract class Wrappers {

    public static final Handle wrap(Owner owner) {
        return new RootNode(owner);
    }

    public static Handle wrap(
            Owner owner,
            int mask,
            Object marker
    ) {
        return wrap((mask & 1) != 0 ? null : owner);
    }
}
