package com.xiaomi.finddevice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.os.DeviceIdleManager;
import android.os.IDeviceIdleController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.SecureRandom;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;

import vendor.xiaomi.hardware.aidl.mtdservice.FileMTService;
import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;

import account.service.XiaomiAccountService;
import app.device.common.AccountHelper;
import com.xiaomi.accountsdk.account.XiaomiAccount;
import miui.cloud.common.XDeviceInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Services a phone has and the Robolectric host lacks. The app's start asks the device-idle
 * service (from a main-thread idle handler) to keep it allowed in doze; here that service answers
 * as a phone's would, with no objection. A signed-in phone has the maker's account in its
 * AccountManager, with the find service's token, and the account app's service that answers for it.
 */
public final class HostServices {
    private HostServices() {
    }

    /** The user id (account name) of the account that {@link #addAccount} adds. */
    public static final String ACCOUNT_USER_ID = "1807262323";
    /** The find service's token type ("serviceToken,security", ExtendedAuthToken). */
    public static final String FIND_TOKEN_TYPE = "micloudfind";
    /** The password of the account that {@link #addAccount} adds (the sign-in accepts it, and no other). */
    public static final String ACCOUNT_PASSWORD = "owner-secret-7";

    /**
     * Signs the phone in: the maker's account (type "com.xiaomi") with its password, the
     * find service's token made now, the encrypted user id the account app keeps, and that app's
     * account service (bound by CloudAuthClient for the cookie's cUserId). The phone's Android id
     * is set too ({@link #addAndroidId}).
     */
    public static Account addAccount(android.app.Application app) {
        addAndroidId(app);
        Account account = new Account(ACCOUNT_USER_ID, "com.xiaomi");
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(account);
        accounts.setPassword(account, ACCOUNT_PASSWORD);
        accounts.setUserData(account, "has_password", "true");
        accounts.setUserData(account, "encrypted_user_id", randomHex());
        accounts.setAuthToken(account, FIND_TOKEN_TYPE, randomHex() + "," + randomHex());
        AccountHelper.clearCache();
        Intent bind = new Intent("com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE").setPackage("com.xiaomi.account");
        ComponentName component = new ComponentName("com.xiaomi.account", "XiaomiAccountService");
        AccountService service = new AccountService(accounts);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service);
        // A bind the app made before the account app's service was there (its start runs before the test adds
        // the account) connects now, as a pending BIND_AUTO_CREATE bind does once the service is up; posted
        // after Robolectric's own (empty) answer to that bind.
        for (android.content.ServiceConnection connection : new java.util.ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            if (connection instanceof account.auth.CloudAuthClient) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> connection.onServiceConnected(component, service));
            }
        }
        // As on a phone, unbinding does not call onServiceDisconnected (only a dying service does).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return account;
    }

    /** The phone's Android id, which every phone has and Robolectric leaves unset (the cloud calls carry it). */
    public static void addAndroidId(android.app.Application app) {
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, randomHex().substring(0, 16));
            XDeviceInfo.syncGet(app, true);
        }
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The account app's service: answers from the host's AccountManager. */
    private static final class AccountService extends XiaomiAccountService.XiaomiAccountServiceStub {
        private final AccountManager accounts;

        AccountService(AccountManager accounts) {
            this.accounts = accounts;
        }

        @Override
        public String getEncryptedToken(Account account) {
            return accounts.getUserData(account, "encrypted_user_id");
        }

        @Override
        public String getUserId(Account account) {
            return account.name;
        }

        @Override
        public String getServiceToken(Account account) {
            return accounts.peekAuthToken(account, FIND_TOKEN_TYPE);
        }

        @Override
        public boolean hasAccount(String accountType) {
            return accounts.getAccountsByType(accountType).length > 0;
        }

        @Override
        public String getSecurityToken(Account account) {
            return null;
        }

        @Override
        public String getSignature(String str) {
            return null;
        }

        @Override
        public XiaomiAccount getAccount(boolean z, Account account) {
            return null;
        }

        @Override
        public String getUidByName(String name) {
            return null;
        }

        @Override
        public String getDeviceId() {
            return null;
        }

        @Override
        public ParcelFileDescriptor getIconFd(String str) {
            return null;
        }

        @Override
        public String getSid(Account account) {
            return null;
        }

        @Override
        public String getAuthTokenWithOptions(Account account, String str, String str2, boolean z) {
            return null;
        }

        @Override
        public boolean checkPermission(String str, String str2) {
            return false;
        }

        @Override
        public ParcelFileDescriptor getAvatarFd(Account account) {
            return null;
        }

        @Override
        public String getRegion() {
            return null;
        }
    }

    /**
     * The phone's secure storage service, registered as its system registers it. Its blobs live in
     * the app's data folder, which exists only once the Application is made, so it is asked late.
     */
    public static void addSecureStorage() {
        ShadowServiceManager.addBinderService(FileMTService.NAME, IMTService.class, new FileMTService(
                () -> new File(RuntimeEnvironment.getApplication().getDataDir(), "mtdservice")));
    }

    /**
     * The phone's data partition, 64 GB with half of it free (Robolectric's StatFs reports 0 bytes for any
     * path it was not told about).
     */
    public static void addStorage() {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 16 << 20, 8 << 20, 8 << 20);
    }

    public static void addDeviceIdle(android.app.Application app) {
        IDeviceIdleController deviceIdle = (IDeviceIdleController) Proxy.newProxyInstance(
                IDeviceIdleController.class.getClassLoader(), new Class<?>[] {IDeviceIdleController.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return Boolean.FALSE;
                    } else if (type == long.class) {
                        return 0L;
                    } else if (type == int.class) {
                        return 0;
                    }
                    return null;
                });
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
                .setSystemService(Context.DEVICE_IDLE_CONTROLLER, new DeviceIdleManager(app, deviceIdle));
        // As on a phone, unbinding does not call onServiceDisconnected (the account client unbinds again there).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * The cloud-service app's add-member service (action com.miui.cloudservice.add_member), a
     * Messenger as on a phone; returns the messages it receives.
     */
    public static java.util.List<android.os.Message> addCloudServiceAddMember(android.app.Application app) {
        java.util.List<android.os.Message> received = new java.util.ArrayList<>();
        android.os.Messenger messenger = new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper(),
                message -> received.add(android.os.Message.obtain(message))));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.miui.cloudservice.add_member").setPackage("com.miui.cloudservice"),
                new ComponentName("com.miui.cloudservice", "AddMemberService"), messenger.getBinder());
        return received;
    }

    /**
     * A phone with a SIM in slot 0 (subscription 1) whose SIM activation service (the system's
     * galrania service, bound by ActivateSdkHelper) reports it activated, with the phone ticket it
     * got at activation; the app holds READ_PHONE_STATE.
     */
    public static void addActivatedSim(android.app.Application app, String iccId, String phoneTicket) {
        shadowOf(app.getSystemService(android.telephony.SubscriptionManager.class)).setActiveSubscriptionInfos(
                org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setIccId(iccId).buildSubscriptionInfo());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        android.os.Bundle info = new android.os.Bundle();
        info.putInt("activate_status", 3);
        info.putString("activate_phone_ticket", phoneTicket);
        com.xiaomi.accountsdk.activate.ActivateService service = (com.xiaomi.accountsdk.activate.ActivateService)
                Proxy.newProxyInstance(HostServices.class.getClassLoader(),
                        new Class<?>[] {com.xiaomi.accountsdk.activate.ActivateService.class}, (proxy, method, args) -> {
                            for (Object arg : args == null ? new Object[0] : args) {
                                if (arg instanceof com.xiaomi.accountsdk.activate.ActivateServiceResponse) {
                                    ((com.xiaomi.accountsdk.activate.ActivateServiceResponse) arg).onResult(new android.os.Bundle(info));
                                }
                            }
                            return method.getReturnType() == int.class ? 1
                                    : method.getReturnType() == android.os.Bundle.class ? new android.os.Bundle(info) : null;
                        });
        android.os.Binder binder = new android.os.Binder() {
            @Override
            public android.os.IInterface queryLocalInterface(String descriptor) {
                return service;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.xiaomi.galrania.service.action.BIND").setPackage("com.xiaomi.galrania.service"),
                new ComponentName("com.xiaomi.galrania.service", "ActivateService"), binder);
    }

    /**
     * Installs another app of the maker under its own uid, signed, as every installed app is, with
     * the same certificate as this app (which Robolectric leaves unsigned): the certificate of the
     * build's key store (javax.net.ssl.trustStore). The binder caller becomes that app, in its own
     * process (whose id is taken equal to the uid).
     */
    public static android.content.pm.Signature addPartnerApp(android.app.Application app, String packageName, int uid)
            throws Exception {
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        android.content.pm.Signature signature = new android.content.pm.Signature(
                store.getCertificate(store.aliases().nextElement()).getEncoded());
        android.content.pm.PackageInfo partner = new android.content.pm.PackageInfo();
        partner.packageName = packageName;
        partner.applicationInfo = new android.content.pm.ApplicationInfo();
        partner.applicationInfo.packageName = packageName;
        partner.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(partner);
        for (String name : new String[] {app.getPackageName(), packageName}) {
            android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(name);
            info.signatures = new android.content.pm.Signature[] {signature};
            info.signingInfo = new android.content.pm.SigningInfo();
            ((org.robolectric.shadows.ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(info.signatures);
        }
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
        org.robolectric.shadows.ShadowBinder.setCallingUid(uid);
        org.robolectric.shadows.ShadowBinder.setCallingPid(uid);
        return signature;
    }

    /** The phone's Android keystore provider, which the system installs in every app process (empty at each start). */
    public static void addKeyStore() {
        java.security.Security.removeProvider(keystore.AndroidKeyStore.NAME);
        java.security.Security.addProvider(new keystore.AndroidKeyStore());
    }

    /** The cloud-service app's app-key provider on a phone whose user has installed the keybox master key. */
    public static void addMasterKey() {
        org.robolectric.Robolectric.setupContentProvider(com.miui.cloudservice.provider.MasterAppKeyProvider.class,
                com.miui.cloudservice.provider.MasterAppKeyProvider.AUTHORITY).masterKeyInstalled = true;
    }

    /** The system Bluetooth app's headset-data provider, holding the status of a headset paired with the phone. */
    public static void addPairedHeadset(org.json.JSONObject status) {
        org.robolectric.Robolectric.setupContentProvider(com.android.bluetooth.ble.app.HeadsetDataProvider.class,
                com.android.bluetooth.ble.app.HeadsetDataProvider.AUTHORITY).putHeadset(status);
    }
    /**
     * The system Bluetooth app reporting a headset's state (a method such as airpodsConnect) to the
     * app's headset provider, encrypted for the session key that provider hands out; its reply.
     */
    public static android.os.Bundle reportHeadset(android.app.Application app, String method, org.json.JSONObject status) {
        android.net.Uri provider = android.net.Uri.parse("content://com.xiaomi.finddevice.fcsn");
        android.os.Bundle session = app.getContentResolver().call(provider, "getSessionKey", null, null);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putLong("sessionId", session.getLong("sessionId"));
        extras.putString("encryptedData", com.android.bluetooth.ble.app.HeadsetDataProvider.encrypt(session.getString("publicKeyBase64"), status));
        return app.getContentResolver().call(provider, method, status.optString("mac"), extras);
    }
    /**
     * A headset bonded with the phone and connected, Bluetooth on, and the system Bluetooth app's
     * headset service that rings it (bound by its action in that app's package).
     */
    public static com.android.bluetooth.ble.app.HeadsetRingService addConnectedHeadset(android.app.Application app, String mac) {
        android.bluetooth.BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        android.bluetooth.BluetoothDevice headset = adapter.getRemoteDevice(mac);
        shadowOf(headset).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        shadowOf(headset).setConnected(true);
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(headset));
        com.android.bluetooth.ble.app.HeadsetRingService service = new com.android.bluetooth.ble.app.HeadsetRingService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(com.android.bluetooth.ble.app.HeadsetRingService.ACTION).setPackage(com.android.bluetooth.ble.app.HeadsetRingService.PACKAGE),
                new ComponentName(com.android.bluetooth.ble.app.HeadsetRingService.PACKAGE, "HeadsetService"), service);
        return service;
    }
    /**
     * The phone's geocoding service, as the host's Geocoder reaches it (a test names it in its
     * Config shadows): it knows the places added here and names those near a point, nearest first.
     */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static final class PhoneGeocoder {
        private static final java.util.List<android.location.Address> places = new java.util.concurrent.CopyOnWriteArrayList<>();

        public static void addPlace(android.location.Address place) {
            places.add(place);
        }

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            java.util.List<android.location.Address> near = new java.util.ArrayList<>(places);
            near.sort(java.util.Comparator.comparingDouble(place ->
                    Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude)));
            return near.subList(0, Math.min(maxResults, near.size()));
        }

        @org.robolectric.annotation.Resetter
        public static void reset() {
            places.clear();
        }
    }
    /**
     * The continuity networking service (mi_connect_service) of a phone that has joined the
     * account's trusted devices: it answers this phone's own trusted-device id (its Lyra did).
     */
    public static void addContinuityNetworking(android.app.Application app, String localDeviceId) {
        ComponentName service = new ComponentName(com.xiaomi.continuity.networking.NetworkingManager.SERVICE_PACKAGE,
                com.xiaomi.continuity.networking.NetworkingManager.SERVICE_CLASS);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        com.xiaomi.continuity.networking.TrustedDeviceInfo local = new com.xiaomi.continuity.networking.TrustedDeviceInfo();
        local.deviceId = localDeviceId;
        android.os.Binder binder = new android.os.Binder();
        binder.attachInterface(new com.xiaomi.continuity.networking.CommandType.DefaultImpl() {
            @Override
            public com.xiaomi.continuity.networking.TrustedDeviceInfo getLocalTrustedDevice() {
                return local;
            }
        }, com.xiaomi.continuity.networking.CommandType.DESCRIPTOR);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(service.getPackageName()).setClassName(service.getPackageName(), service.getClassName()),
                service, binder);
    }
    /**
     * The continuity service (mi_connect_service) of a phone and the devices paired with it: its networking
     * service and its service manager (the runtime's features, the connection service, the message center), as
     * the app binds them, and the milink app's pair service beside it (its kit, as RaltaZaManager binds it).
     * Registered with the host's package manager and instrumentation, so a test whose application starts later
     * (LazyApplication) has it before the app starts, as a phone does.
     */
    public static void addContinuityService(com.xiaomi.mi_connect_service.ContinuityService phone) {
        String servicePackage = com.xiaomi.continuity.networking.NetworkingManager.SERVICE_PACKAGE;
        ComponentName networking = new ComponentName(servicePackage, com.xiaomi.continuity.networking.NetworkingManager.SERVICE_CLASS);
        ComponentName manager = new ComponentName(servicePackage, "com.xiaomi.continuity.ContinuityServiceManagerService");
        ComponentName pairService = new ComponentName("com.milink.service", "com.xiaomi.dist.pairservice.core.kit.RaltaZaService");
        bindable(new Intent().setPackage(servicePackage).setComponent(networking), networking, phone.networking());
        bindable(new Intent().setComponent(manager), manager, phone.serviceManager());
        bindable(new Intent().setComponent(pairService), pairService, phone.pairService());
    }

    private static void bindable(Intent intent, ComponentName service, android.os.IBinder binder) {
        // the package manager's state is the system's (the system context's manager: the application may start later)
        shadowOf(((android.content.Context) ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager())
                .addServiceIfNotPresent(service);
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(instrumentation, "setComponentNameAndServiceForBindServiceForIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, intent),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(ComponentName.class, service),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, binder));
    }
    /**
     * One of the maker's phones (a HyperOS build, ro.mi.os.version.*) with the account app and the
     * cloud-service app installed at the versions a current phone has, and the account's sync
     * adapter (contacts) syncing automatically, as on a phone signed in with a password.
     */
    public static void makersPhone(android.app.Application app, android.accounts.Account account) {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.mi.os.version.code", "1");
        org.robolectric.shadows.ShadowSystemProperties.override("ro.mi.os.version.name", "OS1.0");
        for (String[] installed : new String[][] {{"com.xiaomi.account", "325102320"}, {"com.miui.cloudservice", "112000840"}}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = installed[0];
            info.versionCode = Integer.parseInt(installed[1]);
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = installed[0];
            info.applicationInfo.uid = installed[0].hashCode() & 0x7fff | 10000;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[] {
                new android.content.SyncAdapterType("com.android.contacts", account.type, true, true)});
        android.content.ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
    }

    /**
     * Delivers a broadcast from another app to this app's manifest receivers as the system does
     * (Robolectric's sendBroadcast leaves the sender unknown): each receiver gets a pending result
     * naming the sending package.
     */
    public static void sendBroadcastFrom(android.app.Application app, String senderPackage, Intent intent) throws Exception {
        int senderUid = app.getPackageManager().getPackageUid(senderPackage, 0);
        for (android.content.pm.ResolveInfo resolved : app.getPackageManager().queryBroadcastReceivers(
                new Intent(intent).setPackage(app.getPackageName()), 0)) {
            android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver)
                    Class.forName(resolved.activityInfo.name).getDeclaredConstructor().newInstance();
            receiver.setPendingResult(new android.content.BroadcastReceiver.PendingResult(0, null, null, 0, false, false,
                    false, null, 0, 0, senderUid, senderPackage));
            receiver.onReceive(app, new Intent(intent));
        }
    }
}
