/*
 * Maps a state manager to its change channel by reading StatesBinding from the manager's runtime
 * class; a class without the annotation resolves to NONE.
 */
package app.devicestate;

public class ChangeChannelResolver {
    public static ChangeChannel resolveChannel(DeviceStatesManager2 statesManager) {
        Class<? extends DeviceStatesManager2> statesClass = statesManager.getClass();
        if(statesClass.isAnnotationPresent(StatesBinding.class)){
            StatesBinding statesBinding = statesClass.getAnnotation(StatesBinding.class);
            return statesBinding.changeChannel();
        }
        return ChangeChannel.NONE;
    }
}
