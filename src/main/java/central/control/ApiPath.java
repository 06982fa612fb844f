/*
 * Holds relative request paths as string constants. The appMsg/ paths cover the device list,
 * property reads, RPC requests and network status, plus their change notices. The automation/
 * paths cover adding, listing, deleting and running action groups.
 */
package central.control;

public class ApiPath {
    public final static String DEV_LIST_PATH = "appMsg/getDevList";
    public static final String GET_PATH = "appMsg/get";
    public static final String RPC_REQ_PATH = "appMsg/rpcReq";
    public static final String NETWORK_STATUS_PATH = "appMsg/getNetworkStatus";
    public final static String DEV_LIST_CHANGE_PATH = "appMsg/devListChange";
    public final static String ACTION_GROUP_ADD_PATH = "automation/mijiaActionGroupAdd";
    public static final String ACTION_GROUP_LIST_PATH = "automation/getMijiaActionGroupList";
    public static final String ACTION_GROUP_DELETE_PATH = "automation/mijiaActionGroupDelete";
    public static final String EXEC_ACTION_GROUP_PATH = "automation/execMijiaActionGroup";
    public final static String NETWORK_STATUS_CHANGE_PATH = "appMsg/networkStatusChange";
}
