// Stand-in for the miuix UI library class miuix.animation.Folme, built on android.animation.ValueAnimator:
// a state style animates view properties or named values from their current values to the asked
// ones, reporting to the AnimConfig's TransitionListeners; touch and hover styles give simple
// press and hover feedback.
package miuix.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;

public class Folme {
    private static final long DEFAULT_DURATION = 300L;
    private static final Map<Object, Target> TARGETS = new WeakHashMap<>();
    private static final Map<Object, Target> VALUE_TARGETS = new HashMap<>();

    /**
     * In this stub, useAt drives only the first view passed and fails on an empty array, while
     * Folme's useAt drives every view it is given.
     */
    public static IFolme useAt(View... views) {
        return target(views[0]);
    }

    public static IFolme use(View view) {
        return target(view);
    }

    /** A target of named values, kept under the given tag; the values go only to the listeners. */
    public static IStateStyle useValue(Object... tags) {
        Object tag = tags.length > 0 ? tags[0] : new Object();
        synchronized (VALUE_TARGETS) {
            Target t = VALUE_TARGETS.get(tag);
            if (t == null) {
                t = new Target(null);
                VALUE_TARGETS.put(tag, t);
            }
            return t.state;
        }
    }

    public static void clean(Object... targets) {
        for (Object o : targets) {
            Target t;
            synchronized (TARGETS) {
                t = TARGETS.remove(o);
            }
            if (t == null) {
                synchronized (VALUE_TARGETS) {
                    t = VALUE_TARGETS.remove(o);
                }
            }
            if (t != null) {
                t.state.cancel();
            }
        }
    }

    private static Target target(View view) {
        synchronized (TARGETS) {
            Target t = TARGETS.get(view);
            if (t == null) {
                t = new Target(view);
                TARGETS.put(view, t);
            }
            return t;
        }
    }

    private static final class Target implements IFolme {
        final View view;
        final State state;
        final Touch touch = new Touch();
        final Hover hover = new Hover();

        Target(View view) {
            this.view = view;
            this.state = new State(view);
        }

        @Override
        public IStateStyle state() {
            return state;
        }

        @Override
        public ITouchStyle touch() {
            return touch;
        }

        @Override
        public IHoverStyle hover() {
            return hover;
        }
    }

    private static final class State implements IStateStyle {
        final View view;
        final Map<String, Float> values = new HashMap<>();
        final Map<String, FloatProperty<View>> properties = new HashMap<>();
        EaseManager.EaseStyle ease;
        ValueAnimator running;

        State(View view) {
            this.view = view;
        }

        @SuppressWarnings("unchecked")
        private AnimConfig parse(Object[] args, Map<String, Float> out) {
            AnimConfig config = null;
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                if (a instanceof AnimState) {
                    out.putAll(((AnimState) a).values);
                } else if (a instanceof AnimConfig) {
                    config = (AnimConfig) a;
                } else if (a instanceof FloatProperty && i + 1 < args.length && args[i + 1] instanceof Number) {
                    FloatProperty<View> p = (FloatProperty<View>) a;
                    properties.put(p.getName(), p);
                    out.put(p.getName(), ((Number) args[++i]).floatValue());
                }
            }
            return config;
        }

        private float get(String name) {
            FloatProperty<View> p = properties.get(name);
            if (view != null && p != null) {
                return p.getValue(view);
            }
            Float v = values.get(name);
            return v == null ? 0f : v;
        }

        private void set(String name, float value) {
            FloatProperty<View> p = properties.get(name);
            if (view != null && p != null) {
                p.setValue(view, value);
            }
            values.put(name, value);
        }

        @Override
        public IStateStyle setTo(Object... propertyAndValues) {
            Map<String, Float> target = new LinkedHashMap<>();
            parse(propertyAndValues, target);
            for (Map.Entry<String, Float> e : target.entrySet()) {
                set(e.getKey(), e.getValue());
            }
            return this;
        }

