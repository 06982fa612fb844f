/*
 * Marks manager classes and fields with binding metadata at runtime. ChangeChannelResolver reads
 * changeChannel from a manager class by reflection; the other elements describe a field's change
 * event, source managers and override rule.
 */
package app.devicestate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface StatesBinding {
    boolean canOverrideByNone() default true;
    ChangeChannel changeChannel() default ChangeChannel.NONE;
    ChangeEvent changeEvent() default ChangeEvent.CHANGE_NO;
    // 可以是多源数据，配置只用于定位，更新还是看时间的
    Class<? extends DeviceStatesManager2>[] sourceClass() default {};
}
