import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    /**
     * The cache has two generations. trimCache(1) ages the current map into this one, so images
     * not fetched again can be dropped together later.
     */
    private static Hashtable previousCache = null;
    private static Hashtable currentCache = new Hashtable();

    /**
     * Returns the specified image, if possible it will be cached.
     * @param filename
     * @return the loaded image
     */
    public static Image getCachedImage(String filename) {
        Image image = null;
        // An image found in the previous generation is also put into the current one, so it
        // survives the next level-1 trim.
        if ((image = loadImage(filename)) != null) {
            currentCache.put(filename, image);
        }
        return image;
    }

    /**
     * Look up an image in the caches, or load it from a file
     * @param filename The file image to use
     * @return the loaded image
     */
    public static Image loadImage(String filename) {
        if (filename == null) return null;
        Image image = null;
        if (previousCache != null) {
            image = (Image)previousCache.get(filename);
        }
        if (image == null) {
            image = (Image)currentCache.get(filename);
        }
        if (image == null) {
            // This estimates 4 bytes per pixel for a full-screen image, for example 240 x 320 x 4
            // = 307200 bytes. With less free memory than that, the previous generation is released
            // before decoding.
            int imgSize = (Screen.getInstance().getWidth() * Screen.getInstance().getHeight()) << 2;
            if (Runtime.getRuntime().freeMemory() < imgSize)
                previousCache = null;
            InputStream is = null;
            try {
                // The archive entry name is the part after the last '|'. If that character is
                // absent, lastIndexOf gives -1 and the whole name is used.
                if (ResourceLoader.archive != null) {
                    is = new ByteArrayInputStream(ResourceLoader.archive.readEntry(filename.substring(filename.lastIndexOf('|') + 1)));
                } else {
                    is = ResourceLoader.open(filename);
                }
                // Any failure leaves image null. loadImage itself never stores into a cache.
                image = Image.createImage(is);
            }catch (Exception e) {
            }
            // is is null if opening failed, and the resulting exception is swallowed.
            try { is.close(); } catch (Exception e) { }
        }
        return image;
    }

    /**
     * Trim the Image cache by the specified level.
     * level 1: make the current cache the previous cache and start a new current cache
     * level 2: remove elements from previous cache
     * any other level: remove all elements from the cache
     * @param level
     */
    public static void trimCache(int level) {
        switch (level) {
            case 1:
                previousCache = currentCache;
                currentCache = new Hashtable();
                break;
            case 2:
                previousCache = null;
                break;
            default:
                previousCache = null;
                currentCache.clear();
                break;
        }
    }

    /**
     * Remove the specified object from the image cache.
     * @param key The object to remove
     */
    public static void removeFromCache(Object key) {
        if (key != null) {
            if (previousCache != null)
                previousCache.remove(key);
            if (currentCache != null)
                currentCache.remove(key);
        }
    }

}
