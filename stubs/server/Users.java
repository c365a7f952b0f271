// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The accounts of the backend's replacement, shared by every part: registered in this start
 * or seeded from data/users.tsv (id, account, password, nickname, gender, area). Each part keeps what
 * else it knows of a user in its own state, keyed by the user's id.
 */
public final class Users {
    public static final class User {
        public final String id;
        public String account = "";
        public String password = "";
        public String nickname = "";
        public String gender = "0";
        public String area = "";
        public String phone = "";
        public String email = "";
        /** Further profile fields by the name the app sends or reads them under. */
        public final Map<String, String> fields = new ConcurrentHashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    private static final Map<String, User> BY_ID = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100001);

    static {
        for (String line : Server.data("users.tsv")) {
            String[] f = line.split("\t", -1);
            User user = new User(f[0]);
            user.account = f.length > 1 ? f[1] : "";
            user.password = f.length > 2 ? f[2] : "";
            user.nickname = f.length > 3 ? f[3] : "";
            user.gender = f.length > 4 ? f[4] : "0";
            user.area = f.length > 5 ? f[5] : "";
            BY_ID.put(user.id, user);
            NEXT_ID.set(Math.max(NEXT_ID.get(), Integer.parseInt(user.id) + 1));
        }
    }

    private Users() {
    }

    /** A new account with the next free id. */
    public static User create() {
        User user = new User(String.valueOf(NEXT_ID.getAndIncrement()));
        BY_ID.put(user.id, user);
        return user;
    }

    public static User get(String id) {
        return id == null ? null : BY_ID.get(id.trim());
    }

    /** The account whose id, account name, email or phone is the given name, or null. */
    public static User find(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String key = name.trim();
        User user = BY_ID.get(key);
        if (user != null) {
            return user;
        }
        for (User each : BY_ID.values()) {
            if (key.equalsIgnoreCase(each.account) || key.equalsIgnoreCase(each.email) || key.equals(each.phone)) {
                return each;
            }
        }
        return null;
    }

    public static List<User> all() {
        List<User> users = new ArrayList<>(BY_ID.values());
        users.sort((a, b) -> a.id.compareTo(b.id));
        return users;
    }
}
