/*
 * Per-field metadata that drives StateCache's reflective merge: the Field to read and write, its
 * change event, the manager classes allowed to supply it, and its enabled and override flags.
 */
package app.devicestate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @link NearDeviceInfo
 * @link StatesBinding
 */
public class FieldInfo {
    public Field field;
    public String fieldName;
    public ChangeEvent changeEvent;
    public List<Class<? extends DeviceStatesManager2>> sourceClasses = new ArrayList<>();

    public boolean enabled = false;
    public boolean canOverride = true;
}
