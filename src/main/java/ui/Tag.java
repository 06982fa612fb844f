package ui;

/**
 *
 * 抽象标记接口
 */
public interface Tag {
}
