package com.torlelor.mobile.logging;

/**
 * A class which prints the object's class name and unique
 * id, which can be very useful for debugging.
 */
public class ObjectIdentity {

    /**
     * Appends the object's class name and  unique id to the
     * StringBuilder in a format like "Foo@7d492119"
     * 
     * @param sb StringBuilder to which to append the object
     *           identity
     * @param o Object who identity we want to append to the
     *          string
     * @return Appended StringBuilder
     */
    public static StringBuilder append(StringBuilder sb, final Object o) {
        // A null object appends the text "null" instead of throwing.
        if (o == null) {
            sb.append("null");
        } else {
            sb.append(o.getClass().getSimpleName()).append('@');
            // Uses the identity hash, not hashCode, so overridden hashCode methods do not change
            // the output, for example "Foo@7d492119".
            sb.append(Integer.toHexString(System.identityHashCode(o)));
        }
        return sb;
    }
}
