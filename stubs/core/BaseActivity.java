// Stand-in for the UI library's base activity core.BaseActivity (outside code the tree lacks), built
// on the miuix AppCompatActivity stand-in; setThemeRes applies a theme to the activity.
package core;

import miuix.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public void setThemeRes(int resId) {
        setTheme(resId);
    }
}
