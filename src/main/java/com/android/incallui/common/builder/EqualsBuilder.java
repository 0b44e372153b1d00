/*
 * Accumulates a field-by-field equality test into one boolean flag that starts true. Each append
 * overload compares one pair of values, and once any pair differs every later append returns
 * immediately, so the result stays false. Object pairs are dispatched on whether the left side is
 * an array. Plain objects use equals, while arrays are routed by runtime class to the matching
 * primitive or Object[] overload, which checks length and then compares element by element.
 * Callers chain appends, then read isEquals or build, and reset begins a fresh comparison.
 */
package com.android.incallui.common.builder;

public class EqualsBuilder implements Buildable<Boolean> {

    /**
     * Running result, where true means no mismatch has been seen so far; only reset sets it back
     * to true after a mismatch.
     */
    private boolean mIsEquals = true;

    /**
     * Folds in an already computed boolean and can only keep or lower the flag, e.g.
     * appendSuper(false) followed by any appends still yields false.
     */
    public EqualsBuilder appendSuper(boolean superEquals) {
        if (mIsEquals == false) {
            return this;
        }

        mIsEquals = superEquals;
        return this;
    }

    public EqualsBuilder append(Object lhs, Object rhs) {
        if (mIsEquals == false) {
            return this;
        }

        // The same reference, or both null, counts as equal and leaves the flag unchanged.
        if (lhs == rhs) {
            return this;
        }

        // Exactly one null is a mismatch; this check also guards the getClass call below.
        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }
        Class<?> lhsClass = lhs.getClass();
        // Non-arrays defer to lhs.equals, so the result follows that class's equals; a non-array
        // lhs against an array rhs is also decided by equals.
        if (lhsClass.isArray() == false) {
            mIsEquals = lhs.equals(rhs);
        } else {
            appendArray(lhs, rhs);
        }
        return this;
    }

    /**
     * Arrays of different runtime classes never match even with equal contents, e.g. int[] vs
     * long[] or String[] vs Object[]. Any other array type, including nested arrays like int[][],
     * is compared as Object[], whose elements come back through append(Object, Object) and so are
     * compared recursively.
     */
    private void appendArray(Object lhs, Object rhs) {
        // Includes long[], int[], short[], char[], byte[], double[], float[], boolean[]
        if (lhs.getClass() != rhs.getClass()) {
            mIsEquals = false;
        } else if (lhs instanceof long[]) {
            append((long[]) lhs, (long[]) rhs);
        } else if (lhs instanceof int[]) {
            append((int[]) lhs, (int[]) rhs);
        } else if (lhs instanceof short[]) {
            append((short[]) lhs, (short[]) rhs);
        } else if (lhs instanceof char[]) {
            append((char[]) lhs, (char[]) rhs);
        } else if (lhs instanceof byte[]) {
            append((byte[]) lhs, (byte[]) rhs);
        } else if (lhs instanceof double[]) {
            append((double[]) lhs, (double[]) rhs);
        } else if (lhs instanceof float[]) {
            append((float[]) lhs, (float[]) rhs);
        } else if (lhs instanceof boolean[]) {
            append((boolean[]) lhs, (boolean[]) rhs);
        } else {
            // Not a primitive array
            append((Object[]) lhs, (Object[]) rhs);
        }
    }

    public EqualsBuilder append(long lhs, long rhs) {
        if (mIsEquals == false) {
            return this;
        }
        mIsEquals = (lhs == rhs);
        return this;
    }

    public EqualsBuilder append(int lhs, int rhs) {
        if (mIsEquals == false) {
            return this;
        }
        mIsEquals = (lhs == rhs);
        return this;
    }

    public EqualsBuilder append(short lhs, short rhs) {
        if (mIsEquals == false) {
            return this;
        }
        mIsEquals = (lhs == rhs);
        return this;
    }

    public EqualsBuilder append(char lhs, char rhs) {
        if (mIsEquals == false) {
            return this;
        }
        mIsEquals = (lhs == rhs);
        return this;
    }

    public EqualsBuilder append(byte lhs, byte rhs) {
        if (mIsEquals == false) {
            return this;
        }
        mIsEquals = (lhs == rhs);
        return this;
    }

    public EqualsBuilder append(double lhs, double rhs) {
        if (mIsEquals == false) {
            return this;
        }
        // Compares bit patterns rather than using ==, so NaN equals NaN while 0.0 and -0.0 differ,
        // matching Double.equals.
        return append(Double.doubleToLongBits(lhs), Double.doubleToLongBits(rhs));
    }

    public EqualsBuilder append(float lhs, float rhs) {
        if (mIsEquals == false) {
            return this;
        }
        // Same bit-pattern rule as the double overload, via Float.floatToIntBits.
        return append(Float.floatToIntBits(lhs), Float.floatToIntBits(rhs));
    }

    public EqualsBuilder append(boolean lhs, boolean rhs) {
        if (mIsEquals == false) {
            return this;
        }
        mIsEquals = (lhs == rhs);
        return this;
    }

    /**
     * Null and length checks come before the loop, so arrays of different length fail before any
     * element is compared; two empty arrays leave the flag true.
     */
    public EqualsBuilder append(Object[] lhs, Object[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        // Stops at the first differing element; each element goes through append(Object, Object),
        // so nested arrays are compared deeply.
        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    /**
     * Each primitive array overload follows the same steps: identity, then null, then length, then
     * an element-wise compare with early exit. For example, {1, 2} vs {1, 3} sets the flag false
     * at index 1.
     */
    public EqualsBuilder append(long[] lhs, long[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    public EqualsBuilder append(int[] lhs, int[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    public EqualsBuilder append(short[] lhs, short[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    public EqualsBuilder append(char[] lhs, char[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    public EqualsBuilder append(byte[] lhs, byte[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    /**
     * Elements use the bit-pattern double compare, so arrays holding NaN in the same positions
     * still match.
     */
    public EqualsBuilder append(double[] lhs, double[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    public EqualsBuilder append(float[] lhs, float[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    public EqualsBuilder append(boolean[] lhs, boolean[] rhs) {
        if (mIsEquals == false) {
            return this;
        }

        if (lhs == rhs) {
            return this;
        }

        if (lhs == null || rhs == null) {
            mIsEquals = false;
            return this;
        }

        if (lhs.length != rhs.length) {
            mIsEquals = false;
            return this;
        }

        for (int i = 0; i < lhs.length; i++) {
            if (mIsEquals) {
                append(lhs[i], rhs[i]);
            } else {
                break;
            }
        }
        return this;
    }

    /**
     * Reads the result without changing it; before any append it returns true.
     */
    public boolean isEquals() {
        return mIsEquals;
    }

    /**
     * Lets one instance be reused for a new comparison, since otherwise a previous mismatch would
     * stick.
     */
    public void reset() {
        mIsEquals = true;
    }

    @Override
    public Boolean build() {
        return Boolean.valueOf(isEquals());
    }
}
