// Stand-in for the miuix UI library interface miuix.view.ThemeAware: an object that follows a theme
// type.
package miuix.view;

public interface ThemeAware {

    boolean isThemed();

    int getThemeType();

    void setThemeType(int themeType);
}
