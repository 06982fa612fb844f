// Stand-in for options.PreloadOptions, a holder of Glide request options from a library the tree
// lacks (outside code): WebpLoader applies one set to its GIF requests and one to its drawable
// requests. Both are Glide's default options; the requests set size, placeholders and caching
// themselves.
package options;

import com.bumptech.glide.request.RequestOptions;

public final class PreloadOptions {
    private PreloadOptions() {
    }

    public static RequestOptions gifOptions() {
        return new RequestOptions();
    }

    public static RequestOptions drawableOptions() {
        return new RequestOptions();
    }
}
