/*
 * Holds five int constants, 0 through 4, on an annotation with no elements.
 */
package app.annotations;

/**
 * 滚动状态
 */
public @interface ScrollState {

    int STATE_0 = 0;

    int STATE_1 = 1;

    int STATE_2 = 2;

    int STATE_3 = 3;

    int STATE_4 = 4;
}