        @Override
        public IStateStyle to(Object... propertyAndValues) {
            cancel();
            final Map<String, Float> target = new LinkedHashMap<>();
            AnimConfig config = parse(propertyAndValues, target);
            final Map<String, Float> from = new LinkedHashMap<>();
            for (String name : target.keySet()) {
                from.put(name, get(name));
            }
            EaseManager.EaseStyle style = config != null && config.ease != null ? config.ease : ease;
            if (style == null && config != null && !config.specials.isEmpty()) {
                style = config.specials.values().iterator().next();
            }
            final List<TransitionListener> listeners =
                    config == null ? new ArrayList<>() : new ArrayList<>(config.listeners);
            final List<UpdateInfo> infos = new ArrayList<>();
            for (Map.Entry<String, Float> e : from.entrySet()) {
                infos.add(new UpdateInfo(e.getKey(), e.getValue()));
            }
            final Object tag = this;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(style != null ? style.duration : DEFAULT_DURATION);
            animator.setInterpolator(style != null ? style.interpolator : new DecelerateInterpolator());
            if (config != null) {
                animator.setStartDelay(config.delay);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) animation.getAnimatedValue();
                    for (UpdateInfo info : infos) {
                        float a = from.get(info.name);
                        info.value = a + (target.get(info.name) - a) * f;
                        set(info.name, info.value);
                    }
                    for (TransitionListener l : listeners) {
                        l.onUpdate(tag, infos);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                boolean canceled;

                @Override
                public void onAnimationStart(Animator animation) {
                    for (TransitionListener l : listeners) {
                        l.onBegin(tag);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (running == animation) {
                        running = null;
                    }
                    for (TransitionListener l : listeners) {
                        if (canceled) {
                            l.onCancel(tag);
                        } else {
                            l.onComplete(tag);
                        }
                    }
                }
            });
            running = animator;
            animator.start();
            return this;
        }

        /**
         * The properties argument is ignored here, so one ease applies to every value in later
         * calls to to(). Folme's setEase applies the ease only to the listed properties when some
         * are given.
         */
        @Override
        public IStateStyle setEase(EaseManager.EaseStyle ease, FloatProperty<?>... properties) {
            this.ease = ease;
            return this;
        }

        /**
         * In this stub setFlags stores nothing and has no effect, unlike Folme, where the flags
         * change how the state style animates.
         */
        @Override
        public IStateStyle setFlags(long flags) {
            return this;
        }

        @Override
        public void cancel() {
            ValueAnimator animator = running;
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    private static final class Touch implements ITouchStyle {
        int tint = Color.argb(15, 0, 0, 0);

        @Override
        public ITouchStyle setTint(float a, float r, float g, float b) {
            tint = Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
            return this;
        }

        /**
         * The AnimConfig arguments are ignored in this stub. The press feedback is always a fixed
         * 100 ms scale to 0.9 plus a tint overlay, whereas Folme applies the passed configs to the
         * touch animation.
         */
        @Override
        public void handleTouchOf(final View view, AnimConfig... configs) {
            final ColorDrawable overlay = new ColorDrawable(tint);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            overlay.setBounds(0, 0, v.getWidth(), v.getHeight());
                            v.getOverlay().add(overlay);
                            v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100L).start();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.getOverlay().remove(overlay);
                            v.animate().scaleX(1f).scaleY(1f).setDuration(100L).start();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    private static final class Hover implements IHoverStyle {
        /**
         * Both setEffect and setFeedbackRadius ignore their arguments in this stub. Hover always
         * gives a fixed scale to 1.05, while Folme uses these values to choose and size its hover
         * effect.
         */
        @Override
        public IHoverStyle setEffect(HoverEffect effect) {
            return this;
        }

        @Override
        public IHoverStyle setFeedbackRadius(float radius) {
            return this;
        }

        @Override
        public void handleHoverOf(View view) {
            view.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
                        v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(100L).start();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(100L).start();
                    }
                    return false;
                }
            });
        }

        @Override
        public void ignoreHoverOf(View view) {
            view.setOnHoverListener(null);
        }
    }
}
