package vn.beldano.fungoal;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated from the manifest. C2DM expects the package name followed by
     * .permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="vn.beldano.fungoal.permission.C2D_MESSAGE";
    }
}
