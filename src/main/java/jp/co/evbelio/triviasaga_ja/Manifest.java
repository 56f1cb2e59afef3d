package jp.co.evbelio.triviasaga_ja;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name does not share this class's package prefix.
         */
        public static final String C2D_MESSAGE="com.Xeen.QPro.permission.C2D_MESSAGE";
    }
}
