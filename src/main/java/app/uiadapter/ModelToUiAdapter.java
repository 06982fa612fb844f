package app.uiadapter;

import app.task.ResultFuture;

/**
 * Base worker that turns model data into UI data; subclasses supply the conversion in {@link #process}.
 */
public abstract class ModelToUiAdapter<ModelDataType, UIDataType> extends ResultFuture<ModelDataType, UIDataType> {
    public ModelToUiAdapter(UiCallback<UIDataType> callback) {
        super(callback);
    }

    /**
     * Any Throwable may escape, so the ResultFuture base sees conversion failures.
     */
    public abstract UIDataType process(ModelDataType model) throws Throwable;

    @Override
    public final UIDataType transform(ModelDataType model) throws Throwable {
        return process(model);
    }

    public interface UiCallback<UIDataType> extends ResultFuture.Callback<UIDataType> {
    }
}
