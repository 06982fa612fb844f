// Stand-in for the miuix UI library interface miuix.animation.IFolme: the styles of one target view.
package miuix.animation;

public interface IFolme {

    IStateStyle state();

    ITouchStyle touch();

    IHoverStyle hover();
}
