// Stand-in for the miuix UI library class miuix.app.Application, built on android.app.Application.
package miuix.app;

public class Application extends android.app.Application {
}
