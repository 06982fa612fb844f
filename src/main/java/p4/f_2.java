package p4;

import org.jetbrains.annotations.NotNull;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface f_2 {
    /**
     * 处理一条带标签的文本。
     *
     * @param tag 标签。
     * @param text 文本。
     */
    void a(@NotNull String tag, @NotNull String text);
}
