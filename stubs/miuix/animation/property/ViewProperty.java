// Stand-in for the miuix UI library class miuix.animation.property.ViewProperty, built on the
// android.view.View setters: the view properties the code animates.
package miuix.animation.property;

import android.view.View;

/**
 * Only three view properties are defined in this stub; the library class has more, such as scales
 * and the X translation.
 */
public abstract class ViewProperty extends FloatProperty<View> {

    public static final ViewProperty ALPHA = new ViewProperty("alpha") {
        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }
    };

    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY") {
        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };

    public static final ViewProperty ROTATION = new ViewProperty("rotation") {
        @Override
        public float getValue(View view) {
            return view.getRotation();
        }

        @Override
        public void setValue(View view, float value) {
            view.setRotation(value);
        }
    };

    public ViewProperty(String name) {
        super(name);
    }
}
