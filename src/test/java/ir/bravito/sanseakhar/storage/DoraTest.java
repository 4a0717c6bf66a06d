/*
 * Checks that Dora keeps values in Prefs encrypted behind a type header and gives back single
 * objects, lists, maps and sets with their element classes intact, and that storing null deletes
 * the key.
 */
package ir.bravito.sanseakhar.storage;

import ir.bravito.sanseakhar.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DoraTest {

    private static User user(String phone) {
        User user = new User();
        user.phone = phone;
        return user;
    }

    @Test
    public void givesBackEachKindWithItsStoredClasses() {
        // put reports success with true. The value must come back as a User for .phone to resolve.
        assertTrue(Dora.put("value", user("09121111111")));
        assertEquals("09121111111", Dora.<User>get("value").phone);
        // Stored as the type header and ciphertext, never as plain text.
        String stored = Prefs.load("value");
        // The raw preference starts with the value's class name followed by a fixed marker, and
        // the phone number never appears in it.
        assertTrue(stored.startsWith(User.class.getName() + "##0V@"));
        assertFalse(stored.contains("09121111111"));

        Dora.put("list", Arrays.asList(user("1"), user("2")));
        // Elements come back as User objects, so list.get(1).phone works.
        List<User> list = Dora.get("list");
        assertEquals("2", list.get(1).phone);

        Map<Integer, User> map = new HashMap<>();
        map.put(7, user("7"));
        Dora.put("map", map);
        // Integer keys survive the round trip, so a lookup by 7 finds the user.
        Map<Integer, User> gotMap = Dora.get("map");
        assertEquals("7", gotMap.get(7).phone);

        Set<Long> set = new HashSet<>(Arrays.asList(3L, 40L));
        Dora.put("set", set);
        // The read-back set equals the original, so its elements come back as Long.
        assertEquals(set, Dora.get("set"));
    }

    @Test
    public void nullValueRemovesTheKey() {
        Dora.put("gone", "value");
        assertEquals("value", Dora.get("gone"));
        // A null value still returns true, and it removes both the Dora value and the underlying
        // preference.
        assertTrue(Dora.put("gone", null));
        assertNull(Dora.get("gone"));
        assertNull(Prefs.load("gone"));
    }
}
