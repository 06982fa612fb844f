/*
 * Base class for invite channels, whose inviteMember picks one of two paths from the subclass's
 * getType. Account and QR code channels call sendInvite right away on the calling thread and
 * report to the callback. Every other type first runs AccountRequests.request on the executor from
 * ExecutorProvider, then calls sendInvite with the caller's inviteInfo followed by the request's
 * result. Subclasses supply getType, isAvailable and sendInvite, and share the context and tag
 * fields.
 */
package invite;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;

import app.uiadapter.CallbackFuture;

import app.accountlogin.ExecutorProvider;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import account.service.AccountRequests;

import brivator.account.InviteType;

import util.common.AppLog;

import account.error.AccountException;
import error.AuthException;
import app.exception.NetworkException;

import account.error.ApiException;

import callback.InviteCallback;

import account.service.AccountConstants;

/**
 * 邀请通道的抽象基类。
 *
 * <p>每种邀请方式（微信、短信等）继承此类并实现具体的发送逻辑。 通过 API 请求获取邀请信息的流程在基类中完成。
 *
 */
public abstract class InviteChannel {

  /**
   * Taken from the runtime class, so base-class logs carry the subclass's simple name, e.g.
   * WeChatInvite.
   */
  public final String tag = getClass().getSimpleName();
  public final Context context;

  public InviteChannel(Context context) {
    this.context = context;
  }

  /** 获取该通道的邀请类型标识。 */
  public abstract InviteType getType();

  /** 检查该通道是否可用（如微信未安装则返回 false）。 */
  public abstract boolean isAvailable();

  /**
   * 执行邀请发送。
   *
   * <p>基类中已处理通过 API 请求获取邀请信息的通用逻辑，然后委托给子类 {@link #sendInvite(String, String)} 执行具体的发送操作。
   *
   */
  public final void inviteMember(String url, String inviteInfo, InviteCallback callback) {

    InviteType type = getType();

    // 账号 / QRCode 类型不需要调 API 请求邀请
    if (type == InviteType.XIAOMI_ACCOUNT || type == InviteType.QRCode) {
      // When url equals exactly this address, the subclass gets FAMILY_INVITE_BASE_URL as its
      // first argument. Any other url is ignored and inviteInfo becomes the first argument
      // instead. The second argument is the empty string in both cases.
      String createInvitationUrl = "https://family.account.example/family/createInvitation";
      InvitedMemberResult result =
          createInvitationUrl.equals(url)
              ? sendInvite(AccountConstants.FAMILY_INVITE_BASE_URL, "")
              : sendInvite(inviteInfo, "");

      // On this path the callback fires before inviteMember returns, on the caller's thread.
      callback.onSuccess(result);
      return;
    }

    // 异步请求邀请信息
    CallbackFuture<String> requestUrlFuture =
        new CallbackFuture<>(
            new Callable<String>() {
              @Override
              public String call()
                  throws AccountException, IOException, AuthException, ApiException,
                      NetworkException {
                // Runs on the executor thread only once the future is submitted at the end of
                // inviteMember.
                return AccountRequests.request(url, InviteChannel.this.getType(), 0);
              }
            },
            new CallbackFuture.OnCompleteListener<String>() {
              @Override
              public void onComplete(CallbackFuture<String> future) {
                try {
                  String webviewUrl = future.get();
                  // The caller's inviteInfo goes first and the request result second, and
                  // subclasses read the second parameter as the data they parse or send.
                  InvitedMemberResult result = sendInvite(inviteInfo, webviewUrl);
                  callback.onSuccess(result);
                } catch (InterruptedException | ExecutionException e) {
                  // For an ExecutionException the cause is the exception thrown inside call(), so
                  // the callback sees the original request failure.
                  callback.onError(e.getCause());
                  AppLog.info(InviteChannel.this.tag, "inviteMember_exception:" + e.getCause());
                }
              }
            });

    // Nothing is requested until this submit; inviteMember returns at once and the callback fires
    // later from onComplete.
    ExecutorProvider.getExecutor().submit(requestUrlFuture);
  }

  /**
   * 子类实现具体的邀请发送逻辑。
   *
   * @param inviteInfo 调用方传入的邀请参数（如页面链接）
   * @param webviewUrl 邀请接口返回的数据（账号与二维码类型为空字符串）
   * @return 邀请结果
   */
  public abstract InvitedMemberResult sendInvite(String inviteInfo, String webviewUrl);
}
