/*
 * Merges one object onto another of the same type by reflection. merge walks the fields of the
 * source, sends numbers to mergeNumber and booleans to mergeBoolean, and copies other non-null
 * values directly. The caller's booleanMergeType decides which boolean target values may be
 * overwritten.
 */
package com.zalvivan.nmlearningcore.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

public class ObjectMerger {

    private static final String TAG = ObjectMerger.class.getSimpleName();

    private ObjectMerger() {
    }

    /**
     * Copies the non-null, non-final fields of the source onto the target.
     * Numbers equal to -1 are skipped.
     */
    public static <T> T merge(T source, T target, int booleanMergeType) {
        if (source != null) {
            if (target == null) {
                // With no target, the source object itself is returned, so later changes to the
                // result also change the source.
                target = source;
            } else {
                try {
                    // Only fields declared on the source's own runtime class are visited, so
                    // inherited fields keep their target values.
                    Field[] fields = source.getClass().getDeclaredFields();
                    for (Field f : fields) {
                        f.setAccessible(true);
                        if (!Modifier.isFinal(f.getModifiers())) {
                            Object value;
                            // Primitive fields come back boxed, so an int or boolean field is
                            // never null and always takes the number or boolean path.
                            value = f.get(source);
                            if (value instanceof Number) {
                                mergeNumber(f, target, (Number) value);
                            } else if (value instanceof Boolean) {
                                mergeBoolean(target, booleanMergeType, f, value);
                            } else if (value != null) {
                                f.set(target, value);
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    // An access failure ends the loop early: fields already set stay on the target
                    // and the rest are not merged.
                    Log.e(TAG, "Cannot merge objects" + source + " -> " + target, e);
                }
            }
        }
        return target;
    }

    /**
     * Any merge type other than 1 or 2 copies the source value with no condition.
     */
    private static <T> void mergeBoolean(T target, int booleanMergeType, Field f, Object value) throws IllegalAccessException {
        switch (booleanMergeType) {
            case 1:
                // only a false target value is overwritten
                Boolean originalValue = (Boolean) f.get(target);
                if (!originalValue) {
                    f.set(target, value);
                }
                break;
            case 2:
                // only a true target value is overwritten
                originalValue = (Boolean) f.get(target);
                if (originalValue) {
                    f.set(target, value);
                }
                break;
            default:
                f.set(target, value);
        }
    }

    private static <T> void mergeNumber(Field f, T target, Number value) throws IllegalAccessException {
        BigDecimal minusOne = new BigDecimal(-1);
        // Using the string form compares by value for any Number subtype. Both -1 and -1.0 equal
        // -1 under compareTo, which ignores scale, so they are skipped; 0 or -2 are copied.
        BigDecimal numberValue = new BigDecimal(String.valueOf(value));
        if (minusOne.compareTo(numberValue) != 0) {
            f.set(target, value);
        }
    }
}
