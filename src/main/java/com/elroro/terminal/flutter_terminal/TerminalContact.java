/*
 * Holds the name of the terminal channel and the method names routed over it, plus two shared
 * static slots. Each method constant is a plain string key, so it must match the name sent over
 * the channel exactly for a call to be matched. The application and version-request fields are
 * mutable statics with no locking, so the last write is what every reader sees.
 */
package com.elroro.terminal.flutter_terminal;

import android.app.Application;

import com.zenvetix.android.update.bean.ReqVersionBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TerminalContact {
  /**
   * 终端函数调用通道
   */
  @NotNull
  public static final String TERMINAL_CHANNEL = "terminal";
  /**
   * 初始化
   */
  @NotNull
  public static final String METHOD_INIT = "init";
  /**
   * 设备基本信息
   */
  @NotNull
  public static final String METHOD_SET_TERMINAL_INFO = "setTerminalInfo";
  /**
   * 检查版本信息
   */
  @NotNull
  public static final String METHOD_CHECK_UPDATE = "checkUpdate";
  /**
   * 广告
   */
  @NotNull
  public static final String METHOD_GET_AD_LIST = "getAdList";
  /**
   * 获取最新的一条待会诊记录
   */
  @NotNull
  public static final String METHOD_QUERY_LATEST_CONSULTATIVE = "queryLatestConsultative";
  /**
   * 阅读
   */
  @NotNull
  public static final String METHOD_READ_CONSULTATIVE = "readConsultative";
  /**
   * 询问待干预队列
   */
  @NotNull
  public static final String METHOD_QUERY_INTERVENE_CONFIG_LIST = "queryInterveneConfigList";
  /**
   * 根据公告编码找最新公告
   */
  @NotNull
  public static final String METHOD_GET_ANNOUNCEMENT_INFO_BY_CODE = "getAnnouncementInfoByCode";
  /**
   * 拉取协议信息
   */
  @NotNull
  public static final String METHOD_GET_AGREEMENT_INFO = "getAgreementInfo";
  /**
   * Both fields stay null until set.
   */
  @Nullable
  public static Application application;
  /**
   * Not final, so any code can replace or clear it at any time; readers need a null check on each
   * use.
   */
  @Nullable
  public static ReqVersionBean reqVersionBean;
}
