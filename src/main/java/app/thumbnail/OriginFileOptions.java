package app.thumbnail;

/**
 * Options for an origin file whose thumbnails are uploaded; OriginFileInfo takes them and keeps
 * none.
 */
public class OriginFileOptions {
}
