package com.Dorvadex.Shared;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.WeakHashMap;

/**
 * Loads images for list rows off the UI thread: subclasses make the bitmap in processBitmap, and
 * the results are kept in a memory cache shared by the loaders of one fragment manager.
 */
public abstract class ImageLoader {
    /**
     * Keyed weakly by fragment manager, so a cache lasts while its manager is reachable and all
     * loaders added to one manager share it. Synchronizing on the map itself guards it.
     */
    private static final WeakHashMap<FragmentManager, LruCache<String, Bitmap>> _caches = new WeakHashMap<>();

    private final Context _context;
    private final int _imageSize;
    private Drawable _loadingImage;
    private LruCache<String, Bitmap> _cache;
    /**
     * The last request of each view, so a late result for a rebound view is not shown.
     */
    private final WeakHashMap<ImageView, String> _requests = new WeakHashMap<>();

    public ImageLoader(Context context, int imageSize) {
        _context = context;
        _imageSize = imageSize;
    }

    /**
     * Runs off the UI thread; returns null when there is no image for the data.
     */
    protected abstract Bitmap processBitmap(Object data);

    public void setLoadingImage(int resId) {
        _loadingImage = _context.getResources().getDrawable(resId);
    }

    /**
     * A memory cache of the given fraction of the heap, e.g. 0.1f of a 64 MB heap keeps 6.4 MB of
     * bitmaps.
     */
    public void addImageCache(FragmentManager fragmentManager, float memoryFraction) {
        synchronized (_caches) {
            _cache = _caches.get(fragmentManager);
            if (_cache == null) {
                // Sizes are in kilobytes because maxMemory is in bytes, e.g. 0.1f of 67,108,864
                // bytes gives 6,554 KB. The minimum of 1 keeps a tiny fraction a valid cache size.
                int kilobytes = Math.max(1, Math.round(memoryFraction * Runtime.getRuntime().maxMemory() / 1024));
                _cache = new LruCache<String, Bitmap>(kilobytes) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // Counted in the same kilobytes as the maximum. A bitmap under 1 KB still
                        // counts as 1, so every entry takes room.
                        return Math.max(1, bitmap.getByteCount() / 1024);
                    }
                };
                _caches.put(fragmentManager, _cache);
            }
        }
    }

    /**
     * Shows the cached image at once, else the loading image until processBitmap's result arrives.
     */
    public void loadImage(final Object data, final ImageView imageView) {
        // String.valueOf turns null data into "null", so all null requests share one key.
        final String key = String.valueOf(data);
        // Recorded before the cache check, so an older pending load for this view no longer
        // matches and cannot replace a cached hit.
        _requests.put(imageView, key);

        // Without addImageCache nothing is cached, and every call loads again.
        Bitmap cached = _cache == null ? null : _cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }

        imageView.setImageDrawable(_loadingImage);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = processBitmap(data);
                // Only shrinks, and always to an exact imageSize square, so the aspect ratio is
                // not kept. An imageSize of 0 or less turns scaling off.
                if (bitmap != null && _imageSize > 0 && (bitmap.getWidth() > _imageSize || bitmap.getHeight() > _imageSize)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, _imageSize, _imageSize, true);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null result leaves the loading image in place.
                if (bitmap == null) {
                    return;
                }
                // Cached even when the view has moved on, so a later request for this key is a
                // hit.
                if (_cache != null) {
                    _cache.put(key, bitmap);
                }
                if (key.equals(_requests.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
