// Stand-in for source.ThumbnailWrapper of the maker's cloud file SDK (outside this tree): a
// thumbnail source made from a kind number and the app's ThumbnailController, kept as given.
package source;

import controller.ThumbnailController;

public class ThumbnailWrapper implements ThumbnailSource {

    public final int type;
    public final ThumbnailController controller;

    public ThumbnailWrapper(int type, ThumbnailController controller) {
        this.type = type;
        this.controller = controller;
    }
}
