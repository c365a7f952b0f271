/*
 * Exercises KeyedList as a queue of string ids keyed by themselves. insertIfAbsent returns null
 * both for a key already present and for an index past the end, and leaves the list unchanged in
 * both cases. moveToIndex and removeByKey return the item they moved or removed.
 */
package com.app.hero.ui.page.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KeyedListTest {

    private static KeyedList<String, String> queue(String... ids) {
        KeyedList<String, String> list = new KeyedList<>(new ArrayList<>(), id -> id);
        for (String id : ids) {
            list.insertIfAbsent(id, id, list.size());
        }
        return list;
    }

    @Test
    public void queuedSongsKeepOneEntryPerKeyAndMove() {
        KeyedList<String, String> list = queue("a", "b", "c");
        assertNull(list.insertIfAbsent("b", "b", 0));
        assertNull(list.insertIfAbsent("d", "d", 4));
        assertEquals("c", list.moveToIndex("c", 0));
        assertEquals(List.of("c", "a", "b"), new ArrayList<>(list));
        assertEquals("a", list.removeByKey("a"));
        assertNull(list.removeByKey("a"));
        // The cast chooses the Kotlin Function1 overload; the bare lambda could also fit
        // Collection.removeIf's Predicate.
        assertTrue(list.removeIf((kotlin.jvm.functions.Function1<String, Boolean>) id -> id.equals("b")));
        assertEquals(List.of("c"), new ArrayList<>(list));
    }
}
