/*
 * Checks SafeMap.transformTo, which reads a key from a map and falls back to a default in several
 * cases: a null map, a missing key, a null value, a value whose type does not fit the default's
 * type, and, in the four-argument form, a value that is not an instance of the given class.
 */
package com.lanbero.gamesdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SafeMapTest {
    @Test
    public void missingOrNullValuesGiveTheDefault() {
        Map<String, Object> map = new HashMap<>();
        map.put("nothing", null);
        assertEquals("d", SafeMap.transformTo(null, "k", "d"));
        assertEquals("d", SafeMap.transformTo(map, "k", "d"));
        assertEquals(Integer.valueOf(3), SafeMap.transformTo(map, "nothing", 3));
    }

    @Test
    public void numbersTakeTheDefaultsTypeAndOtherTypesGiveTheDefault() {
        Map<String, Object> map = new HashMap<>();
        map.put("n", 7);
        map.put("s", "text");
        // The Integer 7 read with a Long default comes back as 7L, so numbers take the default's
        // numeric type.
        long asLong = SafeMap.transformTo(map, "n", 0L);
        assertEquals(7L, asLong);
        assertEquals(Integer.valueOf(5), SafeMap.transformTo(map, "s", 5));
        // A number read with a Boolean default gives the default, false.
        assertEquals(Boolean.FALSE, SafeMap.transformTo(map, "n", false));
    }

    @Test
    public void nullDefaultGivesTheValueUnchecked() {
        Map<String, Object> map = new HashMap<>();
        List<String> list = new ArrayList<>();
        map.put("l", list);
        // A null default gives no type to check against, so the stored list comes back as the same
        // instance.
        assertSame(list, SafeMap.transformTo(map, "l", null));
    }

    @Test
    public void classFormGivesOnlyInstances() {
        Map<String, Object> map = new HashMap<>();
        map.put("m", new HashMap<>());
        map.put("s", "text");
        assertEquals(new HashMap<>(), SafeMap.transformTo(map, "m", null, Map.class));
        assertNull(SafeMap.transformTo(map, "s", null, Map.class));
        // A String is not a Number, so the default 0 comes back.
        assertEquals(Integer.valueOf(0), SafeMap.transformTo(map, "s", 0, Number.class));
    }
}
