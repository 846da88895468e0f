/*
 * Orders album names for sorting. A name equal to skipName comes first, then the fixed all-photos
 * title, then the rest by descending image count looked up in MediaStoreHelper.mAllImagesMap.
 */
package dlna.callback;

import com.pelvalix.mirror.dlna.helper.MediaStoreHelper;

import java.util.Comparator;

public final class MediaTitleComparator implements Comparator {
    public final String skipName;

    public MediaTitleComparator(String bucketDispalyName) {
        skipName = bucketDispalyName;
    }

    @Override
    public int compare(Object key_1, Object key_2) {
        // A null on either side yields -1, whichever argument it is.
        if (key_1 == null || key_2 == null) {
            return -1;
        }
        String key1 = (String) key_1;
        String key2 = (String) key_2;
        if (key1.equals(key2)) {
            return 0;
        }
        // skipName is checked before the all-photos title, so it ranks ahead of that title when
        // both are present.
        if (key1.equals(skipName)) {
            return -1;
        }
        if (key2.equals(skipName)) {
            return 1;
        }
        if (key1.equals("所有照片")) {
            return -1;
        }
        if (key2.equals("所有照片")) {
            return 1;
        }
        // Larger albums sort first
        int len1 = MediaStoreHelper.mAllImagesMap.get(key1).size();
        int len2 = MediaStoreHelper.mAllImagesMap.get(key2).size();
        // For example, key1 with 5 images and key2 with 12 gives 12 - 5 = 7, which places key2
        // first.
        return len2 - len1;
    }
}
