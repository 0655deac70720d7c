// Stand-in for Storo (obfuscated st.lowlevel.storo.g_2): a key-value cache on disk. Each key is a
// file holding an ExpirableValue as Gson JSON; expired entries read as absent, and the oldest files
// go when the cache outgrows its size limit.
package st.lowlevel.storo;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import st.lowlevel.storo.loader.Callback;
import st.lowlevel.storo.loader.Expirable;
import st.lowlevel.storo.loader.ExpirableValue;
import st.lowlevel.storo.loader.GenericType;
import st.lowlevel.storo.loader.Loader;

public final class g_2 {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson gson = new Gson();
    private static File directory;
    private static long maxSize;

    private g_2() {
    }

    static synchronized void init(File dir, long size) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        directory = dir;
        maxSize = size;
    }

    /** get(key, class) */
    public static Get a(String key, Class<?> type) {
        return new Get(key, type);
    }

    /** get(key, type) */
    public static Get b(String key, Type type) {
        return new Get(key, type);
    }

    /** put(key, value) */
    public static Put b(String key, Object value) {
        return new Put(key, value);
    }

    /** contains */
    public static synchronized boolean b(String key) {
        return file(key).exists();
    }

    /** delete: true when the key was there. */
    public static synchronized boolean a(String key) {
        return file(key).delete();
    }

    /** hasExpired(key) */
    public static Expiry c(String key) {
        return new Expiry(key);
    }

    /** clear */
    public static synchronized boolean c() {
        boolean ok = true;
        File[] files = dir().listFiles();
        if (files != null) {
            for (File f : files) {
                ok &= f.delete();
            }
        }
        return ok;
    }

    private static File dir() {
        if (directory == null) {
            throw new IllegalStateException("cache not initialized: build it with h_2 first");
        }
        return directory;
    }

    private static File file(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(UTF8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(dir(), name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored JSON, or null when the key is absent or unreadable. */
    private static synchronized String read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(f), UTF8)) {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.append(buf, 0, n);
            }
            return text.toString();
        } catch (IOException e) {
            return null;
        }
    }

    private static synchronized boolean write(String key, ExpirableValue<Object> entry) {
        File f = file(key);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(f), UTF8)) {
            gson.toJson(entry, out);
        } catch (Exception e) {
            f.delete();
            return false;
        }
        trim();
        return f.exists();
    }

    /** Deletes the least recently written files until the cache fits its size limit. */
    private static void trim() {
        File[] files = dir().listFiles();
        if (files == null || maxSize <= 0) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                return Long.compare(x.lastModified(), y.lastModified());
            }
        });
        for (int i = 0; total > maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /** A read of one key. */
    public static final class Get {
        private final String key;
        private final Type type;

        Get(String key, Type type) {
            this.key = key;
            this.type = type;
        }

        /** execute: the value, or null when absent, expired or unreadable. */
        @SuppressWarnings("unchecked")
        public <T> T b() {
            String json = read(key);
            if (json == null) {
                return null;
            }
            try {
                ExpirableValue<T> entry = gson.fromJson(json, new GenericType(type));
                if (entry == null || entry.isExpired()) {
                    return null;
                }
                return entry.value;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** A write of one key, with an optional lifetime. */
    public static final class Put {
        private final String key;
        private final Object value;
        private long lifetimeMillis;

        Put(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        /** setExpiry */
        public Put a(long duration, TimeUnit unit) {
            lifetimeMillis = unit.toMillis(duration);
            return this;
        }

        /** execute: true when stored. */
        public boolean a() {
            ExpirableValue<Object> entry = new ExpirableValue<>();
            entry.value = value;
            entry.expiresAt = lifetimeMillis > 0 ? System.currentTimeMillis() + lifetimeMillis : 0;
            return write(key, entry);
        }

        /** async: stores on a background thread and tells the callback there. */
        public void a(Callback<Boolean> callback) {
            new Loader<Boolean>() {
                @Override
                public Boolean loadInBackground() {
                    return a();
                }
            }.load(callback);
        }
    }

    /** Whether a key has expired; an absent key counts as expired. */
    public static final class Expiry {
        private final String key;

        Expiry(String key) {
            this.key = key;
        }

        /** execute */
        public boolean a() {
            String json = read(key);
            if (json == null) {
                return true;
            }
            try {
                Expirable entry = gson.fromJson(json, Expirable.class);
                return entry == null || entry.isExpired();
            } catch (RuntimeException e) {
                return true;
            }
        }
    }
}
