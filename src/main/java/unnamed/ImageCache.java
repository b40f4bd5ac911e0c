package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Images by resource name, and the queue of loading tasks run on a worker thread.
 */
public final class ImageCache {
    private static final ImageCache instance = new ImageCache();
    // Guards the image table; ImagePreloader takes it too.
    private static final Object lock = new Object();

    private final Hashtable images = new Hashtable();
    private final Object taskLock = new Object();
    // Tasks added since the last runTasks call.
    private final Vector pending = new Vector();
    // Tasks handed to the worker, run in order.
    private final Vector queue = new Vector();
    private boolean workerRunning;
    private int pendingLoads;
    private LoadListener callback;

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return instance;
    }

    public static Object getLock() {
        return lock;
    }

    public static Hashtable getImages(ImageCache cache) {
        return cache.images;
    }

    public static void addPendingLoad(ImageCache cache) {
        synchronized(lock) {
            cache.pendingLoads++;
        }
    }

    public static LoadListener getCallback(ImageCache cache) {
        return cache.callback;
    }

    /** Returns the cached image, loading it first when needed; null when it cannot be read. */
    public Image getImage(String name) {
        // The file is read while the lock is held, so two threads asking for the same name load it
        // once.
        synchronized(lock) {
            Image image = (Image) images.get(name);
            if(image == null) {
                try {
                    image = Image.createImage(name);
                    images.put(name, image);
                } catch(IOException ex) {
                    // A failed read is not cached: null is returned and the next call tries again.
                    System.out.println(new StringBuffer("File not found: ").append(name).toString());
                }
            }
            return image;
        }
    }

    public void load(String name) {
        getImage(name);
    }

    public void store(String name, Image image) {
        if(image == null) {
            return;
        }
        synchronized(lock) {
            images.put(name, image);
        }
    }

    public void clear() {
        synchronized(lock) {
            images.clear();
        }
    }

    /** Returns a task loading the named images; done is told when it has finished. */
    public Runnable preload(String[] names, LoadListener done) {
        // Only one listener is held; a later preload replaces the listener of one still running.
        callback = done;
        return new ImagePreloader(this, names);
    }

    /** Queues a task; it starts no earlier than the next runTasks call. */
    public void addTask(Runnable task) {
        synchronized(taskLock) {
            pending.addElement(task);
        }
    }

    /** Called once per loop frame: hands the queued tasks to the worker, starting it when idle. */
    public void runTasks() {
        synchronized(taskLock) {
            // Tasks move to the queue only here, so one added while the worker runs waits for the
            // next frame.
            for(int i = 0; i < pending.size(); i++) {
                queue.addElement(pending.elementAt(i));
            }
            pending.removeAllElements();
            // workerRunning is set under the lock, so at most one worker thread exists at a time.
            if(workerRunning || queue.isEmpty()) {
                return;
            }
            workerRunning = true;
        }
        new Thread(new Runnable() {
            public void run() {
                runQueue();
            }
        }).start();
    }

    private void runQueue() {
        while(true) {
            Runnable task;
            synchronized(taskLock) {
                // The empty check and clearing workerRunning share the lock, so runTasks never
                // takes a quitting worker for a running one.
                if(queue.isEmpty()) {
                    workerRunning = false;
                    return;
                }
                task = (Runnable) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                // Runs outside the lock so addTask and runTasks are not held up; a failing task is
                // printed and the next one still runs.
                task.run();
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
