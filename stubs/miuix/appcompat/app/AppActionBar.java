// Stand-in for the miuix UI library class miuix.appcompat.app.AppActionBar (the action bar an action
// bar strategy configures); only the type is used.
package miuix.appcompat.app;

public class AppActionBar {
}
