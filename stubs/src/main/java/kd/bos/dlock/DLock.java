// Stand-in for the host platform's class of the same name: a lock by name shared by all users.
// The stand-in holds the names in this process.
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DLock {
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final String name;
    private boolean held;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    /** Fails at once when the lock is held instead of waiting (the stand-in never waits). */
    public DLock fastMode() {
        return this;
    }

    public boolean tryLock() {
        held = held || HELD.add(name);
        return held;
    }

    public void unlock() {
        if (held) {
            HELD.remove(name);
            held = false;
        }
    }
}
