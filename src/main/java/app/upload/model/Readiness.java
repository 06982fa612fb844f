/*
 * Single yes-or-no query a caller polls to learn whether work may proceed.
 */
package app.upload.model;

/**
 * 判定：当前是否就绪
 */
public interface Readiness {
    boolean isReady();
}
