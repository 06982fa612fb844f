package invite;

import android.content.Context;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import brivator.account.InviteType;

/**
 * 邀请通道管理器（单例）。
 *
 * <p>管理所有 {@link InviteChannel} 实例，并提供可用类型的查询。 可通过 {@link #register(InviteType,
 * InviteChannel)} 替换某个通道的实现（仅限指定的宿主应用）。
 *
 */
public class InviteManager {

  public static final String ACCOUNT_PACKAGE = "com.xiaomi.account";

  /**
   * volatile is what makes the double-checked locking in getInstance publish a fully built
   * instance.
   */
  public static volatile InviteManager sInstance;

  public final Context context;
  public final Map<InviteType, InviteChannel> channels;

  public InviteManager(Context context) {
    // Keeps the application context so the singleton does not hold an activity.
    this.context = context.getApplicationContext();
    this.channels = new ConcurrentHashMap<>();
    registerDefaults();
  }

  /** 获取单例实例。 */
  public static InviteManager getInstance(Context context) {
    if (sInstance == null) {
      synchronized (InviteManager.class) {
        if (sInstance == null) {
          sInstance = new InviteManager(context);
        }
      }
    }
    return sInstance;
  }

  /**
   * 注册或替换某种邀请方式的实现。
   *
   * <p>仅当宿主应用包名为 {@link #ACCOUNT_PACKAGE} 时允许替换邀请通道实现，否则抛出 {@link SecurityException}。
   *
   * @param type 邀请类型
   * @param channel 自定义的 {@link InviteChannel} 实现
   * @throws SecurityException 宿主应用包名不是 {@link #ACCOUNT_PACKAGE}
   */
  public void register(InviteType type, InviteChannel channel) {
    // Authorization rests solely on the host package name.
    if (!isAuthorizedCaller()) {
      throw new SecurityException(
          "Unauthorized caller: cannot modify invite implementations");
    }
    // Replaces any existing channel for the type, including the defaults.
    channels.put(type, channel);
  }

  /**
   * 获取某种邀请方式的通道实现。
   *
   * @param type 邀请类型
   * @return 对应的通道实现，可能为 {@code null}
   */
  public InviteChannel getChannel(InviteType type) {
    return channels.get(type);
  }

  /**
   * 获取当前可用的邀请方式集合。
   *
   * @return 可用的 {@link InviteType} 集合
   */
  public Set<InviteType> getAvailableTypes() {
    // Checked in enum declaration order. Types with no registered channel are left out.
    Set<InviteType> available = EnumSet.noneOf(InviteType.class);
    for (InviteType type : InviteType.values()) {
      if (isAvailable(type)) {
        available.add(type);
      }
    }
    return available;
  }

  public final boolean isAuthorizedCaller() {
    return context != null && ACCOUNT_PACKAGE.equals(context.getPackageName());
  }

  /**
   * 判断某种邀请方式是否可用。
   *
   * @param type 邀请类型
   * @return {@code true} 表示可用
   */
  public final boolean isAvailable(InviteType type) {
    InviteChannel channel = getChannel(type);
    return channel != null && channel.isAvailable();
  }

  /**
   * Runs from the constructor directly, so the defaults bypass the caller check in register.
   */
  public final void registerDefaults() {
    channels.put(InviteType.WECHAT, new WeChatInvite(context));
    channels.put(InviteType.XIAOMI_ACCOUNT, new XiaomiAccountInvite(context));
    channels.put(InviteType.QRCode, new QrCodeInvite(context));
    channels.put(InviteType.SMS, new SmsInvite(context));
  }
}
