package app.cache;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ascending integer ids starting at 1000000 and remembers each id's command type until
 * it is released.
 */
public class RequestIdAllocator {

    private static final RequestIdAllocator instance = new RequestIdAllocator();
    private static final Object lock = new Object();

    private AtomicInteger idCounter = null;
    private HashMap<Integer, Short> pendingValues = null;
    
    public RequestIdAllocator() {
        super();
        idCounter = new AtomicInteger(1000000);
        pendingValues = new HashMap<>();
    }

    public static final RequestIdAllocator getInstance() {
        return instance;
    }

    public Integer allocateId(short commandType) {
        synchronized(lock) {
            int id = this.idCounter.getAndIncrement();
            this.pendingValues.put(id, commandType);
            return id;
        }
    }

    /**
     * Removes and returns the stored command type. An unknown or already released id gives -1,
     * the code for which ResponseParser builds no handler.
     */
    public short releaseId(Integer id) {
        synchronized(lock) {
            Short commandType = pendingValues.remove(id);
            return commandType == null ? -1 : commandType;
        }
    }

}
