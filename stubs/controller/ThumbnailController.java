// Stand-in for controller.ThumbnailController of the maker's cloud file SDK (outside this tree):
// what an app gives to say where the small and large thumbnails of a file are and at which width
// the next one is made. The app implements it; the SDK only calls it.
package controller;

import java.io.File;

public interface ThumbnailController {
    File getSmallThumbnailFile(String name);

    File getLargeThumbnailFile(String name);

    void setWidth(int width);
}
