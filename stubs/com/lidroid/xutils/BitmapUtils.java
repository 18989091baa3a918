// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: loads an image from a local path, a file:// uri or an http(s) URL on a small thread
// pool, scales it down with inSampleSize to fit the configured max size, keeps it in a memory
// cache (and downloaded bytes in a disk cache), and shows it on the ImageView on the main thread
// if the view is still bound to that uri.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final int TIMEOUT = 15000;

    private final Context context;
    private final String diskCachePath;
    private final long diskCacheSize;
    private final LruCache<String, Bitmap> memoryCache;
    /** The uri each ImageView was last asked to show; only touched under its own lock. */
    private final Map<ImageView, String> bindings = new WeakHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    private final Object pauseLock = new Object();
    private final Object diskLock = new Object();
    private boolean paused;

    private volatile boolean diskCacheEnabled = true;
    private volatile Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private volatile int maxWidth;
    private volatile int maxHeight;

    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.diskCachePath = diskCachePath;
        this.diskCacheSize = diskCacheSize;
        this.memoryCache = new LruCache<String, Bitmap>(Math.max(1, memoryCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        this.executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configThreadPoolSize(int size) {
        int n = Math.max(1, size);
        if (n > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(n);
            executor.setCorePoolSize(n);
        } else {
            executor.setCorePoolSize(n);
            executor.setMaximumPoolSize(n);
        }
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config != null ? config : Bitmap.Config.ARGB_8888;
        return this;
    }

    /** Decoded bitmaps fit within this size; until set, the screen size is used. */
    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    /** Stops workers before they decode (e.g. while a list flings) until resumeTasks(). */
    public void pauseTasks() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /** Call on the main thread. Shows the image for uri on imageView, now or once loaded. */
    public void display(ImageView imageView, String uri) {
        // This stub offers only display(ImageView, String), whereas xUtils 2 declares display
        // generically for any View container and also has overloads that take a
        // BitmapDisplayConfig or a BitmapLoadCallBack.
        if (imageView == null) {
            return;
        }
        if (uri == null || uri.isEmpty()) {
            synchronized (bindings) {
                bindings.remove(imageView);
            }
            imageView.setImageDrawable(null);
            return;
        }
        synchronized (bindings) {
            bindings.put(imageView, uri);
        }
        int width = maxWidth;
        int height = maxHeight;
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels > 0 ? metrics.widthPixels : Integer.MAX_VALUE;
            height = metrics.heightPixels > 0 ? metrics.heightPixels : Integer.MAX_VALUE;
        }
        Bitmap.Config config = bitmapConfig;
        String key = uri + "|" + width + "x" + height + "|" + config;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        WeakReference<ImageView> ref = new WeakReference<>(imageView);
        int w = width;
        int h = height;
        executor.execute(() -> load(ref, uri, key, w, h, config));
    }

    private boolean isBound(ImageView view, String uri) {
        if (view == null) {
            return false;
        }
        synchronized (bindings) {
            return uri.equals(bindings.get(view));
        }
    }

    private void load(WeakReference<ImageView> ref, String uri, String key, int width, int height,
                      Bitmap.Config config) {
        waitWhilePaused();
        if (!isBound(ref.get(), uri)) {
            return;
        }
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            try {
                bitmap = decode(uri, width, height, config);
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                Log.w(TAG, "cannot load " + uri, e);
            }
            if (bitmap == null) {
                return;
            }
            memoryCache.put(key, bitmap);
        }
        Bitmap result = bitmap;
        mainHandler.post(() -> {
            ImageView view = ref.get();
            if (isBound(view, uri)) {
                view.setImageBitmap(result);
            }
        });
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private Bitmap decode(String uri, int width, int height, Bitmap.Config config) throws IOException {
        boolean http = uri.regionMatches(true, 0, "http://", 0, 7)
                || uri.regionMatches(true, 0, "https://", 0, 8);
        if (!http) {
            String path = uri.regionMatches(true, 0, "file://", 0, 7) ? Uri.parse(uri).getPath() : uri;
            return decodeSampled(options -> BitmapFactory.decodeFile(path, options), width, height, config);
        }
        File cacheFile = diskCacheFile(uri);
        if (cacheFile == null) {
            byte[] data = download(uri);
            return decodeSampled(options -> BitmapFactory.decodeByteArray(data, 0, data.length, options),
                    width, height, config);
        }
        if (cacheFile.isFile()) {
            cacheFile.setLastModified(System.currentTimeMillis());
        } else {
            byte[] data = download(uri);
            synchronized (diskLock) {
                File tmp = new File(cacheFile.getPath() + ".tmp");
                try (OutputStream out = new FileOutputStream(tmp)) {
                    out.write(data);
                }
                if (!tmp.renameTo(cacheFile)) {
                    tmp.delete();
                }
                trimDiskCache(cacheFile.getParentFile());
            }
            if (!cacheFile.isFile()) {
                return decodeSampled(options -> BitmapFactory.decodeByteArray(data, 0, data.length, options),
                        width, height, config);
            }
        }
        String path = cacheFile.getPath();
        return decodeSampled(options -> BitmapFactory.decodeFile(path, options), width, height, config);
    }

    private interface Decoder {
        Bitmap decode(BitmapFactory.Options options);
    }

    /** Reads the size first, then decodes with the power-of-two sample size that fits. */
    private static Bitmap decodeSampled(Decoder decoder, int width, int height, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decoder.decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((options.outWidth + sample - 1) / sample > width
                || (options.outHeight + sample - 1) / sample > height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        return decoder.decode(options);
    }

    /** The cache file for an http(s) uri, or null when disk caching is off or unusable. */
    private File diskCacheFile(String uri) {
        if (!diskCacheEnabled || diskCachePath == null || diskCachePath.isEmpty()) {
            return null;
        }
        File dir = new File(diskCachePath);
        if ((!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite()) {
            return null;
        }
        return new File(dir, md5(uri));
    }

    /** Deletes the least recently used files until the folder fits within diskCacheSize. */
    private void trimDiskCache(File dir) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > diskCacheSize; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
