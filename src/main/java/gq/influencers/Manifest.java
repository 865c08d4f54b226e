/*
 * Holds one permission name, C2D_MESSAGE, as a string constant.
 */
package gq.influencers;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="gq.influencers.permission.C2D_MESSAGE";
    }
}
